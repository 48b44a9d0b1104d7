/*
 * Keeps a static handle to the running UI bundle and registers icons for folders and several
 * document types under string keys. start publishes the instance after the superclass start. stop
 * clears it before the superclass stop. So getPlugin returns null outside that window. The
 * platform calls initializeImageRegistry when the registry is first requested, and each constant
 * key maps to one icon path in this bundle.
 */
package it.jrc.osint.index.ui;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class IndexUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "it.jrc.osint.index.ui";
	public static final String HTML_DOCUMENT_IMAGE = "html_document";
	public static final String TXT_DOCUMENT_IMAGE = "txt_document";
	public static final String PDF_DOCUMENT_IMAGE = "pdf_document";
	public static final String WORD_DOCUMENT_IMAGE = "word_document";
	public static final String POWERPOINT_DOCUMENT_IMAGE = "powerpoint_document";
	public static final String EXCEL_DOCUMENT_IMAGE = "excel_document";
	public static final String FOLDER_IMAGE = "folder";

	/**
	 * Set in start and cleared in stop; it is static so callers with no reference to the instance
	 * can reach it through getPlugin.
	 */
	private static IndexUIPlugin plugin;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static IndexUIPlugin getPlugin() {
		return plugin;
	}

	/**
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#initializeImageRegistry(org.eclipse.jface.resource.ImageRegistry)
	 */
	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		super.initializeImageRegistry(reg);
		// Each entry stores a descriptor rather than an image, so the registry builds the image
		// only when it is first fetched by that key.
		reg.put(FOLDER_IMAGE, imageDescriptorFromPlugin(PLUGIN_ID,
				"icons/prj_obj.gif"));
		reg.put(HTML_DOCUMENT_IMAGE, imageDescriptorFromPlugin(PLUGIN_ID,
				"icons/html.gif"));
		
		reg.put(TXT_DOCUMENT_IMAGE, imageDescriptorFromPlugin(PLUGIN_ID,
				"icons/page_white_text.gif"));
		reg.put(PDF_DOCUMENT_IMAGE, imageDescriptorFromPlugin(PLUGIN_ID,
				"icons/page_white_acrobat.gif"));
		reg.put(WORD_DOCUMENT_IMAGE, imageDescriptorFromPlugin(PLUGIN_ID,
				"icons/page_white_word.gif"));
		reg.put(POWERPOINT_DOCUMENT_IMAGE, imageDescriptorFromPlugin(PLUGIN_ID,
				"icons/page_white_powerpoint.gif"));
		reg.put(EXCEL_DOCUMENT_IMAGE, imageDescriptorFromPlugin(PLUGIN_ID,
				"icons/page_white_excel.gif"));
	}
}
