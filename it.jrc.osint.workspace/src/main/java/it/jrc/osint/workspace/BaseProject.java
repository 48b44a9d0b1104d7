package it.jrc.osint.workspace;

import it.jrc.osint.ResourceId;

import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A workspace project known to the workspace service, either a case project or a configuration
 * project. It is identified by the file index id of the project's full path.
 */
public interface BaseProject {

	public boolean isCaseProject();

	public boolean isConfigProject();

	public ResourceId getId();

	/**
	 * Whether the resource with the given id lies inside this project.
	 */
	public boolean contains(ResourceId resourceId);

	public String getName();

	/**
	 * Null when the project id has no known path.
	 */
	public IProject getProject();

	public IPath getFullPath();

	/**
	 * Returns the project folder of a layout constant such as "Documents", ".osint/meta" or
	 * "Reporting". The folder may not exist yet.
	 */
	public IFolder getSystemFolder(String folderConstant);

	/**
	 * Creates a folder with a name not yet used in the parent and returns it, or null on failure.
	 */
	public IFolder addUniqueFolder(IContainer parentContainer, String folderName, IProgressMonitor monitor);

	/**
	 * Deletes the file with the given id and returns its path, or null if the id is not a file of
	 * this project.
	 */
	public IPath deleteFile(ResourceId id);

	/**
	 * Writes the stream into the file and returns the file written, or null on failure. Without
	 * overwrite, a clashing name is replaced by the next free one.
	 */
	public IFile addFile(IFile file, InputStream in, boolean overwrite, IProgressMonitor monitor);

	/**
	 * A handle of the file with the given id, or null if the id has no known path.
	 */
	public IFile getFile(ResourceId id);

	/**
	 * Ids of the files below parent whose content type id equals contentTypeId.
	 */
	public Set<ResourceId> getFilesByContentType(IContainer parent, String contentTypeId);

	/**
	 * Applies resource events to the project and appends the resulting workspace service events
	 * to outEvents.
	 */
	public void update(List<ResourceEvent> events, boolean parentProjectDeleted, List<WorkspaceServiceEvent> outEvents);
}
