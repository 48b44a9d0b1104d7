/*
 * Keeps an in-memory set of document-to-category relations and finds which documents carry a given
 * category value. Clearing swaps in a new set rather than emptying the old one. The getter hands
 * out the live set, so callers that add to it change the model directly.
 */
package it.jrc.osint.cmatcher;

import it.jrc.osint.ResourceId;
import it.jrc.rss.SimpleElement;

import java.util.HashSet;
import java.util.Set;

public class CategoryDatamodel {
    private Set<DocumentCategoryRelation> categoryRelations;
    
    public CategoryDatamodel() {
        this.categoryRelations = new HashSet<DocumentCategoryRelation>();        
    }
    
    public Set<DocumentCategoryRelation> getAllCategoryRelations() {
        return this.categoryRelations;
    }
    
    public void deleteAllCategoryRelations() {
        this.categoryRelations = new HashSet<DocumentCategoryRelation>();
    }
    
    public void addCategoryRelation(DocumentCategoryRelation dcr) {
        getAllCategoryRelations().add(dcr);
    }
    
    /**
     * Removes only the first relation whose document id equals doc. The break ends the loop right
     * after the removal, so the HashSet iterator is never advanced past a structural change.
     */
    public void deleteDocumentCategoryRelation(ResourceId doc) {
        for (DocumentCategoryRelation dcr : this.categoryRelations) {
            if (dcr.getDocumentId().equals(doc)) {
                getAllCategoryRelations().remove(dcr);
                break;
            }
        }
    }
    
    public Set<ResourceId> getDocumentsMatchCategory(String category) {
        Set<ResourceId> result = new HashSet<ResourceId>();
        for (DocumentCategoryRelation dcr : this.getAllCategoryRelations()) {
            for (SimpleElement se : dcr.getCategories()) {
                // Values are compared exactly, and the result is a set, so a document that matches
                // several times appears once.
                if (se.getValue().equals(category)) {
                    result.add(dcr.getDocumentId());
                }
            }
        }
        return result;
    }
}
