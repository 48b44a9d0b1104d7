/*
 * Asks the analysis plugin's service to clear all of its analysis datamodels from memory; the
 * command reads no parameters and returns null.
 */
package it.jrc.osint.analysis.ui.handler;

import it.jrc.osint.analysis.AnalysisPlugin;
import it.jrc.osint.analysis.AnalysisService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

/**
 * Remove all analysis datamodels from memory.
 *
 */
public class UnloadAnalysisDatamodels extends AbstractHandler implements IHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The service comes from the core analysis plugin, not from the UI plugin.
        AnalysisService as = AnalysisPlugin.getAnalysisService();
        as.clearDatamodels();
        return null;
    }

}
