/*
 * Lets the user choose which entity types the entity browser shows. The view's current set seeds a
 * selection dialog, and the chosen set is written back to the view only if the dialog is
 * confirmed.
 */
package it.jrc.osint.analysis.ui.handler;

import it.jrc.osint.analysis.ui.dialogs.SelectEntityTypesController;
import it.jrc.osint.analysis.ui.dialogs.SelectEntityTypesModel;
import it.jrc.osint.analysis.ui.views.EntityBrowserView;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.util.Set;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 *
 * Select visible entity types.
 *
 */
public class SelectVisibleEntityTypesHandler extends EntityBrowserHandler {

    /**
     *
     * Logger
     */
    private static final Logger log = LogManager.getLogger(SelectVisibleEntityTypesHandler.class.getName());

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        EntityBrowserView ebv = getEntityBrowserView(event);
        // Without an entity browser there is nothing to read or update, so the command logs a
        // warning and ends.
        if(ebv==null) {
            log.warn("Could not obtain EntityBrowserView");
            return null;
        }

        Set<String> types = ebv.getVisibleEntityTypes();

        Shell shell = HandlerUtil.getActiveShell(event);
        SelectEntityTypesController controller = new SelectEntityTypesController(types);
        int result = controller.openView(shell);
        // Cancelling or closing the dialog returns something other than OK, which leaves the
        // view's visible types unchanged.
        if(result==Window.OK) {
            SelectEntityTypesModel selectModel = controller.getModel();
            ebv.setVisibleEntityTypes(selectModel.getSelectedTypes());
        }
        return null;
    }

}
