/*
 * Stand-in for the outside library it.jrc.rss (EMM RSS), which no Maven registry serves.
 * Written from its callers in this tree; it is not the original code.
 */
package it.jrc.rss;

/**
 * One name/value attribute of a {@link SimpleElement}. Callers read the public fields.
 */
public class SimpleAttribute {

	/** Qualified name, for example "id" or "emm:rank". */
	public String name;

	/** Never null while the attribute belongs to an element. */
	public String value;

	SimpleAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
