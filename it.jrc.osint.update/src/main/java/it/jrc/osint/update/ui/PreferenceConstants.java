package it.jrc.osint.update.ui;

/**
 * Constant definitions for plug-in preferences
 * <p>
 * Note that these constants are used only by this application. p2 itself
 * is not aware of any of these preferences.
 */
public class PreferenceConstants {

	// whether to check for application updates on startup
	public static final String P_CHECK_ON_STARTUP = "checkUpdateOnStartup";
}
