package it.jrc.osint.grabber;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class GrabberServicePreferences {

    // Max number of concurrent threads used to fetch Documents using the grabber service
    public static final String P_MAX_PARALLEL_THREADS = "maxParallelThreads";

    /**
     * Minimum random delay in millisecond. Delay is used for calling the repetitive execution of a HTTP calls.
     * A random value is generated between 0 and MINIMUM_RANDOM_DELAY_MS milliseconds and added to the default pause of 3
     * seconds.
     */
    public static final String P_MINIMUM_RANDOM_DELAY_MS = "minRandomDelayMs";

    // HTTP timeout in milliseconds
    public static final String P_HTTP_TIMEOUT_MS = "httpTimeoutMs";

    /**
     * Marker written along with the defaults. Once it is true in instance scope, later init()
     * calls leave user-changed instance values alone.
     */
    private static final String P_INSTANCE_SCOPE_INITIALISED = "instanceScopeInitialised";

    private static final int DEFAULT_MAX_PARALLEL_THREADS = 20;
    private static final int DEFAULT_MINIMUM_RANDOM_DELAY_MS = 0;
    private static final int DEFAULT_HTTP_TIMEOUT_MS = 30000;

    private String pluginId;

    public GrabberServicePreferences(String pluginId) {
        this.pluginId = pluginId;
    }

    public void init() {
        // Instance defaults are written only on the first run, while the default scope is
        // rewritten on every call.
        if (!getInstanceScopePrefs().getBoolean(P_INSTANCE_SCOPE_INITIALISED, false)) {
            init(getInstanceScopePrefs());
        }
        init(DefaultScope.INSTANCE.getNode(pluginId));
    }

    /**
     * Getters read only the instance scope and fall back to the constants when a key is absent.
     */
    public int getMaxParallelThreads() {
        return getInstanceScopePrefs().getInt(P_MAX_PARALLEL_THREADS, DEFAULT_MAX_PARALLEL_THREADS);
    }

    public int getMinimumRandomDelayMs() {
        return getInstanceScopePrefs().getInt(P_MINIMUM_RANDOM_DELAY_MS, DEFAULT_MINIMUM_RANDOM_DELAY_MS);
    }

    public int getHttpTimeoutMs() {
        return getInstanceScopePrefs().getInt(P_HTTP_TIMEOUT_MS, DEFAULT_HTTP_TIMEOUT_MS);
    }

    private void init(IEclipsePreferences pluginPrefs) {
        pluginPrefs.putBoolean(P_INSTANCE_SCOPE_INITIALISED, true);
        pluginPrefs.putInt(P_MAX_PARALLEL_THREADS, DEFAULT_MAX_PARALLEL_THREADS);
        pluginPrefs.putInt(P_MINIMUM_RANDOM_DELAY_MS, DEFAULT_MINIMUM_RANDOM_DELAY_MS);
        pluginPrefs.putInt(P_HTTP_TIMEOUT_MS, DEFAULT_HTTP_TIMEOUT_MS);
    }

    private IEclipsePreferences getInstanceScopePrefs() {
        return InstanceScope.INSTANCE.getNode(pluginId);
    }
}
