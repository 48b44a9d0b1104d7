/*
 * Links the entity type dialog to its model of selected type ids. The constructor copies the
 * starting ids into a new model. openView creates the dialog once and opens it. The dialog then
 * calls back to load the type list and to read and toggle visibility. Callers read the result from
 * getModel afterwards.
 */
package it.jrc.osint.analysis.ui.dialogs;

import it.jrc.osint.analysis.ui.AnalysisUIPlugin;
import it.jrc.osint.extract.ExtractionService;
import it.jrc.osint.extract.entities.EntityType;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;

public class SelectEntityTypesController {

	private SelectEntityTypesModel model;
	private SelectEntityTypesDialog view;
	
	public SelectEntityTypesController(Set<String> selectedTypes) { 
		model = new SelectEntityTypesModel(selectedTypes);
	}
	
	public int openView(Shell parentShell) {
		// The dialog is created once and reused, so a different parentShell on later calls is
		// ignored.
		if (view == null) {
			view = new SelectEntityTypesDialog(parentShell, this);
		}
		return view.open();
	}

	public SelectEntityTypesModel getModel() {
		return model;
	}
	
	boolean isTypeVisible(EntityType aType) {
		return model.isSelected(aType.getId());
	}
	
	void changeVisibleStateOfType(EntityType element, Boolean newState) {
		model.setSelection(element.getId(), newState);
		// Only the view's editing support calls this, so view is already set.
		view.refreshEntityTypesTable();
	}
	
	void onViewCreation() {
		ExtractionService es = AnalysisUIPlugin.getExtractionService();
		List<EntityType> availableTypes = es.getEntityTypes();
		// Drops the null and unknown placeholder types so they are never offered as rows.
		availableTypes.remove(EntityType.NULL_TYPE);
		availableTypes.remove(EntityType.UNKNOWN_UNUSED_TYPE);
		view.setEntityTypesTableInput(availableTypes);
	}
	
}
