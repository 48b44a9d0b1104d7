/*
 * Runs the analysis UI bundle's lifecycle and hands out its shared UI resources. start builds an
 * EventBroker from the bundle context and an AnalysisUIService on that broker, then publishes the
 * static instance; stop undoes this. Images, colors and text styles are keyed by the same entity
 * type ids ("p", "o", "t" and others) and are created lazily on first request. The text style
 * registry takes its colors from the color registry, so a given id gets one color in both. The
 * static service getters forward to the workspace, analysis and extraction plugins.
 */
package it.jrc.osint.analysis.ui;

import it.jrc.osint.analysis.AnalysisPlugin;
import it.jrc.osint.analysis.AnalysisService;
import it.jrc.osint.analysis.ui.editors.ColorManager;
import it.jrc.osint.analysis.ui.internal.AnalysisUIService;
import it.jrc.osint.extract.ExtractPlugin;
import it.jrc.osint.extract.ExtractionService;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.util.ui.TextStyleRegistry;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class AnalysisUIPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "it.jrc.osint.analysis.ui";
	
	// Images
	public static final String DOCUMENT_IMAGE = "document";
	/**
	 * Keys for non-entity images, stored in the same image registry as the entity type id keys.
	 */
	public static final String DEFAULT_TYPE_IMAGE = "generic-type";
	public static final String HTML_DOCUMENT_IMAGE = "html_document";
	public static final String TXT_DOCUMENT_IMAGE = "txt_document";
	public static final String PDF_DOCUMENT_IMAGE = "pdf_document";
	public static final String FOLDER_IMAGE = "folder";
	
	// Colors
	public static final String RED_COLOR = "red"; 
	/**
	 * Also the fallback color that getColor returns for any unknown name.
	 */
	public static final String BLACK_COLOR = "black";

	// The shared instance
	private static AnalysisUIPlugin plugin;
	/**
	 * Created in start on the event broker and stopped in stop.
	 */
	private AnalysisUIService analysisUIService;
	
	/**
	 * Built on the first getTextStyleRegistry call; stop disposes it only if it was built.
	 */
	private TextStyleRegistry textStyleRegistry;

	/**
	 * Created on the first getColor call; creating it needs a current display or a running
	 * workbench.
	 */
	private ColorRegistry colorRegistry;
	private ColorManager colorManager;
	
	private EventBroker eventBroker;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// start the event broker
		eventBroker = new EventBroker(context);
		analysisUIService = new AnalysisUIService(eventBroker);
		// The instance is published only after the broker and service exist, so getEventBroker,
		// which dereferences it, never sees a half-started plugin.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// The service is stopped before the broker it was built on. The static instance is cleared
		// before super.stop, so static getters fail fast once shutdown has started.
		if (analysisUIService != null) analysisUIService.stop();
		if (textStyleRegistry != null)textStyleRegistry.dispose();
		if (eventBroker != null) eventBroker.stop();
		plugin = null;
		super.stop(context);
	}

	/**
	 * Registers a style for each of the ten entity type ids, coloured through getColor; an id with
	 * no registered color would be styled black.
	 */
	private void initializeTextStyleRegistry() {
		textStyleRegistry = new TextStyleRegistry();

		// keys are the entity type ids
		textStyleRegistry.register("p", getColor("p"));
		textStyleRegistry.register("o", getColor("o"));
		textStyleRegistry.register("t", getColor("t"));

		textStyleRegistry.register("ur", getColor("ur"));
		textStyleRegistry.register("dt", getColor("dt"));
		textStyleRegistry.register("cc", getColor("cc"));
		textStyleRegistry.register("pn", getColor("pn"));

		textStyleRegistry.register("em", getColor("em"));
		textStyleRegistry.register("zc", getColor("zc"));
		textStyleRegistry.register("pi", getColor("pi"));
	}

	public TextStyleRegistry getTextStyleRegistry() {
		// Lazy and unsynchronized. The first call also creates the color registry, so it must run
		// where createColorRegistry can find a display.
		if (textStyleRegistry == null)
			initializeTextStyleRegistry();
		return textStyleRegistry;
	}

	public Image getImageForEntityTypeId(String typeId) {
		// An id with no image, such as "xyz", yields null here and falls back to the tag icon
		// stored under DEFAULT_TYPE_IMAGE.
		Image img = getImageRegistry().get(typeId);
		if (img == null)
			return getPlugin().getImageRegistry().get(AnalysisUIPlugin.DEFAULT_TYPE_IMAGE);	
		return img;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @seeorg.eclipse.ui.plugin.AbstractUIPlugin#initializeImageRegistry(org.eclipse.jface.
	 * resource .ImageRegistry)
	 */
	protected void initializeImageRegistry(ImageRegistry reg) {
		// Called by AbstractUIPlugin when the image registry is first used. The entity keys here
		// must match those in initializeColorRegistry and initializeTextStyleRegistry.
		super.initializeImageRegistry(reg);
		reg.put("p", imageDescriptorFromPlugin(PLUGIN_ID, "icons/famfamfam/user.gif"));
		reg.put("o", imageDescriptorFromPlugin(PLUGIN_ID, "icons/famfamfam/chart_organisation.gif"));
		reg.put("t", imageDescriptorFromPlugin(PLUGIN_ID, "icons/famfamfam/house.gif"));

		reg.put("ur", imageDescriptorFromPlugin(PLUGIN_ID, "icons/famfamfam/link.gif"));
		reg.put("dt", imageDescriptorFromPlugin(PLUGIN_ID, "icons/famfamfam/calendar.gif"));
		reg.put("cc", imageDescriptorFromPlugin(PLUGIN_ID, "icons/famfamfam/creditcards.gif"));
		reg.put("pn", imageDescriptorFromPlugin(PLUGIN_ID, "icons/famfamfam/telephone.gif"));
		reg.put("em", imageDescriptorFromPlugin(PLUGIN_ID, "icons/famfamfam/email.gif"));
		reg.put("zc", imageDescriptorFromPlugin(PLUGIN_ID, "icons/famfamfam/house_link.gif"));
		reg.put("pi", imageDescriptorFromPlugin(PLUGIN_ID, "icons/famfamfam/vcard.gif"));

		reg.put(AnalysisUIPlugin.DOCUMENT_IMAGE, imageDescriptorFromPlugin(PLUGIN_ID, "icons/famfamfam/page_white_text.gif"));
		reg.put(AnalysisUIPlugin.DEFAULT_TYPE_IMAGE, imageDescriptorFromPlugin(PLUGIN_ID, "icons/famfamfam/tag.gif"));
		reg.put(AnalysisUIPlugin.HTML_DOCUMENT_IMAGE, imageDescriptorFromPlugin(PLUGIN_ID, "icons/famfamfam/html.gif"));
		// Plain-text documents reuse the generic DOCUMENT_IMAGE icon file.
		reg.put(AnalysisUIPlugin.TXT_DOCUMENT_IMAGE, imageDescriptorFromPlugin(PLUGIN_ID, "icons/famfamfam/page_white_text.gif"));
		reg.put(AnalysisUIPlugin.PDF_DOCUMENT_IMAGE, imageDescriptorFromPlugin(PLUGIN_ID, "icons/famfamfam/page_white_acrobat.gif"));
		reg.put(AnalysisUIPlugin.FOLDER_IMAGE, imageDescriptorFromPlugin(PLUGIN_ID, "icons/prj_obj.gif"));
		

	}

	/**
	 * Gives one RGB to each entity type id, plus red and black; black must be present for the
	 * fallback in getColor.
	 */
	private void initializeColorRegistry(ColorRegistry reg) {
		reg.put(AnalysisUIPlugin.RED_COLOR, new RGB(255, 0, 0));
		reg.put(AnalysisUIPlugin.BLACK_COLOR, new RGB(0, 0, 0));		
		reg.put("p", new RGB(0, 57, 230));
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

	private ColorRegistry createColorRegistry() {
		// Prefers the calling thread's display, then the workbench display. With neither
		// available, it throws an invalid-thread-access SWTError.
		if (Display.getCurrent() != null) {
			return new ColorRegistry(Display.getCurrent());
		}
		if (PlatformUI.isWorkbenchRunning()) {
			return new ColorRegistry(PlatformUI.getWorkbench().getDisplay());
		}
		throw new SWTError(SWT.ERROR_THREAD_INVALID_ACCESS);
	}

	private ColorRegistry getColorRegistry() {
		if (colorRegistry == null) {
			colorRegistry = createColorRegistry();
			// Runs only once, because the filled registry is cached in the field.
			initializeColorRegistry(colorRegistry);
		}
		return colorRegistry;
	}

	public Color getColor(String symbolicName) { 
		// An unregistered name falls back to black; for example, getColor("xyz") returns the
		// RGB(0, 0, 0) color.
		Color result = getColorRegistry().get(symbolicName);
		if (result == null) {
			result = getColorRegistry().get(AnalysisUIPlugin.BLACK_COLOR);
		}
		return result;
	}
	
	/**
	 * Synchronized so that concurrent first callers share a single ColorManager.
	 */
	public synchronized ISharedTextColors getSharedTextColors() {
		if (colorManager == null) {
			colorManager = new ColorManager();
		}
		return colorManager;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static AnalysisUIPlugin getPlugin() {
		return plugin;
	}

	public static EventBroker getEventBroker() {
		// Throws a NullPointerException before start or after stop, because getPlugin() is then
		// null.
		return getPlugin().eventBroker;
	}
	
	public static WorkspaceService getWorkspaceService() {
		return WorkspacePlugin.getWorkspaceService();
	}
	
	public static AnalysisService getAnalysisService() {
		return AnalysisPlugin.getAnalysisService();
	}
	
	public static ExtractionService getExtractionService() {
		return ExtractPlugin.getExtractionService();
	}
	
}
