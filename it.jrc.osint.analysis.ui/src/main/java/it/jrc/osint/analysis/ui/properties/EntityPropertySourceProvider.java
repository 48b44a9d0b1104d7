/*
 * Gives a property source for Entity objects by wrapping them in EntityPropertySource; any other
 * object yields null, so no properties are shown for it.
 */
package it.jrc.osint.analysis.ui.properties;

import it.jrc.osint.extract.entities.Entity;

import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;

public class EntityPropertySourceProvider implements IPropertySourceProvider {
    @Override
	public IPropertySource getPropertySource(Object object) {
        if (object instanceof Entity) {
            Entity entity = (Entity) object;

            return new EntityPropertySource(entity);
        }

        return null;
    }
}
