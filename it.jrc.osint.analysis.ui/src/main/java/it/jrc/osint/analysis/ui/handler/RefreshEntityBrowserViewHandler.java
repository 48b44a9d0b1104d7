/*
 * Asks the entity browser to refresh by posting a refresh topic on the plugin's event broker,
 * instead of calling the view directly.
 */
package it.jrc.osint.analysis.ui.handler;

import it.jrc.osint.analysis.ui.AnalysisUIEventImpl;
import it.jrc.osint.analysis.ui.AnalysisUIPlugin;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class RefreshEntityBrowserViewHandler extends EntityBrowserHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        AnalysisUIPlugin.getEventBroker().postEvent(new AnalysisUIEventImpl("osint/analysis/ui/refreshBrowserView")); //$NON-NLS-1$
        return null;
    }

}
