/*
 * Stand-in for the outside library it.jrc.extract (JRC EMM entity extraction), which no Maven
 * registry serves. Written from its callers in this tree; it is not the original code.
 */
package it.jrc.extract.model;

/**
 * An entity type: a short id (for example "p" for Person) and a description.
 */
public class Type {

	private final String id;

	private final String description;

	public Type(String id, String description) {
		this.id = id;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return id + " (" + description + ")";
	}
}
