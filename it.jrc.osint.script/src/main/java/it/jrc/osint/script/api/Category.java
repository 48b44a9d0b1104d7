/*
 * Named group of documents that scripts can read and add to.
 */
package it.jrc.osint.script.api;

import java.util.Set;

public interface Category {
	String getName();
	Set<Document> getDocuments();
	void addDocument(Document doc);
}
