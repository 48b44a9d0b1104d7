/*
 * Refreshes the related-documents tree view in the active workbench page by looking the view up by
 * its id and calling its refresh, but only if that view is open.
 */
package it.jrc.osint.analysis.ui.handler;

import it.jrc.osint.analysis.ui.views.RelatedDocumentsTreeView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Refreshes the {@link RelatedDocumentsTreeView}.
 *
 */
public class RefreshRelatedDocumentViewHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        IViewPart relatedDocView = window.getActivePage().findView("it.jrc.osint.analysis.ui.views.RelatedDocumentsView"); //$NON-NLS-1$
        // findView gives null when the view is not open on the page, so the command then does
        // nothing.
        if(relatedDocView==null)
            return null;
        RelatedDocumentsTreeView rdv = (RelatedDocumentsTreeView)relatedDocView;
        rdv.refresh(true);
        return null;
    }

}
