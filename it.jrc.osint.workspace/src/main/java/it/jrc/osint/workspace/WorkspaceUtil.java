/*
 * Static helpers over Eclipse resources. They resolve a file's content type id, choose a free file
 * or folder name in a container by appending "_N", and check existence with a case-insensitive
 * fallback. They also create plain, derived or read-only folders inside a project. The name
 * pickers call resourceExists(IContainer, IPath), so a name differing only in case counts as
 * taken. Failures are logged and returned as null or false rather than thrown.
 */
package it.jrc.osint.workspace;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.io.FileUtil;

import java.io.InputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;

/**
 * Utility per gestire risorse in eclipse
 *
 */
public class WorkspaceUtil {
	
	private static final Logger log = LogManager.getLogger(WorkspaceUtil.class.getName());

	/**
	 * Returns null for a null or missing file, when no content type can be found, or on any
	 * Throwable.
	 */
	public static String getContentTypeId(IFile aFile) {

		if (aFile == null || !aFile.exists()) {
			return null;
		}

		try {
			IContentDescription contentDescription = aFile.getContentDescription();
			// The file's own description is null, so the content type manager is asked twice. Each
			// query opens a new stream because the first read consumes it.
			if (contentDescription == null) {
				log.debug("Content description of file " + aFile.getName()
						+ " is null, try to retrieve from IContentTypeManager");
				InputStream contents = aFile.getContents();
				try {
					contentDescription = Platform.getContentTypeManager().getDescriptionFor(contents,
							aFile.getName(), IContentDescription.ALL);
				} finally {
					contents.close();
				}
				if (contentDescription == null) {
					log.debug("Failed to retrieve contentDescription from IContentTypeManager");
				}

				IContentType contentType;
				contents = aFile.getContents();
				try {
					contentType = Platform.getContentTypeManager().findContentTypeFor(contents,
							aFile.getName());
				} finally {
					contents.close();
				}
				if (contentType == null) {
					log.debug("Failed to find content type for file " + aFile.getName());
					return null;
				}
				// Only the type was found, so its id is returned. When a description was found,
				// control falls through to read the type from it.
				if (contentDescription == null) {
					return contentType.getId();
				}
			}
			IContentType contentType = contentDescription.getContentType();
			return contentType.getId();
		} catch (Throwable t) {
			log.error("Failed to get content type for file " + aFile.getName(), t);
		}

		return null;
	}

	/**
	 * Example: folderName "data", uniqueId 0, with "data" and "Data_1" present. The method tests
	 * "data" (taken), then "data_1" (taken ignoring case), and returns "data_2". A null or missing
	 * parent returns folderName unchanged, even when uniqueId is above 0. Each taken name adds one
	 * level of recursion.
	 */
	public static String getNextFolderName(IContainer parentContainer, String folderName, int uniqueId) {

		if (parentContainer == null || !parentContainer.exists()) {
			return folderName;
		}

		String testFolderName = folderName;

		if (uniqueId > 0) {

			testFolderName = folderName + "_" + Integer.toString(uniqueId);
		}

		// verifica se già esiste una cartella con lo stesso nome

		if (resourceExists(parentContainer, new Path(testFolderName))) {

			uniqueId++;
			return WorkspaceUtil.getNextFolderName(parentContainer, folderName, uniqueId);
		} else {

			return testFolderName;
		}
	}

	public static String getNextFileName(IContainer parentContainer, String fileName, int uniqueId) {

		if (parentContainer == null || !parentContainer.exists()) {
			return fileName;
		}

		String testFileName = fileName;

		if (uniqueId > 0) {

			// The suffix goes between the name and extension that FileUtil splits out. If they are
			// "report" and "txt", id 1 gives "report_1.txt".
			testFileName = FileUtil.getPrefix(fileName) + "_" + Integer.toString(uniqueId) + "."
					+ FileUtil.getFileExtension(fileName);
		}

		// verifica se già esiste un file con lo stesso nome

		if (resourceExists(parentContainer, new Path(testFileName))) {

			uniqueId++;

			return WorkspaceUtil.getNextFileName(parentContainer, fileName, uniqueId);
		} else {

			return testFileName;
		}
	}

	/**
	 * The workspace root always counts as existing. Any other resource must have a parent. The
	 * exact-name lookup is tried first, then the siblings are scanned ignoring case, and a
	 * members() failure yields false.
	 */
	public static boolean resourceExists(IResource aResource) {

		if (aResource == null) {
			return false;
		}

		if (aResource instanceof IWorkspaceRoot) {
			return true;
		}

		// find è case-sensitive, quindi se se non trova niente si procede
		// comunque a verificare se esiste una risorsa con lo stesso nome
		// case-insensitive

		if (aResource.getParent().findMember(aResource.getName()) != null) {
			return true;
		}

		// controllo case-insensitive

		try {
			IResource[] members = aResource.getParent().members();

			if (members != null) {
				for (IResource res : members) {
					if (res.getName().equalsIgnoreCase(aResource.getName())) {
						return true;
					}
				}
			} else {
				return false;
			}

		} catch (Throwable t) {
			log.error("Failed to check for existing resource: " + aResource.getName(), t);
			return false;
		}

		return false;
	}

	/**
	 * Returns the first sibling, in members() order, whose name equals the resource's name
	 * ignoring case. That sibling can be the resource itself. Returns null when no sibling matches
	 * or members() fails.
	 */
	public static IResource findFirstCaseVariant(IResource aResource) {

		if (aResource == null) {
			return null;
		}

		if (aResource instanceof IWorkspaceRoot) {
			return aResource;
		}

		IContainer parentContainer = aResource.getParent();

		try {
			IResource[] members = parentContainer.members();

			for (IResource aMember : members) {
				if (aMember.getName().equalsIgnoreCase(aResource.getName())) {

					return aMember;
				}
			}
		} catch (Throwable t) {
			log.error("Failed to find first case variant of resource: " + aResource.getName(), t);
		}

		return null;
	}

	/**
	 * parentContainer must not be null. findMember uses the whole path, but the case-insensitive
	 * scan compares only the last segment with direct children, so for "a/b" the name "b" is
	 * matched against children of parentContainer.
	 */
	public static boolean resourceExists(IContainer parentContainer, IPath aResourcePath) {

		// find è case-sensitive, quindi se se non trova niente si procede
		// comunque a verificare se esiste una risorsa con lo stesso nome
		// case-insensitive

		if (parentContainer.findMember(aResourcePath) != null) {
			return true;
		}

		String resourceName = aResourcePath.lastSegment();

		// controllo case-insensitive

		try {
			IResource[] members = parentContainer.members();

			if (members != null) {
				for (IResource aResource : members) {
					if (aResource.getName().equalsIgnoreCase(resourceName)) {
						return true;
					}
				}
			} else {
				return false;
			}

		} catch (Throwable t) {
			log.error("Failed to check for existing file: " + resourceName, t);
			return false;
		}

		return false;
	}

	public static boolean createDerivedFolder(IPath folderPath, IProject project) {
		return WorkspaceUtil.createDerivedFolder(folderPath.toString(), project);
	}
	
	public static boolean createDerivedFolder(String folderPath, IProject project) {
		try {
			
			// The folder is marked derived even if it already existed. If creation failed and the
			// folder is absent, setDerived throws, and this returns false.
			boolean result = WorkspaceUtil.createFolder(folderPath, project);
			
			IFolder folder = project.getFolder(folderPath);
			folder.setDerived(true, null);
			
			return result;
		} catch (CoreException e) {
			log.error("Failed to create derived folder "+folderPath, e);
			return false;
		}
	}

	public static boolean createFolder(IPath folderPath, IProject project) {
		return WorkspaceUtil.createFolder(folderPath.toString(), project);
	}
	
	public static boolean createFolder(String folderPath, IProject project) {
		
		try {
			IFolder newFolder = project.getFolder(folderPath);
			
			if (!newFolder.exists()) {

				// Creates only this one folder, so its parent must already exist.
				newFolder.create(true, true, null);
			}
			return true;
		} catch (CoreException e) {
			log.error("Failed to create folder "+folderPath, e);
			return false;
		}
	}
	
	/**
	 * The read-only attribute is set only on a newly created folder. An existing folder keeps its
	 * attributes, and the method still returns true.
	 */
	public static boolean createFolderReadOnly(IPath folderPath, IProject project) {
		
		try {
			IFolder newFolder = project.getFolder(folderPath);
			
			if (!newFolder.exists()) {

				newFolder.create(true, true, null);
				ResourceAttributes attributes = newFolder.getResourceAttributes();
				if (attributes != null) {
					attributes.setReadOnly(true);
				}
				newFolder.setResourceAttributes(attributes);
				
			}
			return true;
		} catch (CoreException e) {
			log.error("Failed to create folder "+folderPath, e);
			return false;
		}
	}
}
