package it.jrc.osint.extract.ui.dialog;

import it.jrc.osint.extract.NameVariant;
import it.jrc.osint.extract.NameVariantDatabase;
import it.jrc.osint.extract.NameVariantProfile;
import it.jrc.osint.extract.entities.EntityType;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.operations.OperationContext;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;

/**
 * Sits between EditProfileDialog and the name variant database. Each edit is written to the
 * database first and then copied onto the in-memory profile and the view.
 */
public class EditProfileController {
	private static final Logger log = LogManager.getLogger(EditProfileController.class.getName());
	private NameVariantDatabase nvdb;
	private EditProfileDialog view;
	private EditProfileModel model;

	public EditProfileController(NameVariantDatabase nvdb) {
		this.nvdb = nvdb;
	}

	/**
	 * One of the two edit methods must run before openView, because onViewCreation reads the
	 * model.
	 */
	public void editExistingProfile(NameVariantProfile profile, OperationContext context) {

		// this does not change the DB as the profile already exists
		model = new EditProfileModel(profile, context);
	}

	public void editNewProfile(OperationContext context) {

		// The starting name gets a suffix if it is already taken in the database for type "p",
		// e.g. "New_Variant_1".
		NameVariant newVariant = createNameVariant("New_Variant", "p");
		List<NameVariant> variants = new ArrayList<NameVariant>();
		variants.add(newVariant);
		NameVariantProfile newProfile = new NameVariantProfile(variants);
		// this does actually create the new profile in the DB
		nvdb.createVariantProfile(newProfile, context);
		model = new EditProfileModel(newProfile, context);
	}

	public int openView(Shell parentShell) {

		// The dialog is built once and reused, so parentShell only counts on the first call.
		if (view == null)
			view = new EditProfileDialog(parentShell, this);

		return view.open();
	}

	/**
	 * Initialises the view's state such that it reflects the model content.<br>
	 * 
	 * Note: This method must be called from within the GUI thread.
	 */
	void onViewCreation() {
		view.setProfileName(model.getProfileName());
		view.getEntityTypeComboViewer().setInput(getNameVariantDb().getSupportedEntityTypes());
		String entityTypeStr = model.getEntityType();
		EntityType entityType = getNameVariantDb().findEntityTypeById(entityTypeStr);
		// Setting the selection fires the combo listener. That listener calls
		// changeEntityTypeOfProfile, which writes nothing when the id equals the canonical
		// variant's type.
		view.getEntityTypeComboViewer().setSelection(new StructuredSelection(entityType));
		view.getNameVariantTableViewer().setInput(model.getNameVariants());
		// Ignore and change buttons stay disabled until a row is selected.
		view.enableAddButton();
		view.disableIgnoreButton();
		view.disableChangeProfileButton();
	}

	/**
	 * @return the name of the current profile
	 */
	public String getProfileName() {
		return model.getProfileName();
	}

	/**
	 * Notify the controller that the (non-ignorable) part of the given variant
	 * changed.
	 * 
	 * @param variant
	 * @param newName
	 */
	public void changeNameOfVariant(NameVariant variant, String newName) {

		String variantName = variant.getName();
		if (variantName != null && variantName.equals(newName))
			// name unchanged, nothing to do
			return;

		// Checks run in order and stop at the first failure, so at most one warning is shown.
		boolean validated = true;
		// empty name validation
		if (newName == null || "".equals(newName)) {
			view.showWarningDialog("Empty variant names are not supported");
			validated = false;
		}
		// local duplicate check
		if (validated && model.hasVariantName(newName)) {
			view.showWarningDialog(
					"Variant name \"" + newName + "\" already exists within this profile, please choose different name");
			validated = false;
		}
		// global duplicate check
		if (validated && existsVariantName(newName, variant.getType())) {
			view.showWarningDialog("Variant name \"" + newName
					+ "\" already exists as part of another profile, please choose different name");
			validated = false;
		}
		if (validated) {
			// The database is updated before the in-memory variant, so a failing write leaves the
			// shown name unchanged.
			nvdb.changeNameOfVariant(variant, newName, model.getOperationContext());
			variant.setName(newName);
		}
		// Runs even when validation failed, so an edited cell goes back to the stored name.
		view.setProfileName(model.getProfileName());
		view.refreshNameVariantTableViewer();
	}

	public void changeEntityTypeOfProfile(EntityType newEntityType) {
		NameVariantProfile profile = model.getProfile();
		NameVariant canonicalVariant = profile.getCanonicalNameVariant();
		if (canonicalVariant.getType().equals(newEntityType.getId()))
			// Nothing to save here so we're done
			return;
		getNameVariantDb().changeEntityTypeOfProfile(profile, newEntityType.getId(), model.getOperationContext());
		model.setEntityType(newEntityType.getId());
	}
	
	public void changeValidStateOfVariant(NameVariant variant, Boolean newState) {

		boolean state = variant.isValid();
		// A null newState throws here.
		if (!newState.equals(state)) {
			nvdb.changeValidStateOfVariant(variant, newState, model.getOperationContext());
			variant.setValid(newState);
		}
		view.refreshNameVariantTableViewer();
	}
	
	void addNewNameVariant() {
		List<NameVariant> variants = model.getNameVariants();
		// The suffix avoids names in this profile and in the database for the profile's type.
		// E.g. profile "Smith" holding "Smith" and "Smith_1" gives "Smith_2".
		String initialNewName = nextAvailableNameVariant(model.getProfileName(), variants);
		NameVariant newVariant = new NameVariant(-1L, initialNewName);
		newVariant.setValid(true);
		model.getProfile().add(newVariant);
		getNameVariantDb().addNameVariant(model.getProfile(), newVariant.getName(), newVariant,
				model.getOperationContext());
		view.refreshNameVariantTableViewer();
	}

	void deleteNameVariant() {
		NameVariant nameVariant = model.getSelectedVariant();
		boolean isCanonicalVariant = model.isCanonicalVariant(nameVariant);
		// A profile must keep at least one variant. The last one can only go with the whole
		// profile.
		boolean isSingleVariantProfile = model.getNameVariants().size() == 1;
		if (isSingleVariantProfile) {
			view.showInfoDialog("Please delete the complete profile from the main dialog");
			return;
		}
		// The canonical role passes to another variant first, so the profile still has a name
		// after the removal.
		if (isCanonicalVariant) {
			NameVariant nonCanonicalVariant = model.getNonCanonicalNameVariant();
			if (nonCanonicalVariant == null) {
				view.showWarningDialog("Please select a non canonical variant to delete");
				log.error("Failed to delete canonical name variant, no other variant found");
				return;
			}
			performChangeCanonicalVariantOfProfile(nonCanonicalVariant);
		}
		model.getProfile().remove(nameVariant);
		getNameVariantDb().deleteNameVariant(model.getProfile(), nameVariant, model.getOperationContext());
		view.refreshNameVariantTableViewer();
	}
	
	private String nextAvailableNameVariant(String newName, List<NameVariant> variants) {
		String nextAvailableName = newName;
		int i = 1;
		// The first candidate is the bare name, then _1, _2 and so on.
		while (hasNameVariant(nextAvailableName, variants)
				|| existsVariantName(nextAvailableName, model.getEntityType())) {
			nextAvailableName = newName + "_" + i++;
		}
		return nextAvailableName;
	}

	private boolean hasNameVariant(String name, List<NameVariant> variants) {
		for (NameVariant v : variants) {
			if (v != null && v.getName().equals(name))
				return true;
		}
		return false;
	}

	/**
	 * To be called by the table viewer when a selection change has occurred
	 * 
	 * @param nv
	 */
	void selectNameVariant(NameVariant nv) {
		model.selectNameVariant(nv);
		// The label tells whether the action ignores a stored variant or drops one not yet saved.
		if (nv.isStoredInDB())
			view.setIgnoreButtonLabel("Ignore Variant");
		else
			view.setIgnoreButtonLabel("Remove Variant");
		view.enableIgnoreButton();
		view.enableChangeProfileButton();
	}

	void deselectNameVariant() {
		model.selectNameVariant(null);
		view.disableIgnoreButton();
		view.disableChangeProfileButton();
		view.setIgnoreButtonLabel("Ignore Variant");
	}

	void changeCanonicalVariantOfProfile() {
		NameVariant newCanonicalVariant = model.getSelectedVariant();
		if (newCanonicalVariant == null)
			return;
		performChangeCanonicalVariantOfProfile(newCanonicalVariant);
	}

	private void performChangeCanonicalVariantOfProfile(NameVariant newCanonicalVariant) {
		NameVariant oldCanonicalVariant = model.getCanonicalNameVariant();
		// Choosing the current canonical variant writes nothing.
		if (newCanonicalVariant.equals(oldCanonicalVariant))
			return;
		getNameVariantDb().changeCanonicalVariantOfProfile(model.getProfile(), newCanonicalVariant,
				model.getOperationContext());
		model.setCanonicalVariant(newCanonicalVariant);
		// The profile name comes from the canonical variant, so the label has to follow.
		view.setProfileName(model.getProfileName());
		view.refreshNameVariantTableViewer();
	}

	private NameVariantDatabase getNameVariantDb() {
		return nvdb;
	}
	
	/**
	 * Creates an OK name variant (i.e. creates a name variant that is not already
	 * used as name variant for another profile). The name variant which is created
	 * is equivalent to the given {@code name} but appends a number to it in
	 * order to comply with the condition stated above if needed.
	 * 
	 * @param name a name for the initial variant
	 * @param type the type of the name variant
	 */
	public NameVariant createNameVariant(String name, String type) {
		String variantName = nextAvailableNameVariant(name, type);
		return new NameVariant(variantName, type);
	}

	/**
	 * Same suffix scheme as the list overload, but checked against the database for the given
	 * type.
	 */
	private String nextAvailableNameVariant(String name, String type) {
		String nextAvailableName = name;
		int i = 1;
		while (existsVariantName(nextAvailableName, type)) {
			nextAvailableName = name + "_" + i++;
		}
		return nextAvailableName;
	}

	/**
	 * Checks whether the given variant name is already used for any profile.<br>
	 * <b>Note:</b> This check does not flush any in-memory changes and compares
	 * with the status in DB only.
	 * 
	 * @param variantName
	 * @param type        the type of the name variant to check
	 * 
	 * @return <code>true</code> if the variant name is stored in the DB for
	 *         purposes of any profile, <code>false</code> if not.
	 */
	public boolean existsVariantName(String variantName, String type) {
		return getNameVariantDb().existsVariantName(variantName, type);
	}
}
