package it.jrc.osint.workspace.ui.preferences;

import it.jrc.osint.workspace.ConfigProject;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;
import it.jrc.osint.workspace.ui.WorkspaceUIPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Set default values for workspace plugin preferences.
 * 
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {
		
	/** {@inheritDoc}*/
	public void initializeDefaultPreferences () {
			
		IPreferenceStore store = WorkspaceUIPlugin.getPlugin ().getPreferenceStore ();
				
		WorkspaceService ws = WorkspacePlugin.getWorkspaceService ();
		// The default follows whichever config project is active when defaults are initialized.
		// "_none" marks that no project was active then.
		ConfigProject cp = ws.getActiveConfigProject ();
		if ( cp != null ) {			
			store.setDefault ( "activeConfigProject" , cp.getId().toString () );			
		} else {
			// none at startup
			store.setDefault ( "activeConfigProject" , "_none" );
		}
	}
}
