package it.jrc.osint.workspace.ui.preferences;

import it.jrc.osint.workspace.ConfigProject;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Set default values for workspace plugin preferences.
 * <p>
 * The default goes into the default scope of node "it.jrc.osint.workspace", the node that
 * ActiveConfigProjectPreferencePage and the workspace service use. The platform runs this
 * initializer when the default node of this bundle (it.jrc.osint.workspace.ui) is first loaded,
 * not that of the workspace bundle; the preference page loads it before reading defaults.
 * </p>
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {
		
	/** {@inheritDoc}*/
	public void initializeDefaultPreferences () {
			
		IEclipsePreferences defaults = DefaultScope.INSTANCE.getNode ( WorkspacePlugin.PLUGIN_ID );
				
		WorkspaceService ws = WorkspacePlugin.getWorkspaceService ();
		// The default follows whichever config project is active when defaults are initialized.
		// "_none" marks that no project was active then.
		ConfigProject cp = ws.getActiveConfigProject ();
		if ( cp != null ) {			
			defaults.put ( "activeConfigProject" , cp.getId().toString () );			
		} else {
			// none at startup
			defaults.put ( "activeConfigProject" , "_none" );
		}
	}
}
