/*
 * Bridges analysis UI events from the event broker to workbench commands. The constructor
 * registers one listener for the open-document-viewer and add-entity topics, and stop unregisters
 * that same listener instance, so stop belongs after construction and the broker is kept for it.
 * For each event, the listener turns the event's ids into parameterized commands found through the
 * workbench command service and runs them through the handler service. Every command helper
 * catches and logs its own failures, so one failing command does not stop the rest.
 */
package it.jrc.osint.analysis.ui.internal;

import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.ui.AnalysisUIEvent;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.TopicEventListener;
import it.jrc.osint.util.event.TopicEventListenerAdapter;

import java.util.Set;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.services.IServiceLocator;

/**
 *
 * Service for analysis ui.
 *
 */
public class AnalysisUIService {

    /** Logger */
    private static final Logger log = LogManager.getLogger(AnalysisUIService.class.getName());

    /** The event broker */
    private EventBroker eb;

    /** The listener for processing events */
    private TopicEventListener eventListener;

    /**
     *
     * Listener implementation for analysis events.
     *
     */
    private class TopicEventListenerImpl extends TopicEventListenerAdapter {

        /**
         * Topics are compared as exact strings, and the two topics differ, so at most one branch
         * runs per event. A failed cast or any other error is caught and logged here instead of
         * propagating back into the broker.
         */
        @Override
        public void handleEvent(SystemEvent event) {
            try {
                if("osint/analysis/ui/openDocumentViewer".equals(event.getTopic())) { //$NON-NLS-1$
                    AnalysisUIEvent uiEvent = (AnalysisUIEvent) event;
                    ResourceId docId = uiEvent.getDocumentId();
                    openDocumentViewer(docId);
                }
                if("osint/analysis/ui/addEntity".equals(event.getTopic())) { //$NON-NLS-1$
                    AnalysisUIEvent uiEvent = (AnalysisUIEvent) event;
                    // The graph view is opened before any entity is added. Each entity then gets a
                    // separate AddEntity command, and because addEntityToGraphView catches its own
                    // errors, a failure on one entity does not skip the rest.
                    openGraphViewer();
                    Set<Entity> entitiesToAdd = uiEvent.getEntities();
                    for(Entity anEntity : entitiesToAdd) {
                        addEntityToGraphView(anEntity.getId(), uiEvent.getProjectId());
                    }
                    return;
                }
            }
            catch(Throwable t) {
                log.error("Error occurred in TopicEventListener#handleEvent", t); //$NON-NLS-1$
            }
        }
    }

    /**
     * Constructor.
     *
     * @param eventBroker the event broker
     */
    public AnalysisUIService(EventBroker eventBroker) {
        this.eb = eventBroker;
        this.eventListener = new TopicEventListenerImpl();
        eb.register(new String[]{
                "osint/analysis/ui/openDocumentViewer", //$NON-NLS-1$
                "osint/analysis/ui/addEntity"}, //$NON-NLS-1$
                eventListener);
    }

    public void stop() {
        eb.unregister(eventListener);
    }

    private void openDocumentViewer(ResourceId docId) {
        // A null or null-valued document id is ignored silently, and nothing is opened.
        if(docId==null || docId.isNull())
            return;
        try {
            org.eclipse.core.commands.Command openDocView = getCommandService().getCommand("osint.analysis.command.OpenDocumentViewer"); //$NON-NLS-1$
            IParameter urlParam = openDocView.getParameter("url"); //$NON-NLS-1$
            // The command's url parameter receives the document id in its string form.
            Parameterization parm = new Parameterization(urlParam, docId.toString());
            ParameterizedCommand parmCommand = new ParameterizedCommand(openDocView, new Parameterization[]{parm});

            getHandlerService().executeCommand(parmCommand, null);
        }
        catch(Throwable t) {
            log.error("Failed to open document for id "+docId, t); //$NON-NLS-1$
        }
    }

    /**
     * Both service getters look the service up from the workbench on every call instead of caching
     * it.
     */
    private ICommandService getCommandService() {
        IServiceLocator serviceLocator= PlatformUI.getWorkbench();
        return serviceLocator.getService(ICommandService.class);
    }

    private IHandlerService getHandlerService() {
        IServiceLocator serviceLocator= PlatformUI.getWorkbench();
        return serviceLocator.getService(IHandlerService.class);
    }

    private void openGraphViewer() {
        try {
            getHandlerService().executeCommand("osint.analysis.command.OpenGraphView", null); //$NON-NLS-1$
        }
        catch(Throwable t) {
            log.error("Failed to open graph view", t); //$NON-NLS-1$
        }
    }

    private void addEntityToGraphView(long entityId, ResourceId projectId) {
        // An entity id of 0, or a null or null-valued project id, counts as nothing to add, and
        // the method returns without running the command.
        if(0L==entityId || projectId==null || projectId.isNull())
            return;
        try {
            Command addEntityCmd = getCommandService().getCommand("osint.analysis.command.AddEntity"); //$NON-NLS-1$

            IParameter entityIdParam = addEntityCmd.getParameter("entityId"); //$NON-NLS-1$
            Parameterization entityIdParameter = new Parameterization(entityIdParam, Long.toString(entityId));

            IParameter projectIdParam = addEntityCmd.getParameter("projectId"); //$NON-NLS-1$
            Parameterization projectIdParameter = new Parameterization(projectIdParam, projectId.toString());

            // Both parameters travel as strings: the entity id in decimal, so 42 becomes "42", and
            // the project id through its toString.
            ParameterizedCommand parmCommand = new ParameterizedCommand(addEntityCmd, new Parameterization[]{entityIdParameter, projectIdParameter});
            getHandlerService().executeCommand(parmCommand, null);
        }
        catch(Throwable t) {
            log.error("Failed to add entity to graph view", t); //$NON-NLS-1$
        }
    }

}
