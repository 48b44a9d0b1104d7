/*
 * Wraps the extraction plugin's Eclipse preference nodes: init() writes the default flag values,
 * and the getters read them back. Defaults go into the instance scope only the first time, guarded
 * by the instanceScopeInitialised marker, so later calls to init do not overwrite values changed
 * there. The default scope is rewritten on every init. Each getter reads the instance node with a
 * fallback equal to the value init writes, so results are the same whether or not init has run.
 */
package it.jrc.osint.extract;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class EntityExtractionPreferences {
    public static final String P_RUN_VARIANT_MATCHING = "runVariantMatching";
    public static final String P_RUN_ENTITY_GUESSING = "runEntityGuessing";
    public static final String P_RUN_GEO_CODING = "runGeoCoding";
    public static final String P_RUN_EXPRESSION_TYPES = "runExpressionTypes";
    public static final String P_EXPRESSION_MATCH_HTML = "matchExpressionTypesAgainstHTML";
    public static final String P_PRELOAD_EXTRACTION_TOOLS = "preloadExtractionTools";
    public static final String P_MAX_TEXT_SIZE = "maxTextSize";
    public static final String ENTITY_GUESSING_DEFAULT_LANGUAGE = "entityGuessingDefaultLanguage";
 
    /**
     * Package-private marker written by init(IEclipsePreferences); once it is true on the instance
     * node, init() leaves that node alone.
     */
    static final String P_INSTANCE_SCOPE_INITIALISED = "instanceScopeInitialised";

    private String pluginId;
    private String localeLanguage;

    public EntityExtractionPreferences(String pluginId, String localeLanguage){
        this.pluginId = pluginId;
        this.localeLanguage = localeLanguage;
    }

    public void init() {
        IEclipsePreferences pluginPrefs = InstanceScope.INSTANCE.getNode(pluginId);
        if (!pluginPrefs.getBoolean(P_INSTANCE_SCOPE_INITIALISED, false)) {
            init(pluginPrefs);
        }
        init(DefaultScope.INSTANCE.getNode(pluginId));
    }

    public boolean runVariantMatching() {
        return getInstanceScopePrefs().getBoolean(P_RUN_VARIANT_MATCHING, true);
    }

    public boolean runGeoCoding() {
        return getInstanceScopePrefs().getBoolean(P_RUN_GEO_CODING, true);
    }

    public boolean runEntityGuessing() {
        return getInstanceScopePrefs().getBoolean(P_RUN_ENTITY_GUESSING, true);
    }

    public boolean runExpressionMatching() {
        return getInstanceScopePrefs().getBoolean(P_RUN_EXPRESSION_TYPES, true);
    }

    public boolean matchExpressionAgainstHTML() {
        return getInstanceScopePrefs().getBoolean(P_EXPRESSION_MATCH_HTML, false);
    }

    public String getGuessingDefaultLanguage() {
        // Falls back to the locale language given to the constructor when no value is stored.
        return getInstanceScopePrefs().get(ENTITY_GUESSING_DEFAULT_LANGUAGE, localeLanguage);
    }

    public boolean preloadExtractionTools() {
        return getInstanceScopePrefs().getBoolean(P_PRELOAD_EXTRACTION_TOOLS, true);
    }

    /**
     * Writes every default, including the marker, into the given node; both scopes receive
     * identical values.
     */
    private void init(IEclipsePreferences pluginPrefs) {
        pluginPrefs.putBoolean(P_INSTANCE_SCOPE_INITIALISED, true);
        pluginPrefs.putBoolean(P_RUN_VARIANT_MATCHING, true);
        pluginPrefs.putBoolean(P_RUN_ENTITY_GUESSING, true);
        pluginPrefs.putBoolean(P_RUN_GEO_CODING, true);
        pluginPrefs.putBoolean(P_RUN_EXPRESSION_TYPES, true);
        pluginPrefs.putBoolean(P_EXPRESSION_MATCH_HTML, false);
        pluginPrefs.putBoolean(P_PRELOAD_EXTRACTION_TOOLS, true);
        pluginPrefs.put(ENTITY_GUESSING_DEFAULT_LANGUAGE, localeLanguage);
    }

    public IEclipsePreferences getInstanceScopePrefs() {
        return InstanceScope.INSTANCE.getNode(pluginId);
    }
}
