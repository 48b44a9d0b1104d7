/*
 * Eclipse bundle activator that wires the analysis bundle together: on start it publishes itself
 * as a static singleton, creates an EventBroker over the bundle context, builds the analysis
 * service from that broker and the workspace service, then seeds preferences. Other code reaches
 * the services through the static getters, and getAnalysisService only works between start and
 * stop.
 */
package it.jrc.osint.analysis;

import it.jrc.osint.analysis.internal.AnalysisServiceImpl;
import it.jrc.osint.extract.ExtractPlugin;
import it.jrc.osint.extract.ExtractionService;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class AnalysisPlugin extends Plugin {

    public static final String PLUGIN_ID = "it.jrc.osint.analysis";

    private static AnalysisPlugin plugin;

    private AnalysisService analysisService;
    private EventBroker eventBroker;


    @Override
    public void start(BundleContext bundleContext) throws Exception {
        super.start(bundleContext);

        plugin = this;

        this.eventBroker = new EventBroker(bundleContext);
        
        // Needs the broker created on the line above, so these two steps must stay in this order.
        this.analysisService = new AnalysisServiceImpl(this.eventBroker, getWorkspaceService());

        initPreferences();
    }

    private void initPreferences() {
        AnalysisPreferences aPrefs = new AnalysisPreferences(PLUGIN_ID);
        aPrefs.init();
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        if(this.eventBroker!=null){
            this.eventBroker.stop();
        }
        
        this.analysisService = null;
        plugin = null;
    }

    public static AnalysisPlugin getPlugin() {
        return plugin;
    }

    public static AnalysisService getAnalysisService() {
        // Throws NullPointerException before start or after stop, when the static plugin field is
        // null.
        return getPlugin().analysisService;
    }
    
    public static WorkspaceService getWorkspaceService(){
        return WorkspacePlugin.getWorkspaceService();
    }
    
    public static ExtractionService getExtractionService(){
        return ExtractPlugin.getExtractionService();
    }

}
