/*
 * Bundle lifecycle hook that builds the grabber runtime on start and tears it down on stop. Start
 * publishes this instance in a static field, creates the event broker and proxy client, hands both
 * to the service implementation, starts it and seeds preferences. The static accessors reach these
 * objects through that instance, so they work only between start and stop. Stop shuts components
 * down in reverse order of creation, then clears the static field.
 */
package it.jrc.osint.grabber;

import it.jrc.osint.grabber.internal.GrabberServiceImpl;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.util.net.ProxyServiceClient;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class GrabberPlugin extends Plugin {

    private static final Logger log = LogManager.getLogger(GrabberPlugin.class.getName());

    public static final String PLUGIN_ID = "it.jrc.osint.grabber"; //$NON-NLS-1$

    private static GrabberPlugin plugin;

    private GrabberServiceImpl grabberService;

    private ProxyServiceClient proxyServiceClient;

    private EventBroker eventBroker;

    public static GrabberPlugin getPlugin() {
        return plugin;
    }

    public static GrabberService getGrabberService() {
        return getPlugin().grabberService;
    }

    public static EventBroker getEventBroker() {
        return getPlugin().eventBroker;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        eventBroker = new EventBroker(context);
        proxyServiceClient = new ProxyServiceClient(context);
        // The service is built from the broker and proxy client, so both must exist first.
        grabberService = new GrabberServiceImpl(eventBroker, proxyServiceClient);
        grabberService.start();
        initPreferences();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        grabberService.stop();
        proxyServiceClient.stop();
        eventBroker.stop();
        // After this, getGrabberService and getEventBroker throw NullPointerException.
        plugin = null;
        super.stop(context);
    }

    private void initPreferences() {
        GrabberServicePreferences gsPrefs = new GrabberServicePreferences(GrabberPlugin.PLUGIN_ID);
        gsPrefs.init();
    }
}
