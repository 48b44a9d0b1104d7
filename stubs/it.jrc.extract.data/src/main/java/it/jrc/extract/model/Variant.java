/*
 * Stand-in for the outside library it.jrc.extract (JRC EMM entity extraction), which no Maven
 * registry serves. Written from its callers in this tree; it is not the original code.
 */
package it.jrc.extract.model;

/**
 * One name variant of a profile. The key identifies the variant, the id identifies the profile it
 * belongs to; the type is the profile's type.
 */
public class Variant {

	private final long key;

	private final long id;

	private final String type;

	private String variant;

	private final String languages;

	private boolean valid;

	public Variant(long key, long id, String type, String variant, String languages, boolean valid) {
		this.key = key;
		this.id = id;
		this.type = type;
		this.variant = variant;
		this.languages = languages;
		this.valid = valid;
	}

	/** @return the key of this variant */
	public long getKey() {
		return key;
	}

	/** @return the id of the profile this variant belongs to */
	public long getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getVariant() {
		return variant;
	}

	public void setVariant(String variant) {
		this.variant = variant;
	}

	public String getLanguages() {
		return languages;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid() {
		this.valid = true;
	}

	public void setInvalid() {
		this.valid = false;
	}

	@Override
	public String toString() {
		return "Variant[key=" + key + ", id=" + id + ", type=" + type + ", variant=" + variant
				+ ", valid=" + valid + "]";
	}
}
