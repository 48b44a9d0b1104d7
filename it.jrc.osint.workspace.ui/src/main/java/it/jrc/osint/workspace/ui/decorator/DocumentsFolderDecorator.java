/*
 * Lightweight decorator that replaces the icon of a folder named exactly Documents, sitting
 * directly under an open project with the case-project nature, with the workset image. Folders
 * elsewhere, such as a nested Documents folder or one in a project of another nature, are not
 * decorated.
 */
package it.jrc.osint.workspace.ui.decorator;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.workspace.ui.WorkspaceUIPlugin;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.DecorationContext;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.widgets.Display;

public class DocumentsFolderDecorator extends BaseLabelProvider implements
		ILightweightLabelDecorator {

	private static final Logger log = LogManager.getLogger(DocumentsFolderDecorator.class.getName());

	@Override
	public void decorate(Object element, final IDecoration decoration) {
		if (element instanceof IFolder) {
			IFolder aFolder = (IFolder) element;

			// decorate if Documents folder
			if (!"Documents".equals(aFolder.getName())) {
				return;
			}

			final IContainer parent = aFolder.getParent();

			try {
				if (!(parent instanceof IProject)) {
					return;
				}

				IProject parentProject = (IProject) parent;

				// Checked before hasNature, which throws for a closed or missing project.
				if (!parentProject.isAccessible()) {
					return;
				}

				if (!parentProject
						.hasNature("it.jrc.osint.workspace.caseProjectNature")) {
					return;
				}

				IDecorationContext context = decoration.getDecorationContext();
				// JFace honours an IDecoration.REPLACE overlay only when the decoration context
				// has ENABLE_REPLACE set, so the flag is set here before the overlay is added
				// below.
				if(context instanceof DecorationContext) {
					((DecorationContext)context).putProperty(IDecoration.ENABLE_REPLACE, Boolean.TRUE);
				}
				
				// Runs on the UI thread and blocks until done; errors while adding the overlay are
				// logged, not rethrown.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						try {
							ImageDescriptor overlayIcon = WorkspaceUIPlugin
									.getPlugin().getImageRegistry()
									.getDescriptor("workset");
							decoration.addOverlay(overlayIcon,
									IDecoration.REPLACE);
						} catch (Throwable t) {
							log.error("Failed to place overlay icon for Documents folder", t);
						}
					}
				});

			} catch (Throwable t) {
				log.error("Decoration failed", t);
			}
		}
	}

}
