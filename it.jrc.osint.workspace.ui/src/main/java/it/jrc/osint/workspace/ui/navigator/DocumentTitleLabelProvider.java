package it.jrc.osint.workspace.ui.navigator;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.ui.LabelProviderAdapter;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;

import org.eclipse.core.resources.IFile;

/**
 * Shows document title in navigator view when available.
 * 
 */
public class DocumentTitleLabelProvider extends LabelProviderAdapter {
	
	private static final Logger log = LogManager.getLogger ( DocumentTitleLabelProvider.class.getName () );
	
	/** {@inheritDoc}*/
	public String getText ( Object element ) {		
		if ( element instanceof IFile ) {
			IFile file = (IFile) element;		

			// A file that no longer exists gets an empty label rather than a name or title.
			if(!file.exists()) return "";
			
			String label = file.getName ();
			String projectName = file.getProject ().getName ();

			// find id is in metaitem db
			WorkspaceService ws = WorkspacePlugin.getWorkspaceService ();
			ResourceId id = ws.getId ( file.getFullPath () );

			// find case based on name
			CaseProject cp = ws.getCaseProjectByName ( projectName );

			if ( cp == null ) {
				// should not be the case
				return label; 
			}

			DocumentMetaItem dmi = cp.getMetaItem ( id );
			if ( dmi != null ) {
				String title = dmi.getTitle ();
				// A null or empty title keeps the file name, so an existing file never shows a
				// blank label.
				if ( title != null && !"".equals(title) ) {					  
					label = title;
				}
			} 
			return label;
		}

		// none of above
		return null;
	}
}
