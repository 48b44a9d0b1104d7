/*
 * Links the dialog that lists documents connecting two entities with its model. The constructor
 * builds the model, and openView creates the dialog once and opens it. The dialog calls
 * onViewCreation back once its table exists. Selection changes then flow from the dialog into the
 * model and enable the Open button.
 */
package it.jrc.osint.analysis.ui.graph;

import it.jrc.osint.ResourceId;
import it.jrc.osint.extract.entities.Entity;

import java.util.Set;

import org.eclipse.swt.widgets.Shell;

public class ConnectingDocumentsController {
	private ConnectingDocumentsDialog view;
	private ConnectingDocumentsModel model;
	
	public ConnectingDocumentsController( Entity sourceEntity, Entity destEntity, Set<ResourceId> docIds ) {
		this.model = new ConnectingDocumentsModel( sourceEntity, destEntity, docIds );
	}
	
	public int openView( Shell parentShell ) {
		if(view == null ) {
			view = new ConnectingDocumentsDialog( parentShell, this );
		}
		return view.open();
	}
	
	void onViewCreation() {			
		view.setModel(model);
		view.setOpenButtonEnabled(false);
	}
	
	public Set<ResourceId> getSelectedDocuments() {
		return model.getSelectedDocuments();
	}

	/**
	 * A non-empty selection enables Open; an empty one leaves the button as it was.
	 */
	public void setSelectedDocs(Set<ResourceId> selectedDocs) {
		model.setSelectedDocuments(selectedDocs);
		if( !selectedDocs.isEmpty() ) {
			view.setOpenButtonEnabled(true);
		}
	}
}
