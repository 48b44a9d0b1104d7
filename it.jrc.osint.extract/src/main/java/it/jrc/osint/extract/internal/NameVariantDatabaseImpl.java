/*
 * Manages name-variant profiles stored in the extraction service's VariantDatabase, which is
 * looked up again through ExtractPlugin on every call. Queries and profile deletion hit the
 * database at once. They handle failures by logging and then returning empty lists, null, false or
 * an error status. Edits are wrapped in private Operation classes that are only queued on a
 * caller-supplied OperationContext, and nothing is written until executeOperations runs that
 * context. Each operation keeps in its own fields what its undo needs, taken either at
 * construction or while executing, and reports database failures as an OperationStatus built from
 * ErrorConditions.
 */
package it.jrc.osint.extract.internal;

import it.jrc.extract.data.DatabaseException;
import it.jrc.extract.data.VariantDatabase;
import it.jrc.extract.model.Type;
import it.jrc.extract.model.Variant;
import it.jrc.osint.Language;
import it.jrc.osint.extract.ErrorConditions;
import it.jrc.osint.extract.ExtractPlugin;
import it.jrc.osint.extract.NameVariant;
import it.jrc.osint.extract.NameVariantDatabase;
import it.jrc.osint.extract.NameVariantProfile;
import it.jrc.osint.extract.entities.EntityType;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.operations.Operation;
import it.jrc.osint.operations.OperationContext;
import it.jrc.osint.operations.OperationStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of the interface {@link NameVariantDatabase} providing
 * management (find, add, delete, etc.) of profiles and their variants contained
 * within the Name Variant Database {@link VariantDatabase}.<BR>
 * In particular, this class delegates to the {@link VariantDatabase} to store
 * name variants.
 */
public class NameVariantDatabaseImpl implements NameVariantDatabase {

	/** Logger for NameVariantDatabaseImpl */
	private static final Logger log = LogManager
			.getLogger(NameVariantDatabaseImpl.class.getName());

	/** specifies the supported languages */
	private List<Language> supportedLanguages;

	/**
	 * Fallback returned by findEntityTypeById when no loaded type has the requested id, including
	 * when loading the types from the database fails.
	 */
	public static final EntityType NULL_TYPE = new EntityType("null",
			"Any Type");

	/**
	 * Source code passed to the database for every profile and variant this class adds, including
	 * variants re-added by an undo.
	 */
	private static final String SOURCE_USER = "u";

	/*
	 * Effective Operations that delegate to the vDB
	 */

	private class CreateVariantProfileOperation implements Operation {

		/**
		 * Holds the canonical variant to insert; execute writes the generated profile id and
		 * variant key back into it.
		 */
		private NameVariantProfile profile;

		public CreateVariantProfileOperation(NameVariantProfile nvp) {
			this.profile = nvp;
		}

		/*
		 * Add the new variant profile to the database.
		 */
		@Override
		public OperationStatus execute() {
			try {
				// Only the canonical name variant's type and name are sent, with no languages;
				// other variants held by the profile object are not stored by this operation.
				NameVariant canonicalNameVariant = this.profile
						.getCanonicalNameVariant();
				long ids[] = getVariantDatabase().addProfile(
						canonicalNameVariant.getType(), SOURCE_USER,
						canonicalNameVariant.getName(), null);
				/*
				 * NOTE: addProfile returns {variant key, profile key}
				 */
				long key = ids[0];
				// The profile key is narrowed to int; Math.toIntExact throws ArithmeticException
				// for a key outside the int range, for example 2147483648, and the handler below
				// catches only DatabaseException.
				int profileId = Math.toIntExact(ids[1]);
				this.profile.getCanonicalNameVariant().setProfileId(profileId);
				this.profile.getCanonicalNameVariant().setKey(key);
				return OperationStatus.OK_STATUS;
			} catch (DatabaseException t) {
				// Errors surface only through the returned status, and the canonical variant then
				// keeps whatever profile id and key it had before.
				return new OperationStatus(ErrorConditions
						.getErrorConditions().getErrorCondition(
								ErrorConditions.ADD_PROFILE_FAILED, t));
			}
		}

		@Override
		public OperationStatus undo() {
			try {
				// Removes the whole profile using the id the profile object reports at the time
				// undo runs.
				getVariantDatabase().removeProfile(this.profile.getId());
				return OperationStatus.OK_STATUS;
			} catch (DatabaseException t) {
				return new OperationStatus(ErrorConditions
						.getErrorConditions()
						.getErrorCondition(
								ErrorConditions.UNDO_ADD_PROFILE_FAILED, t));
			}
		}
	}

	/**
	 * Add a new name variant to the profile
	 * 
	 */
	private class AddNameVariantOperation implements Operation {

		private NameVariantProfile profile;

		/**
		 * Text actually stored in the database; nv only receives the generated key, and its own
		 * name is used just by toString.
		 */
		private String name;

		private NameVariant nv;

		public AddNameVariantOperation(NameVariantProfile profile, String name,
				NameVariant nv) {
			super();
			this.profile = profile;
			this.name = name;
			this.nv = nv;
		}

		@Override
		public String toString() {
			return "NewVariantOperation. NameVariant: " + this.nv.getName();
		}

		@Override
		public OperationStatus execute() {
			try {
				// No languages are passed for a newly added variant, unlike the re-add in
				// DeleteNameVariantOperation.undo.
				long variantKey = getVariantDatabase().addVariant(
						this.profile.getId(), SOURCE_USER, this.name, null);
				// Storing the key lets undo, and any later delete, rename or validity change on
				// the same object, address the new row.
				this.nv.setKey(variantKey);
				return OperationStatus.OK_STATUS;
			} catch (DatabaseException e) {
				return new OperationStatus(ErrorConditions
						.getErrorConditions().getErrorCondition(
								ErrorConditions.ADD_VARIANT_FAILED, e));
			}
		}

		@Override
		public OperationStatus undo() {
			try {
				getVariantDatabase().removeVariant(this.nv.getKey());
				return OperationStatus.OK_STATUS;
			} catch (Throwable t) {
				// Unlike execute, this catches every Throwable and logs it before returning the
				// error status.
				log.error("Failed to undo AddNewNameVariantOperation", t);
				return new OperationStatus(ErrorConditions
						.getErrorConditions().getErrorCondition(
								ErrorConditions.UNDO_ADD_VARIANT_FAILED, t));
			}
		}
	}

	private class DeleteNameVariantOperation implements Operation {

		private NameVariantProfile profile;

		private NameVariant nv;

		/**
		 * Snapshot of the profile's canonical variant, taken before the delete; undo uses it to
		 * tell whether the removed variant was the canonical one.
		 */
		private Variant canonicalVariant;

		/**
		 * 
		 * @param profile
		 * @param nameVariant
		 * @see NameVariantDatabaseImpl#deleteNameVariant(NameVariantProfile, NameVariant, OperationContext)
		 */
		public DeleteNameVariantOperation(NameVariantProfile profile,
				NameVariant nameVariant) {
			super();
			this.profile = profile;
			this.nv = nameVariant;
		}

		@Override
		public OperationStatus execute() {
			try {
				// The canonical variant is read before removeVariant because undo needs the state
				// from before the removal.
				this.canonicalVariant = getVariantDatabase()
						.getCanonicalVariantByKey(this.nv.getKey());
				getVariantDatabase().removeVariant(this.nv.getKey());
				return OperationStatus.OK_STATUS;
			} catch (Throwable t) {
				log.error("Failed to delete name variant "
						+ this.nv.getName());
				return new OperationStatus(ErrorConditions
						.getErrorConditions().getErrorCondition(
								ErrorConditions.REMOVE_VARIANT_FAILED, t));
			}
		}

		@Override
		public OperationStatus undo() {
			try {
				// The restored variant gets a new key, which is stored in nv. Unlike
				// AddNameVariantOperation, this passes the variant's languages.
				long newVariantKey = getVariantDatabase().addVariant(
						this.profile.getId(), SOURCE_USER, this.nv.getName(),
						this.nv.getLanguages());
				/*
				 * if the deleted variant was the canonical variant, we restore
				 * this state
				 */
				if (canonicalVariant.getKey() == this.nv.getKey()) {
					getVariantDatabase().updateVariantCanonical(
							newVariantKey);
				}
				// nv gets its new key only after the canonical check, which compares against the
				// old key still held in nv; for example, canonical key 17 and nv key 17 make the
				// restored variant 42 canonical, and only then does nv become 42.
				this.nv.setKey(newVariantKey);
				return OperationStatus.OK_STATUS;
			} catch (Throwable t) {
				log.error("Failed to undo delete name variant "
						+ this.nv.getName());
				return new OperationStatus(ErrorConditions
						.getErrorConditions()
						.getErrorCondition(
								ErrorConditions.UNDO_REMOVE_VARIANT_FAILED, t));
			}
		}

		@Override
		public String toString() {
			return "DeleteNameVariantOperation. NameVariant: "
					+ this.nv.getName();
		}
	}

	private class ChangeVariantNameOperation implements Operation {

		private NameVariant variant;

		/**
		 * Captured by changeNameOfVariant from the NameVariant object when the operation is
		 * queued, not read from the database; when it is null, undo does nothing.
		 */
		private String oldName;

		private String newName;

		/**
		 * @param variant
		 *            {@link NameVariant} to be changed
		 * @param oldName
		 *            String with the old name of the variant, only required for
		 *            undo
		 * @param newName
		 *            String with the new name of the variant
		 */
		public ChangeVariantNameOperation(NameVariant variant, String oldName,
				String newName) {
			super();
			this.variant = variant;
			this.oldName = oldName;
			this.newName = newName;
		}

		@Override
		public String toString() {
			return "ChangeVariantName: " + this.oldName + " -> " + this.newName;
		}

		@Override
		public OperationStatus execute() {
			try {
				// The stored variant is reloaded and only its text is changed, so its other stored
				// fields go back through updateVariant as they were read.
				Variant v = getVariantDatabase().getVariantByKey(
						this.variant.getKey());
				v.setVariant(this.newName);
				getVariantDatabase().updateVariant(v);
				return OperationStatus.OK_STATUS;
			} catch (DatabaseException e) {
				OperationStatus status = new OperationStatus(ErrorConditions
						.getErrorConditions().getErrorCondition(
								ErrorConditions.CHANGE_VARIANT_NAME_FAILED, e));
				return status;
			}
		}

		@Override
		public OperationStatus undo() {
			// With no old name there is nothing to restore, so undo reports success without
			// touching the database.
			if (this.oldName == null) {
				return OperationStatus.OK_STATUS;
			} else {
				try {
					Variant v = getVariantDatabase().getVariantByKey(
							this.variant.getKey());
					v.setVariant(this.oldName);
					getVariantDatabase().updateVariant(v);
					return OperationStatus.OK_STATUS;
				} catch (DatabaseException e) {
					OperationStatus status = new OperationStatus(
							ErrorConditions.getErrorConditions()
									.getErrorCondition(
											ErrorConditions.UNDO_CHANGE_VARIANT_NAME_FAILED,
											e));
					return status;
				}
			}
		}

	}

	private class ChangeValidStateOperation implements Operation {

		private NameVariant variant;

		/**
		 * Set only by execute from the stored variant; before execute runs it holds the Java
		 * default, false.
		 */
		private boolean oldValidState;

		private boolean newValidState;

		@Override
		public String toString() {
			return "ChangeValidState: " + this.oldValidState + " -> "
					+ this.newValidState;
		}

		/**
		 * Changes the valid state of a name variant.
		 * 
		 * @param variant
		 *            {@link NameVariant} to be changed
		 * @param newValidState
		 *            boolean specifying the new valid state
		 */
		public ChangeValidStateOperation(NameVariant variant,
				boolean newValidState) {
			super();
			this.variant = variant;
			this.newValidState = newValidState;
		}

		@Override
		public OperationStatus execute() {
			try {
				Variant v = getVariantDatabase().getVariantByKey(
						this.variant.getKey());
				// The state is taken from the database, not from the NameVariant object, so undo
				// restores what was actually stored.
				boolean validState = v.isValid();
				this.oldValidState = validState;
				if (validState != this.newValidState) {
					if (this.newValidState) {
						v.setValid();
					} else {
						v.setInvalid();
					}
				}
				// updateVariant runs even when the stored state already matched, so an unchanged
				// variant is still written back.
				getVariantDatabase().updateVariant(v);
				return OperationStatus.OK_STATUS;
			} catch (DatabaseException e) {
				OperationStatus status = new OperationStatus(ErrorConditions
						.getErrorConditions().getErrorCondition(
								ErrorConditions.CHANGE_VARIANT_VALID_STATE, e));
				return status;
			}

		}

		@Override
		public OperationStatus undo() {
			try {
				Variant v = getVariantDatabase().getVariantByKey(
						this.variant.getKey());
				boolean validState = v.isValid();
				// Undo reads the current stored state and changes it only if it differs; for
				// example, old true and current false leads to setValid.
				if (validState != this.oldValidState) {
					if (this.oldValidState) {
						v.setValid();
					} else {
						v.setInvalid();
					}
				}
				getVariantDatabase().updateVariant(v);
				return OperationStatus.OK_STATUS;
			} catch (DatabaseException e) {
				OperationStatus status = new OperationStatus(ErrorConditions
						.getErrorConditions().getErrorCondition(
								ErrorConditions.UNDO_CHANGE_VARIANT_VALID_STATE, e));
				return status;
			}
		}

	}

	private class ChangeEntityTypeOfProfileOperation implements Operation {

		private NameVariantProfile profile;

		/**
		 * Stays null until execute finds at least one variant; if the profile had none, undo
		 * passes null to updateProfileType.
		 */
		private String oldEntityType;

		private String newEntityType;

		/**
		 * Changes the type of a profile.
		 * 
		 * @param profile
		 *            to be changed
		 * @param newEntityType
		 *            a String specifying the new entity type
		 */
		public ChangeEntityTypeOfProfileOperation(NameVariantProfile profile,
				String newEntityType) {
			super();
			this.profile = profile;
			this.newEntityType = newEntityType;
		}

		@Override
		public OperationStatus execute() {
			try {
				/* backup the old entity type */
				List<Variant> variants = getVariantDatabase().getVariantsById(
						this.profile.getId());
				if (!variants.isEmpty()) {
					/* all variants have the same type */
					this.oldEntityType = variants.get(0).getType();
				}
				/* update the new type */
				getVariantDatabase().updateProfileType(this.profile.getId(),
						this.newEntityType);
				return OperationStatus.OK_STATUS;
			} catch (DatabaseException e) {
				OperationStatus status = new OperationStatus(ErrorConditions
						.getErrorConditions().getErrorCondition(
								ErrorConditions.CHANGE_PROFILE_TYPE_FAILED, e));
				return status;
			}
		}

		@Override
		public OperationStatus undo() {
			try {
				getVariantDatabase().updateProfileType(this.profile.getId(),
						this.oldEntityType);
				return OperationStatus.OK_STATUS;
			} catch (DatabaseException e) {
				OperationStatus status = new OperationStatus(ErrorConditions
						.getErrorConditions().getErrorCondition(
								ErrorConditions.UNDO_CHANGE_PROFILE_TYPE_FAILED, e));
				return status;
			}
		}
	}

	private class ChangeCanonicalVariantOfProfile implements Operation {

		private NameVariantProfile profile;

		private NameVariant newCanonicalVariant;

		/**
		 * Copy built from the first stored variant before the change; it is null when the profile
		 * had no variants, and undo then does nothing.
		 */
		private NameVariant oldCanonicalVariant;

		/**
		 * 
		 * @param profile
		 *            to be changed
		 * @param newCanonicalVariant
		 *            the variant that should be the new canonical variant
		 */
		public ChangeCanonicalVariantOfProfile(NameVariantProfile profile,
				NameVariant newCanonicalVariant) {
			super();
			this.profile = profile;
			this.newCanonicalVariant = newCanonicalVariant;

		}

		@Override
		public OperationStatus execute() {
			try {
				/* backup the old canonical variant */
				List<Variant> variants = getVariantDatabase().getVariantsById(
						this.profile.getId());
				boolean hasCanonicalVariant = !variants.isEmpty();
				if (hasCanonicalVariant) {
					// The first variant returned for the profile is taken to be the current
					// canonical one, and the copy keeps its key so undo can mark it canonical
					// again.
					this.oldCanonicalVariant = new NameVariant(variants.get(0));
				}
				// Only the new variant's key is passed; which variant stops being canonical is
				// left to updateVariantCanonical.
				getVariantDatabase().updateVariantCanonical(
						this.newCanonicalVariant.getKey());
				return OperationStatus.OK_STATUS;
			} catch (DatabaseException e) {
				OperationStatus status = new OperationStatus(ErrorConditions
						.getErrorConditions()
						.getErrorCondition(
								ErrorConditions.CHANGE_CANONICAL_VARIANT_OF_PROFILE_FAILED,
								e));
				return status;
			}
		}

		@Override
		public OperationStatus undo() {
			if (this.oldCanonicalVariant == null) {
				return OperationStatus.OK_STATUS;
			} else {
				try {
					getVariantDatabase().updateVariantCanonical(
							this.oldCanonicalVariant.getKey());
					return OperationStatus.OK_STATUS;
				} catch (DatabaseException e) {
					OperationStatus status = new OperationStatus(
							ErrorConditions.getErrorConditions()
									.getErrorCondition(
											ErrorConditions.UNDO_CHANGE_CANONICAL_VARIANT_OF_PROFILE_FAILED,
											e));
					return status;
				}
			}
		}

	}

	/*
	 * Non Operations
	 */
	/* (non-Javadoc)
	 * @see it.jrc.osint.extract.NameVariantDatabase#getSupportedEntityTypes()
	 */
	@Override
	public List<EntityType> getSupportedEntityTypes() {
		// Built fresh on each call from the database types. If getTypes throws, the failure is
		// logged and an empty list is returned.
		List<EntityType> entityTypes = new ArrayList<EntityType>();
		try {
			List<Type> types = getVariantDatabase().getTypes();
			for (Type type : types) {
				entityTypes
						.add(new EntityType(type.getId(), type.getDescription()));
			}
			return entityTypes;
		} catch (DatabaseException e) {
			log.error("Failed to load entity types from Database", e);
		}
		return entityTypes;
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.extract.NameVariantDatabase#getSupportedLanguages()
	 */
	@Override
	public List<Language> getSupportedLanguages() {
		// Filled on the first call with 25 fixed languages that do not depend on the database. The
		// same list instance is returned on later calls, so changes a caller makes to it are seen
		// by later callers.
		if (this.supportedLanguages == null) {
			this.supportedLanguages = new ArrayList<Language>();
			this.supportedLanguages.add(Language.BULGARIAN);
			this.supportedLanguages.add(Language.CZECH);
			this.supportedLanguages.add(Language.DANISH);
			this.supportedLanguages.add(Language.DUTCH);
			this.supportedLanguages.add(Language.ENGLISH);
			this.supportedLanguages.add(Language.ESTONIAN);
			this.supportedLanguages.add(Language.FINNISH);
			this.supportedLanguages.add(Language.FRENCH);
			this.supportedLanguages.add(Language.GERMAN);
			this.supportedLanguages.add(Language.GREEK);
			this.supportedLanguages.add(Language.HUNGARIAN);
			this.supportedLanguages.add(Language.IRISH);
			this.supportedLanguages.add(Language.ITALIAN);
			this.supportedLanguages.add(Language.LATVIAN);
			this.supportedLanguages.add(Language.LITHUANIAN);
			this.supportedLanguages.add(Language.MALTESE);
			this.supportedLanguages.add(Language.POLISH);
			this.supportedLanguages.add(Language.PORTUGUESE);
			this.supportedLanguages.add(Language.ROMANIAN);
			this.supportedLanguages.add(Language.SLOVAKIAN);
			this.supportedLanguages.add(Language.SLOVENIAN);
			this.supportedLanguages.add(Language.SPANISH);
			this.supportedLanguages.add(Language.SWEDISH);
			this.supportedLanguages.add(Language.ARABIC);
			this.supportedLanguages.add(Language.TURKISH);
		}
		return this.supportedLanguages;
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.extract.NameVariantDatabase#findNameVariantProfile(long)
	 */
	@Override
	public NameVariantProfile findNameVariantProfile(long profileId) {
		try {
			// Any failure, including one while converting a variant, is logged and gives a null
			// result instead of an exception.
			List<Variant> variants = getVariantDatabase().getVariantsById(
					profileId);
			List<NameVariant> nameVariants = new ArrayList<NameVariant>();
			for (Variant v : variants) {
				NameVariant nv = new NameVariant(v);
				// Variants whose NameVariant reports isNull are dropped; an id with no variants
				// yields a profile built from an empty list.
				if (!nv.isNull()) {
					nameVariants.add(nv);
				}
			}
			return new NameVariantProfile(nameVariants);
		} catch (Throwable t) {
			log.error("Failed to retrieve variants from db", t);
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.extract.NameVariantDatabase#findNameVariantsByPattern(java.lang.String)
	 */
	@Override
	public List<NameVariant> findNameVariantsByPattern(String searchPattern) {
		// A null or empty pattern returns an immutable empty list without querying the database.
		if (searchPattern == null || "".equals(searchPattern)) {
			return Collections.emptyList();
		}
		String sqlSearchPattern = convertToSQLSearchPattern(searchPattern);
		try {
			List<Variant> foundVariants = getVariantDatabase()
					.queryVariantsBy(sqlSearchPattern);
			// Unlike findNameVariantProfile, this path applies no isNull filtering.
			return createNameVariants(foundVariants);
		} catch (Throwable t) {
			log.error("Faild to retrieve variants from db", t);
		}

		// Reached only after a logged failure, which callers cannot tell apart from a search with
		// no matches.
		return Collections.emptyList();
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.extract.NameVariantDatabase#addNameVariant(it.jrc.osint.extract.NameVariantProfile, java.lang.String, it.jrc.osint.extract.NameVariant, it.jrc.osint.operations.OperationContext)
	 */
	@Override
	public void addNameVariant(NameVariantProfile profile, String name,
			NameVariant nameVariant, OperationContext context) {
		// Only queues the insert; the generated key is written into nameVariant when the context
		// executes the operation.
		AddNameVariantOperation op = new AddNameVariantOperation(profile, name,
				nameVariant);
		context.add(op);
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.extract.NameVariantDatabase#deleteNameVariant(it.jrc.osint.extract.NameVariantProfile, it.jrc.osint.extract.NameVariant, it.jrc.osint.operations.OperationContext)
	 */
	@Override
	public void deleteNameVariant(NameVariantProfile profile,
			NameVariant nameVariant, OperationContext context) {
		// Only queues the removal; the canonical state used by undo is captured when the context
		// executes it, not now.
		DeleteNameVariantOperation op = new DeleteNameVariantOperation(profile,
				nameVariant);
		context.add(op);
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.extract.NameVariantDatabase#deleteNameVariantProfile(it.jrc.osint.extract.NameVariantProfile)
	 */
	@Override
	public OperationStatus deleteNameVariantProfile(NameVariantProfile profile) {
		try {
			// Runs at once instead of through an OperationContext, so this removal has no undo.
			getVariantDatabase().removeProfile(profile.getId());
			return OperationStatus.OK_STATUS;
		} catch (Throwable t) {
			log.error("Failed to remove profile from database", t);
			OperationStatus status = new OperationStatus(ErrorConditions
					.getErrorConditions().getErrorCondition(
							ErrorConditions.REMOVE_PROFILE_FAILED, t));
			return status;
		}
	}

	/**
	 * Convert the supplied String to a String suitable for the DB search, i.e.
	 * convert the * to % and ? to _ (using sql simple search patterns syntax).
	 * 
	 * @param searchPattern
	 *            String containing a search pattern using allowed wildcards *
	 *            and ?
	 * @return String converted to a search pattern suitable for use in a SQL
	 *         query
	 */
	private String convertToSQLSearchPattern(String searchPattern) {
		// Example: "Jo*n?" becomes "Jo%n_"; any % or _ already in the input is left unchanged and
		// so also acts as a wildcard.
		String sqlPattern = searchPattern.replace("*", "%");
		sqlPattern = sqlPattern.replace("?", "_");
		return sqlPattern;
	}

	/**
	 * Create NameVariants from the List of Variants
	 * 
	 * @param variants
	 *            List of type {@link Variant}
	 * @return List of type {@link NameVariant} suitable for use in the
	 *         Application.
	 */
	private List<NameVariant> createNameVariants(List<Variant> variants) {
		List<NameVariant> nameVariants = new ArrayList<NameVariant>();
		for (Variant v : variants) {
			nameVariants.add(new NameVariant(v));
		}
		return nameVariants;
	}
	
	/* (non-Javadoc)
	 * @see it.jrc.osint.extract.NameVariantDatabase#findEntityTypeById(java.lang.String)
	 */
	@Override
	public EntityType findEntityTypeById(String id) {
		// Reloads all types from the database on each lookup; a null or unknown id yields
		// NULL_TYPE because no loaded id equals it.
		List<EntityType> types = getSupportedEntityTypes();
		for (EntityType type : types) {
			if (type.getId().equals(id)) {
				return type;
			}
		}
		return NULL_TYPE;
	}

	/**
	 * Get the Variant Database from the {@link ExtractPlugin}
	 * 
	 * @return {@link VariantDatabase} of the extraction service
	 */
	private VariantDatabase getVariantDatabase() {
		// The cast requires the registered extraction service to be an ExtractionServiceImpl,
		// otherwise a ClassCastException is thrown. Operations call this during execute and undo,
		// so they use whichever database is current at that moment.
		ExtractionServiceImpl es = (ExtractionServiceImpl) ExtractPlugin
				.getExtractionService();
		return es.getVariantDatabase();
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.extract.NameVariantDatabase#createOperationContext()
	 */
	@Override
	public OperationContext createOperationContext() {
		return new OperationContext("NameVariantDatabaseContext");
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.extract.NameVariantDatabase#executeOperations(it.jrc.osint.operations.OperationContext)
	 */
	@Override
	public void executeOperations(OperationContext context) {
		// Runs the operations queued so far; none of the queued edits reach the database before
		// this call.
		context.executeOperations();
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.extract.NameVariantDatabase#createVariantProfile(it.jrc.osint.extract.NameVariantProfile, it.jrc.osint.operations.OperationContext)
	 */
	@Override
	public void createVariantProfile(NameVariantProfile newProfile,
			OperationContext context) {
		// The generated ids are set on newProfile's canonical variant only when the context
		// executes this operation.
		Operation createVariantProfileOp = new CreateVariantProfileOperation(
				newProfile);
		context.add(createVariantProfileOp);
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.extract.NameVariantDatabase#changeNameOfVariant(it.jrc.osint.extract.NameVariant, java.lang.String, it.jrc.osint.operations.OperationContext)
	 */
	@Override
	public void changeNameOfVariant(NameVariant variant, String newName,
			OperationContext context) {
		// The old name is read from the in-memory variant now, before any rename of the same
		// variant already queued in the context has run.
		String oldName = variant.getName();
		Operation changeNameOperation = new ChangeVariantNameOperation(variant,
				oldName, newName);
		context.add(changeNameOperation);
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.extract.NameVariantDatabase#changeValidStateOfVariant(it.jrc.osint.extract.NameVariant, java.lang.Boolean, it.jrc.osint.operations.OperationContext)
	 */
	@Override
	public void changeValidStateOfVariant(NameVariant variant,
			Boolean newValidState, OperationContext context) {
		// newValidState is unboxed here, so a null Boolean throws NullPointerException when the
		// operation is queued.
		Operation changeValidStateOp = new ChangeValidStateOperation(variant,
				newValidState);
		context.add(changeValidStateOp);
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.extract.NameVariantDatabase#changeEntityTypeOfProfile(it.jrc.osint.extract.NameVariantProfile, java.lang.String, it.jrc.osint.operations.OperationContext)
	 */
	@Override
	public void changeEntityTypeOfProfile(NameVariantProfile profile,
			String newEntityType, OperationContext context) {
		Operation changeEntityTypeOp = new ChangeEntityTypeOfProfileOperation(
				profile, newEntityType);
		context.add(changeEntityTypeOp);
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.extract.NameVariantDatabase#changeCanonicalVariantOfProfile(it.jrc.osint.extract.NameVariantProfile, it.jrc.osint.extract.NameVariant, it.jrc.osint.operations.OperationContext)
	 */
	@Override
	public void changeCanonicalVariantOfProfile(NameVariantProfile profile,
			NameVariant newCanonicalVariant, OperationContext context) {
		Operation changeCanonicalVariantOp = new ChangeCanonicalVariantOfProfile(
				profile, newCanonicalVariant);
		context.add(changeCanonicalVariantOp);
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.extract.NameVariantDatabase#existsVariantName(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean existsVariantName(String variant, String type) {
		try {
			Variant v = getVariantDatabase().hasVariant(variant, type);
			// Any non-null match from hasVariant means the name exists for that type; a database
			// error also yields false, after logging.
			if (v != null) {
				return true;
			}
			return false;
		} catch (DatabaseException e) {
			log.error("Failed to query database for existing variant name", e);
			return false;
		}
	}

}
