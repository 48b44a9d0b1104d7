package it.jrc.osint.update.ui;

import it.jrc.osint.update.UpdatePlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 * <p>
 * The only preference defined here is whether or not updates should be
 * checked at startup.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = UpdatePlugin.getPlugin().getPreferenceStore();
		// Defaults to true, so updates are checked on startup until the user turns this off. The
		// plugin must already be started.
		store.setDefault(PreferenceConstants.P_CHECK_ON_STARTUP, true);
	}

}
