/*
 * Argument-free callback, so a listener re-reads the container for details.
 */
package it.jrc.osint.analysis;

public interface EntityContainerChangeListener {

	void entitiesChanged();
	
}
