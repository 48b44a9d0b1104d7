/*
 * Stand-in for the outside library it.jrc.extract.service (JRC EMM entity extraction), which no
 * Maven registry serves. Written from its callers in this tree; it is not the original code.
 */
package it.jrc.extract.service;

import it.jrc.extract.model.Type;

import java.util.ArrayList;
import java.util.List;

/** The custom entity types loaded by an {@link ExpressionMatch}, in load order. */
public class Expressions {

	private final List<Type> types;

	Expressions(List<Type> types) {
		this.types = types;
	}

	/** A new list on each call. */
	public List<Type> getTypes() {
		return new ArrayList<Type>(types);
	}
}
