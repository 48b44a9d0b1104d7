package it.jrc.osint.extract.ui;

import it.jrc.osint.extract.ExtractPlugin;
import it.jrc.osint.extract.ExtractionService;
import it.jrc.osint.extract.NameVariantDatabase;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.ui.TextStyleRegistry;
import it.jrc.osint.workspace.WorkspaceService;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plug-in class to be used in the desktop.
 */
public class ExtractUIPlugin extends AbstractUIPlugin {

	@SuppressWarnings("unused")
	private static final Logger log = LogManager.getLogger(ExtractUIPlugin.class
			.getName());

	public static final String PLUGIN_ID = "it.jrc.osint.extract.ui";

	// Color names used for the console text styles
	public static final String RED_COLOR = "red";
	public static final String BLACK_COLOR = "black";
	
    // The shared instance
	private static ExtractUIPlugin plugin;

	// Maintains the styles to be used for text appearing in the console.
	private TextStyleRegistry textStyleRegistry;
	// Cache of commonly used colors for text rendering
	private ColorRegistry colorRegistry;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The shared instance is set only after super.start returns, so getPlugin returns null
		// until startup has finished.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so callers during shutdown get null rather than a
		// half-stopped instance.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static ExtractUIPlugin getPlugin() {
		return plugin;
	}

	/**
	 * Initializes a color registry with the default colors used to format the
	 * console text and the entity types.
	 *
	 * @param reg
	 *            The color registry, as supplied by {@link #getColorRegistry}.
	 */
	private void initializeColorRegistry(ColorRegistry reg) {
		
		// Common colors
		reg.put(RED_COLOR, new RGB(255, 0, 0));
		reg.put(BLACK_COLOR, new RGB(0, 0, 0));
		
		// Entity type colors
		reg.put("p", new RGB(0, 57, 230));
		// Entity type colours, keyed by type id; getColor renders any id missing here in black.
		reg.put("o", new RGB(57, 0, 230));
		reg.put("t", new RGB(172, 0, 230));
		reg.put("ur", new RGB(230, 0, 172));
		reg.put("dt", new RGB(0, 172, 230));
		reg.put("cc", new RGB(36, 91, 255));
		reg.put("pn", new RGB(92, 136, 255));
		reg.put("em", new RGB(230, 0, 57));
		reg.put("zc", new RGB(0, 230, 57));
		reg.put("pi", new RGB(57, 230, 0));
	}

	/**
	 * Creates a color registry for this plug-in. This method is called the
	 * first time the plugin's color registry is accessed. The registry is
	 * created for the current display, or for the workbench display if there
	 * is no current one.
	 * 
	 * @return a new color registry associated with the display
	 * @see #getColorRegistry
	 * @see org.eclipse.jface.resource.ColorRegistry#ColorRegistry(Display)
	 */
	private ColorRegistry createColorRegistry() {
		// Display.getCurrent is non-null only on a UI thread. Off it, the workbench display is
		// used, and with neither available an SWTError is thrown.
		if (Display.getCurrent() != null) {
			return new ColorRegistry(Display.getCurrent());
		}
		if (PlatformUI.isWorkbenchRunning()) {
			return new ColorRegistry(PlatformUI.getWorkbench().getDisplay());
		}
		throw new SWTError(SWT.ERROR_THREAD_INVALID_ACCESS);
	}

	/**
	 * Returns the plug-in's color registry. The color registry is automatically
	 * initialized if needed.
	 * 
	 * @return the plug-in's color registry
	 * @see #createColorRegistry
	 * @see #initializeColorRegistry(ColorRegistry)
	 */
	private ColorRegistry getColorRegistry() {
		// Lazy and unsynchronized. The first call must come from a thread where
		// createColorRegistry can find a display.
		if (colorRegistry == null) {
			colorRegistry = createColorRegistry();
			initializeColorRegistry(colorRegistry);
		}
		return colorRegistry;
	}
	
	private void initializeTextStyleRegistry() {
		textStyleRegistry = new TextStyleRegistry();
		// Reading these colours forces the colour registry to be created, so the first
		// getTextStyleRegistry call has the same display rules as getColor.
		textStyleRegistry.register("error", getColor(RED_COLOR));
		textStyleRegistry.register("output",
				getColor(BLACK_COLOR));
	}
	
	public Color getColor(String symbolicName) {
		Color result = getColorRegistry().get(symbolicName);
		// Unknown symbolic names fall back to black, so this returns null only if black itself is
		// missing.
		if (result == null) {
			result = getColorRegistry().get(BLACK_COLOR);
		}
		return result;
	}

	public TextStyleRegistry getTextStyleRegistry() {
		if (textStyleRegistry == null) {
			initializeTextStyleRegistry();
		}
		return textStyleRegistry;
	}	

	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		super.initializeImageRegistry(reg);
		// Keys are looked up by decorators; "error_ovr" is the overlay used by
		// TextExtractionErrorDecorator.
		reg.put("cross", imageDescriptorFromPlugin(PLUGIN_ID,
				"icons/famfamfam/cross.gif"));
		reg.put("error_ovr", imageDescriptorFromPlugin(PLUGIN_ID,
				"icons/eclipse.pde.ui/icons/ovr16/error_co.gif"));
	}
	
	/**
	 * Get the Named Entity Extraction service.
	 * 
	 * @return the extraction service to be used for the named entity extraction
	 */
	public static ExtractionService getExtractionService() {
		// Static pass-through, so it does not depend on this plug-in's shared instance being set.
		return ExtractPlugin.getExtractionService();
	}
	

	/**
	 * Get the service to look for possible name variants.
	 * 
	 * @return the service used to look for name variants
	 */
	public static NameVariantDatabase getNameVariantDatabase() {
		return ExtractPlugin.getNameVariantDatabase();
	}
	
	/**
	 * Get the workspace service
	 * 
	 * @return the workspace service
	 */
	public static WorkspaceService getWorkspaceService() {
		return ExtractPlugin.getWorkspaceService();
	}

}
