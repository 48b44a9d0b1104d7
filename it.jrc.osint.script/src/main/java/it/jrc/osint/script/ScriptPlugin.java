/*
 * Bundle activator that keeps the active instance and its bundle context in static fields from
 * start to stop, and hands out the script service it creates in its constructor. Its static
 * getters forward to the workspace, analysis, search and extraction plugins, so script code
 * reaches all of those services through this one class.
 */
package it.jrc.osint.script;

import it.jrc.osint.analysis.AnalysisPlugin;
import it.jrc.osint.analysis.AnalysisService;
import it.jrc.osint.extract.ExtractPlugin;
import it.jrc.osint.extract.ExtractionService;
import it.jrc.osint.extract.NameVariantDatabase;
import it.jrc.osint.script.internal.ScriptServiceImpl;
import it.jrc.osint.search.SearchPlugin;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class ScriptPlugin implements BundleActivator {

	/**
	 * The plug - in ID
	 */
	public static final String PLUGIN_ID = "it.jrc.osint.script"; //$NON-NLS-1$

	/**
	 * The shared instance
	 */
	private static ScriptPlugin plugin;

	/**
	 * The bundle context
	 */
	private static BundleContext context;

	static BundleContext getContext() {
		return context;
	}

	private ScriptServiceImpl scriptService;
	
	public ScriptPlugin() {
		scriptService = new ScriptServiceImpl();
	}
	
	/**
	 * This reads the shared instance, so calling it before start or after stop throws
	 * NullPointerException.
	 */
	public static ScriptService getScriptService() {
		return getPlugin().scriptService;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return Returns the shared instance
	 */
	public static ScriptPlugin getPlugin() {
		return plugin;
	}

	/**
	 * The static accessors depend on this step, which publishes this instance and the context.
	 */
	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;
		plugin = this;
	}

	/**
	 * Once the statics are cleared, getScriptService fails rather than handing out the service of
	 * a stopped bundle.
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		context = null;
		plugin = null;
	}
	
	public static WorkspaceService getWorkspaceService() {
		return WorkspacePlugin.getWorkspaceService();
	}
	
	public static AnalysisService getAnalysisService() {
		return AnalysisPlugin.getAnalysisService();
	}
	
	public static SearchService getSearchService() {
		return SearchPlugin.getSearchService();
	}

	public static NameVariantDatabase getVariantDatabase() {
		return ExtractPlugin.getNameVariantDatabase();
	}
	
	public static ExtractionService getExtractionService() {
		return ExtractPlugin.getExtractionService();
	}
}
