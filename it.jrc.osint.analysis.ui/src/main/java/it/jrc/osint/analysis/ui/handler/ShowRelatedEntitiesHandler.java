/*
 * Shows the entities related to one entity in the entity browser. The command's entityId and
 * projectId parameters are checked in turn, then the project's analysis datamodel is fetched and
 * the entity is looked up in it. The raw ids are handed to the view only if every step succeeds.
 */
package it.jrc.osint.analysis.ui.handler;

import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.AnalysisDatamodel;
import it.jrc.osint.analysis.AnalysisService;
import it.jrc.osint.analysis.ui.AnalysisUIPlugin;
import it.jrc.osint.analysis.ui.views.EntityBrowserView;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler that displays the related entities of the given entity.
 *
 */
public class ShowRelatedEntitiesHandler extends EntityBrowserHandler {

    /** logger */
    private static final Logger log = LogManager.getLogger(ShowRelatedEntitiesHandler.class.getName());

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        EntityBrowserView ebv = getEntityBrowserView(event);
        if(ebv==null)
            return null;

        // A missing parameter ends the command with a warning rather than an exception.
        String entityIdParam = event.getParameter("entityId"); //$NON-NLS-1$
        if(entityIdParam==null) {
            log.warn("Failed to retrieve entityId parameter"); //$NON-NLS-1$
            return null;
        }
        String projectIdParam = event.getParameter("projectId"); //$NON-NLS-1$
        if(projectIdParam==null) {
            log.warn("Failed to retrieve projectId parameter"); //$NON-NLS-1$
            return null;
        }

        // entityId must be a decimal long, for example "42"; text that is not a number makes
        // parseLong throw NumberFormatException.
        long entityId = Long.parseLong(entityIdParam);
        ResourceId projectId = ResourceId.fromString(projectIdParam);
        AnalysisService as = AnalysisUIPlugin.getAnalysisService();
        AnalysisDatamodel adm = as.getAnalysisDatamodel(projectId, false);
        if(adm==null || adm.isNull()) {
            log.warn("Failed to obtain AnalysisDatamodel for project: "+projectId); //$NON-NLS-1$
            return null;
        }

        // The entity is fetched only to confirm that it exists in this project's datamodel before
        // the view is asked to show its relations.
        Entity anEntity = adm.getEntity(entityId);
        if(anEntity==null) {
            log.warn("Failed to retrieve entity"); //$NON-NLS-1$
            return null;
        }

        ebv.showRelatedEntities(entityId, projectId);
        return null;
    }

}
