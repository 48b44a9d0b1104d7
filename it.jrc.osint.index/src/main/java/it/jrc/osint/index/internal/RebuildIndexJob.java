/*
 * Brings a global index in line with the documents of every case project in the workspace, as an
 * Eclipse background job. After calling createIndex, it walks each project's meta items and adds,
 * in one batch per project, those whose key is not found in the index. It also counts every
 * workspace document and, if the index count differs, either wipes the index when the workspace is
 * empty or calls cleanGlobalIndex.
 */
package it.jrc.osint.index.internal;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.index.IndexPlugin;
import it.jrc.osint.index.IndexService;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspaceService;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class RebuildIndexJob extends Job {

	private static final Logger log = LogManager.getLogger(RebuildIndexJob.class.getName());
	
	private IndexService indexservice;
	private WorkspaceService ws;

	public RebuildIndexJob(String jobName) {
		super(jobName);
		indexservice = IndexPlugin.getIndexService();
		ws = IndexPlugin.getWorkspaceService();
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Updating local index ", IProgressMonitor.UNKNOWN);
		try{		
			// Cancellation is checked only here, before any work; once indexing starts the job
			// runs to the end.
			if(monitor.isCanceled())
				return Status.CANCEL_STATUS;
			indexservice.createIndex();
			List<CaseProject> caseProjects=ws.getCaseProjects();
			int ws_numdocs=0;
			for (CaseProject cp : caseProjects) {
				Iterator<DocumentMetaItem> metaItemIterator=cp.getMetaItemProducer().iterator();
				Set<ResourceId> filesToAddSet=new HashSet<ResourceId>();
				while(metaItemIterator.hasNext()){
					DocumentMetaItem element=metaItemIterator.next();
					ResourceId filerid=element.getResourceId();
					// The key is the resource id text with all dashes removed, so "ab-12" becomes
					// "ab12".
					String filepk=filerid.toString().replaceAll("-", "");
					// Every document is counted, indexed or not, so the total is later compared
					// with the index count.
					ws_numdocs=ws_numdocs+1;
					if(!indexservice.checkFileInGlobalIndex(filepk)){
						filesToAddSet.add(filerid);
					}
				}
				// Called once per project, even when the set is empty.
				indexservice.addFilesInGlobalIndex(filesToAddSet);
			}					
			// The index is pruned only when its count differs from the number of workspace
			// documents. An empty workspace clears everything.
			if(indexservice.getNumDocsGlobalIndex()!=ws_numdocs){
				if(ws_numdocs==0){
					try {
						indexservice.getGlobalIndex().deleteAll();
						indexservice.getGlobalIndex().commit();
					} catch (IOException e) {
						// The failure is only logged; the job still returns OK.
						log.error("Error deleting all the documents in the index: "+e.toString());
					}
				}else{
					indexservice.cleanGlobalIndex();
				}				
			}		
		} catch (Exception e) {
			log.error("Exception occurred during updating the local index: ",e);
			// Any other failure ends the job with CANCEL_STATUS, and the monitor is still closed
			// in the finally block.
			return Status.CANCEL_STATUS;
		} finally {
			monitor.done();
		}
		return Status.OK_STATUS;
	}

}
