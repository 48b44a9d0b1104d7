/*
 * Seeds and reads the HTML extraction mode preference in a plugin's Eclipse preference nodes. init
 * writes full-text mode into the instance scope only once, marked by a flag, so a value stored
 * there later survives restarts. It writes the default scope on every call.
 * useContentTextExtractionMode reads the instance scope only.
 */
package it.jrc.osint.extract.text;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class TextExtractionPreferences  {

  public static final String P_HTML_EXTRACTION_MODE = "htmlExtractionMode";
  public static final String CONTENT_EXTRACTION_MODE = "emmHTMLExtractionMode";
  public static final String FULL_TEXT_EXTRACTION_MODE = "completeHTMLExtractionMode";

  private static final String P_INSTANCE_SCOPE_INITIALISED= "instanceScopeInitialised";

  private String pluginId;

  public TextExtractionPreferences(String pluginId){
    this.pluginId=pluginId;
  }

  public void init(){
    IEclipsePreferences pluginPrefs= InstanceScope.INSTANCE.getNode(pluginId);
    if (!pluginPrefs.getBoolean(P_INSTANCE_SCOPE_INITIALISED, false))
      init(pluginPrefs);
    init(DefaultScope.INSTANCE.getNode(pluginId));
  }

  private void init(IEclipsePreferences pluginPrefs){
    pluginPrefs.putBoolean(P_INSTANCE_SCOPE_INITIALISED,true);
    pluginPrefs.put(P_HTML_EXTRACTION_MODE,FULL_TEXT_EXTRACTION_MODE);
  }


  public boolean useContentTextExtractionMode(){
    // A missing key yields the full-text default, so the method returns false unless content mode
    // has been stored explicitly.
    String mode=getInstanceScopePrefs().get(P_HTML_EXTRACTION_MODE,FULL_TEXT_EXTRACTION_MODE);
    if (mode==null)
      return false;
    if (mode.equals(CONTENT_EXTRACTION_MODE))
      return true;
    else
      return false;
  }

  private IEclipsePreferences getInstanceScopePrefs(){
    return InstanceScope.INSTANCE.getNode(pluginId);

  }
}
