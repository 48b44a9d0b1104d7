/*
 * Seeds and reads this bundle's preferences in the Eclipse instance and default scopes, keyed by
 * the plugin id passed in; the only tunable value is the shortest-path setting, defaulting to 2.
 */
package it.jrc.osint.analysis;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class AnalysisPreferences {

    public static final String P_GRAPH_ADD_ENTITY_SHORTEST_PATH = "graphAddEntityShortestPath";

    private static final String P_INSTANCE_SCOPE_INITIALISED = "instanceScopeInitialised";

    private static final int DEFAULT_ENTITY_SHORTEST_PATH = 2;

    private String pluginId;

    public AnalysisPreferences(String pluginId) {
        this.pluginId = pluginId;
    }

    public void init() {
        // The instance scope is seeded only while its flag is absent or false, so values a user
        // changed there are not reset by later calls.
        if(!getInstanceScopePrefs().getBoolean(P_INSTANCE_SCOPE_INITIALISED, false)) {
            init(getInstanceScopePrefs());
        }

        // The default scope is rewritten on every call and so also carries the flag.
        init(DefaultScope.INSTANCE.getNode(pluginId));
    }

    public int getAddEntityShortestPath() {
        // Falls back to 2 when the instance scope holds no value for the key.
        return getInstanceScopePrefs().getInt(P_GRAPH_ADD_ENTITY_SHORTEST_PATH, DEFAULT_ENTITY_SHORTEST_PATH);
    }

    private void init(IEclipsePreferences pluginPrefs) {
        pluginPrefs.putBoolean(P_INSTANCE_SCOPE_INITIALISED, true);

        pluginPrefs.putInt(P_GRAPH_ADD_ENTITY_SHORTEST_PATH, DEFAULT_ENTITY_SHORTEST_PATH);
    }

    public IEclipsePreferences getInstanceScopePrefs() {
        return InstanceScope.INSTANCE.getNode(pluginId);
    }

}
