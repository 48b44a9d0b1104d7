package it.jrc.osint.workspace.ui.preferences;

import it.jrc.osint.workspace.ConfigProject;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;
import it.jrc.osint.workspace.ui.WorkspaceUIPlugin;

import java.util.List;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Allows to select active config project. Stores selection in instance scope.
 * The selection combo is disabled when there are no config projects.
 * 
 */
public class ActiveConfigProjectPreferencePage extends FieldEditorPreferencePage
						implements IWorkbenchPreferencePage {
	
	private ComboFieldEditor activeConfigProjectCombo;
	
	
	public ActiveConfigProjectPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		
		// Loading this bundle's default node runs its PreferenceInitializer, which puts the default
		// of "activeConfigProject" into the default scope of "it.jrc.osint.workspace". Restore
		// Defaults reads it from there.
		DefaultScope.INSTANCE.getNode ( WorkspaceUIPlugin.PLUGIN_ID );
		
		// store settings in instance scope
		IScopeContext is = InstanceScope.INSTANCE; 
		// Values go to the instance scope under the "it.jrc.osint.workspace" node. Code reading
		// "activeConfigProject" must look in that same node.
		ScopedPreferenceStore prefStore = new ScopedPreferenceStore ( is , "it.jrc.osint.workspace" ) {
			// ScopedPreferenceStore removes a value equal to the default from the instance node,
			// but WorkspaceServiceImpl reads only the instance node and would then see no active
			// project. The value is therefore always written, the default included.
			@Override
			public void setValue ( String name , String value ) {
				putValue ( name , value );
			}

			@Override
			public void setToDefault ( String name ) {
				putValue ( name , getDefaultString ( name ) );
			}
		};
		
        setPreferenceStore(prefStore); 
		setDescription("Select active configuration project for current workspace");
	}
		

	/** {@inheritDoc}*/
	public void createFieldEditors() {		

		WorkspaceService ws = WorkspacePlugin.getWorkspaceService ();	
		List<ConfigProject> configProjects = ws.getConfigProjects ();
		
		if ( !configProjects.isEmpty () ) {

			// create selection combo editor
			
			String[][] comboModel = new String[configProjects.size ()][2];
			for ( int i=0 ; i<configProjects.size () ; i++ ) {
				ConfigProject prj = configProjects.get ( i );
				comboModel[i][0] = prj.getName ();
				comboModel[i][1] = prj.getId ().toString ();
			}
			
			activeConfigProjectCombo = new ComboFieldEditor ( "activeConfigProject", 
					 				"Configuration Project", 
					 				comboModel , 
					 				getFieldEditorParent() );
		} else {
			// no config projects, nothing to select
			String[][] comboModel = {{ "" , "" }};						
			activeConfigProjectCombo = new ComboFieldEditor ( "activeConfigProject", 
									"Configuration Project", 
									comboModel , 
									getFieldEditorParent() );
			// ComboFieldEditor needs the same parent composite it was created with to enable or
			// disable its controls.
			activeConfigProjectCombo.setEnabled ( false , getFieldEditorParent () );
		}
		
		addField(activeConfigProjectCombo);		
	}

				
	public void init(IWorkbench workbench) {
	}
	
	
	@Override
	public boolean performOk() {
		boolean res = super.performOk();
		
		return res;
	}
	
}
