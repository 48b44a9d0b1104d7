/*
 * Maps a config project's system folder names to project-relative paths, which form two nested
 * trees (Entity Extraction and Category Matching) plus the top-level Search Tools and Reporting
 * folders. createDefaultLayout_rm creates each folder through WorkspaceUtil, in the order the
 * paths are registered.
 */
package it.jrc.osint.workspace.internal;

import it.jrc.osint.workspace.WorkspaceUtil;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

class ConfigProjectLayout extends ProjectLayout {

	public ConfigProjectLayout() {
		
		systemFolderPaths.put("Entity Extraction", new Path("Entity Extraction"));
		// Nested paths join their segments with the platform file separator, but each key is the
		// short leaf name, so lookups use "Custom Entities" rather than the full path.
		systemFolderPaths.put("Custom Entities", new Path("Entity Extraction" + File.separator + "Custom Entities"));
		systemFolderPaths.put("Active Entities", new Path("Entity Extraction" + File.separator + "Custom Entities" + File.separator + "Active Entities"));
		systemFolderPaths.put("Available Entities", new Path("Entity Extraction" + File.separator + "Custom Entities" + File.separator + "Available Entities"));
		systemFolderPaths.put("Category Matching", new Path("Category Matching"));
		systemFolderPaths.put("Active Categories", new Path("Category Matching" + File.separator + "Active Categories"));
		systemFolderPaths.put("Available Categories", new Path("Category Matching" + File.separator + "Available Categories"));
		systemFolderPaths.put("Search Tools", new Path("Search Tools"));
		systemFolderPaths.put("Reporting", new Path("Reporting"));
	}
	
	@Override
	void createDefaultLayout_rm(IProject project) {
		
		// Folders are created parents first, for example Entity Extraction, then Custom Entities,
		// then Active Entities and Available Entities.
		WorkspaceUtil.createFolder(getFolderPath("Entity Extraction"), project);
		WorkspaceUtil.createFolder(getFolderPath("Custom Entities"), project);
		WorkspaceUtil.createFolder(getFolderPath("Active Entities"), project);
		WorkspaceUtil.createFolder(getFolderPath("Available Entities"), project);
		WorkspaceUtil.createFolder(getFolderPath("Category Matching"), project);
		WorkspaceUtil.createFolder(getFolderPath("Active Categories"), project);
		WorkspaceUtil.createFolder(getFolderPath("Available Categories"), project);
		WorkspaceUtil.createFolder(getFolderPath("Search Tools"), project);
		WorkspaceUtil.createFolder(getFolderPath("Reporting"), project);
	}
	
	
}
