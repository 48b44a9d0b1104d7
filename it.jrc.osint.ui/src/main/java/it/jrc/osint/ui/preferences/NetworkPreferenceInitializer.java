/*
 * Registers defaults for the proxy preference keys in the UI plugin's preference store, so reads
 * made before the user saves anything return these values.
 */
package it.jrc.osint.ui.preferences;

import it.jrc.osint.ui.UIPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class NetworkPreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences
	 * ()
	 */
	public void initializeDefaultPreferences() {

		// Store all network preferences with the UI plugin
		IPreferenceStore store = UIPlugin.getPlugin().getPreferenceStore();

		// HTTP Proxy
		store.setDefault(NetworkPreferenceConstants.PROXY_HOST, "");
		// The port is stored as an int to match the integer field editor on the network page, and
		// its default is zero.
		store.setDefault(NetworkPreferenceConstants.PROXY_PORT, 0);
		store.setDefault(NetworkPreferenceConstants.PROXY_NO_PROXY, "");
		store.setDefault(NetworkPreferenceConstants.PROXY_USER_ID, "");
		store.setDefault(NetworkPreferenceConstants.PROXY_USER_PASSWORD, "");

	}
}
