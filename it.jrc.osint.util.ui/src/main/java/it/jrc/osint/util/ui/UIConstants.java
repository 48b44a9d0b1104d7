package it.jrc.osint.util.ui;

/**
 * This class contains constants which refer to 
 * user interface entities of the OSINT Framework. 
 */
public class UIConstants {

	/**
	 * The ID of the Acquisition Perspective.
	 */
	public static final String ACQUISITION_PERSPECTIVE = "it.jrc.osint.ui.perspective.acquisition";

	/**
	 * Like every ID in this class, this string must equal the id declared by the contributing
	 * extension. The workbench finds wizards, editors, views and commands only by an exact string
	 * match.
	 */
	public static final String NEW_CASE_PROJECT_WIZARD_ID = "it.jrc.osint.ui.wizards.new.caseProject";

	/**
	 * Wizard ID for creating a configuration project.
	 */
	public static final String NEW_CONFIG_PROJECT_WIZARD_ID = "it.jrc.osint.ui.wizards.new.configProject";
	
	/**
	 * Wizard ID for creating a person entity file.
	 */
	public static final String NEW_PERSON_FILE_WIZARD_ID = "it.jrc.osint.ui.wizards.new.personFile";
	
	/**
	 * Wizard ID for creating an organisation entity file.
	 */
	public static final String NEW_ORGANISATION_FILE_WIZARD_ID = "it.jrc.osint.ui.wizards.new.organisationFile";
	
	public static final String NEW_EXTRACTION_CONFIG_WIZARD_ID = "it.jrc.osint.ui.wizards.new.extractionConfig";
	
	public static final String NEW_CRAWLER_CONFIG_WIZARD_ID = "it.jrc.osint.ui.wizards.new.crawlerConfig";

	public static final String NEW_LINK_EXTRACTOR_DESCRIPTION_WIZARD_ID = "it.jrc.osint.ui.wizards.new.linkExtractorDescription";
	
	/** The Editor for Crawler Configuration Files. */
	public static final String CRAWLER_CONFIG_EDITOR_ID = "it.jrc.osint.crawler.ui.configEditor";
	
	/**
	 * Editor ID for person entity files.
	 */
	public static final String PERSON_FILE_EDITOR_ID = "it.jrc.osint.entityfile.personEditor";
	
	/**
	 * Editor ID for organisation entity files.
	 */
	public static final String ORGANISATION_FILE_EDITOR_ID = "it.jrc.osint.entityfile.organisationEditor";
	
	public static final String EXTRACTION_CONFIG_EDITOR_ID = "it.jrc.osint.extract.ui.configEditor";
	
	/**
	 * Editor ID of the browser editor. This is a different ID from BROWSER_VIEW_ID below.
	 */
	public static final String BROWSER_EDITOR_ID = "it.jrc.osint.ui.browser.editor";
	
	public static final String OBJECTIVE_EDITOR_ID = "it.jrc.osint.objectives.ui.ObjectiveEditor";
	
	public static final String LINK_EXTRACTOR_DESCRIPTION_EDITOR_ID = "it.jrc.osint.search.ui.linkExtractorDescriptionEditor";

	public static final String REPORT_TEMPLATE_EDITOR_ID = "it.jrc.osint.report.ui.templateEditor";
	
	/** The Eclipse built-in Progress view. */
	public static final String PROGRESS_VIEW_ID = "org.eclipse.ui.views.ProgressView";

	/** The Eclipse built-in Error Log view. */
	public static final String ERROR_LOG_VIEW_ID = "org.eclipse.pde.runtime.LogView";
	
	/** The Eclipse built-in Properties view. */
	public static final String PROPERTIES_VIEW_ID = "org.eclipse.ui.views.PropertySheet";
	
	/** The workspace view that shows the ACQ part of the Workspace. */
	public static final String WORKSPACE_VIEW_ID = "it.jrc.osint.ui.views.workspace";
	
	/** The entity browser is a workspace view that shows the semantic entities found by text extraction. */
	public static final String ENTITY_BROWSER_VIEW_ID = "it.jrc.osint.analysis.ui.views.EntityBrowserView";
	
	/** This view shows some tools such as Extractors, Notes, ... **/
	public static final String TOOLS_VIEW_ID = "it.jrc.osint.ui.views.tools";
	
	/**
	 * View ID of the reports tool view.
	 */
	public static final String REPORT_TOOLS_VIEW_ID = "it.jrc.osint.ui.views.reports";
	
	/** The Eclipse Console View. */
	public static final String CONSOLE_VIEW_ID = "org.eclipse.ui.console.ConsoleView";
	
	/** The View used to browse the Web. */
	public static final String BROWSER_VIEW_ID = "it.jrc.osint.ui.views.browser";
	
	/**
	 * View ID of the file index view.
	 */
	public static final String FILE_INDEX_VIEW_ID = "it.jrc.osint.ui.views.fileIndex";
	
	/**
	 * The Eclipse built-in Outline view.
	 */
	public static final String CONTENT_OUTLINE_VIEW_ID = "org.eclipse.ui.views.ContentOutline";
	
	public static final String RELATED_DOCUMENTS_VIEW_ID = "it.jrc.osint.analysis.ui.views.RelatedDocumentsView";
	
	public static final String RELATED_ENTITIES_VIEW_ID = "it.jrc.osint.analysis.ui.views.RelatedEntitiesView";
	
	public static final String GRAPH_VIEW_ID = "it.jrc.osint.analysis.ui.views.GraphView";
	
	public static final String SEARCH_INDEX_VIEW_ID = "it.jrc.osint.index.ui.views.IndexSearchView";
	
	public static final String CATEGORY_BROWSER_VIEW_ID = "it.jrc.osint.cmatcher.ui.views.CategoryBrowserView";
	
	public static final String METASEARCH_VIEW_ID = "it.jrc.osint.metasearch.ui.views.MetasearchView";
	
	/**
	 * Holds the same string as NEW_CRAWLER_CONFIG_WIZARD_ID, so the two must be changed together.
	 */
	public static final String NEW_WIZARD_CRAWLER_CONFIG = "it.jrc.osint.ui.wizards.new.crawlerConfig";
	/**
	 * Holds the same string as NEW_PERSON_FILE_WIZARD_ID, so the two must be changed together.
	 */
	public static final String NEW_WIZARD_PERSON_FILE = "it.jrc.osint.ui.wizards.new.personFile";
	/**
	 * Unlike the other wizard IDs, this one sits in the cmatcher namespace.
	 */
	public static final String NEW_WIZARD_CATEGORY_DEFINITION_FILE = "it.jrc.osint.cmatcher.ui.new.categoryDefinitionFile";

	/** Allows to toggle whether the document viewer should open each file in a new editor or reuse an existing one. */
	public final static String TOGGLE_REUSE_DOCUMENT_VIEWER_COMMAND_ID = "osint.analysis.command.ToggleReuseDocumentViewer";
	
	/**
	 * Unlike the toggle above, this command ID uses the it.jrc.osint.ui prefix, not
	 * osint.analysis.
	 */
	public final static String TOGGLE_REUSE_BROWSER_COMMAND_ID = "it.jrc.osint.ui.command.toggleReuseBrowser";
	
	/** Command to open a document viewer on a document. */
	public final static String OPEN_DOCUMENT_VIEWER_COMMAND_ID = "osint.analysis.command.OpenDocumentViewer";
	
	/** Command to open the Graph View. */
	public final static String OPEN_GRAPH_VIEW_COMMAND_ID = "osint.analysis.command.OpenGraphView";

	public final static String ADD_ENTITY_TO_GRAPH_VIEW_COMMAND_ID = "osint.analysis.command.AddEntity";

	public final static String SHOW_RELATED_ENTITIES_IN_ENTITY_BROWSER_COMMAND_ID = "osint.analysis.command.ShowRelatedEntities";

	public final static String TOGGLE_AUTOMATIC_EXTRACTION_COMMAND_ID = "osint.command.extract.toggleAutomaticExtraction";

	/**
	 * The Eclipse built-in command that opens a browser.
	 */
	public final static String OPEN_BROWSER_COMMAND_ID = "org.eclipse.ui.browser.openBrowser";	

	public final static String REFRESH_TOOLS_VIEW_COMMAND_ID = "it.jrc.osint.ui.command.refreshToolsView";	
	
	public final static String REFRESH_REPORTS_VIEW_COMMAND_ID = "it.jrc.osint.report.ui.command.refreshReportsView";	

	public final static String GENERATE_REPORT_COMMAND_ID = "it.jrc.osint.report.ui.command.generateReport";	

	/**
	 * Content type ID of URL bookmark files.
	 */
	public static final String CONTENT_TYPE_URL_BOOKMARK = "it.jrc.osint.contenttype.URLBookmark";

	/**
	 * The Id of the OSINT Workspace Base Project Builder.
	 */
	public static final String BASE_PROJECT_BUILDER_ID = "it.jrc.osint.workspace.baseProjectBuilder";
	
	/**
	 * The Id of the OSINT Workspace Case Project Builder.
	 */
	public static final String CASE_PROJECT_BUILDER_ID = "it.jrc.osint.workspace.caseProjectBuilder";

	/**
	 * The Id of the OSINT Workspace Text Extraction Builder.
	 */
	public static final String TEXT_EXTRACTION_BUILDER_ID = "it.jrc.osint.workspace.textExtractionBuilder";

}
