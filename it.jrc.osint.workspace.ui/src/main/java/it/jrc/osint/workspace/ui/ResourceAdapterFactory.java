/*
 * Supplies property-sheet sources for workspace resources: when a caller asks an IResource for an
 * IPropertySource, it gets a new WorkspaceResourcePropertySource wrapping that resource.
 */
package it.jrc.osint.workspace.ui;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * A factory for {@link IPropertySource} implementations
 * for {@link IResource}s.
 * 
 */
public class ResourceAdapterFactory implements IAdapterFactory {

	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if(adapterType == IPropertySource.class) {
			if(adaptableObject instanceof IResource) {
				return new WorkspaceResourcePropertySource((IResource) adaptableObject);
			}
		}
		// Any other adapter type, or an object that is not a resource, yields null so the platform
		// can try other factories.
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class[] getAdapterList() {
		return new Class[] { IPropertySource.class };
	}

}
