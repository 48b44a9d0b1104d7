/*
 * Adds a "> " prefix to the label of any workspace resource that carries the entity extraction
 * marker. decorate drops elements that are not resources and projects that are not accessible. It
 * then checks the marker through MarkerUtil and adds the prefix on the display thread.
 */
package it.jrc.osint.extract.ui.decorator;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.workspace.MarkerUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.widgets.Display;

public class ExtractionStatusDecorator extends BaseLabelProvider implements
		ILightweightLabelDecorator {

	private static final Logger log = LogManager.getLogger(ExtractionStatusDecorator.class
			.getName());
	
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
		
		// An inaccessible project gets no prefix, and no marker lookup is made for it.
		if (element instanceof IProject) {
			IProject aProject = (IProject) element;
			if (!aProject.isAccessible()) {
				return;
			}
		}
		
		IResource aResource = (IResource) element;
		boolean isMarkedForExtraction = MarkerUtil.isMarked(aResource,
				"it.jrc.osint.workspace.entityExtractionMarker");

		if (isMarkedForExtraction) {
			log.debug("Decorating " + aResource.getName());
			// syncExec holds the calling thread until the prefix has been added on the UI thread.
			Display.getDefault().syncExec(
					new Runnable() {
						@Override
						public void run(){
							decoration.addPrefix("> ");
						}
					});
		}
		
	}
		
}
