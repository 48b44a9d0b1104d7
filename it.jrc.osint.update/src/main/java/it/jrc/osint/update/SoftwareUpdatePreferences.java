package it.jrc.osint.update;

/**
 * Software updates can optionally be performed on application startup. This
 * class represents the current state of that preference.
 * <p>
 * p2 itself does not introspect into the structure of this class in any way; the
 * fields/information in this class are only used by the client application code.
 */
public class SoftwareUpdatePreferences {

	/**
	 * This is a plain snapshot of the stored value. Setting it here does not write back to the
	 * preference store.
	 */
	private boolean checkOnStartup;

	/**
	 * Sets the state of whether to check for application updates on startup.
	 */
	public void setCheckOnStartup(boolean startup) {
		checkOnStartup = startup;
	}

	/**
	 * Returns whether the application should check for software updates on startup.
	 * 
	 * @return <code>true</code> if the application should check for
	 * 			updates on startup, and <code>false</code> otherwise
	 */
	public boolean checkOnStartup() {
		return checkOnStartup;
	}
}
