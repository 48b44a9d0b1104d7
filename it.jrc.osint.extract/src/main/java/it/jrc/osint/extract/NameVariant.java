/*
 * Models one spelling of a named entity in the name-variant database: storage key, owning profile
 * id, entity type, languages and validity. These are copied from an extraction-model Variant or
 * set directly. A key of -1 marks a variant not yet stored. Identity rests on name plus key, so
 * one name under two keys counts as two variants. NULL_VARIANT is a shared placeholder whose
 * isNull() returns true.
 */
package it.jrc.osint.extract;

import it.jrc.extract.model.Variant;

public class NameVariant
{

	private static class NullVariant extends NameVariant {
		private NullVariant() {
			super(-1, "null");
		}

		public boolean isNull() {
			return true;
		}
	}

	public static final NameVariant NULL_VARIANT = new NullVariant();

	private long key;
	private long profileId;
	private String type; // person, location, date, money or some other type as
							// listed
	// in EntityType
	private String variantName;
	private String languages;
	private boolean valid;

	/**
	 * Default constructor populates name, languages and type with empty strings.
	 */
	public NameVariant() {
		key = -1;
		profileId = -1;
		type = "";
		variantName = "";
		languages = "";
		valid = true;
	}

	public NameVariant(Variant aVariant) {
		setVariant(aVariant);
	}

	public void setVariant(Variant aVariant) {
		key = aVariant.getKey();
		profileId = aVariant.getId();
		type = aVariant.getType();
		variantName = aVariant.getVariant();
		languages = aVariant.getLanguages();
		valid = aVariant.isValid();
	}

	/**
	 * Sets only profile id and name; other fields keep Java defaults (key 0, type and languages
	 * null, valid false), unlike the no-argument constructor.
	 */
	public NameVariant(long profileId, String name) {
		this.profileId = profileId;
		this.variantName = name;
	}

	public NameVariant(String variantName, String type) {
		this();
		this.type = type;
		this.variantName = variantName;
	}

	public void setProfileId(long profileId) {
		this.profileId = profileId;
	}

	public void setName(String name) {
		variantName = name;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public void setLanguages(String languages) {
		this.languages = languages;
	}

	public void setKey(long key) {
		this.key = key;
	}

	public long getKey() {
		return key;
	}

	public long getProfileId() {
		return profileId;
	}

	public String getName() {
		return variantName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isNull() {
		return false;
	}

	public String getLanguages() {
		return languages;
	}

	public boolean isStoredInDB() {
		if (key != -1) {
			return true;
		} else {
			return false;
		}
	}



	@Override
	public int hashCode() {
		// Hashes the name joined to the key, e.g. "Paris" with key 42 hashes "Paris42", so objects
		// equal under equals always share a hash.
		return (this.getName() + this.getKey()).hashCode();
	}

	@Override
	public boolean equals(Object other) {

		if (other == this) {
			return true;
		}
		if (!(other instanceof NameVariant))
			return false;

		NameVariant otherNV = (NameVariant) other;

		if (otherNV.getName().equals(this.getName()))
			if (otherNV.getKey() == this.getKey())
				return true;
		return false;
	}

	@Override
	public String toString() {
		return variantName;
	}

}
