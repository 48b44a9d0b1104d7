/*
 * Supplies the navigator icon for projects. An element that is an accessible project with the
 * config project nature gets the image registered under "open_config_project" in the UI plugin's
 * registry, and any other element gets null.
 */
package it.jrc.osint.workspace.ui.navigator;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.ui.LabelProviderAdapter;
import it.jrc.osint.workspace.ui.WorkspaceUIPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Image;

/**
 * Provides the icon for accessible projects that have the config project nature.
 * 
 */
public class ConfigProjectIconProvider extends LabelProviderAdapter {
	
	private static final Logger log = LogManager.getLogger ( ConfigProjectIconProvider.class.getName () );

	
	/** {@inheritDoc}*/
	public Image getImage(Object anElement) {		
		if ( anElement instanceof IProject ) {
			try {
				IProject project = (IProject) anElement;
				// isAccessible is tested first because hasNature throws a CoreException for a
				// closed or missing project.
				if ( project.isAccessible () && project.hasNature( "it.jrc.osint.workspace.configProjectNature" ) ) {
					return WorkspaceUIPlugin.getPlugin().getImageRegistry().get("open_config_project");								
				}
			} catch (Throwable t) {
				// Any failure is logged and the method falls through to return null, so the
				// navigator shows no icon.
				log.error ( "Failed to obtain config project icon" , t );
			}

		} 
		return null;	
	}	
}
