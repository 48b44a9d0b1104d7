/*
 * Adapts Entity objects to IPropertySource so the properties view can show them, wrapping each in
 * a new EntityPropertySource on every request.
 */
package it.jrc.osint.analysis.ui.properties;

import it.jrc.osint.extract.entities.Entity;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.views.properties.IPropertySource;

public class EntityAdapterFactory implements IAdapterFactory {
    /**
     * get an IPropertySource for the given entity
     */
    public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
        if ((adapterType == IPropertySource.class) && (adaptableObject instanceof Entity)) {
            return new EntityPropertySource((Entity) adaptableObject);
        }

        // Any other adapter type or object gets null, which the adapter protocol reads as "cannot
        // adapt".
        return null;
    }


	@SuppressWarnings("rawtypes")
	@Override
	public Class[] getAdapterList() {
		// Must list the same type that getAdapter checks for.
		return new Class[] { IPropertySource.class };
	}

}
