/*
 * Holds the keys and messages for failures of variant and profile edits, of their undo steps, and
 * of variant database export and import. Callers take a key constant and look its condition up in
 * the one catalogue returned by getErrorConditions(). The static block builds that catalogue from
 * the extraction range's base code and registers every key with its message. Two import failures
 * register a second message as well.
 */
package it.jrc.osint.extract;

import it.jrc.osint.operations.ErrorCodeRange;
import it.jrc.osint.operations.ErrorConditionCatalog;

/**
 * Catalogue of the entity-extraction error conditions. Its single instance is built once, when the
 * class loads.
 */
public class ErrorConditions extends ErrorConditionCatalog {

	/**
	 * Each constant is the key passed to registerErrorCondition below. Changing a key's string
	 * changes what callers must look up, and the message stays tied to the new string.
	 */
	public static String ADD_VARIANT_FAILED = "addVariantFailed";
	public static String UNDO_ADD_VARIANT_FAILED= "undoAddVariantFailed";


	public static String REMOVE_VARIANT_FAILED = "removeVariantFailed";
	public static String UNDO_REMOVE_VARIANT_FAILED = "undoRemoveVariantFailed";

	public static String CHANGE_VARIANT_NAME_FAILED = "changeVariantNameFailed";
	public static String UNDO_CHANGE_VARIANT_NAME_FAILED = "undoChangeVariantNameFailed";

	/**
	 * Unlike its neighbours this pair has no FAILED in its names, but its registered messages
	 * still describe a failure to change the valid state.
	 */
	public static String CHANGE_VARIANT_VALID_STATE = "changeVariantValidState";
	public static String UNDO_CHANGE_VARIANT_VALID_STATE = "undoChangeVariantValidState";

	// Profile
	
	public static String ADD_PROFILE_FAILED = "addProfileFailed";
	/**
	 * Profile removal has a key but no matching undo key, while profile add and the profile type
	 * and canonical variant changes each have one.
	 */
	public static String REMOVE_PROFILE_FAILED = "removeProfileFailed";
	public static String UNDO_ADD_PROFILE_FAILED = "undoAddProfieFailed";

	public static String CHANGE_PROFILE_TYPE_FAILED = "changeProfileTypeFailed";
	public static String UNDO_CHANGE_PROFILE_TYPE_FAILED = "undoChangeProfileTypeFailed";

	public static String CHANGE_CANONICAL_VARIANT_OF_PROFILE_FAILED = "changeCanonicalVariantProfileFailed";
	public static String UNDO_CHANGE_CANONICAL_VARIANT_OF_PROFILE_FAILED = "undoChangeCanonicalVariantProfileFailed";
	
	/**
	 * Export has one generic key. Import has a generic key and two narrower ones, for a database
	 * in active use and for a failed backup.
	 */
	public static String VARIANT_DB_EXPORT_FAILED = "variantDBExportFailed";
	public static String VARIANT_DB_IMPORT_FAILED = "variantDBImportFailed";
	public static String VARIANT_DB_IMPORT_SHUTDOWN_FAILED = "variantDBImportShutdownFailed";
	public static String VARIANT_DB_IMPORT_BACKUP_FAILED = "variantDBImportBackupFailed";

	/**
	 * Assigned only in the static block below. The class has no setter.
	 */
	private static ErrorConditions errorConditions;

	/**
	 * Never null once the class is loaded, because the static block creates the instance first.
	 */
	public static ErrorConditions getErrorConditions() {
		return errorConditions;
	}

	static {
		// The catalogue's base code is the start of the entity-extraction range. Every key is
		// registered against this one catalogue in the order listed below.
		errorConditions = new ErrorConditions(ErrorCodeRange.ENTITY_EXTRACTION.begin());
		// The key fields are declared above this block, and static initialisers run in textual
		// order, so every key already holds its string when it is registered here.
		errorConditions.registerErrorCondition(ADD_VARIANT_FAILED, "Failed to add new variant to db");
		errorConditions.registerErrorCondition(UNDO_ADD_VARIANT_FAILED, "Failed to undo add of new variant to db");
		errorConditions.registerErrorCondition(REMOVE_VARIANT_FAILED, "Failed to remove variant from db");
		errorConditions.registerErrorCondition(UNDO_REMOVE_VARIANT_FAILED, "Failed to undo remove of variant from db");
		errorConditions.registerErrorCondition(CHANGE_VARIANT_NAME_FAILED, "Failed to change name of variant");
		errorConditions.registerErrorCondition(UNDO_CHANGE_VARIANT_NAME_FAILED, "Failed to undo change of variant name");
		errorConditions.registerErrorCondition(CHANGE_VARIANT_VALID_STATE, "Failed to change valid state of variant");
		errorConditions.registerErrorCondition(UNDO_CHANGE_VARIANT_VALID_STATE, "Failed to undo change valid state of variant");
	
		
		errorConditions.registerErrorCondition(ADD_PROFILE_FAILED, "Failed to add new profile to db");
		errorConditions.registerErrorCondition(REMOVE_PROFILE_FAILED, "Failed to remove profile from db");
		errorConditions.registerErrorCondition(UNDO_ADD_PROFILE_FAILED, "Failed to undo add of new profile to db");

		errorConditions.registerErrorCondition(CHANGE_PROFILE_TYPE_FAILED, "Failed to change type of profile");
		errorConditions.registerErrorCondition(UNDO_CHANGE_PROFILE_TYPE_FAILED, "Failed to undo change type of profile");
		
		errorConditions.registerErrorCondition(CHANGE_CANONICAL_VARIANT_OF_PROFILE_FAILED, "Failed to change canonical variant of profile");
		errorConditions.registerErrorCondition(UNDO_CHANGE_CANONICAL_VARIANT_OF_PROFILE_FAILED, "Failed to undo change of canonical variant of profile");

		// Export and the generic import failure carry one message each, with no follow-up advice.
		errorConditions.registerErrorCondition(VARIANT_DB_EXPORT_FAILED, "Failed export variant DB");
		errorConditions.registerErrorCondition(VARIANT_DB_IMPORT_FAILED, "Failed import variant DB");
		// The third argument adds a second message. These two import failures both advise
		// restarting the application.
		errorConditions.registerErrorCondition(VARIANT_DB_IMPORT_SHUTDOWN_FAILED, "Failed to import variant: Database is currently in active use", "Please restart application and try again");
		errorConditions.registerErrorCondition(VARIANT_DB_IMPORT_BACKUP_FAILED, "Failed to import variant: Failed to create backup of current database", "Please restart application and try again");
	}


	/**
	 * Private, so getErrorConditions is the only way to reach the catalogue.
	 */
	private ErrorConditions(int baseErrorCode) {
		super(baseErrorCode);
	}
}
