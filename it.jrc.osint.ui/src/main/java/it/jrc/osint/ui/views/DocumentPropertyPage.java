package it.jrc.osint.ui.views;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.PropertySheet;

public class DocumentPropertyPage extends PropertySheet {
	
	@Override
	protected boolean isImportant(IWorkbenchPart part) {
        // selections in the workspace view always drive the property sheet
        if (part == null) {
            // A null part has no site to query, so it is rejected first.
            return false;
        }
        if (part.getSite().getId().equals("it.jrc.osint.ui.views.workspace")) {
            return true;
        }
        return super.isImportant(part);
    }
	
}
