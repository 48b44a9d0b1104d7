/*
 * Maps a case project's system folder names to project-relative paths and creates those folders
 * when a project gets its default layout. Crawler, Documents, Analysis and Bookmarks are created
 * as ordinary folders, while .osint and then its meta subfolder are created as derived folders.
 */
package it.jrc.osint.workspace.internal;

import it.jrc.osint.workspace.WorkspaceUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

class CaseProjectLayout extends ProjectLayout {

	public CaseProjectLayout() {
		systemFolderPaths.put("Crawler", new Path("Crawler"));
		systemFolderPaths.put("Bookmarks", new Path("Bookmarks"));
		systemFolderPaths.put("Documents", new Path("Documents"));
		systemFolderPaths.put("Analysis", new Path("Analysis"));
		systemFolderPaths.put(".osint", new Path(".osint"));
		// The key is the literal nested path, so lookups must use ".osint/meta".
		systemFolderPaths.put(".osint/meta", new Path(".osint/meta"));
	}

	@Override
	void createDefaultLayout_rm(IProject project) {

		WorkspaceUtil.createFolder(getFolderPath("Crawler"), project);
		WorkspaceUtil.createFolder(getFolderPath("Documents"), project);
		WorkspaceUtil.createFolder(getFolderPath("Analysis"), project);
		WorkspaceUtil.createFolder(getFolderPath("Bookmarks"), project);
		WorkspaceUtil.createDerivedFolder(getFolderPath(".osint"), project);
		WorkspaceUtil.createDerivedFolder(getFolderPath(".osint/meta"), project);
	}

}
