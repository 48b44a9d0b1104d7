package it.jrc.osint.update;

import org.eclipse.equinox.p2.ui.Policy;

/**
 * The p2 Policy class defines platform-specific UI behaviour by defining extension point bindings
 * for a number of core elements within the p2 UI. This implementation merely removes the ability
 * for the user to alter the repositories that p2 uses.
 */
public class P2Policy extends Policy {

	/**
	 * Hides repository management from the p2 UI for every instance of this policy.
	 */
	public P2Policy() {
		setRepositoriesVisible(false);
	}
}
