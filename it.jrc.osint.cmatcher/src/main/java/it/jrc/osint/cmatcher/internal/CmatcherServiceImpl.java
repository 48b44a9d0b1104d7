/*
 * Keeps a per-config-project copy of category definitions in the plugin's categories folder and
 * loads it into an AlertManager and a list of XStream-read Alerts objects. Workspace and
 * text-extraction events reach the listener registered in start(). A change of config project
 * rebuilds the folder from the project's "Category Matching/Active Categories" files, generating
 * XML from .adf files and copying .xml files, and then reloads the definitions if the preferences
 * allow it. The folder must be rebuilt before loading, because loading reads only that folder.
 * Each outcome is announced by posting a cmatcher event, and the category datamodel is rebuilt by
 * a background job that the caller waits for.
 */
package it.jrc.osint.cmatcher.internal;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;

import it.jrc.alert.AlertManager;
import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.cmatcher.AlertDSLStandaloneSetup;
import it.jrc.osint.cmatcher.CategoryDatamodel;
import it.jrc.osint.cmatcher.CategoryMatcherPreferences;
import it.jrc.osint.cmatcher.CmatcherPlugin;
import it.jrc.osint.cmatcher.CmatcherService;
import it.jrc.osint.cmatcher.generator.AlertDSLGenerator;
import it.jrc.osint.console.OSINTConsolePlugin;
import it.jrc.osint.extract.text.TextExtractionServiceEvent;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.TopicEventListener;
import it.jrc.osint.util.event.TopicEventListenerAdapter;
import it.jrc.osint.util.io.FileUtil;
import it.jrc.osint.workspace.ConfigProject;
import it.jrc.osint.workspace.WorkspaceService;
import it.jrc.osint.workspace.WorkspaceServiceEvent;
import it.jrc.rss.RSSItem;
import it.jrc.rss.SimpleElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xtext.generator.JavaIoFileSystemAccess;
import org.eclipse.xtext.parser.IEncodingProvider;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.mozilla.universalchardet.UniversalDetector;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class CmatcherServiceImpl implements CmatcherService 
{ 	
	private static final Logger log = LogManager.getLogger(CmatcherPlugin.class.getName());	
	private WorkspaceService ws;
	private EventBroker eventBroker;	
	
	/**
	 * Job listener whose only task is to release a latch once the job has finished, whatever its
	 * result, so that getCategoryDatamodel can block until the job ends.
	 */
	private class AggregationJobChangeAdapter extends JobChangeAdapter 
	{
		private CountDownLatch doneSignal;

		public AggregationJobChangeAdapter(CountDownLatch doneSignal) 
		{
			this.doneSignal = doneSignal;
		}

		@Override
		public void done(IJobChangeEvent event) 
		{
			super.done(event);
			// The latch is created with a count of 1, so this single countDown releases the
			// waiting thread.
			doneSignal.countDown();
		}
	}
	
	/**
	 * Last built category datamodel; reads with reload=false return it, and
	 * getCategoryDatamodel(true) and setNewCategoryDatamodel replace it.
	 */
	private CategoryDatamodel categoryDatamodelMap = new CategoryDatamodel();
	/**
	 * True only after loadCategoryDefinitions succeeds; unloading, losing the active project and
	 * every load failure set it back to false.
	 */
	private boolean categoriesLoaded;
	
	private class TopicEventListenerImpl extends TopicEventListenerAdapter 
			implements TopicEventListener 
	{
		/**
		 * Events that are neither workspace nor text-extraction events are dropped, and the three
		 * topics are distinct strings, so at most one branch below runs per event.
		 */
		public void handleEvent(SystemEvent event) 
		{	
			if(!(event instanceof WorkspaceServiceEvent) && !(event instanceof TextExtractionServiceEvent)) return;
			if("osint/workspace/activeConfigProjectChanged".equals(event.getTopic())){
				// On a project switch the new project is announced first, then its category folder
				// is rebuilt, and only then are definitions loaded, since loading reads the
				// rebuilt folder.
				if(ws.getActiveConfigProject() != null){
					fireNewActiveConfigProjectEvent();
					rebuildCategoryFolder();
					if (getPreferences().runCategoryMatcher()) loadCategoryDefinitions();
				}else{
					fireNoActiveConfigProjectEvent();
				}					
			}
			if("osint/workspace/activeConfigProjectContentChanged".equals(event.getTopic())){
				WorkspaceServiceEvent wsEvent = (WorkspaceServiceEvent)event;
				if(!wsEvent.isProjectDeleted()){				
					// Only paths with a segment named exactly "Category Matching" trigger work;
					// e.g. /P/Category Matching/Active Categories/a.adf has that as its second
					// segment. The loop breaks after the first hit, so a batch of changed files
					// causes one rebuild and one reload.
					Set<IPath> paths = wsEvent.getResourcePaths();
					for (Iterator<IPath> iterator = paths.iterator(); iterator.hasNext();) {
						IPath changedPath = iterator.next();
						if (!java.util.Arrays.asList(changedPath.segments()).contains("Category Matching"))
							continue;
						rebuildCategoryFolder();
						if (getPreferences().runCategoryMatcher()) loadCategoryDefinitions();
						break;
					}						
				}else{					
					// A deleted project's copy lives under the categories folder in a subfolder
					// named after the project; if it cannot be removed, the error is reported on
					// the console and rethrown as IllegalStateException.
					try {
						FileUtils.deleteDirectory(new File(CmatcherPlugin.getPlugin().getCategoriesFolderLocation().getPath() +
								File.separator + wsEvent.getProjectName()));
					} catch (Throwable t) {
						OSINTConsolePlugin.getConsole().error("CmatcherPlugin: ERROR deleting the Config Project folder.\n" +
								"Please restart the application.");						
		    			throw new IllegalStateException("ERROR deleting the Config Project folder", t);
					}
					
					// Categories are cleared only when the deletion left no active config project.
					if(ws.getActiveConfigProject() == null){
						fireNoActiveConfigProjectEvent();
					}
				}
			}
			// After a successful text extraction, and only while categories are loaded, the
			// current datamodel's relations are cleared and a new datamodel is built and
			// announced.
			if("osint/textExtraction/extractionSuccess".equals(event.getTopic())&& areCategoriesLoaded()){
				CategoryDatamodel cd = getCategoryDatamodel(false);
				cd.deleteAllCategoryRelations();
				setNewCategoryDatamodel();					
			}
		}	    
	}
	/**
	 * The same listener instance is registered in start() and unregistered in stop().
	 */
	private TopicEventListener topicEventListener = new TopicEventListenerImpl();
	private AlertManager alertManager;
	/**
	 * One Alerts object per XML file read from the active project's category folder; emptied and
	 * refilled on each load.
	 */
	private List<Alerts> categories;
	/**
	 * Charset used to read category XML files and compared against the detected charset in
	 * checkEncoding.
	 */
	private String ENCODING = "UTF-8";
	

	public CmatcherServiceImpl(WorkspaceService ws, EventBroker eventBroker) {
		this.ws = ws;
		this.eventBroker = eventBroker;
		this.alertManager = new AlertManager();
		categoriesLoaded = false;
		categories = new ArrayList<Alerts>();
	}
	/**
	 * ws and eventBroker stay null here, while start(), the event listener and loading all
	 * dereference them, so an instance built this way suits only calls that touch neither.
	 */
	public CmatcherServiceImpl() {		
		this.alertManager = new AlertManager();
		categoriesLoaded = false;
		categories = new ArrayList<Alerts>();
	}
	
	/**
	 * Order matters: listen for events, ensure the categories folder exists, register the AlertDSL
	 * EMF support, rebuild the folder, then load definitions only if a project is active and the
	 * preferences ask for matching.
	 */
	public void start()
	{
		eventBroker.register(new String[]{"osint/workspace/activeConfigProjectChanged",
				"osint/workspace/activeConfigProjectContentChanged",
				"osint/textExtraction/extractionSuccess"},
				topicEventListener);
		
		initialiseDefaultFolders();
		// The AlertDSL resource factory for ".adf" must be registered before any definition loads.
		new AlertDSLStandaloneSetup().createInjectorAndDoEMFRegistration();
		// Runs even without an active project, in which case it only empties the categories
		// folder.
		rebuildCategoryFolder();
		
	    ConfigProject cp = ws.getActiveConfigProject();
	    if(cp != null){
	    	fireNewActiveConfigProjectEvent();
	    	if (getPreferences().runCategoryMatcher()) loadCategoryDefinitions();	    	
	    }
	    else{
	    	log.debug("No active config project found");
	    }
	}
	public void stop()
	{						
		eventBroker.unregister(topicEventListener);			
	}	
	
	@Override
	public void initialiseDefaultFolders()
	{
		File cMatcherCategoryFolder = CmatcherPlugin.getPlugin().getCategoriesFolderLocation();		
		try {			
			// forceMkdir also creates missing parents and does nothing if the folder already
			// exists; any failure is reported and rethrown as IllegalStateException.
			FileUtils.forceMkdir(cMatcherCategoryFolder);
		} catch (Throwable t) {
			OSINTConsolePlugin.getConsole().error("Failed to create default " +
					"folders in CmatcherPlugin. Please contact with the support staff.");
			throw new IllegalStateException("Failed to create default folders in CmatcherPlugin\n", t);			
		}
	}
		
	/**
	 * Empties the whole categories folder, then fills the subfolder named by the active project's
	 * id from its Active Categories folder; with no active project the folder is left empty.
	 */
	public void rebuildCategoryFolder(){
		
		deleteAllFromCategoryFolder();		
		
		ConfigProject cp = ws.getActiveConfigProject();
		if (cp != null) {
			IProject ip = cp.getProject();
			IFolder actFolder = ip.getFolder("Category Matching" + File.separator + "Active Categories");
			IResource[] listFiles = null;
			try {
				// members() throws CoreException when the Active Categories folder is missing,
				// which is treated as fatal.
				listFiles = actFolder.members();
			} catch (CoreException e) {
				OSINTConsolePlugin.getConsole().error("Active categories folder does not exist in the "
						+ "Config Project. Please restart the application.");				
				throw new IllegalStateException("Active categories folder does not exist in the Config Project.\n", e);		
			}			
			
			// With no files the project subfolder is still created, so that
			// loadCategoryDefinitions has a directory to list.
			if ((listFiles != null) && (listFiles.length > 0)) {
				IWorkspace workspace = ResourcesPlugin.getWorkspace();
				for (IResource ires : listFiles) {
					// Each member is resolved through the workspace root by full path and then
					// filtered by name only.
					IFile ifile = workspace.getRoot().getFile(ires.getFullPath());
					if(isCategoryDefinitionFile(ifile)){
						// Names ending in "adf" are run through the AlertDSL generator; the other
						// accepted names (.xml) are copied unchanged.
						if (ifile.getName().endsWith("adf"))
							generateAlertXMLfile(ifile, cp.getId().toString());
						else
							copyXMLFileToCategoryFolder(ifile, cp.getId().toString());
					}
				}			
			}else{	//create ConfigProject directory for categories
				try{
					File categoriesFolder = CmatcherPlugin.getPlugin().getCategoriesFolderLocation();				
					FileUtils.forceMkdir(new File(categoriesFolder + File.separator + cp.getId().toString()));				
				} catch (Throwable t) {
					OSINTConsolePlugin.getConsole().error("Failed to create the categories " +
							"folder within the workspace. Please contact with the support staff.");
					throw new IllegalStateException("Failed to create the categories folder within the workspace\n", t);
				}
			}						
		}
	}
			
	@Override
	public void deleteCategories(DocumentMetaItem item){		
		// Every category element of the document's RSS item is passed to removeCategory.
		List<SimpleElement> categories = item.getItem().getCategoryElements();
		for(SimpleElement se : categories){
			item.getItem().removeCategory(se);
		}		
	}
	@Override
	public void deleteAllCategories(){		
		categories = new ArrayList<Alerts>();
	}		
	@Override
	public boolean isCategoryMatched(String category, RSSItem item){
		List<SimpleElement> categories = item.getCategoryElements();
		for(SimpleElement se : categories){
			if(se.getValue().equals(category))
				return true;
		}
		return false;
	}
	
	/**
	 * Decided by file name only and case-sensitive: "flu.adf" and "flu.xml" qualify, "flu.XML"
	 * does not.
	 */
	public boolean isCategoryDefinitionFile(IFile file){
		if(file.getName().endsWith("adf") || file.getName().endsWith(".xml")){
			return true;
		}else{
			return false;
		}		
	}
	
	/**
	 * Parses the file with a namespace-aware SAX parser bound to the alert XML schema, with
	 * external general and parameter entities disabled; returns true only if parsing completes,
	 * and every configuration, schema, IO or parse error is written to the console and yields
	 * false.
	 */
	public boolean validateXMLCategoryDefintionFile(final IFile file){
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// setValidating(false) concerns DTD validation only; schema validation still applies
			// through setSchema below.
			factory.setValidating(false);
		    factory.setNamespaceAware(true); // So we can use namespaces
		    // Do not resolve external entities of the parsed file
		    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");			    
		    SAXParser parser = null;
		    try {
		    	factory.setSchema(schemaFactory.newSchema(new Source[] {new StreamSource("http://schema.example/alert.xsd")}));		    	
		    	parser = factory.newSAXParser();
			} catch (SAXException se) {
				OSINTConsolePlugin.getConsole().error("CmatcherPlugin: ERROR during the parser validation of the category " +
						"definition file '"+file.getName()+"': "+se.getMessage()+".\n" +
								"Please revise the XML schema of the file.");
				return false;
			}		    
		    
		    XMLReader reader = parser.getXMLReader();
		    // Warnings are only logged, while errors and fatal errors are logged and rethrown,
		    // which stops parsing and ends in the outer SAXException handler returning false.
		    reader.setErrorHandler(new ErrorHandler() {
		      @Override
		      public void warning(SAXParseException e) throws SAXException {
		    	  OSINTConsolePlugin.getConsole().warn("CmatcherPlugin: WARNING during the validation of the category " +
		  					"definition file '"+file.getName()+"': "+e.getMessage());
		      }

		      @Override
		      public void error(SAXParseException e) throws SAXException {		    	  
		    	  OSINTConsolePlugin.getConsole().error("CmatcherPlugin: ERROR during the validation of the category " +
					"definition file '"+file.getName()+"': "+e.getMessage()+".\n" +
							"Please revise the XML schema of the file.");
		    	  throw e;
		      }

		      @Override
		      public void fatalError(SAXParseException e) throws SAXException {		    
		    	  OSINTConsolePlugin.getConsole().error("CmatcherPlugin: FATAL ERROR during the validation of the category " +
					"definition file '"+file.getName()+"': "+e.getMessage()+".\n" +
							"Please revise the XML schema of the file.");
		    	  throw e;
		      }

		    });
		    // The file's operating-system path is used as the system id from which the parser
		    // reads.
		    reader.parse(new InputSource(file.getLocation().toOSString()));		    
		    return true;
		  } catch (ParserConfigurationException pce) {
			  OSINTConsolePlugin.getConsole().error("CmatcherPlugin: ERROR during the parser validation of the category " +
  					"definition file '"+file.getName()+"': "+pce.getMessage()+".\n" +
  							"Please revise the XML schema of the file.");
		      return false;
		    }
		  catch (IOException io) {
			  OSINTConsolePlugin.getConsole().error("CmatcherPlugin: IO Exception during the validation of the category " +
  					"definition file '"+file.getName()+"': "+io.getMessage());
		      return false;
		    } catch (SAXException se) {
			  OSINTConsolePlugin.getConsole().error("CmatcherPlugin: SAX Exception during the parser validation of the " +
			  		"category definition file '"+file.getName()+"': "+se.getMessage()+".\n" +
								"Please revise the XML schema of the file.");
		      return false;
		    }
	}
	
	@Override
	public boolean loadCategoryDefinitions(){
				
		if(ws.getActiveConfigProject() == null){
			categoriesLoaded = false;
			OSINTConsolePlugin.getConsole().info("CmatcherPlugin: active Config Project not found");
			CmatcherServiceEventImpl cmatcherEvent = 
					new CmatcherServiceEventImpl("osint/cmatcher/activeConfigProjectNotFound");
			eventBroker.postEvent(cmatcherEvent);
			return false;
		}		
		// Categories folder plus the active project's id: the same layout rebuildCategoryFolder
		// writes.
		String sourcepath = CmatcherPlugin.getPlugin().getCategoriesFolderLocation().getPath();
		sourcepath = sourcepath + File.separator + ws.getActiveConfigProject().getId().toString();
		
		if(sourcepath == null || sourcepath.length() == 0) {
			OSINTConsolePlugin.getConsole().error(
			"CmatcherPlugin: Error loading category definitions. Wrong category folder");
			CmatcherServiceEventImpl cmatcherEvent = 
					new CmatcherServiceEventImpl("osint/cmatcher/categoriesNotFound");
			eventBroker.postEvent(cmatcherEvent);
			categoriesLoaded = false;
			return false;
		}			
		log.debug("loadCategoryDefinitions: loading categories from '"+ sourcepath +"'");
		
		// A fresh AlertManager is created before initialising, so alerts from an earlier load
		// never survive a failed init.
		alertManager = new AlertManager();
		
		if (!getAlertManager().alertInit(sourcepath)) {
			OSINTConsolePlugin.getConsole().error("Category Matching: Failed to initialize.");
			CmatcherServiceEventImpl cmatcherEvent = 
					new CmatcherServiceEventImpl("osint/cmatcher/categoriesNotFound");
			eventBroker.postEvent(cmatcherEvent);
			categoriesLoaded = false;
			return false;
		}
		
		// Initialising with zero alerts is reported the same way as a missing category folder.
		if(getAlertManager().nAlerts() == 0){
			CmatcherServiceEventImpl cmatcherEvent = 
					new CmatcherServiceEventImpl("osint/cmatcher/categoriesNotFound");
			eventBroker.postEvent(cmatcherEvent);
			categoriesLoaded = false;
			return false;
		}
		
		// XStream's default security is enabled, then only types in the Alerts package are
		// allowed, and Alerts' annotations define its XML mapping.
		XStream xstream = new XStream(new StaxDriver());
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] { Alerts.class.getPackage().getName() + ".*" });
		xstream.processAnnotations(Alerts.class);		
		// Under OSGi XStream's own class loader cannot see this bundle's classes.
		xstream.setClassLoader(Alerts.class.getClassLoader());
		// Clearing first keeps a reload from adding a second copy of each file's Alerts.
		deleteAllCategories();
			
		File sourceFolder = new File(sourcepath);						
		for(String file : sourceFolder.list()) 
		{
			// Only names ending in "xml" are read, each as one UTF-8 Alerts document; a file that
			// fails with an IO or encoding error is logged and skipped while the rest still load.
			if(FileUtil.hasSuffix(file, "xml")){
				FileInputStream is = null;
				try {					
					is = new FileInputStream(sourcepath + File.separator + file);
					InputStreamReader isr = new InputStreamReader(is, ENCODING);					
					Alerts tempCategories = (Alerts)xstream.fromXML(isr);
					categories.add(tempCategories);
					isr.close();
				} catch (FileNotFoundException e) {
					OSINTConsolePlugin.getConsole().error(
							"CmatcherPlugin: file not found during reading of the category definition files");
				}catch (UnsupportedEncodingException e) {
					OSINTConsolePlugin.getConsole().error(
							"CmatcherPlugin: unsupported encoding of the file '"+file+".xml'.");
				} 
				catch (IOException e) {
					OSINTConsolePlugin.getConsole().error(
							"CmatcherPlugin: IO Exception during reading the file '"+file+".xml'.");					
				} finally {
					// Closes the underlying stream even when building the reader or parsing
					// failed.
					FileUtil.close(is);
				}
			}			
		}  
		// Marked as loaded even if some XML files were skipped; the reported count comes from the
		// AlertManager, not from the categories list.
		categoriesLoaded = true;
		OSINTConsolePlugin.getConsole().info("CmatcherPlugin: "+
				getAlertManager().nAlerts()+" categories loaded");
		CmatcherServiceEventImpl cmatcherEvent = 
				new CmatcherServiceEventImpl("osint/cmatcher/categoriesLoaded");
		eventBroker.postEvent(cmatcherEvent);
		return true;
	}
	
	@Override
	public void unloadCategoryDefinitions(){
		
		alertManager = new AlertManager();	
		deleteAllCategories();		
		categoriesLoaded = false;
		
		CmatcherServiceEventImpl cmatcherEvent = 
				new CmatcherServiceEventImpl("osint/cmatcher/categoriesUnloaded");
		eventBroker.postEvent(cmatcherEvent);		
	}		
		
	@Override
	public boolean isCategoriesMatched(RSSItem item){
		// Any category element at all counts as a match.
		List<SimpleElement> categories = item.getCategoryElements();
		if(categories.size() > 0)
			return true;
		else
			return false;
	}
		
	@Override
	public List<Alerts> getCategories() {		
		return categories;
	}	
	public CategoryMatcherPreferences getPreferences() {
		return CmatcherPlugin.getPlugin().getPreferences();
	}	
	@Override
	public boolean areCategoriesLoaded(){
		return categoriesLoaded;
	}	
	@Override
	public AlertManager getAlertManager() {
		return alertManager;
	}
	@Override
	public synchronized CategoryDatamodel getCategoryDatamodel(boolean reload){
		if(!reload)
			return categoryDatamodelMap;
		CountDownLatch aggregationDoneSignal = new CountDownLatch(1);			
    	CategoryDatamodel cd = new CategoryDatamodel();			   	    	
    	CategoryDatamodelJob job = new CategoryDatamodelJob("Creating CategoryDatamodel", cd);
		job.addJobChangeListener(new AggregationJobChangeAdapter(aggregationDoneSignal));
		// Marks the job as started by the user in the Eclipse jobs API.
		job.setUser(true);
		job.schedule();	
		try {
			aggregationDoneSignal.await();
			categoryDatamodelMap = job.getCategoryDatamodel();
			return categoryDatamodelMap;
		} catch (InterruptedException e) {
			OSINTConsolePlugin.getConsole().error(
					"CmatcherPlugin: data of category datamodel interrupted.\nPlease restart the application");
			return null;			
		}		
	}
	
	/**
	 * Ensures the project's subfolder exists, loads the .adf file as an EMF resource through its
	 * platform-resource URI, and lets AlertDSLGenerator write its output into that subfolder. It
	 * depends on the AlertDSL registration done in start().
	 */
	public void generateAlertXMLfile(final IFile file, String configProjectId){
		
		File configProjectLocation = new File(CmatcherPlugin.getPlugin().getCategoriesFolderLocation(), configProjectId);
		if(!FileUtil.exists(configProjectLocation.getPath())){
			try {
				FileUtils.forceMkdir(configProjectLocation);
			} catch (Throwable t) {
				OSINTConsolePlugin.getConsole().error("CmatcherPlugin: ERROR creating the categories folder " +
						"for the active config project.\nPlease restart the application.");    			
    			throw new IllegalStateException("Failed to create categories folder for CMatcher plugin", t);	
			}						
		}		
		URI uri = URI.createPlatformResourceURI(file.getFullPath().toString(), true);
        ResourceSet rs = new ResourceSetImpl();  
        Resource resource = rs.getResource(uri, true);
        
        // Every generated file is written as UTF-8, matching the charset used when the XML is read
        // back.
        JavaIoFileSystemAccess fsa = new JavaIoFileSystemAccess(IResourceServiceProvider.Registry.INSTANCE, new IEncodingProvider() {
			public String getEncoding(URI uri) {
				return "UTF-8";
			}});
        fsa.setOutputPath(configProjectLocation.getPath());
        AlertDSLGenerator generator = new AlertDSLGenerator();
        generator.doGenerate(resource, fsa);
	}
	
	public void copyXMLFileToCategoryFolder(final IFile file, String configProjectName){
		
		try {
			// The copy keeps the source file's name; an IOException here is only logged, not
			// rethrown.
			FileUtils.copyFileToDirectory(file.getLocation().toFile(), 
					new File(CmatcherPlugin.getPlugin().getCategoriesFolderLocation().getPath()+File.separator+configProjectName));
		} catch (IOException e) {
			OSINTConsolePlugin.getConsole().error("CmatcherPlugin: ERROR copying XML file to the " +
					"categories folder.\nPlease restart the application.");
		}				
	}
	
	public void deleteXMLFileFromCategoryFolder(final IFile file){			
		// Swaps the extension for .xml, e.g. "flu.adf" becomes "flu.xml", then deletes that file
		// in the active project's subfolder. An active config project is required, and a missing
		// file is ignored.
		String filename = file.getName().replaceAll("."+file.getFileExtension()+"$", ".xml");			
		ConfigProject cp = ws.getActiveConfigProject();
		filename = CmatcherPlugin.getPlugin().getCategoriesFolderLocation().getPath()+File.separator+cp.getId().toString()+File.separator+filename;			
		FileUtils.deleteQuietly(new File(filename));
	}
	
	public void deleteAllFromCategoryFolder() {					
		try{
			// cleanDirectory removes the contents of the categories folder for every project but
			// keeps the folder itself; any failure is fatal.
			FileUtils.cleanDirectory(CmatcherPlugin.getPlugin().getCategoriesFolderLocation());
		}catch (Throwable t) {
			OSINTConsolePlugin.getConsole().error("CmatcherPlugin: ERROR deleting or creating the categories folder." +
					"\nPlease restart the application.");    			
			throw new IllegalStateException("Failed to create categories folder for CMatcher plugin", t);
		}
	}

	public void setNewCategoryDatamodel(){		
		// A null result, from an interrupted rebuild, keeps the previous datamodel, but the
		// changed event is posted either way.
		CategoryDatamodel newDatamodel = getCategoryDatamodel(true);
		if (newDatamodel != null)
			categoryDatamodelMap = newDatamodel;
		CmatcherServiceEventImpl cmatcherEvent = 
				new CmatcherServiceEventImpl("osint/cmatcher/categoryDatamodelChanged");
		eventBroker.postEvent(cmatcherEvent);
	}
	
	private void fireNoActiveConfigProjectEvent(){					
		// Clears the categories list and the loaded flag, while the current AlertManager is kept.
		deleteAllCategories();
		categoriesLoaded = false;
		OSINTConsolePlugin.getConsole().info("CmatcherPlugin: active Config Project not found");
		
		CmatcherServiceEventImpl cmatcherEvent = 
				new CmatcherServiceEventImpl("osint/cmatcher/activeConfigProjectNotFound");
		eventBroker.postEvent(cmatcherEvent);							
	}
	
	private void fireNewActiveConfigProjectEvent(){					
		
		CmatcherServiceEventImpl cmatcherEvent = 
				new CmatcherServiceEventImpl("osint/cmatcher/activeConfigProject");
		eventBroker.postEvent(cmatcherEvent);							
	}
		
	/**
	 * Feeds the file to UniversalDetector and returns true only when the detected charset name
	 * equals ENCODING; an undetected charset or any IO error gives false.
	 */
	private boolean checkEncoding(String filename){
		boolean isUTF8 = false;
		
		try {
			byte[] buf = new byte[4096];
	        FileInputStream fis = new FileInputStream(filename);
	        UniversalDetector detector = new UniversalDetector(null);
	
	        int nread;
			// Reads 4 KB at a time and stops at end of file or as soon as the detector has reached
			// a verdict.
			while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
			  detector.handleData(buf, 0, nread);
			}
	        detector.dataEnd();
	
	        String detectedCharSet = detector.getDetectedCharset();
	        
	        fis.close();
	        
	        if (detectedCharSet != null && detectedCharSet.equals(ENCODING)) 
	        	isUTF8 = true; 
	        else
	        	isUTF8 = false;
	        
		} catch (IOException e) {
			log.error("File not found: " + e.getMessage());
			isUTF8 = false;
		}
		return isUTF8;		
	}
}
