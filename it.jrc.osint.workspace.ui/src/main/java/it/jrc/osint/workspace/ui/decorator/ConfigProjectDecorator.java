/*
 * Lightweight decorator that puts the config overlay icon at the top-left of projects that are
 * open and carry the config-project nature; other elements are left as they are.
 */
package it.jrc.osint.workspace.ui.decorator;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.workspace.ui.WorkspaceUIPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.widgets.Display;

public class ConfigProjectDecorator extends BaseLabelProvider implements
		ILightweightLabelDecorator {

	private static final Logger log = LogManager.getLogger(ConfigProjectDecorator.class.getName());
	
	@Override
	public void decorate(Object element, final IDecoration decoration) {
		if (element instanceof IProject) {
			IProject aProject = (IProject) element;
			try {
				// The accessibility test comes first because hasNature throws for a closed or
				// missing project.
				if (!aProject.isAccessible()
						|| !aProject
								.hasNature("it.jrc.osint.workspace.configProjectNature")) {
					return;
				}

				// The image registry is read on the UI thread through syncExec, which blocks this
				// decorating thread until the overlay is added; failures are logged rather than
				// rethrown.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						try {
							ImageDescriptor overlayIcon = WorkspaceUIPlugin
									.getPlugin().getImageRegistry()
									.getDescriptor("config_overlay");
							decoration.addOverlay(overlayIcon,
									IDecoration.TOP_LEFT);
						} catch (Throwable t) {
							log.error("Failed to add Config project overlay icon", t);
						}
					}
				});

			} catch (Throwable t) {
				log.error("Decoration failed", t);
			}
		}

	}

}
