/*
 * Defines this plugin's preference keys, writes their default-scope values, and reacts to changes
 * in the instance-scope node by loading or unloading category definitions through the plugin's
 * service. init() must run before getPreferences() returns a node and before the change listener
 * exists. The public getters instead read the instance scope on every call and fall back to
 * hard-coded defaults. The default category folder is the categories directory under the bundle's
 * installation root, resolved to a file-system path.
 */
package it.jrc.osint.cmatcher;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.Bundle;

public class CategoryMatcherPreferences {
    public static final String P_RUN_CATEGORY_MATCHER = "runCategoryMatcher";
    public static final String CATEGORY_FOLDER = "categoryFolder";
    public static final String LOAD_EXTERNAL_FOLDER = "loadExternalFolder";
    private static final Logger log = LogManager.getLogger(CmatcherPlugin.class.getName());

    
    private String pluginId;
    private IEclipsePreferences pluginPrefs;

    public CategoryMatcherPreferences(String pluginId) {
        this.pluginId = pluginId;
    }

    public void init() {
        // Assigned before the private init runs, because that method registers the listener
        // through getPreferences(), which would still return null otherwise.
        pluginPrefs = InstanceScope.INSTANCE.getNode(pluginId);
        IEclipsePreferences defaultNode= DefaultScope.INSTANCE.getNode(pluginId);
        init(defaultNode);      
    }

    /**
     * The parameter is the default-scope node, so these puts only set defaults and leave
     * instance-scope values alone. The listener, by contrast, is attached to the instance-scope
     * node held in the field.
     */
    private void init(IEclipsePreferences pluginPrefs) {
        pluginPrefs.putBoolean(P_RUN_CATEGORY_MATCHER, true);   
        pluginPrefs.putBoolean(LOAD_EXTERNAL_FOLDER, false);   
        pluginPrefs.put(CATEGORY_FOLDER, ""); 
        
        getPreferences().addPreferenceChangeListener(new IEclipsePreferences.IPreferenceChangeListener() {
            
            @Override
            public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
                // The three checks are independent. Turning LOAD_EXTERNAL_FOLDER on loads
                // definitions and turning it off unloads them. A new CATEGORY_FOLDER reloads only
                // while external loading is on. P_RUN_CATEGORY_MATCHER loads or unloads like the
                // first key. Each branch goes through the static service getter, which blocks
                // until the plugin's background set-up has finished.
                if (event.getKey().equals(LOAD_EXTERNAL_FOLDER)) {
                    if (getPreferences().getBoolean(LOAD_EXTERNAL_FOLDER, false)) {
                        CmatcherPlugin.getCmatcherService().loadCategoryDefinitions();
                    } else {
                        CmatcherPlugin.getCmatcherService().unloadCategoryDefinitions();
                    }
                }
                
                if (event.getKey().equals(CATEGORY_FOLDER)) {                       
                    if (getPreferences().getBoolean(LOAD_EXTERNAL_FOLDER, false)) {
                        CmatcherPlugin.getCmatcherService().loadCategoryDefinitions();
                    }
                }
                
                if (event.getKey().equals(P_RUN_CATEGORY_MATCHER)){
                    if (getPreferences().getBoolean(P_RUN_CATEGORY_MATCHER,true)) {                       
                        CmatcherPlugin.getCmatcherService().loadCategoryDefinitions();
                    } else {
                        CmatcherPlugin.getCmatcherService().unloadCategoryDefinitions();
                    }
                }
            }
        });
                
    }
    
    public boolean runCategoryMatcher() {
        return getInstanceScopePrefs().getBoolean(P_RUN_CATEGORY_MATCHER, true);
    }
    
    public boolean getLoadCategoriesFromExternalFolder() {
        return getInstanceScopePrefs().getBoolean(LOAD_EXTERNAL_FOLDER, false);
    }  
    
    public String getCategoryFolder() {
        // A missing key falls back to the bundle's own categories directory, so the result can be
        // null when that path cannot be resolved.
        return getInstanceScopePrefs().get(CATEGORY_FOLDER, getDefaultCategoriesFolderPath());
    }

    private IEclipsePreferences getInstanceScopePrefs() {
        return InstanceScope.INSTANCE.getNode(pluginId);
    }

    /**
     * Returns null when the bundle is absent, has no root entry, or does not resolve to a local
     * directory, and also on IOException. For example, a root resolved to /opt/app/plugin gives
     * /opt/app/plugin/categories on a system whose separator is a slash.
     */
    public String getDefaultCategoriesFolderPath(){
        Bundle bundle = Platform.getBundle(CmatcherPlugin.PLUGIN_ID);
        if (bundle == null){
            return null;
        } else {
            try {
                URL filePath = bundle.getEntry("/"); //$NON-NLS-1$
                if (filePath == null) {
                    return null;
                } else {
                    URL localPath = FileLocator.resolve(filePath);
                    // toFileURL turns the resolved URL into a file: URL, so getFile() yields a
                    // path that File can test with isDirectory().
                    File pluginRoot = new File(FileLocator.toFileURL(localPath).getFile());
                    if (! pluginRoot.isDirectory()){
                        return null;
                    }
                    return pluginRoot.getAbsolutePath() + File.separator + CmatcherPlugin.CATEGORIES_DIR;
                }
            } catch (IOException e) {
                String message = "it.jrc.osint.cmatcher plugin and its categories dir not found " + " Exception: " + e.getMessage(); //$NON-NLS-1$
                log.error(message, e);
                return null; 
            }  
        }               
    }
    
    /**
     * Get the instance scope preferences node set by {@link #init()}
     * @return the preferences node
     */
    public IEclipsePreferences getPreferences() {
        return this.pluginPrefs;
    }
}
