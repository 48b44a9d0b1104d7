package it.jrc.osint.extract.entities;

/**
 * A kind of entity (person, organisation, toponym, a custom expression type), known by its id and
 * shown by its name. Types are equal when their ids are equal and sort by name.
 */
public class EntityType implements Comparable<EntityType> {

	/** The "any type" entry that heads every list of types. */
	public static final EntityType NULL_TYPE = new EntityType("null", "Any Type");

	public static final EntityType UNKNOWN_UNUSED_TYPE = new EntityType("unknown", "Unknown");

	private final String id;

	private final String name;

	public EntityType(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof EntityType && String.valueOf(id).equals(String.valueOf(((EntityType) other).id));
	}

	@Override
	public int hashCode() {
		return String.valueOf(id).hashCode();
	}

	@Override
	public int compareTo(EntityType other) {
		return String.valueOf(name).compareTo(String.valueOf(other.name));
	}

	@Override
	public String toString() {
		return name;
	}
}
