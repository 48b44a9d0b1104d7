/*
 * Runs entity extraction over case-project documents and manages the name-variant database that
 * the extraction uses. start() schedules a background job that creates or opens the database file
 * and then releases the dbReady latch. It also sets up the loaders for variant guessing, variant
 * matching and geocoding, preloading each one only when the preferences ask for it.
 * extractEntities runs the enabled stages in a fixed order over the same producer, saving every
 * non-null result to the case project, and always finishes with normalising. Workspace events
 * rebuild entity types or mark the expression matcher for rebuilding, and imports swap the
 * database file while keeping a timestamped backup.
 */
package it.jrc.osint.extract.internal;

import it.jrc.extract.data.VariantDatabase;
import it.jrc.extract.service.ExpressionMatch;
import it.jrc.extract.service.VariantMatch;
import it.jrc.extract.service.VariantNormalize;
import it.jrc.geocoder.GeocodeMatcher;
import it.jrc.geocoder.ProcessRSS;
import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.TechnicalException;
import it.jrc.osint.console.OSINTConsolePlugin;
import it.jrc.osint.extract.EntityExtractionPreferences;
import it.jrc.osint.extract.ErrorConditions;
import it.jrc.osint.extract.ExtractPlugin;
import it.jrc.osint.extract.ExtractionService;
import it.jrc.osint.extract.ImportProgressListener;
import it.jrc.osint.extract.entities.EntityType;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.metadata.RepositoryMetaData;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.util.DateUtil;
import it.jrc.osint.util.concurrent.Consumer;
import it.jrc.osint.util.concurrent.ParallelProcessor;
import it.jrc.osint.util.concurrent.ParallelProcessor2;
import it.jrc.osint.util.concurrent.Producer;
import it.jrc.osint.util.concurrent.Task;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.TopicEventListener;
import it.jrc.osint.util.event.TopicEventListenerAdapter;
import it.jrc.osint.util.io.FileUtil;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.ConfigProject;
import it.jrc.osint.workspace.WorkspaceService;
import it.jrc.osint.workspace.WorkspaceServiceEvent;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class ExtractionServiceImpl implements ExtractionService {

	/**
	 * Builds the geocoding tool from the geomatcher folder path given by start();
	 * performGeoMatching gets the built tool through get().
	 */
	private class GeocodeMatcherLoader extends BackgroundToolLoader<ProcessRSS> {

		private String resourcePath;

		public GeocodeMatcherLoader(String geoMatcherResourcePath) {
			this.resourcePath = geoMatcherResourcePath;
		}

		@Override
		protected void shutdownTool(ProcessRSS tool) {
			// nothing to do
		}

		@Override
		protected String getName() {
			return "Geo Matcher";
		}

		@Override
		protected ProcessRSS initializeTool() {
			GeocodeMatcher gm = new GeocodeMatcher();
			return gm.init(resourcePath + File.separator);
		}
	}

	/**
	 * Builds the variant-guess pool from the grammar folder and default language given by start();
	 * the shared data is loaded on the first build only.
	 */
	private class VariantGuessLoader extends BackgroundToolLoader<VariantGuessInstancePool> {

		private String namedEntityGrammarBaseDir;
		private String defaultLanguage;
		private boolean sharedInstanceLoaded;

		public VariantGuessLoader(String namedEntityGrammarBaseDir, String defaultLanguage) {
			this.namedEntityGrammarBaseDir = namedEntityGrammarBaseDir;
			this.defaultLanguage = defaultLanguage;
		}

		@Override
		protected VariantGuessInstancePool initializeTool() {
			VariantGuessInstancePool vgInstancePool = new VariantGuessInstancePool(namedEntityGrammarBaseDir, defaultLanguage);
			// The flag is set in the finally block, so the shared data is attempted once even when
			// it fails; after a failure the pool is still returned after the stack trace is
			// printed.
			if (!sharedInstanceLoaded) {
				try {
					vgInstancePool.initSharedData();
				} catch (Throwable t) {
					t.printStackTrace(System.err);
					return vgInstancePool;
				} finally {
					sharedInstanceLoaded = true;
				}
			}
			return vgInstancePool;
		}

		@Override
		protected void shutdownTool(VariantGuessInstancePool tool) {
			// nothing to do
		}

		@Override
		protected String getName() {
			return "Variant Guess";
		}
	}

	/**
	 * Building this tool calls getVariantDatabase, so it waits until the database job has
	 * finished; any failure is logged and the loader yields null.
	 */
	private class VariantMatchLoader extends BackgroundToolLoader<VariantMatch> {

		@Override
		protected VariantMatch initializeTool() {
			try {
				VariantMatch vMatch = new VariantMatch(getVariantDatabase());
				vMatch.init("p", (byte) 0);
				vMatch.init("o", (byte) 0);
				return vMatch;
			} catch (Throwable t) {
				log.error("Failed to load variant match", t);
				return null;
			}
		}

		@Override
		protected String getName() {
			return "Variant Match";
		}

		@Override
		protected void shutdownTool(VariantMatch tool) {
			// nothing to do
		}

	}

	private static final Logger log = LogManager.getLogger(ExtractionServiceImpl.class.getName());

	/**
	 * Background job that copies or creates the backing file when it is missing, then opens vdb on
	 * it.
	 */
	private class InitialiseDatabaseJob extends Job {

		public InitialiseDatabaseJob() {
			super("Initialise Database");
		}

		@Override
		public IStatus run(IProgressMonitor monitor) {
			monitor.beginTask("Initialising Database", IProgressMonitor.UNKNOWN);
			try {
				boolean backingFileExists = doesBackingFileExist();
				if (!backingFileExists) {
					monitor.subTask("Creating database backing files");
					// db does not exist yet. create it by copying a default db from a resources folder that
					// is shipped with the plugin
					createDBFile();
				}
				startupDatabaseInstance(dbFileNameWithoutExtension);
				return Status.OK_STATUS;
			} catch (Throwable t) {
				log.error("Failed to initialise name variant database", t);
			} finally {
				// Counting down in finally releases every thread waiting in getVariantDatabase
				// even when initialisation failed; without it those threads would wait forever.
				dbReady.countDown();
				monitor.done();
			}
			// Reached only when the try block threw, so a failed initialisation reports
			// CANCEL_STATUS.
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * Runs performExportDatabase off the caller's thread; an error status or exception becomes
	 * CANCEL_STATUS on the job.
	 */
	private class ExportDatabaseJob extends Job {

		private String filePath;

		public ExportDatabaseJob(String filePath) {
			super("Export Database");
			this.filePath = filePath;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			monitor.beginTask("Exporting Name Variant Database to file", IProgressMonitor.UNKNOWN);
			try {
				OperationStatus result = performExportDatabase(filePath);
				if (OperationStatus.OK_STATUS == result) {
					return Status.OK_STATUS;
				} else {
					return Status.CANCEL_STATUS;
				}
			} catch (Throwable t) {
				log.error("Failed to export database", t);
			} finally {
				monitor.done();
			}
			return Status.CANCEL_STATUS;
		}

	}

	/**
	 * Reacts to the three topics that start() registers: config content changes, active config
	 * project changes and database replacement.
	 */
	private class TopicEventListenerImpl extends TopicEventListenerAdapter {

		@Override
		public void handleEvent(SystemEvent event) {
			if ("osint/workspace/activeConfigProjectContentChanged".equals(event.getTopic())) {
				// We check here if the content that has changed is the configproject's "Custom Entities" folder.
				// if yes, we will update the entity types list in EntityTypesManager and reset the ExpressionMatch
				WorkspaceServiceEvent wsEvent = (WorkspaceServiceEvent) event;
				ConfigProject configPrj = workspaceService.getActiveConfigProject();
				if (configPrj != null) {
					// check if content change is related to "Custom Entities" folder of ConfigProject
					IFolder extractionConfigFolder = configPrj.getSystemFolder("Custom Entities");
					// Only changes under the active config project's Custom Entities folder
					// trigger a rebuild; other content changes in the config project are ignored.
					if (wsEvent.containsResources(extractionConfigFolder.getFullPath())) {
						//  rebuild entity type list
						typesManager.rebuildTypes();
						// update expression matching
						reinitialiseExpressionMatch = true;
					}

				}
			}
			if ("osint/workspace/activeConfigProjectChanged".equals(event.getTopic())) {
				typesManager.rebuildTypes();
				reinitialiseExpressionMatch = true;
				return;
			}
			// performImportDatabase posts this topic after swapping files, so the variant matcher
			// built on the old database is dropped and workspace extraction data is invalidated.
			if ("osint/extract/nameVariantsDBChanged".equals(event.getTopic())) {
				vmLoader.unload();
				ExtractPlugin.getWorkspaceService().invalidateExtractionData();
			}
		}

	}

	private TopicEventListener topicEventListener = new TopicEventListenerImpl();
	private String resourcesDir;
	private String pluginStateDir;
	private String dbFileNameWithoutExtension;
	/**
	 * Volatile so the unsynchronised first check in getLanguageDetectorTask sees a detector only
	 * once it is fully initialised.
	 */
	private volatile LanguageDetectorTask languageDetector;
	private EntityTypesManager typesManager;

	private VariantDatabase vdb;

	// This latch is count down when the background job has been processed.
	// It is created when the job is scheduled in initialiseDatabase method.
	private CountDownLatch dbReady;

	private VariantMatchLoader vmLoader;

	private GeocodeMatcherLoader gmLoader;

	private VariantGuessLoader vgLoader;

	private ExpressionMatch expressionMatch;
	/**
	 * Set by the event listener and consumed by getExpressionMatch, which drops the cached matcher
	 * on its next call.
	 */
	private boolean reinitialiseExpressionMatch;

	private WorkspaceService workspaceService;

	private EventBroker eventBroker;

	public ExtractionServiceImpl(String resourcesDir, String pluginStateDir, WorkspaceService workspaceService, EventBroker eventBroker) {
		this.resourcesDir = resourcesDir;
		this.pluginStateDir = pluginStateDir;
		// getDBFilePath turns this base name into pluginStateDir + separator + "entity_20.h2.db".
		this.dbFileNameWithoutExtension = "entity_20";
		this.eventBroker = eventBroker;
		this.workspaceService = workspaceService;
	}

	/**
	 * The database job is scheduled first so that it can run while the tools are set up. Each
	 * loader is created whether or not it is preloaded, so later get() calls always have a loader
	 * object.
	 */
	public void start() {
		initialiseDatabase(resourcesDir, pluginStateDir);
		eventBroker.register(new String[] { "osint/workspace/activeConfigProjectChanged", "osint/workspace/activeConfigProjectContentChanged", "osint/extract/nameVariantsDBChanged" }, topicEventListener);
		typesManager = new EntityTypesManager(this, ExtractPlugin.getPlugin().getStateLocation().toOSString() + File.separator + "entityTypes.json");
		// initialise the extraction tools
		EntityExtractionPreferences prefs = this.getPreferences();
		boolean preloadEnabled = prefs.preloadExtractionTools();

		// START UP ENTITY GUESSING.
		vgLoader = new VariantGuessLoader(resourcesDir + File.separator + "named_entities_grammars", getGuessingDefaultLanguage());
		// Preloading happens only when the tool's stage is enabled and preloading is enabled.
		if (prefs.runEntityGuessing() && preloadEnabled) {
			vgLoader.load(10);
		}

		// START UP VARIANT MATCHING.
		vmLoader = new VariantMatchLoader();
		if (prefs.runVariantMatching() && preloadEnabled) {
			vmLoader.load(20);
		}

		// START UP GEO MATCHING.
		String geoMatcherResourcePath = resourcesDir + File.separator + "geomatcher";
		gmLoader = new GeocodeMatcherLoader(geoMatcherResourcePath);
		if (prefs.runGeoCoding() && preloadEnabled) {
			gmLoader.load(60);
		}
	}

	/**
	 * Closes the database before unregistering, so events arriving in between still reach the
	 * listener.
	 */
	public void stop() {
		shutdownDB();
		eventBroker.unregister(topicEventListener);
	}

	/**
	 * Initialises the database in a background job.
	 * this method is not blocking
	 */
	private void initialiseDatabase(String resourcesId, String pluginStateDir) {
		// The latch must exist before the job is scheduled, because the job counts it down and
		// getVariantDatabase awaits it.
		dbReady = new CountDownLatch(1);
		Job importJob = new InitialiseDatabaseJob();
		importJob.setSystem(false);
		importJob.setUser(false);
		importJob.schedule();
	}

	// Blocks until the database initialisation job has finished.
	VariantDatabase getVariantDatabase() throws IllegalStateException {
		try {
			// first check if db is ready
			dbReady.await();
			// check if backing file exists
			if (!doesBackingFileExist()) {
				log.error("Failed to open database file - file " + getDBFilePath(dbFileNameWithoutExtension) + " not existing");
				throw new IllegalStateException("Database file not existing");
			}

		} catch (Throwable t) {
			log.error("Failed to await dbReady countDownLatch", t);
		}
		return vdb;
	}

	private boolean doesBackingFileExist() {
		return FileUtil.exists(getDBFilePath(dbFileNameWithoutExtension));
	}

	// this is the default location of a database file. we use this location when
	// initialing the database files.
	private String getDBFileBasePath() {
		return pluginStateDir;
	}

	/**
	 * For example, base name "import_entity_20" gives pluginStateDir + separator +
	 * "import_entity_20.h2.db".
	 */
	private String getDBFilePath(String dbFileName) {
		return getDBFileBasePath() + File.separator + dbFileName + ".h2.db";
	}

	/**
	 * Copies the template database from the plugin resources into the plugin state folder; a
	 * failure is only logged, and InitialiseDatabaseJob still goes on to open the database
	 * afterwards.
	 */
	private void createDBFile() {
		try {
			String sourcePath = ExtractPlugin.getPlugin().getResourcesFolderPath() + File.separator + "database/empty-variantdatabase.h2.db";
			File sourceFile = new File(sourcePath);
			// When no template ships with the plugin, an empty one is created at the template path
			// by init, create and term, and that file is then copied.
			if (!sourceFile.exists()) {
				// create empty db on the fly
				VariantDatabase vdb = new VariantDatabase();
				vdb.init(ExtractPlugin.getPlugin().getResourcesFolderPath() + File.separator + "database/empty-variantdatabase", null);
				vdb.create();
				vdb.term();
			}
			String targetPath = getDBFilePath(dbFileNameWithoutExtension);
			File targetFile = new File(targetPath);
			FileUtils.copyFile(sourceFile, targetFile);
		} catch (Throwable t) {
			log.error("Failed to copy default database backing file to workspace");
		}
	}

	/**
	 * Replaces vdb with a new instance opened on the given base name, using the ponderation
	 * resources; failures are logged, not thrown.
	 */
	private void startupDatabaseInstance(String dbBackingFileNameWithoutExtension) {
		String ponderationsPath = resourcesDir + File.separator + "ponderation";
		try {
			vdb = new VariantDatabase();
			vdb.init(getDBFileBasePath() + File.separator + dbBackingFileNameWithoutExtension, ponderationsPath);
		} catch (Throwable t) {
			log.error("Failed to initialise entity database", t);
		}
	}

	/**
	 * Returns true when no database is open or term succeeded; performImportDatabase stops the
	 * import when this returns false.
	 */
	private boolean shutdownDB() {
		if (vdb == null) {
			return true;
		}
		try {
			vdb.term();
			return true;
		} catch (Throwable t) {
			log.error("Failed to close database properly", t);
			return false;
		}
	}

	@Override
	public Set<String> getGuessingLanguages() {
		// Builds a new HashSet on each call, so callers can change the result without touching the
		// plugin's language array.
		return new HashSet<String>(Arrays.asList(ExtractPlugin.GUESSING_LANGUAGES));
	}

	public String getGuessingDefaultLanguage() {
		return getPreferences().getGuessingDefaultLanguage();
	}

	@Override
	public void extractEntities(Producer<DocumentMetaItem> producer, CaseProject cp, IProgressMonitor monitor) {

		// With no items, it returns before beginTask and before the try, so the monitor is never
		// started or marked done.
		if (producer.expectedItemCount() == 0) {
			return;
		}
		try {
			EntityExtractionPreferences preferences = getPreferences();

			int itemsToProcessCount = producer.expectedItemCount();
			// Six ticks per item; for 10 items this is 60.
			int allocatedMonitorTicks = itemsToProcessCount * 6; // ticks allocated per item for the full pipeline
			int neededMonitorTicks = 0;
			boolean performVariantMatching = preferences.runVariantMatching();
			boolean performGeoMatching = preferences.runGeoCoding();
			boolean performExpressionMatching = preferences.runExpressionMatching();
			boolean performVariantGuessing = preferences.runEntityGuessing();
			if (monitor != null) {
				if (monitor.isCanceled()) {
					return;
				}
				// Starts at six and drops one for each disabled optional stage; with 10 items and
				// geocoding and expression matching off, it is 4, so beginTask receives 40 ticks
				// and each stage's sub-monitor takes 10.
				int pipelineStages = 6;
				if (!performVariantMatching) {
					pipelineStages--; // one less step to run
				}
				if (!performGeoMatching) {
					pipelineStages--; // one less step to run
				}
				if (!performExpressionMatching) {
					pipelineStages--; // one less step to run
				}
				if (!performVariantGuessing) {
					pipelineStages--; // one less step to run
				}
				neededMonitorTicks = itemsToProcessCount * pipelineStages;
				monitor.beginTask("Entity Extraction ", neededMonitorTicks);
			}
			// With a null monitor the enabled stages still run, each with a null sub-monitor, as
			// normalising below does.
			if (monitor == null || !monitor.isCanceled()) {
				if (performVariantMatching) {
					performVariantMatching(producer, cp, monitor == null ? null : new SubProgressMonitor(monitor, itemsToProcessCount));
				}
			}
			if (monitor == null || !monitor.isCanceled()) {
				if (performGeoMatching) {
					performGeoMatching(producer, cp, monitor == null ? null : new SubProgressMonitor(monitor, itemsToProcessCount));
				}
			}
			if (monitor == null || !monitor.isCanceled()) {
				if (performExpressionMatching) {
					performExrpessionMatching(producer, cp, monitor == null ? null : new SubProgressMonitor(monitor, itemsToProcessCount));
				}
			}
			if (monitor == null || !monitor.isCanceled()) {
				if (performVariantGuessing) {
					performVariantGuessing(producer, cp, monitor == null ? null : new SubProgressMonitor(monitor, itemsToProcessCount));
				}
			}
			// Normalising has no preference or cancellation check and runs after every call that
			// gets past the empty-producer check.
			IProgressMonitor subProgress = null;
			if (monitor != null) {
				subProgress = new SubProgressMonitor(monitor, itemsToProcessCount);
			}
			performVariantNormalising(producer, cp, subProgress);
			if (monitor != null) {
				// Reports the difference between the fixed allocation and the needed ticks; with
				// 10 items and two stages off, that is 60 - 40 = 20.
				monitor.worked(allocatedMonitorTicks - neededMonitorTicks);
			}

			// performVariantMatching unloads the matcher after each pass, so this reload keeps it
			// ready for the next run when preloading is on.
			if (preferences.preloadExtractionTools()) {
				// "re-initialise" VariantMatch to make it ready for future runs.
				vmLoader.load(30);
			}
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	/**
	 * Runs the variant matcher over every item in parallel and saves each non-null result. Any
	 * failure is logged and swallowed, so later stages still run.
	 */
	private void performVariantMatching(Producer<DocumentMetaItem> itemsProvider, CaseProject cp, IProgressMonitor monitor) {
		log.debug("performVariantMatching");
		try {
			VariantMatch vMatch = vmLoader.get();
			Task<DocumentMetaItem> entityMatcherTask = new VariantMatchTask(vMatch);
			ParallelProcessor2<DocumentMetaItem> processor = new ParallelProcessor2<DocumentMetaItem>(itemsProvider, entityMatcherTask);
			processor.setTaskDescriptor(" Name Variant Matching ");
			processor.setItemsDescriptor("Documents");
			Iterator<DocumentMetaItem> resultIterator = processor.start(monitor);
			while (resultIterator.hasNext()) {
				DocumentMetaItem nextResult = resultIterator.next();
				if (nextResult != null) {
					cp.saveMetaItem_rm(nextResult);
				}
			}
			// Unloaded only after a successful pass; when an exception occurs, this line is
			// skipped and the matcher stays loaded.
			vmLoader.unload();
		} catch (Throwable t) {
			log.error("Variant Matching failed", t);
		}
	}

	/**
	 * Same parallel run-and-save pattern, using the geocoding tool; errors are logged, not
	 * rethrown.
	 */
	private void performGeoMatching(Producer<DocumentMetaItem> itemsProvider, CaseProject cp, IProgressMonitor monitor) {
		log.debug("performGeoMatching");
		try {
			ProcessRSS prs = gmLoader.get();
			GeocodeMatcherTask geocodeMatcherTask = new GeocodeMatcherTask(prs);
			ParallelProcessor2<DocumentMetaItem> processor = new ParallelProcessor2<DocumentMetaItem>(itemsProvider, geocodeMatcherTask);
			processor.setTaskDescriptor(" Geo Locations ");
			processor.setItemsDescriptor("Documents");
			Iterator<DocumentMetaItem> resultIterator = processor.start(monitor);
			while (resultIterator.hasNext()) {
				DocumentMetaItem nextResult = resultIterator.next();
				if (nextResult != null) {
					cp.saveMetaItem_rm(nextResult);
				}
			}
		} catch (Throwable t) {
			log.error("preformGeoMatching failed", t);
		}
	}

	/**
	 * Uses the cached or freshly built ExpressionMatch; whether matching also covers the HTML is
	 * read from preferences on each run. A TechnicalException from building is logged here and the
	 * stage is skipped.
	 */
	private void performExrpessionMatching(Producer<DocumentMetaItem> itemsProvider, CaseProject cp, IProgressMonitor monitor) {
		log.debug("performExpressionMatching");
		ExpressionMatch em = null;
		try {
			em = getExpressionMatch();
			ExpressionMatcherTask emt = new ExpressionMatcherTask(em, this.getPreferences().matchExpressionAgainstHTML());
			ParallelProcessor2<DocumentMetaItem> processor = new ParallelProcessor2<DocumentMetaItem>(itemsProvider, emt);
			processor.setTaskDescriptor("Regular Expression Matching ");
			processor.setItemsDescriptor("Documents");
			Iterator<DocumentMetaItem> resultIterator = processor.start(monitor);
			while (resultIterator.hasNext()) {
				DocumentMetaItem nextResult = resultIterator.next();
				if (nextResult != null) {
					cp.saveMetaItem_rm(nextResult);
				}
			}
		} catch (Throwable t) {

			log.error("performExpressionMatching failed", t);
		}
	}

	/**
	 * Lazily builds the matcher from the Custom Entities folder of the active config project, or
	 * from the bundle's default config when no project is active. The instance is cached until the
	 * listener sets reinitialiseExpressionMatch.
	 */
	ExpressionMatch getExpressionMatch() throws TechnicalException {
		// Clearing the flag before rebuilding means one event triggers one rebuild, even if the
		// rebuild then fails.
		if (reinitialiseExpressionMatch) {
			expressionMatch = null;
			reinitialiseExpressionMatch = false;
		}
		if (expressionMatch == null) {
			try {
				ConfigProject cp = workspaceService.getActiveConfigProject();
				// If the active config project is not existing yet, we get the default named_entities from the plugin
				String expressionsFolderPath = null;
				String activeExpressionsFolderPath = null;
				String expressionResourcePath = null;

				// Without an active config project, the folders shipped in the plugin bundle are
				// used; both branches give the same Active Entities and Resources subfolders.
				if (cp == null) {
					expressionsFolderPath = ExtractPlugin.getPlugin().getBundleInstallationPath(
							"config" +
									File.separator + "Entity Extraction" +
									File.separator + "Custom Entities");
					activeExpressionsFolderPath = expressionsFolderPath + File.separator + "Active Entities";
					expressionResourcePath = expressionsFolderPath + File.separator + "Resources";
				} else {
					IFolder configExtractionFolder = cp.getSystemFolder("Custom Entities");
					expressionsFolderPath = configExtractionFolder.getLocation().toString();
					activeExpressionsFolderPath = expressionsFolderPath + File.separator + "Active Entities";
					expressionResourcePath = expressionsFolderPath + File.separator + "Resources";
				}

				ExpressionMatch.ExpressionNotify en = new ExpressionMatch.ExpressionNotify() {
					@Override
					public void info(String message) {
						OSINTConsolePlugin.getConsole().info("Expression Match: " + message);
					}
					@Override
					public void error(String message) {
						OSINTConsolePlugin.getConsole().error("Expression Match: " + message);
					}
				};
				expressionMatch = new ExpressionMatch(en);
				String globalFunctionsFilePath = expressionsFolderPath + File.separator + "Resources" + File.separator + "global_functions.xml";
				File globalFunctionsFile = new File(globalFunctionsFilePath);
				// The global functions file is optional and is loaded before any expression file.
				if (globalFunctionsFile.exists()) {
					expressionMatch.init(globalFunctionsFilePath);
				}
				File activeExpressionsFolder = new File(activeExpressionsFolderPath);
				// Accepts names that end in "xml", with no check for a dot.
				File[] activeExpressions = activeExpressionsFolder.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						if (name.endsWith("xml")) {
							return true;
						}
						return false;
					}
				});
				// listFiles returns null when the Active Entities folder is missing or unreadable;
				// iterating it then throws, which ends in the catch below.
				for (File expression : activeExpressions) {
					String path = expression.getPath();
					expressionMatch.init(path, expressionResourcePath);
				}
			} catch (Throwable t) {
				log.error("Failed to initialise ExpressionMatch instance", t);
				// Dropping the half-built instance means the next call tries a full rebuild
				// instead of reusing it.
				expressionMatch = null;
				OSINTConsolePlugin.getConsole().error(
						"Failed to initialise custom expression matcher. Please " +
								"check you custom expressions in the configuration project");
				throw new TechnicalException("Failed to initialise EpressionMatch", t);
			}
		}
		return expressionMatch;
	}

	/**
	 * Runs entity guessing with the loaded pool, after refreshing its default language from
	 * preferences.
	 */
	private void performVariantGuessing(Producer<DocumentMetaItem> itemsProvider, CaseProject cp, IProgressMonitor monitor) {
		log.debug("performEntityGuessing");
		try {
			VariantGuessInstancePool vgInstancePool = vgLoader.get();
			// A null pool means the loader did not produce a tool; guessing is skipped and nothing
			// is saved.
			if (vgInstancePool == null) {
				log.error("Variant guess tool was not properly loaded, we skip entity guessing");
				return;
			}
			vgInstancePool.setDefaultLanguage(getGuessingDefaultLanguage());
			VariantGuessingTask guessingTask = new VariantGuessingTask(vgInstancePool);
			ParallelProcessor2<DocumentMetaItem> processor = new ParallelProcessor2<DocumentMetaItem>(itemsProvider, guessingTask);
			processor.setTaskDescriptor("Guessing Entities");
			processor.setItemsDescriptor("Documents");
			Iterator<DocumentMetaItem> resultIterator = processor.start(monitor);
			while (resultIterator.hasNext()) {
				DocumentMetaItem nextResult = resultIterator.next();
				if (nextResult != null) {
					cp.saveMetaItem_rm(nextResult);
				}
			}
		} catch (Exception e) {
			// Only Exception is caught here, unlike the other stages, which catch Throwable, so an
			// Error propagates out of extractEntities.
			log.error("Extraction run failed", e);
		}
	}

	/**
	 * Normalises the entities of every item against the variant database, waiting for the database
	 * first through getVariantDatabase.
	 */
	private void performVariantNormalising(Producer<DocumentMetaItem> itemsProvider, CaseProject cp, IProgressMonitor monitor) {
		log.debug("performEntityNormalising");
		VariantNormalize vn = null;
		try {
			// vn is assigned before init, so the finally block calls term even when init or
			// processing fails.
			vn = VariantNormalize.getInstance();
			String ponderationPath = resourcesDir + File.separator + "ponderation";
			vn.init(ponderationPath, getVariantDatabase());

			VariantNormalizeTask task = new VariantNormalizeTask(vn);
			ParallelProcessor2<DocumentMetaItem> processor = new ParallelProcessor2<DocumentMetaItem>(itemsProvider, task);
			processor.setTaskDescriptor("Normalising Entities");
			processor.setItemsDescriptor("Documents");
			Iterator<DocumentMetaItem> resultIterator = processor.start(monitor);
			while (resultIterator.hasNext()) {
				DocumentMetaItem nextResult = resultIterator.next();
				if (nextResult != null) {
					cp.saveMetaItem_rm(nextResult);
				}
			}
		} catch (Throwable t) {
			log.error("Normalization failed", t);
		} finally {
			if (vn != null) {
				vn.term();
			}
		}
	}

	/**
	 * Double-checked lazy creation under the instance lock. A failed init leaves the field null,
	 * so the next call retries; callers may get null.
	 */
	private LanguageDetectorTask getLanguageDetectorTask() {
		if (languageDetector == null) {
			synchronized (this) {
				if (languageDetector == null) {
					try {
						LanguageDetectorTask detector = new LanguageDetectorTask(resourcesDir + File.separator + "language_detector");
						detector.init(null);
						// Assigned only after init succeeds, so other threads never see an
						// uninitialised detector.
						languageDetector = detector;
					} catch (Throwable t) {
						log.error("Failed to initialise detector", t);
					}
				}
			}
		}
		return languageDetector;
	}

	@Override
	public void detectLanguage(Producer<DocumentMetaItem> producer, Consumer<DocumentMetaItem> consumer, IProgressMonitor monitor) {
		log.debug("detectLanguage");
		try {
			Task<DocumentMetaItem> languageDetectorTask = getLanguageDetectorTask();
			ParallelProcessor<DocumentMetaItem> processor = new ParallelProcessor<DocumentMetaItem>(producer, consumer, languageDetectorTask);
			processor.setTaskDescriptor("Detecting text language");
			processor.setItemsDescriptor("Documents");
			Future<Consumer<DocumentMetaItem>> processorFuture = processor.start(monitor);
			// Blocks until the processor has handed every item to the consumer; failures,
			// including interruption, are logged and swallowed.
			processorFuture.get();
		} catch (Exception e) {
			log.error("Language detection failed", e);
		}

	}


	/**
	 * Detects the language of a single item, updating the item in place.
	 */
	@Override
	public void detectLanguage(DocumentMetaItem anItem) {
		// Items whose text has not been extracted are left unchanged.
		RepositoryMetaData rmd = new RepositoryMetaData(anItem);
		if (!rmd.isTextExtracted()) {
			return;
		}
		// might block
		LanguageDetectorTask detector = getLanguageDetectorTask();
		if (detector == null) {
			log.error("Failed to initialise language detector");
			return;
		}
		try {
			detector.process(anItem);
		} catch (Throwable t) {
			log.error("Failed to detect language", t);
		}
	}

	/**
	 * Returns every pairing of first and second joined by a space, in order with first as the
	 * outer loop; for {"a","b"} and {"x"} the result is {"a x","b x"}. It is empty when either
	 * input is empty.
	 */
	public String[] getCombinations(String[] first, String[] second) {
		ArrayList<String> retVal = new ArrayList<String>();

		for (String x : first) {
			for (String y : second) {
				retVal.add(x + " " + y);
			}
		}
		return retVal.toArray(new String[0]);
	}

	@Override
	public EntityExtractionPreferences getPreferences() {
		return ExtractPlugin.getPlugin().getPreferences();
	}
	@Override
	public List<EntityType> getEntityTypes() {
		return this.typesManager.getEntityTypes();
	}

	@Override
	public EntityType getEntityType(String typeId) {
		return this.typesManager.getEntityType(typeId);
	}

	@Override
	public OperationStatus exportDatabase(String filePath) {
		// The target file is created synchronously so an unusable path returns CANCEL_STATUS at
		// once; OK_STATUS here means only that the job was scheduled, because export errors show
		// up only in the job's status and the log.
		if (!this.touchFile(filePath)) {
			return OperationStatus.CANCEL_STATUS;
		} else {
			ExportDatabaseJob exportJob = new ExportDatabaseJob(filePath);
			exportJob.schedule();
			return OperationStatus.OK_STATUS;
		}
	}

	/**
	 * Waits for the database, then exports it with mode 1; failures become an error status
	 * carrying the export-failed condition.
	 */
	private OperationStatus performExportDatabase(String filePath) {
		try {
			getVariantDatabase().exp(new File(filePath), 1);
			return OperationStatus.OK_STATUS;
		} catch (Throwable t) {
			log.error("Failed to export database to file", t);
			return new OperationStatus(ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.VARIANT_DB_EXPORT_FAILED, t));
		}
	}


	/**
	 * An existing file is accepted as it is, without a writability check.
	 */
	private boolean touchFile(String filePath) {
		// create file and folders if necessary
		File selectedFile = new File(filePath);
		if (!selectedFile.exists()) {
			try {
				FileUtils.touch(selectedFile);
				return true;
			} catch (Throwable t) {
				log.error("Failed to touch file :" + filePath, t);
				return false;
			}
		}
		return true;
	}

	@Override
	public void importDatabaseBackup(String importPath, ImportProgressListener listener) {
		performImportDatabase(importPath, listener, true);
	}

	@Override
	public void importDatabase(String importPath, ImportProgressListener listener) {
		performImportDatabase(importPath, listener, false);
	}

	/**
	 * Replaces the active database with a copy holding the imported data. Each failure path
	 * reopens the active file under its usual name and reports through listener.finished.
	 */
	private void performImportDatabase(String importPath, final ImportProgressListener listener, boolean isBackupFile) {
		// A pending variant-match load would call getVariantDatabase while vdb is being replaced,
		// so it is cancelled before shutdown.
		if (vmLoader != null) {
			vmLoader.cancelLoad();
		}

		// STEP 1 : Shutdown database to release all locks on files etc
		// we get the variant database, we create copies of the relevant files and then
		// create a new db from the new imported copy
		if (!shutdownDB()) {
			log.error("Failed to shutdown database");
			listener.statusMessage("Failed to shut down current database for import. Please restart and try again");
			listener.finished(new OperationStatus(ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.VARIANT_DB_IMPORT_SHUTDOWN_FAILED)));
			return;
		}

		// STEP 2 - Create a copy of current active db to work on
		boolean importSuccess;
		// The import runs on this copy, so the active file stays unchanged when the import fails.
		String importDBFileName = "import_" + dbFileNameWithoutExtension;
		try {
			String importDBFilePath = getDBFilePath(importDBFileName);
			String dbFilePath = getDBFilePath(dbFileNameWithoutExtension);
			File dbFile = new File(dbFilePath);
			File importDBFile = new File(importDBFilePath);
			FileUtils.copyFile(dbFile, importDBFile);
			importSuccess = true;
		} catch (Throwable t) {
			log.error("Failed to copy database for import", t);
			listener.statusMessage("Failed to copy database for import");
			// copy before import fails. "restart" the active database and indicate failed import
			this.startupDatabaseInstance(dbFileNameWithoutExtension);
			listener.finished(new OperationStatus(ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.VARIANT_DB_IMPORT_BACKUP_FAILED)));
			return;
		}

		// STEP 3 - Import and close database. remember if import successful
		try {
			// make sure we start up the import database
			this.startupDatabaseInstance(importDBFileName);
			VariantDatabase.ProcedureNotify notify = new VariantDatabase.ProcedureNotify() {
				@Override
				public void notify(String message, Double progress) {

					if (listener != null) {
						listener.statusMessage(message);
						listener.monitorProgress(progress);
					}

				}
			};
			// Backup files are imported with mode 2 and other files with mode 1.
			if (isBackupFile) {
				getVariantDatabase().imp(new File(importPath), 2, notify);
			} else {
				getVariantDatabase().imp(new File(importPath), 1, notify);
			}
			listener.statusMessage("Import of data successful");
		} catch (Throwable t) {
			// error in import
			log.error("Failed to import database file", t);
			listener.statusMessage("Failed to import data");
			importSuccess = false;
		} finally {
			// even when an error occurs during import we need to shutdown the imported database
			this.shutdownDB();
		}

		// STEP 4 - import failed.  "restart" the active database and indicate failed import
		if (!importSuccess) {
			this.startupDatabaseInstance(dbFileNameWithoutExtension);
			listener.finished(new OperationStatus(ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.VARIANT_DB_IMPORT_FAILED)));
			return;
		}

		// STEP 5 - Creating a backup of the active database and putting the imported one in its place
		File backupDBFile = null;
		try {
			// rename original active database
			File dbFile = new File(getDBFilePath(dbFileNameWithoutExtension));
			// The timestamped suffix gives each backup its own name, so earlier backups are not
			// overwritten.
			String backupDBFileName = dbFileNameWithoutExtension + "_backup_" + DateUtil.getFormattedFileSuffixDate(new Date());
			backupDBFile = new File(getDBFilePath(backupDBFileName));
			FileUtils.moveFile(dbFile, backupDBFile);
			// rename imported database as new active
			File dbImportFile = new File(getDBFilePath(importDBFileName));
			// The active name is empty after the first move, so the import copy can take its
			// place.
			FileUtils.moveFile(dbImportFile, dbFile);
			this.startupDatabaseInstance(dbFileNameWithoutExtension);
			listener.statusMessage("Created backup of database before import");
			listener.finished(OperationStatus.OK_STATUS);
			// The service's own listener receives this event and unloads the variant matcher.
			eventBroker.postEvent(new ExtractionServiceEventImpl("osint/extract/nameVariantsDBChanged"));
			return;
		} catch (Throwable t) {
			log.error("Failed to create backup", t);
			// the active database goes back in place when the imported one could not be moved there
			File dbFile = new File(getDBFilePath(dbFileNameWithoutExtension));
			// Only when the first move succeeded and the second failed is the active name missing;
			// in that case the backup is moved back before reopening.
			if (!dbFile.exists() && backupDBFile != null) {
				backupDBFile.renameTo(dbFile);
			}
			this.startupDatabaseInstance(dbFileNameWithoutExtension);
			listener.statusMessage("Failed to copy database file with imported data into place");
			listener.finished(new OperationStatus(ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.VARIANT_DB_IMPORT_FAILED, t)));
			return;
		}
	}

}
