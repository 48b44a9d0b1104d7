/*
 * A processing-pipeline task that returns each document meta item unchanged. Items that carry an
 * error status come back at once. A failure while reading that status is logged and reported on
 * the console with the item's resource id and the cause's message, then rethrown as a
 * ProcessingException that wraps the original throwable.
 */
package it.jrc.osint.cmatcher.internal;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.cmatcher.CmatcherPlugin;
import it.jrc.osint.cmatcher.CmatcherService;
import it.jrc.osint.console.OSINTConsolePlugin;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.metadata.ErrorStatusMetaData;
import it.jrc.osint.util.concurrent.AbstractProcessingTask;
import it.jrc.osint.util.concurrent.ProcessingException;

public class CategoryMatcherTask
extends AbstractProcessingTask<DocumentMetaItem> {
    private static final Logger log = LogManager.getLogger(CategoryMatcherTask.class.getName());
    CmatcherService cmatcher = CmatcherPlugin.getCmatcherService();

    @Override
    public DocumentMetaItem process(DocumentMetaItem inputItem) throws ProcessingException {
        try {
            ErrorStatusMetaData emd = new ErrorStatusMetaData(inputItem);
            // Both this early return and the normal path hand back the same input instance.
            if (emd.hasErrorStatus()) {
                return inputItem;
            }
        }
        catch (Throwable t) {
            log.error("Failed to process item ", t);
            OSINTConsolePlugin.getConsole().error("CategoryMatcher failed to process document " + inputItem.getResourceId() + ". Reason: " + t.getMessage());
            throw new ProcessingException("Failed to match category", t);
        }
        return inputItem;
    }

    public String getName() {
        return "CategoryMatchingTask";
    }
}
