/*
 * Generates reports from templates and keeps the set of templates that the active configuration
 * offers. generateReport schedules a background job that runs the template's script, evaluates the
 * template with the template engine and posts a reportGenerated event. The service's own listener
 * receives that event and writes the report into the case project. Templates are cached in
 * reportTemplates, which getReportTemplates fills lazily. The cache is cleared when the active
 * configuration project or its content changes, which also posts a templatesChanged event. The
 * constructor registers the listener on the broker, and stop unregisters it.
 */
package it.jrc.osint.report.internal;

import it.jrc.osint.CharSets;
import it.jrc.osint.ResourceId;
import it.jrc.osint.console.OSINTConsolePlugin;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.operations.OperationResult;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.report.ErrorConditions;
import it.jrc.osint.report.Report;
import it.jrc.osint.report.ReportPlugin;
import it.jrc.osint.report.ReportService;
import it.jrc.osint.report.ReportServiceEvent;
import it.jrc.osint.report.ReportTemplate;
import it.jrc.osint.report.TemplateEngine;
import it.jrc.osint.script.ScriptService;
import it.jrc.osint.script.api.Project;
import it.jrc.osint.util.DateUtil;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.TopicEventListener;
import it.jrc.osint.util.event.TopicEventListenerAdapter;
import it.jrc.osint.util.io.FileUtil;
import it.jrc.osint.util.io.PersistentMap;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.ConfigProject;
import it.jrc.osint.workspace.WorkspaceService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Implementation of the ReportService. 
 */
public class ReportServiceImpl implements ReportService {

	private static final Logger log = LogManager.getLogger(ReportServiceImpl.class.getName());
	
	/**
	 * Content type id that marks a workspace file as a template descriptor; it is also the
	 * PersistentMap type name used when reading and writing descriptors.
	 */
	static final String REPORT_TEMPLATE_CONTENT_ID = "it.jrc.osint.contenttype.ReportTemplate";
	
	private WorkspaceService workspaceService;
	
	private EventBroker eventBroker;

	/**
	 * Run the complete report generation in an Eclipse job. This is useful
	 * in particular if triggered by an end user. The job is run asynchronously
	 * and upon completion a {@link ReportServiceEvent} will be published.
	 */
	private class GenerateReportJob extends Job {
		
		private CaseProject cp;
		private ReportTemplate rt;
		/**
		 * Created by generateReport before the job runs, so its correlation id can be returned at
		 * once; run fills in status, report and project before posting it.
		 */
		private ReportServiceEventImpl event;
		
		public GenerateReportJob(CaseProject cp, ReportTemplate rt, ReportServiceEventImpl event) {
			super("Generate Report");
			
			this.cp = cp;
			this.rt = rt;
			this.event = event;
		}

		/**
		 * Runs on a job thread. Failures travel in the event's status, not in the job's return
		 * value, so the job itself reports OK in every case.
		 */
		protected IStatus run(IProgressMonitor monitor) {
			OperationResult<Report> result = doGenerateReport(cp, rt, monitor);
			
			event.setStatus(result.getStatus());
			event.setReport(result.getResult());
			event.setProject(cp);
			
			eventBroker.postEvent(event);
			
			return Status.OK_STATUS;
		}
		
	}

	/**
	 * Handles all three topics registered in the constructor: template reloading and saving of
	 * finished reports.
	 */
	private class TopicEventListenerImpl extends TopicEventListenerAdapter {

		public void handleEvent(SystemEvent event) {
			if ("osint/workspace/activeConfigProjectChanged".equals(event.getTopic()) ||
					"osint/workspace/activeConfigProjectContentChanged".equals(event.getTopic())) {
				//(re-)load report templates
				reportTemplatesChanged();
			}
			
			if ("osint/report/reportGenerated".equals(event.getTopic())) {
				//save generated report
                ReportServiceEvent reportServiceEvent = (ReportServiceEvent) event;
                // Only successful generations are saved; otherwise the error condition of the
                // generation status goes to the console.
                if (reportServiceEvent.getStatus().isOK()) {

                    InputStream contentsStream = saveReportToStream(reportServiceEvent.getReport());
					String fileName = reportServiceEvent.getReport().getFileName();

                    // Saves into the root of the case project: the project's full workspace path
                    // with the report file name appended, e.g. /Case1/Summary_<suffix>.html.
                    IPath savePath = reportServiceEvent.getProject().getProject().getFullPath().append(fileName);
					OperationStatus saveStatus = reportServiceEvent.getProject().saveFile(savePath, contentsStream, false);

					if (saveStatus.isOK())
						OSINTConsolePlugin.getConsole().info("Report generated and saved to " + savePath.toString());
					else
						OSINTConsolePlugin.getConsole().error(saveStatus.getErrorCondition());
				}
			
				else
					OSINTConsolePlugin.getConsole().error(reportServiceEvent.getStatus().getErrorCondition());
			}
				
		}
	}

	private TopicEventListener topicEventListener = new TopicEventListenerImpl();
	
	/**
	 * Cache of loaded templates, replaced by getReportTemplates and emptied by
	 * reportTemplatesChanged; an empty set is treated as not loaded.
	 */
	private Set<ReportTemplate> reportTemplates = new HashSet<ReportTemplate>();
	
	public ReportServiceImpl(WorkspaceService ws, EventBroker eventBroker) {
		workspaceService = ws;
		
		this.eventBroker = eventBroker;
		// Because the listener is registered here, reportGenerated events posted by this service's
		// own jobs come back to it to be saved.
		this.eventBroker.register(new String[] {
			"osint/workspace/activeConfigProjectChanged",
			"osint/workspace/activeConfigProjectContentChanged",
			"osint/report/reportGenerated"
		}, topicEventListener);
	}
	
	public void stop() {
		eventBroker.unregister(topicEventListener);
	}
	
	/**
	 * Returns null rather than throwing when the file is missing or inaccessible, has no content
	 * description or type, is of another content type, or fails to load. Name and id come from the
	 * file, not from the descriptor contents.
	 */
	public ReportTemplate loadTemplate(ResourceId id) {
		IFile aFile = ReportPlugin.getWorkspaceService().getFile(id);
		if ((aFile != null) && aFile.exists() && aFile.isAccessible()) {
			String filePath = aFile.getFullPath().toString();
			String fileName = aFile.getName();
			try {
				IContentDescription contentDesc = aFile.getContentDescription();
				if (null == contentDesc) {
					return null;
				}
				IContentType contentType = contentDesc.getContentType();  //may be null if 
				                                                          //the File Template is empty (i.e., no content).
				if (null == contentType) {
					log.warn("Could not determine content type of file: " + filePath);
					return null;
				}
                // Files of other content types are skipped without logging.
                if (!contentType.getId().equals(REPORT_TEMPLATE_CONTENT_ID)) {

                    return null;
                }
				ReportTemplateImpl template = loadTemplate(aFile.getContents());
				template.setName(fileName);
				template.setId(id);
				return template;
			} catch (Throwable t) {
				log.error("Failed to load report template from file: " + filePath, t);
				return null;
			}
		}
		else {
			return null;
		}
	}
	
	/**
	 * Reads a template descriptor stored as a PersistentMap, closing the stream in the finally
	 * block. Returns null if the map does not load or anything is thrown.
	 */
	public ReportTemplateImpl loadTemplate(InputStream in) {
		try {
			PersistentMap map = new PersistentMap(REPORT_TEMPLATE_CONTENT_ID);
			boolean loadSuccess = map.load(in);
			if (!loadSuccess) {
				return null;
			}
			return new ReportTemplateImpl(map);
		}
		catch (Throwable t) {
			log.error("Failed to load report template", t);
			return null;
		}
		finally {
			FileUtil.close(in);
		}
	}
	
	/**
	 * Serialises the template's PersistentMap back to a stream. Only ReportTemplateImpl instances
	 * are accepted; others cause a cast error that is logged and yields null.
	 */
	public InputStream saveTemplateToStream(ReportTemplate template) {
		Writer outWriter = null;
		try {
			ReportTemplateImpl templateImpl = (ReportTemplateImpl) template;
			PersistentMap map = ((PersistentMap)templateImpl.getPersistenceObject());
			return map.save();
		}
		catch (Throwable t) {
			log.error("Failed to save report template", t);
			return null;
		}
		finally {
			FileUtil.close(outWriter);
		}
	}

	public ReportTemplate createTemplate() {
		return new ReportTemplateImpl();
	}

	/**
	 * Returns at once; the correlation id lets callers match the later reportGenerated event to
	 * this request.
	 */
	public String generateReport(CaseProject project, ReportTemplate template) {
		ReportServiceEventImpl reportServiceEvent = new ReportServiceEventImpl("osint/report/reportGenerated");
		GenerateReportJob job = new GenerateReportJob(project, template, reportServiceEvent);
		job.setName("Generate Report");
		job.schedule();
		
		return reportServiceEvent.getCorrelationId();
	}

	/**
	 * Missing arguments are rejected before beginTask, so monitor.done in the finally block runs
	 * only after the task was begun.
	 */
	private OperationResult<Report> doGenerateReport(CaseProject project, ReportTemplate rt, IProgressMonitor monitor) {
		if ((null == project) || (rt == null)) {
			return new OperationResult<Report>(Report.NULL_REPORT, new OperationStatus(ErrorConditions.get(ErrorConditions.GENERATION_FAILED_INSUFFICIENT_PARAMS)));
		}
		if (monitor != null) {
			monitor.beginTask("Generating Report", IProgressMonitor.UNKNOWN);
		}
		try {
			// With no template path there is nothing to evaluate, so TEMPLATE_MISSING is returned.
			if (null== rt.getTemplatePath()) {
				return new OperationResult<Report>(Report.NULL_REPORT, new OperationStatus(ErrorConditions.get(ErrorConditions.TEMPLATE_MISSING)));
			}
			Map<String, Object> context = new HashMap<String, Object>();
			//scope: project
			Project scriptPrj =  ReportPlugin.getScriptService().getProject(project);
			context.put("project", scriptPrj);

			// The template's working directory comes first, then the workspace root on disk;
			// Velocity's file loader searches them in that order.
			String[] resourcePaths = { rt.getWorkingDirPath(), ResourcesPlugin.getWorkspace().getRoot().getLocation().toString()};
			//Run any scripts that may be part of the template:
			executeScript(rt, context, scriptPrj, resourcePaths);
			
			OperationStatus result = null;
			StringWriter outWriter = new StringWriter();
			try {
				log.debug("platform default encoding: " + CharSets.PLATFORM_DEFAULT_ENCODING);
				TemplateEngine engine = ReportPlugin.getTemplateService().getTemplateEngine(resourcePaths);
				// A thrown error becomes TEMPLATING_FAILED; a non-OK status returned by the engine
				// is passed through unchanged below.
				result = engine.evaluate(context, outWriter, rt.getTemplatePath());
			}
			catch (Throwable t) {
				log.error("Failed to generate report", t);
				return new OperationResult<Report>(Report.NULL_REPORT, 
						                            new OperationStatus(ErrorConditions.get(ErrorConditions.TEMPLATING_FAILED)));
			}
			if (!result.isOK()) {
				return new OperationResult<Report>(Report.NULL_REPORT, result);
			}
			// The file name is template name without its .ort, date suffix and extension. For
			// example, template Summary.ort and extension html give Summary_<suffix>.html.
			Report rr = new Report(outWriter.toString(), rt.getName().replaceFirst("\\.ort$", "") + "_" + DateUtil.getFormattedFileSuffixDate(new Date()) + "."  + rt.getOutputFileExtension());
			return new OperationResult<Report>(rr, OperationStatus.OK_STATUS);
		}
		finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	private void executeScript(ReportTemplate rt, Map<String, Object> context,
			                     Project scriptPrj, String[] resourcePaths) {
		Map<String, Object> scriptContextBindings = new HashMap<String, Object>();
		//script will be allowed to add values to the context
		scriptContextBindings.put("templateContext", context);
		//script will operate on the model
        scriptContextBindings.put("project", scriptPrj);

		// The user's home directory is passed to the script service as its output directory.
		File outDir = new File(System.getProperty("user.home"));
		
		ScriptService ss = ReportPlugin.getScriptService();
		
		ss.executeJavaScript(rt.getScriptPath(), resourcePaths, outDir, scriptContextBindings);
	}
	
	/**
	 * Encodes the report text with the platform default encoding, the same one Velocity uses for
	 * output, and returns it as an in-memory stream; null on failure.
	 */
	public InputStream saveReportToStream(Report aReport) {
		Writer outWriter = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			outWriter = new OutputStreamWriter(out, CharSets.PLATFORM_DEFAULT_ENCODING);
			outWriter.write(aReport.getReport());
			outWriter.flush();
			return new ByteArrayInputStream(out.toByteArray());
		}
		catch (Throwable t) {
			log.error("Failed to save report template", t);
			return null;
		}
		finally {
			FileUtil.close(outWriter);
		}
	}

	/**
	 * An empty set triggers a load, so when no templates are found the lookup is repeated on each
	 * call.
	 */
	public Set<ReportTemplate> getReportTemplates() {
		if (reportTemplates.isEmpty()) {
			reportTemplates = loadReportTemplates();
		}
		return reportTemplates;
	}
	
	/**
	 * Return a set of report templates that can be used to generate Reports
	 * (e.g. HTML, Word).
	 * If non-default configuration folder for reporting templates exists,
	 * then they will be sought under this folder, else (default) templates will be returned.
	 * @return Set of ReportTemplate objects
	 */
	private Set<ReportTemplate> loadReportTemplates() {
		// Without an active configuration project, the templates bundled in the plugin's template
		// folder are used, with that folder as their working directory.
		Set<ReportTemplate> reportTemplates = new HashSet<ReportTemplate>();
		ConfigProject cp = workspaceService.getActiveConfigProject();
		if (null == cp) {
			IPath pluginTemplateFolderPath = ReportPlugin.getPlugin().getTemplateFolderPath();
			DefaultReportTemplates drt = new DefaultReportTemplates();
			Map<String, ReportTemplate> defaultTemplates = drt.getReportTemplates(this, pluginTemplateFolderPath.toString());
			for (ReportTemplate rt : defaultTemplates.values()) {
				rt.setWorkingDirPath(pluginTemplateFolderPath.toString());
				reportTemplates.add(rt);
			}
			return reportTemplates;
		}

		//check for reports under current Configuration's
		//'Reporting' folder... 
		IFolder reportingFolder = cp.getSystemFolder("Reporting");
		// Templates are the descriptor files of the template content type under the
		// configuration's "Reporting" system folder. Their working directory is that folder on
		// disk, so template paths resolve against it.
		Set<ResourceId> descriptionFileIds = cp.getFilesByContentType(reportingFolder, REPORT_TEMPLATE_CONTENT_ID);
		for (ResourceId id : descriptionFileIds) {
			ReportTemplate rt = this.loadTemplate(id);
			if (rt == null) {
				log.error("Failed to load template descriptor for id" + id);
			}
			else {
				rt.setWorkingDirPath(reportingFolder.getLocation().toString());
				reportTemplates.add(rt);
			}
		}
		return reportTemplates;
	}

	/**
	 * Linear search by id over the cached set; null when no template matches.
	 */
	public ReportTemplate getTemplate(ResourceId id) {
		Set<ReportTemplate> templates = getReportTemplates();
		for (ReportTemplate t : templates) {
			if (t.getId().equals(id)) {
				return t;
			}
		}
		return null;
	}
	
	@SuppressWarnings("synthetic-access") 
	void reportTemplatesChanged() {
		reportTemplates.clear();
		ReportServiceEvent followUpEvent = new ReportServiceEventImpl("osint/report/templatesChanged");
		eventBroker.postEvent(followUpEvent);
	}
}
