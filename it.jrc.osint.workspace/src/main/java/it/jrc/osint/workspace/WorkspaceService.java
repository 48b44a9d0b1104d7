/*
 * Contract of the service returned by WorkspacePlugin.getWorkspaceService(). It covers project
 * lookups by id, name, document id or resource id, case and config projects, and mapping between
 * resource ids, workspace paths, files and their content. It also covers index entries, extraction
 * switches, UI refresh and the scheduling rule callers use for workspace jobs.
 */
package it.jrc.osint.workspace;

import it.jrc.osint.ResourceId;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

public interface WorkspaceService {

	public BaseProject getProjectByProjectId(ResourceId projectId);
	
	public BaseProject getProjectByName(String name);
	
	public CaseProject getCaseProjectByProjectId(ResourceId projectId);
	
	public CaseProject getCaseProjectByName(String name);
	
	public CaseProject getCaseProjectByDocumentId(ResourceId documentId);
	
	public BaseProject getProjectByResourceId(ResourceId resourceId);
	
	public boolean hasCaseProject(ResourceId projectId);
	
	public List<CaseProject> getCaseProjects();
	
	public List<ConfigProject> getConfigProjects();
	
	public ConfigProject getActiveConfigProject();
	
	public boolean containsDocument(final ResourceId documentId);

	/**
	 * Overload of the id-based check that takes an absolute path.
	 */
	public boolean containsDocument(final IPath absolutePath);
	
	public ResourceId getId(IPath absolutePath);

	public IPath getPath(ResourceId documentId);

	/**
	 * Variant of getPath(ResourceId) with a flag choosing between an absolute and a non-absolute
	 * path.
	 */
	public IPath getPath(ResourceId documentId, boolean absolute);

	public IFile getFile(ResourceId documentId);
	
	public String readFile(ResourceId documentId);
	
	public IResource getResource(ResourceId documentId);

	public String getContentTypeId(IPath absolutePath);

	public boolean exists(IPath absolutePath);
	
	public void enableAutomaticExtraction(boolean enabled);
	
	public boolean isAutomaticExtractionEnabled();
	
	public List<IndexEntry> getIndexEntries();
	
	public void refreshIndex();

	public void refreshUI();
	
	public void invalidateExtractionData();
	
	public ISchedulingRule getSchedulingRule();
	
	/**
	 * One index record pairing a resource id and path with an integer type code, as returned by
	 * getIndexEntries().
	 */
	public interface IndexEntry {
		
		public ResourceId getId();
		
		public IPath getPath();
		
		public int getType();
		
	}
}
