package it.jrc.osint.extract.internal;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.extract.ExtractPlugin;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.concurrent.Producer;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.MarkerUtil;
import it.jrc.osint.workspace.ResourceBuilder;
import it.jrc.osint.workspace.ResourceEvent;
import it.jrc.rss.RSSItem;
import it.jrc.rss.SimpleElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * This resource builder scans the workspace for OSINT meta data files and tries
 * to extract information from their content.
 */
public class ExtractionResourceBuilder implements ResourceBuilder {

	private final static Logger log = LogManager
			.getLogger(ExtractionResourceBuilder.class.getName());

	  /** Total number of pipeline stages. */
	  private static final int PIPELINE_STAGE_COUNT = 6;

	@Override
	public int prepareBuild(int kind, BuildParameters params, CaseProject prj) {
		// Only incremental builds turn resource events into markers; a full build counts whatever
		// markers already exist.
		if (kind == IncrementalProjectBuilder.INCREMENTAL_BUILD) {
			// Incremental build: use resource events delivered already in params
			markResources(params.getResourceEvents(), prj);
		}
		int itemCount = getMarkedDocumentsCount(params.getParentResource());
		// Each marked document is one work unit per pipeline stage, so 4 marked documents report
		// 24 units.
		return itemCount * PIPELINE_STAGE_COUNT;
	}

	/**
	 * Only events for files in this case project mark a resource; deleted resources are never
	 * marked.
	 */
	private void markResources(List<ResourceEvent> resourceEvents, CaseProject prj) {
		for (ResourceEvent event : resourceEvents) {

			// Document is not relevant for this case project
			if (!prj.containsDocument(event.getResourcePath())) {
				continue;
			}

			// New resource created
			if (event.getType() == ResourceEvent.EventType.CREATED
					&& event.getResource() instanceof IFile) {
				markResource(event.getResource());
			}

			// Resource deleted, do nothing

			else if (event.getType() == ResourceEvent.EventType.DELETED) {
				;
			}

			// Resource content changed
			else if (event.getType() == ResourceEvent.EventType.CONTENT_CHANGED
					&& event.getResource() instanceof IFile) {
				markResource(event.getResource());
			}

			// Moved/copied
			if (event.getType() == ResourceEvent.EventType.MOVED
					&& !prj.containsDocument(event.getMovedFromPath())
					&& event.getResource() instanceof IFile) {
				markResource(event.getResource());
			}
		}
	}

	// Count documents that are marked as needing extraction
	private int getMarkedDocumentsCount(IFolder parentResource) {
		Set<ResourceId> ids = MarkerUtil.getMarkedDocuments(parentResource,
				"it.jrc.osint.workspace.entityExtractionMarker");
		return ids.size();
	}

	@Override
	public Set<ResourceId> build(int kind, BuildParameters params, CaseProject caseProject,
			IProgressMonitor monitor) {
		try {

			// Determine if we need to rebuild the document collection
			boolean performBuild = false;
			// A build runs for incremental and full builds when it is user-triggered or automatic
			// building is enabled. Any other build kind falls through to the no-op branch.
			if (kind == IncrementalProjectBuilder.INCREMENTAL_BUILD) {
				// Incremental build
				if (params.isUserTriggered()) {
					performBuild = true;
				}

				// Automatic build and option enabled?
				if (params.isAutomaticBuildEnabled()) {
					performBuild = true;
				}
			}

			if (kind == IncrementalProjectBuilder.FULL_BUILD) {
				// Full build
				if (params.isUserTriggered()) {
					performBuild = true;
				}

				// Automatic build and option enabled?
				if (params.isAutomaticBuildEnabled()) {
					performBuild = true;
				}
			}

			// Actual build
			if (performBuild) {
				// Get marked IDs
				Set<ResourceId> ids = getMarkedForExtraction(params.getParentResource());

				// remove marks
				cleanExtractionMarker(ids, caseProject);

				// Update progress monitor
				int workItemCount = ids.size() * PIPELINE_STAGE_COUNT;
				// Markers for these ids have already been removed at this point. The total uses
				// the same per-stage count as prepareBuild.
				monitor.beginTask("Entity Extraction", workItemCount);

				// Process the input items
				if (!monitor.isCanceled()) {
					Producer<DocumentMetaItem> producer = caseProject.getMetaItemProducer(ids);

					// use the entity extraction service and pass it the case project
					ExtractPlugin.getExtractionService().extractEntities(producer, caseProject,
							new SubProgressMonitor(monitor, workItemCount));
				}

				// Did the user cancel?
				if (monitor.isCanceled()) {
					// Cancelling re-marks every id, including those already processed, so the
					// whole set is retried on the next build. Markers are restored only on cancel.
					markResources(ids);
				}
				// Return the list of processed IDs
				return ids;
			}

			// Nothing to do - we didnt actually do anything, so the progress
			// monitor needs to be updated anyway
			monitor.beginTask("Entity Extraction", 1);
			monitor.worked(1);
			// When no build runs, no ids are reported as processed.
			return Collections.emptySet();

		} finally {
			// Runs on every path, including the return inside the build branch and any exception.
			monitor.done();
		}
	}

	private void cleanExtractionMarker(Set<ResourceId> ids, CaseProject caseProject) {
		for (ResourceId id : ids) {
			IFile file = caseProject.getFile(id);
			// The marker type string must match the one used by mark and getMarkedDocuments in
			// this class, or marks and cleans miss each other.
			MarkerUtil.clean(file, "it.jrc.osint.workspace.entityExtractionMarker");
		}
	}

	@Override
	public void clean(CaseProject caseProject, IProgressMonitor monitor) {

		log.debug("Clean requested");
		try {

			// The number of items is not known in advance, so progress is reported as one unit per
			// item.
			monitor.beginTask("Cleaning extraction data", IProgressMonitor.UNKNOWN);

			// Loop over all meta data items and mark them for re-extraction
			Producer<DocumentMetaItem> producer = caseProject.getMetaItemProducer();
			// All cleaned items are held until the loop ends and then saved in a single call.
			List<DocumentMetaItem> cleanedItems = new LinkedList<DocumentMetaItem>();
			while (producer.hasNext()) {
				DocumentMetaItem metaItem = producer.next();
				cleanMetaItem(metaItem);
				cleanedItems.add(metaItem);
				// Mark resources for re-extraction
				markResource(metaItem.getResourceId());

				monitor.worked(1);
			}

			// Save all cleaned meta data items
			caseProject.saveMetaItems(cleanedItems);
		} finally {
			monitor.done();
		}
	}

	private void cleanMetaItem(DocumentMetaItem metaItem) {

		if (metaItem == null) {
			return;
		}

		RSSItem item = metaItem.getItem();

		// Get all elements to cache them
		List<SimpleElement> elements = item.getElements();

		// Remove the detected elements
		Iterator<SimpleElement> elementIterator = elements.iterator();
		// Removals are collected first and applied after the loop, so the element list is not
		// changed while it is being iterated.
		List<SimpleElement> elementsToRemove = new ArrayList<SimpleElement>();
		while (elementIterator.hasNext()) {
			SimpleElement element = elementIterator.next();
			String elementName = element.getName();
			// Names are compared case-insensitively. Only these four extraction outputs are
			// removed; all other elements stay on the item.
			if ("emm:entity".equalsIgnoreCase(elementName)
					|| "emm:georss".equalsIgnoreCase(elementName)
					|| "emm:guess".equalsIgnoreCase(elementName)
					|| "emm:custom".equalsIgnoreCase(elementName)) {
				elementsToRemove.add(element);
			}
		}

		for (SimpleElement element : elementsToRemove) {
			item.removeElement(element);
		}
	}

	/**
	 * Mark a resource as requiring entity extraction
	 */
	private void markResource(IResource resource) {
		MarkerUtil.mark(resource, "it.jrc.osint.workspace.entityExtractionMarker");
	}

	private void markResources(Set<ResourceId> ids) {
		for (ResourceId id : ids) {
			markResource(id);
		}
	}

	private void markResource(ResourceId id) {
		MarkerUtil.mark(id, "it.jrc.osint.workspace.entityExtractionMarker");
	}

	// Get list of requests that need to be processed
	private Set<ResourceId> getMarkedForExtraction(IResource parentResource) {
		Set<ResourceId> ids = MarkerUtil.getMarkedDocuments(parentResource,
				"it.jrc.osint.workspace.entityExtractionMarker");
		return ids;
	}

}
