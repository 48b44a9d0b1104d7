/*
 * Holds the state behind the search dialog: the search pattern, the matching variants, the
 * selected variant, the available entity types with the chosen filter type, and a growing list of
 * undoable operations. Fields are plain references with no copying and no change notification.
 */
package it.jrc.osint.extract.ui.dialog;

import it.jrc.osint.extract.NameVariant;
import it.jrc.osint.extract.entities.EntityType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.operations.IUndoableOperation;

public class SearchProfileModel {
	
	private String entitySearchPattern;
	private List<NameVariant> nameVariants;
	private NameVariant selectedNameVariant;
	private List<EntityType> entityTypes;
	private EntityType filterEntityType;
	private List<IUndoableOperation> operations;
	/**
	 * Starts with an empty result list, no filter (NULL_TYPE) and no operations; entity types,
	 * pattern and selection stay null until set.
	 */
	public SearchProfileModel(){
		nameVariants = new ArrayList<NameVariant>();
		filterEntityType = EntityType.NULL_TYPE;
		
		operations = new ArrayList<IUndoableOperation>();
	}
	
	public List<EntityType> getEntityTypes() {
		return entityTypes;
	}
	public void setEntityTypes(List<EntityType> types) {
		this.entityTypes = types;
	}
	List<NameVariant> getNameVariants() {
		return nameVariants;
	}
	/**
	 * Keeps the caller's list reference rather than a copy.
	 */
	void setNameVariants(List<NameVariant> newNameVariants){
		this.nameVariants = newNameVariants;
	}
	
	String getSearchPattern(){
		return entitySearchPattern;
	}
	
	void setSearchPattern(String newPattern){
		this.entitySearchPattern = newPattern;
	}
	
	void setSelectedNameVariant(NameVariant selectedVariant){
		this.selectedNameVariant = selectedVariant;
	}
	
	NameVariant getSelectedNameVariant(){
		return selectedNameVariant;
	}
	
	void setFilterEntityType(EntityType type) {
		filterEntityType = type;		
	}
	
	EntityType getFilterEntityType(){
		return filterEntityType;
	}

	/**
	 * Appends, so operations accumulate across calls; getOperations returns this same live list.
	 */
	void addOperations(List<IUndoableOperation> operations) {
		this.operations.addAll(operations);		
	}
	
	List<IUndoableOperation> getOperations(){
		return this.operations;
	}
}
