/*
 * Exposes an Entity as a read-only property source. The name row comes first under the label
 * "Entity Name", followed by one text row for each other field. Values are looked up on the entity
 * by field name each time the view asks.
 */
package it.jrc.osint.analysis.ui.properties;

import it.jrc.osint.extract.entities.Entity;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class EntityPropertySource implements IPropertySource {
    /**
     * Every value is read from this entity when requested, not copied at construction.
     */
    private Entity entity;

    /**
     * Creates a new PropertySource for the given entity
     * @param anEntity the entity to be displayed
     */
    public EntityPropertySource(Entity anEntity) {
        this.entity = anEntity;
    }

    @Override
	public Object getEditableValue() {
        return null;
    }

    @Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
        List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();
        descriptors.add(new TextPropertyDescriptor("name", "Entity Name"));

        String[] fieldNames = entity.getFieldNames();

        for (String name : fieldNames) {
            // Skips the field called name because it was added first, so it is not listed twice;
            // for fields name and type the rows are Entity Name and type.
            if (!name.equals("name")) {
                descriptors.add(new TextPropertyDescriptor(name, name));
            }
        }

        return descriptors.toArray(new IPropertyDescriptor[] {  });
    }

    @Override
	public Object getPropertyValue(Object id) {
        // Every descriptor id built above is a String field name, which is why the cast holds.
        return entity.getField((String) id);
    }

    @Override
	public boolean isPropertySet(Object id) {
        // Nothing is editable: isPropertySet is always false, and reset and set do nothing.
        return false;
    }

    @Override
	public void resetPropertyValue(Object id) {
    }

    @Override
	public void setPropertyValue(Object id, Object value) {
    }
}
