/*
 * Holds the state behind a profile-editing dialog: the name variant profile being edited, the
 * variant currently selected in the view, and the operation context passed in by the caller. Most
 * reads and writes go straight to the profile. The profile name and entity type come from its
 * canonical variant, and setting a type writes it to every variant so that they stay consistent.
 */
package it.jrc.osint.extract.ui.dialog;

import it.jrc.osint.extract.NameVariant;
import it.jrc.osint.extract.NameVariantProfile;
import it.jrc.osint.operations.OperationContext;

import java.util.List;

class EditProfileModel {

    private NameVariantProfile   profile;
    private NameVariant          selectedVariant;

    private OperationContext     operationContext;

    EditProfileModel(final NameVariantProfile aProfile, final OperationContext operationContext) {
        profile = aProfile;
        this.operationContext = operationContext;
    }

    OperationContext getOperationContext() {
        return operationContext;
    }

    List<NameVariant> getNameVariants() {
        return profile.getNameVariants();
    }

    NameVariant getCanonicalNameVariant() {
        return profile.getCanonicalNameVariant();
    }

    /**
     * Returns the first variant, in profile order, that does not equal the canonical one. Returns
     * null when the profile is empty or holds only the canonical variant.
     */
    NameVariant getNonCanonicalNameVariant() {
        final NameVariant cnv = getCanonicalNameVariant();
        final List<NameVariant> nameVariants = profile.getNameVariants();
        for (final NameVariant aVariant : nameVariants) {
            if (!cnv.equals(aVariant)) return aVariant;
        }
        return null;
    }

    String getProfileName() {
        return getCanonicalNameVariant().getName();
    }

    boolean isCanonicalVariant(final NameVariant aVariant) {
        return getCanonicalNameVariant().equals(aVariant);
    }

    void setCanonicalVariant(final NameVariant aVariant) {
        profile.setCanonicalNameVariant(aVariant);
    }

    String getEntityType() {
        return getCanonicalNameVariant().getType();
    }

    /**
     * A null type is ignored. Otherwise every variant gets the new type, which keeps getEntityType
     * (read from the canonical variant) in line with all the others.
     */
    void setEntityType(final String newType) {
        if (newType == null) return;
        final List<NameVariant> nameVariants = getNameVariants();
        for (final NameVariant nv : nameVariants) {
            nv.setType(newType);
        }
    }

    NameVariantProfile getProfile() {
        return profile;
    }

    void selectNameVariant(final NameVariant selectedVariant) {
        this.selectedVariant = selectedVariant;
    }

    NameVariant getSelectedVariant() {
        return selectedVariant;
    }

    /**
     * Variants with a null name never match, so a null argument gives false.
     */
    boolean hasVariantName(final String name){
        List<NameVariant> variants = profile.getNameVariants();
        for(NameVariant nv : variants){
            String variantName = nv.getName();
            if(variantName!=null && variantName.equals(name)) return true;
        }
        return false;
    }
}
