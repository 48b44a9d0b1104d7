/*
 * Adapts ResourceId objects to IPropertySource for the properties view. Each request builds a new
 * ResourceIdPropertySource from the id alone, so only the id and file path rows appear, with no
 * document metadata.
 */
package it.jrc.osint.analysis.ui.properties;

import it.jrc.osint.ResourceId;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.views.properties.IPropertySource;

public class ResourceIdAdapterFactory implements IAdapterFactory {

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
	 */
    @Override
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
        if ((adapterType == IPropertySource.class) && (adaptableObject instanceof ResourceId)) {
            return new ResourceIdPropertySource((ResourceId)adaptableObject);
        }
        // Null tells the adapter manager that this factory cannot supply the requested type for
        // this object.
        return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
    @Override
	@SuppressWarnings("rawtypes")
	public Class[] getAdapterList() {
    	return new Class[] { IPropertySource.class };
	}

}
