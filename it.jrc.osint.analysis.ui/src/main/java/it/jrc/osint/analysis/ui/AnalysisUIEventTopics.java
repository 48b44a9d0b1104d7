/*
 * Defines the event topic strings, each built by appending a suffix to the shared prefix; for
 * example, SHOW_ENTITY_MARKUP is "osint/analysis/ui/showEntityMarkup".
 */
package it.jrc.osint.analysis.ui;

public class AnalysisUIEventTopics {

	public static final String ANALYSIS_UI_TOPICS = "osint/analysis/ui";
	
	public static final String SHOW_ENTITY_MARKUP = ANALYSIS_UI_TOPICS + "/showEntityMarkup";
	
	public static final String RESET_ENTITY_MARKUP = ANALYSIS_UI_TOPICS + "/resetEntityMarkup";
	
	public static final String REFRESH_BROWSER_VIEW = ANALYSIS_UI_TOPICS + "/refreshBrowserView";
	
	public static final String GRAPH_ADD_ENTITIES = ANALYSIS_UI_TOPICS + "/addEntity";
	
	public static final String OPEN_DOCUMENT_VIEWER = ANALYSIS_UI_TOPICS + "/openDocumentViewer";
	

}
