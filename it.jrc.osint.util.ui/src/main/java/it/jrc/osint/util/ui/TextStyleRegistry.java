package it.jrc.osint.util.ui;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * This class manages styles for text output in several different UI widgets.
 */
public class TextStyleRegistry {

	@SuppressWarnings("unused")
	private static final Logger log =  LogManager.getLogger(TextStyleRegistry.class.getName());

	
	/**
	 * This inner class stores style information for a specific style like
	 * e.g. a warning message, an error message, ....
	 *
	 */
	private static class TextStyleEntry {
		/**
		 * Keeps the Color objects as passed; the registry never creates or disposes them.
		 */
		TextStyleEntry(Color foreground, Color background, int fontstyle) {
			this.foreground = foreground;
			this.background = background;
			this.fontstyle = fontstyle;
		}
		
		Color foreground, background;
		int fontstyle;
	}
	
	/**
	 * Keyed by style identifier; registering an existing identifier again replaces its earlier
	 * entry.
	 */
	private Map<String, TextStyleEntry> styleMap = new HashMap<String, TextStyleEntry>();
	private Color defaultForeground;
	private Color defaultBackground;
	
	/**
	 * Create a new TextStyleRegistry.
	 */
	public TextStyleRegistry() {
		// Must be constructed on the UI thread, since Display.getCurrent() returns null on other
		// threads and this line would then throw.
		defaultForeground = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
		defaultBackground = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
	}
	
	/**
	 * Register a text style.
	 * 
	 * @param styleId an identifier for the style, e.g. "warning"
	 * @param foreground the foreground color for the style
	 * @param background the background color for the style
	 * @param fontstyle the font style for the style
	 */
	public void register(String styleId, Color foreground, Color background, int fontstyle) {
		styleMap.put(styleId, new TextStyleEntry(foreground, background, fontstyle));
	}
	
	/**
	 * Register a text style with a given foreground color,
	 * a gray background color and no special font style.
	 * @param styleId
	 * @param foreground
	 */
	public void register(String styleId, Color foreground) {
		// System colors belong to the Display and must not be disposed by the caller. Like the
		// constructor, this needs the UI thread.
		register(styleId, foreground, Display.getCurrent().getSystemColor(SWT.COLOR_GRAY), SWT.NORMAL);
	}

	/**
	 * Get the SWT font style of a given style.
	 * @param aStyle the name of the style for which to return information
	 * @return the SWT font style
	 */
	public int getFontStyle(String aStyle) {
		TextStyleEntry entry = styleMap.get(aStyle);
		if (entry != null) {
			return entry.fontstyle;
		} else {
			// An identifier that was never registered falls back to SWT.NORMAL instead of failing.
			return SWT.NORMAL;
		}
	}
	
	/**
	 * Return the SWT colors for a given style.
	 * @param styleId the style identifier
	 * @return an array of SWT Color[] which contains the foreground and background color for the given style.
	 */
	public Color[] getColors(String styleId) {
		TextStyleEntry entry = styleMap.get(styleId);
		if (entry != null) {
			// A new two-element array on every call: index 0 is the foreground and index 1 the
			// background.
			return new Color[] {entry.foreground, entry.background};
		} else {
			// Identifiers that were never registered get the defaults chosen in the constructor.
			return new Color[] {defaultForeground, defaultBackground}; 
		}
	}	

	/**
	 *  Dispose this TextStyleRegistry. For now does nothing.
	 */
	public void dispose() {
		// nothing to do yet
	}
	
}
