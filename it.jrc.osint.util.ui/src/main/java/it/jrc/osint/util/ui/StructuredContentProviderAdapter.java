package it.jrc.osint.util.ui;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * An {@link IStructuredContentProvider} that supplies no elements. Subclasses override
 * getElements for the inputs they know and may hand any other input on to super, which yields an
 * empty viewer.
 */
public class StructuredContentProviderAdapter implements IStructuredContentProvider {

	private static final Object[] NO_ELEMENTS = new Object[0];

	@Override
	public Object[] getElements(Object inputElement) {
		return NO_ELEMENTS;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public void dispose() {
	}

}
