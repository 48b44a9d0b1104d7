/*
 * Links one document to one entity, with the text positions where the entity occurs.
 */
package it.jrc.osint.script.api;

import java.util.List;

public interface DocumentEntityRelation {
	Document getDocument();
	Entity getEntity();
	List<TextPosition> getTextPositions();
}
