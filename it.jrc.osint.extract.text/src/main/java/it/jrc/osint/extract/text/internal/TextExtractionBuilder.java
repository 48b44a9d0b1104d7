/*
 * Flags workspace documents that need text extraction with a marker, then extracts text from the
 * flagged documents in parallel and reports the outcome. prepareBuild marks documents from
 * resource events on incremental builds and returns how many are marked. build collects the marked
 * ids and clears their markers, runs TextExtractionTask on each meta item through
 * ParallelProcessor2 and saves each result, then walks the ids again to sort them into extracted
 * and failed, posting one event per group. On cancellation the unprocessed ids get their marker
 * back; clean resets extraction state and re-marks every document.
 */
package it.jrc.osint.extract.text.internal;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.console.OSINTConsolePlugin;
import it.jrc.osint.extract.text.ErrorConditions;
import it.jrc.osint.extract.text.TextExtractPlugin;
import it.jrc.osint.extract.text.TextExtractionService;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.metadata.ErrorStatusMetaData;
import it.jrc.osint.metadata.RepositoryMetaData;
import it.jrc.osint.operations.ErrorCodeRange;
import it.jrc.osint.operations.ErrorCondition;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.util.concurrent.ParallelProcessor2;
import it.jrc.osint.util.concurrent.ProcessingContext;
import it.jrc.osint.util.concurrent.ProcessingException;
import it.jrc.osint.util.concurrent.Producer;
import it.jrc.osint.util.concurrent.Task;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.MarkerUtil;
import it.jrc.osint.workspace.ResourceBuilder;
import it.jrc.osint.workspace.ResourceEvent;
import it.jrc.osint.workspace.WorkspaceService;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class TextExtractionBuilder implements ResourceBuilder {

	/** The log */
	private static final Logger log = LogManager.getLogger(TextExtractionBuilder.class
			.getCanonicalName());

	/**
	 * @see it.jrc.osint.workspace.ResourceBuilder#prepareBuild(int,
	 *      it.jrc.osint.workspace.ResourceBuilder.BuildParameters,
	 *      it.jrc.osint.workspace.CaseProject)
	 */
	@Override
	public int prepareBuild(int kind, BuildParameters params, CaseProject prj) {

		// Only incremental builds read events; for other kinds the count relies on markers already
		// present, such as those set by clean.
		if (kind == IncrementalProjectBuilder.INCREMENTAL_BUILD) {
			markResources(params.getParentResource(), params.getResourceEvents(),
					prj);
		}
		
		// Markers are counted after marking, so the count also includes documents left marked by
		// an earlier cancelled build.
		int markedDocumentsCount = getMarkedDocumentsCount(params
				.getParentResource());
		return markedDocumentsCount;
	}

	/**
	 * Marks the resources that require text extraction.
	 * 
	 * @param parentFolder
	 * @param events
	 */
	private void markResources(IFolder parentFolder,
			List<ResourceEvent> events, CaseProject prj) {
	
		for (ResourceEvent event : events) {

			// Events for resources outside the project's documents are dropped first; for a move
			// this tests the new path.
			if (!prj.containsDocument(event.getResource().getFullPath())) {
				continue;
			}
			
			// Only files are marked; created folders are ignored.
			if (event.getType() == ResourceEvent.EventType.CREATED  && event.getResource() instanceof IFile) {
				markTextExtraction(event.getResource());
			}
			
			if (event.getType() == ResourceEvent.EventType.DELETED ) {
				// A deleted resource needs no text extraction.

			}

			if (event.getType() == ResourceEvent.EventType.CONTENT_CHANGED && event.getResource() instanceof IFile) {
				markTextExtraction(event.getResource());
			}
			
			// A move between document paths keeps the existing text. Only a file moved in from a
			// path that is not a document is marked, e.g. from outside the document area into it.
			if (event.getType() == ResourceEvent.EventType.MOVED  && event.getResource() instanceof IFile) {
				IPath originalPath = event.getMovedFromPath();
				if (! prj.containsDocument(originalPath)) {
					markTextExtraction(event.getResource());	
				}
			}
		}

	}

	private void markTextExtraction(IResource resource) {

		// This marker id must match the string used in getMarkedDocumentsCount, build,
		// cleanMarker, extractText and clean, or marked documents would not be found.
		MarkerUtil.mark(resource, "it.jrc.osint.extract.text.textExtractionMarker");

	}
	
	private void markError(IResource resource) {
		// This marker is removed again for every document by clean.
		MarkerUtil.mark(resource, "it.jrc.osint.workspace.errorStatusMarker");
	}


	/**
	 * Returns the number of documents marked for text extraction.
	 * 
	 * @param parentResource
	 * @return the number of marked documents
	 */
	private int getMarkedDocumentsCount(IFolder parentResource) {
		Set<ResourceId> ids = MarkerUtil.getMarkedDocuments(parentResource, 
				"it.jrc.osint.extract.text.textExtractionMarker");
		return ids.size();
	}	

	
	@Override
	public Set<ResourceId> build(int kind, BuildParameters params, CaseProject prj, IProgressMonitor monitor) {
		
		Set<ResourceId> docsToExtract = MarkerUtil.getMarkedDocuments(params
				.getParentResource(), "it.jrc.osint.extract.text.textExtractionMarker");

		// Markers are removed before the run; only the cancellation branch below puts any back.
		cleanMarker(docsToExtract, prj);
		
		Set<ResourceId> docsExtracted = performTextExtraction(docsToExtract, prj, monitor);
		
		//If the operation was cancelled then mark the unextracted documents
		if (monitor.isCanceled()) {
			// Failed documents are in docsExtracted too, so only unreached ones are re-marked:
			// with 10 marked and 4 returned, 6 get the marker again.
			docsToExtract.removeAll(docsExtracted);

			for (ResourceId id : docsToExtract) {
				MarkerUtil.mark(id, "it.jrc.osint.extract.text.textExtractionMarker");
			}
			return docsExtracted;
		}
		
		return docsExtracted;
	}

	/**
	 * @param docsToExtract
	 * @param cp 
	 * @param monitor 
	 */
	private Set<ResourceId> performTextExtraction(Set<ResourceId> docsToExtract, CaseProject cp, 
			IProgressMonitor monitor) {
		
		Set<ResourceId> docsExtracted = new HashSet<ResourceId>();
		
		// The monitor is still begun and finished, so progress reporting sees a completed task.
		if (docsToExtract.isEmpty()) {
			log.debug("No documents found for text extraction");
			monitor.beginTask("Text Extraction",  IProgressMonitor.UNKNOWN);			
			monitor.done();
			return docsExtracted;
		}
		
		Producer<DocumentMetaItem> producer = cp.getMetaItemProducer(docsToExtract);
		Task<DocumentMetaItem> textExtractionTask = new TextExtractionTask();
	
		
		ParallelProcessor2<DocumentMetaItem> processor = new ParallelProcessor2<DocumentMetaItem>(producer, textExtractionTask);
		processor.setItemsDescriptor("files");
		processor.setTaskDescriptor("Text extraction");
		Set<ResourceId> processedIds = new HashSet<ResourceId>();

		// start processing
		try {

			Iterator<DocumentMetaItem> resultIterator;
			resultIterator = processor.start(monitor);
			while (resultIterator.hasNext()) {
				DocumentMetaItem nextResult = resultIterator.next();
				// Null results are neither saved nor added to processedIds.
				if (nextResult != null) {	
					// Each result is saved as soon as the processor yields it.
					cp.saveMetaItem_rm(nextResult);
					processedIds.add(nextResult.getResourceId());
				}
			}
			
		} catch (Throwable t) {
			// Any failure during the run returns an empty set, so no events are posted and nothing
			// is reported.
			log.error("Failed to perform text extraction", t);
			return Collections.emptySet();
		}	
		
		
		// A fresh producer over the same ids walks all of them again, so documents the task
		// returned unchanged are classified too.
		Producer<DocumentMetaItem> itemProducer = cp.getMetaItemProducer(docsToExtract);
		Set<ResourceId>  extractedFiles = new HashSet<ResourceId>();
		Set<ResourceId>  failedFiles = new HashSet<ResourceId>();
		Map<ResourceId, ErrorCondition> failedFilesErrorConditionMap = new HashMap<ResourceId, ErrorCondition>();
		
		while(itemProducer.hasNext()) {
			DocumentMetaItem item = itemProducer.next();
			// After cancellation, ids the processor never returned are skipped, so they are not
			// reported as failed and build can re-mark them.
			if (monitor.isCanceled() && !processedIds.contains(item.getResourceId())) {
				continue;
			}
			RepositoryMetaData rmd = new RepositoryMetaData(item);
			
			if (rmd.isTextExtracted()) {
				extractedFiles.add(rmd.getResourceId());
			}
			else {
				// The failure's condition is read from the item's error status metadata.
				ErrorStatusMetaData emd = new ErrorStatusMetaData(item);
				failedFiles.add(item.getResourceId());
				failedFilesErrorConditionMap.put(item.getResourceId(), emd.getErrorCondition());
			}
		}
		
		// Events are posted only for non-empty groups; only the failure event carries the per-id
		// error conditions.
		if (!extractedFiles.isEmpty()) {
			TextExtractPlugin.getEventBroker().postEvent(
				new TextExtractionServiceEventImpl(
						"osint/textExtraction/extractionSuccess", 
						extractedFiles));	
		}
		
		if (!failedFiles.isEmpty()) {
			TextExtractPlugin.getEventBroker().postEvent(
					new TextExtractionServiceEventImpl(
							"osint/textExtraction/extractionFailed", 
							failedFiles, failedFilesErrorConditionMap));
		}
		
		// Both groups count as handled, so failed documents are not re-marked after a cancel.
		docsExtracted.addAll(extractedFiles);
		docsExtracted.addAll(failedFiles);
		return docsExtracted;
	}


	/**
	 * Runs per item inside TextExtractionTask and returns the same metaItem, changed in place.
	 */
	private DocumentMetaItem extractText(IFile file, DocumentMetaItem metaItem) {
		
		if (file == null || ! file.exists()) {
			log.warn("Text extraction failed - File not found");
			return metaItem;
		}
		
		ErrorStatusMetaData emd = new ErrorStatusMetaData(metaItem);
		RepositoryMetaData rmd = new RepositoryMetaData(metaItem);
		
		// A document carrying an error in the text extraction range is not retried; its marker is
		// cleared until clean removes that error.
		if (emd.hasErrorStatus() && ErrorCodeRange.TEXT_EXTRACTION.isInRange(emd.getErrorCode())) {
			MarkerUtil.clean(file, "it.jrc.osint.extract.text.textExtractionMarker");
			return metaItem;
		}
		
		
		try {
			// detect the file type
			TextExtractionService ts = TextExtractPlugin.getTextExtractionService();
			// getContents is called again for extract below, since the service closes each stream
			// it is given.
			String contentType = ts.detectContentType(file.getContents(), file.getName());
		
			// A null type is recorded but does not stop the method: canExtract(null) is false, so
			// the unsupported branch then replaces this status with UNSUPPORTED_CONTENT_TYPE.
			if (contentType == null) {
				emd.setOperationStatus(new OperationStatus(ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.CONTENT_TYPE_DETECTION_FAILED)));
				OSINTConsolePlugin.getConsole().error(
						new StringBuilder()
								.append("Failed to detect content type for document ").append(file.getName())
								.append("  source: ").append(metaItem.getLink())
								.toString());
			}
			else {
				metaItem.setContentType(contentType);
			}
		
		
			if (ts.canExtract(contentType)) {
				// The service chooses the provider by file extension, not by the detected content
				// type.
				OperationStatus status = ts.extract(file.getContents(), file.getName(), metaItem);
				if (status.isOK()) {
					rmd.setTextExtracted(true);
					
					//detect the language
					TextExtractPlugin.getEntityExtractionService().detectLanguage(metaItem);
					
				}
				else {
					rmd.setTextExtracted(false);
					emd.setOperationStatus(status);
					markError(file);
					OSINTConsolePlugin.getConsole().error(
							new StringBuilder()
									.append("Failed to extract text from document ").append(file.getName())
									.append("  source: ").append(metaItem.getLink())
									.toString());
				}
			} else {
				rmd.setTextExtracted(false);
				emd.setOperationStatus(new OperationStatus(ErrorConditions.getErrorConditions().
						getErrorCondition(ErrorConditions.UNSUPPORTED_CONTENT_TYPE)));
				markError(file);
				OSINTConsolePlugin.getConsole().error(
						new StringBuilder()
								.append("Unsupported content type: Failed to extract text from document ").append(file.getName())
								.append("  source: ").append(metaItem.getLink())
								.toString());
			}
		} catch (Throwable t) {
			// Exceptions are only logged and the item is returned with whatever was set so far, so
			// one bad file does not abort the parallel run.
			log.error("Failed to extract text from file " + file.getProjectRelativePath(), t);
		}	

		return metaItem;
	}


	private void cleanMarker(Set<ResourceId> ids, CaseProject prj) {
		for (ResourceId id : ids) {
			// Ids are resolved through the project, not the workspace service the task uses.
			IFile file = prj.getFile(id);
			MarkerUtil.clean(file, "it.jrc.osint.extract.text.textExtractionMarker");
		}
	}
	

	@Override
	public void clean(CaseProject prj, IProgressMonitor monitor) {
		log.debug("Clean requested");

		try {
			// Covers every meta item in the project, not only marked ones.
			Producer<DocumentMetaItem> producer = prj.getMetaItemProducer();
			int workItemCount = producer.expectedItemCount();
			List<DocumentMetaItem> cleanedItems = new LinkedList<DocumentMetaItem>();
			monitor.beginTask("Cleaning extracted texts", workItemCount);
			
			for (DocumentMetaItem item : producer) {
				cleanMetaItem(item);
				cleanedItems.add(item);
				MarkerUtil.clean(item.getResourceId(), "it.jrc.osint.workspace.errorStatusMarker");
				// Marking every document makes the next build extract the whole project again.
				MarkerUtil.mark(item.getResourceId(), "it.jrc.osint.extract.text.textExtractionMarker");
				monitor.worked(1);
			}
			// Items are saved in one batch after the loop; if the loop throws, markers are already
			// changed but nothing is saved, and the finally still ends the monitor.
			prj.saveMetaItems(cleanedItems);
		} finally {
			monitor.done();
		}

	}
	
	
	private void cleanMetaItem(DocumentMetaItem item) {
		if (item == null) {
			return;
		}
		
		ErrorStatusMetaData emd = new ErrorStatusMetaData(item);
		RepositoryMetaData rmd = new RepositoryMetaData(item);

		if (emd.hasErrorStatus()) {
			int errorCode = emd.getErrorCode();
			// Error codes outside the text extraction range are kept.
			if (ErrorCodeRange.TEXT_EXTRACTION.isInRange(errorCode)) {
				emd.cleanErrorStatus();
			}
		}
		item.setText(null);		
		rmd.setTextExtracted(false);
	}
	

	
	/**
	 * Holds no state; init and cancel do nothing, and cancellation is seen by build through the
	 * monitor.
	 */
	private class TextExtractionTask implements Task<DocumentMetaItem> {
		
		public TextExtractionTask() {
			
		}

		@Override
		public String getName() {
			return "Text Extraction";
		}

		@Override
		public void init(ProcessingContext context) throws ProcessingException {
			
		}

		@Override
		public void cancel() {
			
		}

		@Override
		public DocumentMetaItem process(DocumentMetaItem inputItem)	throws ProcessingException {
			try {
				if (inputItem == null) {
					return inputItem;
				}
				WorkspaceService ws = TextExtractPlugin.getWorkspaceService();
				ResourceId id = inputItem.getResourceId();	
				IFile file = ws.getFile(id);
				// A missing file leaves the item unchanged; the second pass in
				// performTextExtraction then reports it as failed unless it is already marked as
				// extracted.
				if (file == null || !file.exists()) {
					return inputItem;
				}
				return extractText(file, inputItem);
			} catch (Throwable t) {
				log.error("Failed to extract text", t);
				// The cause is wrapped so the processor receives a ProcessingException.
				throw new ProcessingException("Failed to extract text", t);
			}
		}


	}

}
