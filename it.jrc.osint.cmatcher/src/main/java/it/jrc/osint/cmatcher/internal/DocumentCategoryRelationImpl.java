/*
 * Records which category elements apply to one document, identified by its resource id.
 * addCategory gathers them in a HashSet, so elements equal under SimpleElement's equals count
 * once.
 */
package it.jrc.osint.cmatcher.internal;

import it.jrc.osint.ResourceId;
import it.jrc.osint.cmatcher.DocumentCategoryRelation;
import it.jrc.rss.SimpleElement;

import java.util.HashSet;
import java.util.Set;

public class DocumentCategoryRelationImpl implements
		DocumentCategoryRelation {

	private Set<SimpleElement> categories = new HashSet<SimpleElement>();
	private ResourceId resourceId;

	public DocumentCategoryRelationImpl(ResourceId document) {
		resourceId = document;
	}

	@Override
	public ResourceId getDocumentId() {
		return resourceId;
	}

	@Override
	public Set<SimpleElement> getCategories() {
		// Returns the live set, not a copy.
		return categories;
	}


	@Override
	public void addCategory(SimpleElement category) {
		categories.add(category);
	}
}
