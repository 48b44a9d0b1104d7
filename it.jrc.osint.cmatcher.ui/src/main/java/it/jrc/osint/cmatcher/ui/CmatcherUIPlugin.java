/*
 * Plug-in activator that keeps its single running instance in a static field from start to stop
 * and creates an event broker bound to the bundle context. Other code reaches the broker through
 * the static getEventBroker, which works only while the plug-in is started. It also registers
 * document and folder icons in the image registry under the string keys declared here.
 */
package it.jrc.osint.cmatcher.ui;

import it.jrc.osint.util.event.EventBroker;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class CmatcherUIPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "it.jrc.osint.cmatcher.ui";

	// The shared instance
	private static CmatcherUIPlugin plugin;

	// Event Broker
	private EventBroker eventBroker;

	/**
	 * Image registry keys: views look up icons by these constants, and each one is filled in
	 * initializeImageRegistry.
	 */
	public static final String HTML_DOCUMENT_IMAGE		= "html_document";
	public static final String TXT_DOCUMENT_IMAGE 		= "txt_document";
	public static final String PDF_DOCUMENT_IMAGE		= "pdf_document";
	public static final String WORD_DOCUMENT_IMAGE		= "word_document";
	public static final String POWERPOINT_DOCUMENT_IMAGE= "powerpoint_document";
	public static final String EXCEL_DOCUMENT_IMAGE		= "excel_document";
	public static final String CASE_PROJECT_IMAGE  		= "folder";

	/**
	 * Starts the plug-in and creates its event broker.
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The broker is set before the shared instance is published, so getEventBroker does not
		// find an instance without its broker.
		eventBroker = new EventBroker(context);
		plugin = this;
	}

	/**
	 * Stops the plug-in.
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 */
	public static CmatcherUIPlugin getPlugin() {
		return plugin;
	}

	/**
	 * Returns the event broker for this plugin
	 */
	public static EventBroker getEventBroker() {
		// Before start or after stop, getPlugin returns null and this line throws
		// NullPointerException.
		return getPlugin().eventBroker;
	}

	/**
	 * AbstractUIPlugin calls this once, the first time getImageRegistry is used; icon paths are
	 * resolved from this plug-in's root.
	 */
	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		super.initializeImageRegistry(reg);

		//Cartella con doc
		reg.put(CASE_PROJECT_IMAGE, imageDescriptorFromPlugin(PLUGIN_ID, "icons/prj_obj.gif"));

		//doc
		reg.put(HTML_DOCUMENT_IMAGE, imageDescriptorFromPlugin(PLUGIN_ID, "icons/html.gif"));
		reg.put(TXT_DOCUMENT_IMAGE, imageDescriptorFromPlugin(PLUGIN_ID, "icons/page_white_text.gif"));
		reg.put(PDF_DOCUMENT_IMAGE, imageDescriptorFromPlugin(PLUGIN_ID, "icons/page_white_acrobat.gif"));
		reg.put(WORD_DOCUMENT_IMAGE, imageDescriptorFromPlugin(PLUGIN_ID, "icons/page_white_word.gif"));
		reg.put(POWERPOINT_DOCUMENT_IMAGE, imageDescriptorFromPlugin(PLUGIN_ID, "icons/page_white_powerpoint.gif"));
		reg.put(EXCEL_DOCUMENT_IMAGE, imageDescriptorFromPlugin(PLUGIN_ID, "icons/page_white_excel.gif"));
	}
}
