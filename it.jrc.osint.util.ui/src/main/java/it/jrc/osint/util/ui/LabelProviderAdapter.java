package it.jrc.osint.util.ui;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * An {@link ILabelProvider} that supplies no text and no image. Subclasses override getText
 * and/or getImage.
 * <p>
 * The defaults return null rather than the element's toString(): in the Common Navigator a null
 * label lets the element go on to the next label provider. The provider keeps no listeners and
 * owns no resources.
 * </p>
 */
public class LabelProviderAdapter implements ILabelProvider {

	@Override
	public Image getImage(Object element) {
		return null;
	}

	@Override
	public String getText(Object element) {
		return null;
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
	}

	/**
	 * Like JFace's own label providers, any property change may affect the label.
	 */
	@Override
	public boolean isLabelProperty(Object element, String property) {
		return true;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

}
