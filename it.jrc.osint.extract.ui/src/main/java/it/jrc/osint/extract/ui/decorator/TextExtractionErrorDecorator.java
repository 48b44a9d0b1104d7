/*
 * Puts an error overlay icon at the bottom-left of the label of any workspace file that carries
 * the error status marker. Folders, projects and elements that are not resources are left
 * undecorated. The icon descriptor is read from the plug-in's image registry under the key
 * "error_ovr", which the plug-in registers when it first builds that registry.
 */
package it.jrc.osint.extract.ui.decorator;

import it.jrc.osint.extract.ui.ExtractUIPlugin;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.workspace.MarkerUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.widgets.Display;

/**
 * Shows an error icon for files marked with the error status marker.
 *
 */
public class TextExtractionErrorDecorator extends BaseLabelProvider implements
		ILightweightLabelDecorator {

	private static final Logger log = LogManager
			.getLogger(TextExtractionErrorDecorator.class.getName());

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILightweightLabelDecorator#decorate(java.
	 * lang .Object, org.eclipse.jface.viewers.IDecoration)
	 */
	public void decorate(Object element, final IDecoration decoration) {

		if (!(element instanceof IResource)) {
			return;
		}

		IResource aResource = (IResource) element;

		if (!(aResource instanceof IFile)) {
			return;
		}

		boolean isMarkedWithErrorStatus = MarkerUtil.isMarked(aResource,
				"it.jrc.osint.workspace.errorStatusMarker");

		if (isMarkedWithErrorStatus) {
			log.debug("Decorating " + aResource.getName());
			// syncExec waits until the overlay has been added before decorate returns.
			Display.getDefault().syncExec(
					new Runnable() {
						@Override
						public void run(){
							// The registry is fetched inside the UI runnable; getPlugin returns
							// null once the plug-in has been stopped.
							ImageDescriptor overlayIcon = ExtractUIPlugin.getPlugin().getImageRegistry().
									getDescriptor("error_ovr");
							decoration.addOverlay(overlayIcon, IDecoration.BOTTOM_LEFT);
						}
					});
		}
	}

}
