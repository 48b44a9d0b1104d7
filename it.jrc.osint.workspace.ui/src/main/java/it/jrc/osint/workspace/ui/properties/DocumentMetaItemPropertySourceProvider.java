/*
 * Gives the properties view a DocumentMetaItemPropertySource for a file the workspace service
 * knows as a document. The file's path is mapped to its resource id, the id to the owning case
 * project, and that project to the item's metadata. Any other object, or a document without a meta
 * item, yields null.
 */
package it.jrc.osint.workspace.ui.properties;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspaceService;
import it.jrc.osint.workspace.ui.WorkspaceUIPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;

/**
 * Provides property sources for files that are known documents of a case project.
 * 
 */
public class DocumentMetaItemPropertySourceProvider implements
		IPropertySourceProvider {


	public IPropertySource getPropertySource(Object object) {
		if ( object instanceof IFile ) {
			IFile aFile = (IFile) object;
			WorkspaceService ws = WorkspaceUIPlugin.getWorkspaceService ();
			if ( ws.containsDocument ( aFile.getFullPath () ) ) {
				ResourceId id = ws.getId ( aFile.getFullPath () );
				CaseProject cp = ws.getCaseProjectByDocumentId ( id );
				DocumentMetaItem dmi = cp.getMetaItem ( id );
				if ( dmi != null ) {
					return new DocumentMetaItemPropertySource ( dmi );
				}
			}
		}
		return null;
	}

}
