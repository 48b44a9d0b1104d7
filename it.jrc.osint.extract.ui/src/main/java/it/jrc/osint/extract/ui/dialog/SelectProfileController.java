/*
 * Reuses the search dialog's controller for picking a name variant: the view loses its Edit and
 * New buttons and cancelling does nothing extra.
 */
package it.jrc.osint.extract.ui.dialog;

import it.jrc.osint.console.Console;
import it.jrc.osint.extract.NameVariant;
import it.jrc.osint.extract.NameVariantDatabase;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

public class SelectProfileController extends SearchProfileController {
	@SuppressWarnings("unused")
	final private static Logger log = LogManager.getLogger(SelectProfileController.class.getName()); 
	public SelectProfileController(NameVariantDatabase em,
			Console console) {
		super(em, console);
	}

	@Override
	void onViewCreation(){
		// Base setup runs first, then both buttons are hidden; the dialog calls this from
		// createDialogArea once all widgets exist.
		super.onViewCreation();
		getView().hideEditButton();
		getView().hideNewButton();

	}
	@Override
	public NameVariant getSelectedNameVariant(){
		return getModel().getSelectedNameVariant();

	}

	@Override
	void onCancelDialog() {
	}
}
