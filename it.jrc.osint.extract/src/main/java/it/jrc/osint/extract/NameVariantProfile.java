package it.jrc.osint.extract;

import java.util.ArrayList;
import java.util.List;

/**
 * Models the canonical form and all name variants for a named entity.
 * <br/><br/>
 * The canonical name variant is stored at the BEGINNING of the variants list. 
 */
public class NameVariantProfile  {

	
	//---==| MEMBERS |==---
	
	// The list of name variants is used to store the variants AND the canonical 
	// name variant first (although it is a member of the list)
	private List<NameVariant> variants = new ArrayList<NameVariant>();
	
	//---==| CONSTRUCTORS |==---
	
	/**
	 * Creates a new {@link NameVariantProfile} based on the given list of name variants. The 
	 * list passed to this constructor must not be reused (or it will be reused also in the 
	 * calling instance) as it is used by the constructed object.
	 * @param variants the list of {@link NameVariant} elements that have to be associated to the 
	 * created {@link NameVariantProfile}
	 */
	public NameVariantProfile(List<NameVariant> variants) {
		// A null or empty argument is not adopted, so the profile keeps its own empty list and
		// never holds null. Later additions do not show up in the caller's list.
		if (variants != null && !variants.isEmpty()) {
			this.variants = variants; // note this is a re-used list
		}
	}
	
	//---==| ACCESSORS |==---
	
	/**
	 * Returns the unique ID associated to the variant profile, which is actually dependant 
	 * on the profile id of the canonical {@linkplain NameVariant}
	 * @return
	 */
	public long getId() {
		// An empty profile reports the profile id of NameVariant.NULL_VARIANT.
		return getCanonicalNameVariant().getProfileId();
	}
	
	/**
	 * Moves the given variant to index 0 and removes its first earlier occurrence, so it appears
	 * once at the front. A variant not yet in the list is added.
	 */
	public void setCanonicalNameVariant(NameVariant newCanonicalVariant) {
		
		// make sure this name variant is a member (this is not truly logically consistent like
		// if you set this NV as canonical it will assume it has to be there)
		if (variants.contains(newCanonicalVariant)) {
			variants.remove(newCanonicalVariant);
		}
	
		if (variants.isEmpty()) {
			variants.add(newCanonicalVariant);
		} else {
			variants.add(0, newCanonicalVariant);
		}
	}
	
	/**
	 * Returns the canonical instance of this name variant profile. If the Name Variant 
	 * Profile does not have any name variants, returns {@link NameVariant#NULL_VARIANT}.
	 * @return
	 */
	public NameVariant getCanonicalNameVariant() {
		if (isEmpty()) {
			return NameVariant.NULL_VARIANT;
		}
		// Index 0 is the canonical variant. add() appends, so it changes the canonical variant
		// only when the list was empty.
		return variants.get(0);
	}
	
	/**
	 * Returns the Name Variant Profile's canonical name variant name. If the Name Variant 
	 * Profile does not have any name variants, returns the name of the standard null object 
	 * name variant, i.e. {@link NameVariant#NULL_VARIANT}.
	 * @return
	 */
	public String getName() {
		if (isEmpty()) {
			return NameVariant.NULL_VARIANT.getName();
		}
		return getCanonicalNameVariant().getName();
	}

	/**
	 * Returns the list of {@link NameVariant}s included in this profile (i.e. all the different 
	 * forms in which this variant profile's canonical name might appear in text).
	 * @return
	 */
	public List<NameVariant> getNameVariants() {
		// Returns the live list, so changes made through it alter the profile, including which
		// variant is canonical.
		return variants;
	}

	/**
	 * Returns true if this variant profile is considered 'empty', i.e. if contains 0 name variants.
	 * @return
	 */
	public boolean isEmpty() {
		return variants.isEmpty();
	}

	/**
	 * Adds the given name variant to this profile. No checks are made at this stage for duplicates 
	 * in this or other Name Variant Profiles.
	 * @param nv
	 */
	public void add(NameVariant nv) {
		variants.add(nv);
	}
	
	/**
	 * Removes the given name variant from this profile. Note that this should not assign it somewhere else!
	 * @param nv
	 */
	public void remove(NameVariant nv) {
		// Removing the variant at index 0 makes the next variant canonical.
		variants.remove(nv);
	}
	
	//---==| OVERRIDDEN METHODS |==---

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return getName();
	}
}
