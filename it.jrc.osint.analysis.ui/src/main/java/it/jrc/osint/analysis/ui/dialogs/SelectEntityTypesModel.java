package it.jrc.osint.analysis.ui.dialogs;

import it.jrc.osint.extract.entities.EntityType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The selection is a set of entity type id strings; an id is selected exactly when it is in the
 * set.
 */
public class SelectEntityTypesModel {

	private Set<String> selectedTypes;
	
	public SelectEntityTypesModel() {
		selectedTypes = new HashSet<String>();
	}
	
	/**
	 * Selects the id of every type in the list; an empty list gives an empty selection.
	 */
	public SelectEntityTypesModel(List<EntityType> selectedTypes) {
		this();
		for (EntityType t : selectedTypes) setSelection(t.getId(), true);
	}
	
	public SelectEntityTypesModel(Set<String> selectedTypes) {
		this();
		this.selectedTypes.addAll(selectedTypes); 
	}
	
	public boolean isSelected(String aType) {
		if (selectedTypes.contains(aType)) return true;
		return false;
	}
	
	/**
	 * Union only: ids already selected here are never removed.
	 */
	public void select(SelectEntityTypesModel selection) {
		selectedTypes.addAll(selection.selectedTypes);
	}
	
	/**
	 * Add or removes selection of a type.
	 * 
	 * @param aType
	 *            , type id to select or deselect
	 * @param selected
	 *            , true if the type must be selected, false if the type must be
	 *            removed from the selected type.
	 */
	public void setSelection(String aType, boolean selected) {
		// Selecting an id already present or deselecting one that is absent changes nothing.
		if (selected) {
			if (!selectedTypes.contains(aType))
				selectedTypes.add(aType);
		} else {
			if (selectedTypes.contains(aType))
				selectedTypes.remove(aType);
		}
	}
	
	
	/**
	 * Returns the live set, so changes to it change the model.
	 */
	public Set<String> getSelectedTypes() {
		return selectedTypes;
	}
	
}
