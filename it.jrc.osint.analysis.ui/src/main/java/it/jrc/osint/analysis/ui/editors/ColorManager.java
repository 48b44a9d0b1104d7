/*
 * Caches SWT colours by RGB value, so every request for the same RGB returns the same Color until
 * dispose() frees them all and empties the cache. Both methods are synchronized, so the map is
 * never read and changed at once.
 */
package it.jrc.osint.analysis.ui.editors;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Shared text colours: one Color per RGB, made on first request and disposed together.
 */
public class ColorManager implements ISharedTextColors {
	private final Map<RGB, Color> colors = new HashMap<RGB, Color>();

	@Override
	public synchronized Color getColor(RGB rgb) {
		// A null RGB returns null and is never cached.
		if (rgb == null)
			return null;
		Color color = colors.get(rgb);
		if (color == null) {
			// getCurrent() is null off the UI thread, so the colour is then made on the default
			// display.
			color = new Color(Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	@Override
	public synchronized void dispose() {
		for (Color c : colors.values())
			c.dispose();
		colors.clear();
	}
}
