/*
 * Factory helpers that set up a JFace ListViewer to show entity lists and to limit it to one
 * entity type. The content provider turns the viewer input into elements, the label provider gives
 * each element its text, and the nested filter decides which elements remain.
 * createEntityListViewer installs the two providers, and filterAllButSingleEntityType sets or
 * clears the filter.
 */
package it.jrc.osint.extract.ui.dialog;

import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.extract.entities.EntityType;
import it.jrc.osint.util.ui.LabelProviderAdapter;
import it.jrc.osint.util.ui.StructuredContentProviderAdapter;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.List;

public class ListViewers {

    private static class EntitiesListViewerLabelProvider extends LabelProviderAdapter {

        @Override
        public String getText(final Object obj) {
            // Returns a String element as it is and an entity by its name. Anything else gets a
            // null label.
            if (obj instanceof String) return (String) obj;
            if (obj instanceof Entity) {
                final Entity e = (Entity) obj;
                return e.getName();
            }
            return null;
        }

    }

    private static class EntitiesListViewerContentProvider extends StructuredContentProviderAdapter {

        @SuppressWarnings("unchecked")
        @Override
        public Object[] getElements(final Object input) {
            // A String input becomes a one-element array, so a single line of text can appear in
            // place of entities. A java.util.List is taken as entities and copied to an array. Any
            // other input, null included, gives no elements.
            if (input instanceof String) return new String[] { (String) input };
            if (input instanceof java.util.List<?>) {
                final java.util.List<Entity> entities = (java.util.List<Entity>) input;
                return entities.toArray();
            }
            return new Object[0];
        }

    }

    /**
     * Unlike the public EntityTypeFilter, checks only strings and entities and hides every other
     * element, name variants included.
     */
    private static class EntityTypeFilter extends ViewerFilter {

        private EntityType entityType;

        public EntityTypeFilter(final EntityType typeToShow) {
            this.entityType = typeToShow;
        }

        @Override
        public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
            if (element instanceof String) return true;
            if (element instanceof Entity) {
                final Entity anEntity = (Entity) element;
                return anEntity.getType()
                                .equals(entityType.getId());
            }
            return false;
        }

    }

    public static ListViewer createEntityListViewer(final List aList) {
        final ListViewer entityListViewer = new ListViewer(aList);
        entityListViewer.setContentProvider(new EntitiesListViewerContentProvider());
        entityListViewer.setLabelProvider(new EntitiesListViewerLabelProvider());
        return entityListViewer;
    }

    public static void filterAllButSingleEntityType(final ListViewer entityListViewer, final EntityType entityType) {
        // NULL_TYPE means no filtering: an empty filter array replaces any type filter, so every
        // element is shown.
        if (EntityType.NULL_TYPE.equals(entityType)) {
            entityListViewer.setFilters(new ViewerFilter[0]);
            return;
        }
        entityListViewer.setFilters(new ViewerFilter[] { new EntityTypeFilter(entityType) });
    }

}
