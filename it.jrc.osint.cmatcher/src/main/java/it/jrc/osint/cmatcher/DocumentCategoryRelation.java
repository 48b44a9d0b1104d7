package it.jrc.osint.cmatcher;

import it.jrc.osint.ResourceId;
import it.jrc.rss.SimpleElement;

import java.util.Set;

/**
 * Represents the relation between a document and one or more categories
 */

public interface DocumentCategoryRelation {
    
    public ResourceId getDocumentId();
    
    /**
     * CategoryDatamodel matches categories by comparing each element's value with the name.
     */
    public Set<SimpleElement> getCategories();
    
    public void addCategory(SimpleElement category);
    
}
