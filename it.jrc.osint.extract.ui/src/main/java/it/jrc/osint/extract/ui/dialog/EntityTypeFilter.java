/*
 * Decides for each element whether a JFace viewer shows it. It keeps only entities and name
 * variants whose type string equals the id of the configured entity type.
 */
package it.jrc.osint.extract.ui.dialog;

import it.jrc.osint.extract.NameVariant;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.extract.entities.EntityType;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * View filter for limiting the entity viewer to show only entities and name variants that have a given type.
 */
public class EntityTypeFilter extends ViewerFilter {

    private EntityType entityType;

    public EntityTypeFilter(final EntityType typeToShow) {
        this.entityType = typeToShow;
    }

    /**
     * Only replaces the type. Elements already shown are filtered again only when the viewer
     * refreshes.
     */
    public void setEntityType(final EntityType newType){
        this.entityType = newType;
    }

    @Override
    public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
        // Strings always pass, so plain text elements are never hidden by the type.
        if (element instanceof String) return true;
        if (element instanceof Entity) {
            final Entity anEntity = (Entity) element;
            return anEntity.getType()
                            .equals(entityType.getId());
        }
        if (element instanceof NameVariant) {
            final NameVariant aVariant = (NameVariant) element;
            return aVariant.getType()
                            .equals(entityType.getId());
        }
        // Any other kind of element is hidden.
        return false;
    }

}
