package it.jrc.osint.workspace.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * This class is responsible to build the project layout.
 * <br>
 * Each project folder (or System Folder) is mapped into a folder path
 * using systemFolderPaths.
 */

public class ProjectLayout {


	protected Map<String, IPath> systemFolderPaths;

	public ProjectLayout() {
		systemFolderPaths = new HashMap<String, IPath>();
	}

	/**
	 * Returns null for a constant with no mapping. The map starts empty and is filled through the
	 * protected field.
	 */
	IPath getFolderPath(String folderConstant) {
		return (systemFolderPaths.get(folderConstant));
	}

	void createDefaultLayout_rm(IProject project) {
	}
}
