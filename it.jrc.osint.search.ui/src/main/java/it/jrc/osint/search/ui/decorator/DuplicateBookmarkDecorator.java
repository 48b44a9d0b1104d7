/*
 * Lightweight label decorator that prefixes (d) to the label of any workspace resource, other than
 * a project, that MarkerUtil reports as carrying the duplicate-bookmark marker. Projects and
 * elements that are not resources stay undecorated.
 */
package it.jrc.osint.search.ui.decorator;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.workspace.MarkerUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.widgets.Display;

public class DuplicateBookmarkDecorator extends BaseLabelProvider implements
		ILightweightLabelDecorator {

	private static final Logger log = LogManager
			.getLogger(DuplicateBookmarkDecorator.class.getName());

	@Override
	public void decorate(Object element, final IDecoration decoration) {

		if (element instanceof IProject) {
			return;
		}

		if (element instanceof IResource) {
			final IResource aResource = (IResource) element;

			if (MarkerUtil.isMarked(aResource, "it.jrc.osint.search.duplicateBookmarkMarker")) {
				log.debug("Decorating "+aResource.getName());
				
				// The prefix is added inside syncExec on the default display, so decorate waits
				// until the UI thread has applied it.
				Display.getDefault().syncExec(new Runnable() {
					
					@Override
					public void run() {
						decoration.addPrefix("(d) ");
					}
				});
			}
			
		}
    }
}
