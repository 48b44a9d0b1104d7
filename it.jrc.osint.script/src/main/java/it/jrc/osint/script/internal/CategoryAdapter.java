/*
 * Category backed by an in-memory HashSet that starts empty.
 */
package it.jrc.osint.script.internal;

import it.jrc.osint.script.api.Category;
import it.jrc.osint.script.api.Document;

import java.util.HashSet;
import java.util.Set;

public class CategoryAdapter implements Category {

	private String name;
	private Set<Document> documents;

	public CategoryAdapter(String aName) {
		name = aName;
		documents = new HashSet<Document>();
	}
	
	public String getName() {
		return name;
	}

	public Set<Document> getDocuments() {
		return documents;
	}
	
	/**
	 * A document already in the set is not added twice. DocumentAdapter keeps identity equality,
	 * so two separate adapters for one resource both stay in the set.
	 */
	public void addDocument(Document doc) {
		Set<Document> tempdocs = getDocuments();
		tempdocs.add(doc);
		documents = tempdocs;
	}
}
