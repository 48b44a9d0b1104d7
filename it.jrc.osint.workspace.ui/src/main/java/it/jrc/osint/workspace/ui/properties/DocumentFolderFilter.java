/*
 * Filter that admits only files the workspace service reports as documents, looked up by full
 * workspace path. Folders, projects and all other objects are rejected.
 */
package it.jrc.osint.workspace.ui.properties;

import it.jrc.osint.workspace.WorkspaceService;
import it.jrc.osint.workspace.ui.WorkspaceUIPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IFilter;

/**
 * Selects resources which have a DocumentMetaItem
 *
 */
public class DocumentFolderFilter implements IFilter {

	
	/** Resources which have a DocumentMetaItem */
	public boolean select(Object toTest) {		
		
		if ( toTest instanceof IFile ) {
			IFile file = (IFile) toTest;			
			WorkspaceService ws = WorkspaceUIPlugin.getWorkspaceService ();			
			if ( ws.containsDocument ( file.getFullPath () ) )
				return true;
		} 
		
		return false;
	}

}
