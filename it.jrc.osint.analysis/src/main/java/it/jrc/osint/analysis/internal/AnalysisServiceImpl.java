/*
 * Keeps an analysis data model for each case project in memory. Each model is built by parsing the
 * entity elements in every document's RSS metadata into document-entity relations. Models are
 * loaded on demand by an Eclipse job, then cached in datamodelMap. They are dropped when workspace
 * events report a deleted project, changed metadata or a removed resource, and each drop posts a
 * datamodelChanged event. Entity-to-entity relationships are computed later from a cached model in
 * a background job and are published as an event that carries the new edges.
 */
package it.jrc.osint.analysis.internal;

import gnu.trove.set.hash.THashSet;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.AnalysisDatamodel;
import it.jrc.osint.analysis.AnalysisPlugin;
import it.jrc.osint.analysis.AnalysisPreferences;
import it.jrc.osint.analysis.AnalysisService;
import it.jrc.osint.analysis.AnalysisServiceEvent;
import it.jrc.osint.analysis.ElementParsingResult;
import it.jrc.osint.analysis.ErrorConditions;
import it.jrc.osint.analysis.graph.EntityEntityEdge;
import it.jrc.osint.analysis.parser.ElementParsingResultImpl;
import it.jrc.osint.analysis.parser.EntityElementParser;
import it.jrc.osint.analysis.relation.DocumentEntityRelation;
import it.jrc.osint.analysis.relation.DocumentEntityRelationImpl;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.metadata.RepositoryMetaData;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.util.DebugUtil;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.TopicEventListener;
import it.jrc.osint.util.event.TopicEventListenerAdapter;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspaceService;
import it.jrc.osint.workspace.WorkspaceServiceEvent;
import it.jrc.rss.RSSItem;
import it.jrc.rss.SimpleElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang3.time.StopWatch;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class AnalysisServiceImpl implements AnalysisService {
	
	private static final Logger log = LogManager.getLogger(AnalysisServiceImpl.class.getName());
	
	/**
	 * Registered in the constructor for three workspace topics. It holds the service's lock, which
	 * is the same lock getAnalysisDatamodel uses, so a cache removal can't interleave with a load.
	 * Any Throwable is logged and swallowed, so nothing propagates back to the broker.
	 */
	private class WorkspaceTopicEventListener extends TopicEventListenerAdapter {

		@Override
		public void handleEvent(SystemEvent event) {
			try {
				synchronized(AnalysisServiceImpl.this) {
				if(!(event instanceof WorkspaceServiceEvent))
					return;
				WorkspaceServiceEvent wsEvent = (WorkspaceServiceEvent) event;
				// This is handled before the hasCaseProject check below, so the removal and the
				// event happen even when the workspace no longer reports the project.
				if("osint/workspace/projectDeleted".equals(event.getTopic())) {
					//remove deleted project datamodel
					datamodelMap.remove(wsEvent.getProjectId());
					fireAnalysisServiceEvent(new AnalysisServiceEventImpl("osint/analysis/datamodelChanged", wsEvent.getProjectId()));
				}
				if(ws.hasCaseProject(wsEvent.getProjectId())) {
					if("osint/workspace/metaDataChanged".equals(event.getTopic())) {
						//remove datamodel belonging to project that is changed
						datamodelMap.remove(wsEvent.getProjectId());
						fireAnalysisServiceEvent(new AnalysisServiceEventImpl("osint/analysis/datamodelChanged", wsEvent.getProjectId()));
					}
					// Unlike metaDataChanged, this topic posts an event only when a model was
					// actually cached for the project.
					if("osint/workspace/resourceDeleted".equals(wsEvent.getTopic())) {
						//remove datamodel belonging to project that is changed
						ResourceId projectId = wsEvent.getProjectId();
						if(datamodelMap.containsKey(projectId)) {
							datamodelMap.remove(projectId);
							fireAnalysisServiceEvent(new AnalysisServiceEventImpl("osint/analysis/datamodelChanged", projectId));
						}
					}
				}
				}
			} catch(Throwable t) {
				log.error("Error occurred in TopicEventListener", t);
			}
		}
	}
	
	/**
	 * Builds a fresh AnalysisDatamodelImpl for one project. getDatamodel returns that instance
	 * whatever the job's outcome, so a failed or cancelled run hands back a partly filled model.
	 */
	private class LoadAnalysisDatamodelJob extends Job {
		
		private ResourceId projectId;
		private AnalysisDatamodelImpl ad;
		private CountDownLatch doneSignal;

		public LoadAnalysisDatamodelJob(String name, ResourceId projectId, CountDownLatch doneSignal) {
			super(name);
			this.projectId = projectId;
			this.ad = new AnalysisDatamodelImpl(projectId);;
			this.doneSignal = doneSignal;
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				performLoadDatamodel(projectId, ad, monitor);
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			} catch(Throwable t) {
				log.error("Failed to aggregate datamodel", t);
				return new Status(IStatus.ERROR, "it.jrc.osint.analysis", "Failed to aggregate datamodel", t);
			} finally {
				// Counting down here also releases the waiter when getAnalysisDatamodel calls run
				// directly on its own thread. In that case the job manager is bypassed and the
				// done listener does not fire.
				doneSignal.countDown();
			}
		}
		
		public AnalysisDatamodel getDatamodel() {
			return ad;
		}
	} 
	
	/**
	 * Finds edges that link a new entity to the entities already in a view, bounded by maxHops.
	 * The edges are posted as an entityRelationshipsCalculated event, and an empty vertex set
	 * finishes with OK without touching the model.
	 */
	private class CalculateEntityEntityRelationshipsJob extends Job {
		
		private AnalysisDatamodel ad;
		private Set<Entity> viewGraphVertices;
		private Entity newVertex;
		private int maxHops;

		public CalculateEntityEntityRelationshipsJob(AnalysisDatamodel ad,
				Set<Entity> viewGraphVertices, Entity newVertex, int maxHops) {
			super("Calculating entity relationships");
			this.ad = ad;
			this.viewGraphVertices = viewGraphVertices;
			this.newVertex = newVertex;
			this.maxHops = maxHops;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			if(!viewGraphVertices.isEmpty()) {
				return calculateBellmanFord(monitor);
			}
			return Status.OK_STATUS;
		}

		private IStatus calculateBellmanFord(IProgressMonitor monitor) {
			// Total work is set to the number of view vertices before the same monitor is handed
			// to the model's path calculation.
			monitor.beginTask("Calculating entity relationships", viewGraphVertices.size());
			try {
				Set<EntityEntityEdge> edgesToAdd = ad.calculateShortestPathsBellmannFord(viewGraphVertices, newVertex, maxHops, monitor);
				fireEvent(edgesToAdd);
			} catch(Throwable t) {
				log.error("Failed to calculate entity relationships", t);
				return new Status(IStatus.ERROR, "it.jrc.osint.analysis", "Failed to calculate entity relationships", t);
			} finally {
				monitor.done();
			}
			return Status.OK_STATUS;
		}

		private void fireEvent(Set<EntityEntityEdge> edgesToAdd) {
			// No event is posted when no edges are found, so listeners only ever receive non-empty
			// edge sets.
			if(!edgesToAdd.isEmpty()) {
				AnalysisServiceEventImpl ase = new AnalysisServiceEventImpl("osint/analysis/entityRelationshipsCalculated", ad.getProjectId());
				ase.setEntityEntityEdges(edgesToAdd);
				fireAnalysisServiceEvent(ase);
			}
		}
			
	}

	/**
	 * Keyed by project id. It holds the model from the last load that ended, even one that failed
	 * or was cancelled, because getAnalysisDatamodel caches the model whatever the job status was.
	 */
	private Map<ResourceId, AnalysisDatamodel> datamodelMap = new HashMap<ResourceId, AnalysisDatamodel>();
	
	private TopicEventListener topicEventListener = new WorkspaceTopicEventListener();
	
	private EventBroker eventBroker;

	private WorkspaceService ws;
	
	/**
	 * The listener is subscribed at construction, so cached models begin to be invalidated by
	 * workspace changes as soon as the service exists.
	 */
	public AnalysisServiceImpl(EventBroker eventBroker, WorkspaceService ws) {
		this.eventBroker = eventBroker;
		this.eventBroker.register(new String[] {"osint/workspace/projectDeleted", "osint/workspace/metaDataChanged", 
				"osint/workspace/resourceDeleted"}, topicEventListener);
		this.ws = ws;
	}

	@Override
	public void clearDatamodels() {
		datamodelMap.clear();
	}
	
	@Override
	public synchronized AnalysisDatamodel getAnalysisDatamodel(ResourceId projectId, boolean reload) {
		// A project the workspace doesn't know gets the shared NULL_DATAMODEL, and nothing is
		// cached for it.
		if(!ws.hasCaseProject(projectId))
			return AnalysisDatamodelImpl.NULL_DATAMODEL;
		// With reload false a cached model is returned at once. With reload true it is discarded
		// and rebuilt. For example, calling twice with false starts one job, and calling twice
		// with true starts two.
		if (datamodelMap.containsKey(projectId)) {
			if(!reload)
				return datamodelMap.get(projectId);
			else
				datamodelMap.remove(projectId);
		}
		final CountDownLatch doneSignal = new CountDownLatch(1);
		LoadAnalysisDatamodelJob job = new LoadAnalysisDatamodelJob("Loading analysis data model", projectId, doneSignal);
		// Marks the job as user-initiated in the Eclipse Jobs API, which affects how its progress
		// is shown.
		job.setUser(true);
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				doneSignal.countDown();
			}
		});
		// At start the workbench holds jobs back until its restored parts are made; a part that
		// asks then gets the model loaded in its own thread.
		if (Job.getJobManager().isSuspended())
			job.run(new NullProgressMonitor());
		else
			job.schedule();
		try {
			// The job counts the latch down in its finally block, and the done listener does so
			// too, so this wait ends on success, error and cancellation alike, even when the job
			// is cancelled before it runs. The model is cached whatever status the job ended
			// with.
			doneSignal.await();
			AnalysisDatamodel resultModel = job.getDatamodel();
			datamodelMap.put(projectId, resultModel);
			return resultModel;
		} catch(InterruptedException e) {
			log.error("Loading analysis data model interrupted", e);
		} finally {
			doneSignal.countDown();
		}
		return AnalysisDatamodelImpl.NULL_DATAMODEL;
	}
	
	@Override
	public Set<DocumentEntityRelation> getAllDocumentEntityRelations(ResourceId projectId) {
		return performLoadDocumentEntityRelations(projectId, null);
	}
	
	@Override
	public Set<DocumentEntityRelation> getDocumentEntityRelations(ResourceId docId) {
		// Resolves the owning project through the plugin's workspace service, then parses only
		// this one document's metadata into relations.
		WorkspaceService ws = AnalysisPlugin.getWorkspaceService();
		CaseProject cp = ws.getCaseProjectByDocumentId(docId);
		DocumentMetaItem metaItem = cp.getMetaItem(docId);
		return parseDocumentEntityRelations(metaItem);
	}

	private void fireAnalysisServiceEvent(AnalysisServiceEvent event) {
		eventBroker.postEvent(event);
	}
		
	/**
	 * Adds each document's relations to the model under its document id and advances the monitor
	 * by one per document, whether or not that document succeeds. parseDocumentEntityRelations
	 * already turns parse failures into empty sets, so this catch covers errors raised while
	 * adding to the model. Example: with ten documents where one add fails, nine sets are stored
	 * and the monitor still reaches ten.
	 */
	private void performLoadDatamodel(ResourceId projectId, AnalysisDatamodelImpl ad, IProgressMonitor monitor) {
		CaseProject cp = ws.getCaseProjectByProjectId(projectId);		
		Set<ResourceId> docIds = cp.getDocumentIds();
		monitor.beginTask("Loading document meta data", docIds.size());
		try {
			StopWatch sw = null;
			// The stopwatch exists only in debug mode. The stop below relies on the same check to
			// find sw non-null.
			if(DebugUtil.inDebugMode()) {
				sw = new StopWatch();
				sw.start();
			}
			for(ResourceId docId : docIds) {
				DocumentMetaItem docMetaItem = cp.getMetaItem(docId);
				try {
					Set<DocumentEntityRelation> parsedRelations = parseDocumentEntityRelations(docMetaItem);
					ad.addDocumentEntityRelations(docId, parsedRelations);
				} catch(Throwable t) {
					RepositoryMetaData rmd = new RepositoryMetaData(docMetaItem);
					log.error("Failed to parse entity relations of document at "+rmd.getLinkedFile()+" with id "+docId);
				} finally {
					monitor.worked(1);
				}
			}
			if(DebugUtil.inDebugMode()) {
				sw.stop();
				log.debug("Loaded datamodel in "+sw.getTime()+"ms");
			}
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * Merges the relations of every document in a project into one set. A null monitor, as passed
	 * by getAllDocumentEntityRelations, skips all progress reporting.
	 */
	private Set<DocumentEntityRelation> performLoadDocumentEntityRelations(ResourceId projectId, IProgressMonitor monitor) {
		CaseProject cp = ws.getCaseProjectByProjectId(projectId);		
		Set<ResourceId> docIds = cp.getDocumentIds();
		Set<DocumentEntityRelation> docEntityRelations = new HashSet<DocumentEntityRelation>();
		if(monitor != null) {
			monitor.beginTask("Loading document entity relations", docIds.size());
		}
		try {
			for(ResourceId docId : docIds) {
				DocumentMetaItem docMetaItem = cp.getMetaItem(docId);
				Set<DocumentEntityRelation> parsedRelations = parseDocumentEntityRelations(docMetaItem);
				docEntityRelations.addAll(parsedRelations);
				if(monitor != null) {
					monitor.worked(1);
				}
			}
			return docEntityRelations;
		} finally {
			if(monitor != null) {
				monitor.done();
			}
		}
	}

	/**
	 * Takes the document id from the repository metadata wrapper. Any failure, including one
	 * inside the wrapper, is logged and yields an empty immutable set.
	 */
	private Set<DocumentEntityRelation> parseDocumentEntityRelations(DocumentMetaItem metaItem) {
		try {
			RepositoryMetaData rmd = new RepositoryMetaData(metaItem);
			ResourceId resourceId = rmd.getResourceId();
			return parseDocumentEntities(metaItem, resourceId);
		} catch(Throwable t) {
			log.error("Failed to parse entities of document", t);
		}
		return Collections.emptySet();
	}
	
	/**
	 * Turns each parsed element into a relation keyed by its string form. A later element with the
	 * same key only adds its text positions to the first relation. Example: two elements whose
	 * relations print the same, found at positions 10 and 42, give one relation that holds both
	 * positions.
	 */
	private Set<DocumentEntityRelation> parseDocumentEntities(DocumentMetaItem metaItem, ResourceId docId) {
		Map<String, DocumentEntityRelation> resultMap = new HashMap<String, DocumentEntityRelation>();
		if(metaItem == null) {
			log.warn("Cannot load entities from null metaItem");
			return Collections.emptySet();
		}
		RSSItem item = metaItem.getItem();
		ArrayList<SimpleElement> metadata = item.getElements();
		if(metadata != null) {
			for(SimpleElement se : metadata) {
				ElementParsingResult epr = null;
				try {
					epr = parseSimpleElementEntity(se);
					// Elements with a non-OK status are skipped without logging. This includes
					// those whose parse threw inside parseSimpleElementEntity.
					if(!epr.getStatus().isOK())
						continue;
					DocumentEntityRelation der = new DocumentEntityRelationImpl(epr.getEntity(), docId.toString(), epr.getTextPositions());
					if(resultMap.containsKey(der.toString())) {
						DocumentEntityRelation existingRelation = resultMap.get(der.toString());
						existingRelation.addTextPositions(epr.getTextPositions());
					} else {
						resultMap.put(der.toString(), der);
					}
				} catch(Throwable t) {
					log.error("Failed to parse SimpleElement. "+se.getName()+" for rid: "+docId+" and title: "+metaItem.getTitle(), t);
				}
			}
		}
		// The merged values are copied into a Trove hash set, which is what callers receive.
		Set<DocumentEntityRelation> resultSet = new THashSet<DocumentEntityRelation>();
		resultSet.addAll(resultMap.values());
		return resultSet;
	}
	
	/**
	 * Parse failures are not thrown. They come back as a result whose status carries
	 * ENTITY_ELEMENT_PARSING_FAILED, and parseDocumentEntities drops such results.
	 */
	private ElementParsingResult parseSimpleElementEntity(SimpleElement se) {
		ElementParsingResultImpl epr = new ElementParsingResultImpl();
		EntityElementParser eep = new EntityElementParser();
		try {
			return eep.parseElement(se, new ElementParsingResultImpl());
		} catch(Throwable t) {
			OperationStatus os = new OperationStatus(ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.ENTITY_ELEMENT_PARSING_FAILED, t));
			epr.setStatus(os);
		}
		return epr;
	}

	@Override
	public AnalysisPreferences getPreferences() {
		// A new preferences object for the analysis plugin id is built on every call.
		return new AnalysisPreferences("it.jrc.osint.analysis");
	}
	
	@Override
	public void computeEntityEntityRelationships(ResourceId projectId, Set<Entity> viewGraphVertices, Entity newVertex) {
		//retrieve datamodel
		AnalysisDatamodel ad = getAnalysisDatamodel(projectId, false);
		// An unknown project yields NULL_DATAMODEL, and in that case no job is scheduled.
		if(ad.isNull())
			return;
		AnalysisPreferences ap = getPreferences();
		// The hop limit for the shortest-path search comes from the add-entity shortest-path
		// preference.
		int maxHops = ap.getAddEntityShortestPath();
		//calculate relationships
		CalculateEntityEntityRelationshipsJob job = new CalculateEntityEntityRelationshipsJob(ad, viewGraphVertices, newVertex, maxHops);
		job.schedule();
	}

}
