package it.jrc.osint.extract;

import it.jrc.osint.Language;
import it.jrc.osint.extract.entities.EntityType;
import it.jrc.osint.operations.OperationContext;
import it.jrc.osint.operations.OperationStatus;

import java.util.List;

/**
 * Edits are recorded into an OperationContext and written only when executeOperations is called.
 */
public interface NameVariantDatabase {

	public List<EntityType> getSupportedEntityTypes();

	public List<Language> getSupportedLanguages();

	public NameVariantProfile findNameVariantProfile(long profileId);

	/**
	 * 
	 * @param pattern
	 *            May contain wildcard characters '*' or '?'.
	 */
	public List<NameVariant> findNameVariantsByPattern(String pattern);

	/**
	 * Add a new variant to the db if it is not already present.
	 * 
	 * @param profile
	 * @param language
	 * @param newVariant
	 * @param operationContext
	 *            operation that does or will contain the db operations required
	 *            to perform this action.
	 */
	public void addNameVariant(NameVariantProfile profile, String language,
			NameVariant newVariant, OperationContext operationContext);

	/**
	 * Remove variant from db.
	 * 
	 * @param profile
	 * @param variantToDelete
	 * 
	 * @param operationContext
	 *            operation that does or will contain the db operations required
	 *            to perform this action.
	 */
	public void deleteNameVariant(NameVariantProfile profile,
			NameVariant variantToDelete, OperationContext operationContext);

	/**
	 * Remove a profile and all its variants from db.
	 * 
	 * @param profile
	 */
	public OperationStatus deleteNameVariantProfile(NameVariantProfile profile);

	/**
	 * 
	 * @param id
	 * @return EntityType that matches id parameter or null if does not exist.
	 */
	public EntityType findEntityTypeById(String id);

	/**
	 * 
	 * @return an unused operation context
	 */
	public OperationContext createOperationContext();

	/**
	 * Update/write any changes recorded in the operation context to the db.
	 * 
	 * @param operationContext
	 */

	public void executeOperations(OperationContext operationContext);

	/**
	 * Create a new variant profile in the db.
	 * 
	 * @param newNameVariantProfile
	 * @param operationContext 
	 */
	void createVariantProfile(NameVariantProfile newNameVariantProfile, OperationContext operationContext);

	/**
	 * Like the other change methods, this only records the edit into the context. Nothing is
	 * written until executeOperations.
	 */
	void changeNameOfVariant(NameVariant selectedVariant, String anotherName, OperationContext operationContext);
	void changeValidStateOfVariant(NameVariant selectedVariant, Boolean valid, OperationContext operationContext);

	void changeEntityTypeOfProfile(NameVariantProfile profile, String typeId, OperationContext operationContext);
	void changeCanonicalVariantOfProfile(NameVariantProfile profile, NameVariant canonicalVariant, OperationContext operationContext);

	/**
	 * @param name to check for
	 * @param type to check for
	 */
	public boolean existsVariantName(String name, String type);


}
