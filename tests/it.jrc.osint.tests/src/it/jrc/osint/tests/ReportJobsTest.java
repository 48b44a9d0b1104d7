/*
 * Integration tests that build case projects whose document metadata already holds text and
 * entities, then drive the script service, the report service and the report UI, and check the
 * report files and console output that result. Setup, UI-thread execution and polling come from
 * helpers in SearchJobsTest and WorkspaceJobsTest; waitFor is used throughout because the service
 * and workspace change after the calls return. A typical path runs caseWithEntities, then
 * activeConfig to choose where templates are read from, then template to wait for the service,
 * then generateReport, and finally report, which waits for the file and its console line before
 * reading it.
 */
package it.jrc.osint.tests;

import static it.jrc.osint.tests.SearchJobsTest.bookmarkFolder;
import static it.jrc.osint.tests.SearchJobsTest.press;
import static it.jrc.osint.tests.SearchJobsTest.withDialog;
import static it.jrc.osint.tests.SearchJobsTest.writeBookmark;
import static it.jrc.osint.tests.WorkspaceJobsTest.active;
import static it.jrc.osint.tests.WorkspaceJobsTest.addDocument;
import static it.jrc.osint.tests.WorkspaceJobsTest.consoleText;
import static it.jrc.osint.tests.WorkspaceJobsTest.find;
import static it.jrc.osint.tests.WorkspaceJobsTest.newProject;
import static it.jrc.osint.tests.WorkspaceJobsTest.ui;
import static it.jrc.osint.tests.WorkspaceJobsTest.waitFor;
import static it.jrc.osint.tests.WorkspaceJobsTest.ws;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.report.ReportPlugin;
import it.jrc.osint.report.ReportService;
import it.jrc.osint.report.ReportTemplate;
import it.jrc.osint.report.ui.editors.TemplateEditor;
import it.jrc.osint.report.ui.wizards.NewReportWizard;
import it.jrc.osint.script.ScriptExecutionResult;
import it.jrc.osint.script.ScriptPlugin;
import it.jrc.osint.script.ScriptService;
import it.jrc.osint.script.api.Entity;
import it.jrc.osint.script.api.Project;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.rss.SimpleElement;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.Test;

/**
 * The script and report jobs, on case projects whose document metadata already carries the text
 * and the emm:entity elements extraction would have written.
 */
public class ReportJobsTest {

	/**
	 * The seven template names that both the bundled templates folder and a new config project's
	 * Reporting folder are expected to yield; tests compare whole sets, so adding or renaming a
	 * template breaks them.
	 */
	static final Set<String> BUILT_IN = Set.of("AllEntities.ort", "RelatedEntities_Entity.ort",
			"RelatedDocuments_Entity.ort", "GraphML.ort", "Bookmarks.ort", "AllCategories.ort", "DocumentsByCategory.ort");

	/**
	 * Shortcut to the plugin's report service, looked up on each call.
	 */
	static ReportService reports() {
		return ReportPlugin.getReportService();
	}

	/** A case project with two documents: John Smith in both, Acme Corp in the first, one bookmark. */
	static IProject caseWithEntities() throws Exception {
		// The nature id makes this a case project, so the workspace can hand back its CaseProject
		// by name on the next line.
		IProject project = newProject("it.jrc.osint.workspace.caseProjectNature", "Documents", "Bookmarks");
		CaseProject cp = ws().getCaseProjectByName(project.getName());
		// Both documents give John Smith id 7, and that shared id is what lets the facade count
		// two related documents for him; pos is the name's offset in the text, so Acme Corp sits
		// at 15 because "John Smith met " is 15 characters long.
		tag(cp, addDocument(project, "a.html"), "Alpha", "John Smith met Acme Corp.",
				entity(7, "p", "John Smith", "0"), entity(8, "o", "Acme Corp", "15"));
		// John Smith at pos 6 follows the six characters of "Later ".
		tag(cp, addDocument(project, "b.html"), "Beta", "Later John Smith left.", entity(7, "p", "John Smith", "6"));
		writeBookmark(bookmarkFolder(project, "found"), "one.obm", "http://127.0.0.1/one", "First find");
		return project;
	}

	/**
	 * Builds one emm:entity element whose content and name attribute are both the entity name; id,
	 * type and pos are stored as strings.
	 */
	static SimpleElement entity(int id, String type, String name, String pos) {
		SimpleElement element = new SimpleElement("emm:entity", name);
		element.addAttribute("id", Integer.toString(id));
		element.addAttribute("type", type);
		element.addAttribute("name", name);
		element.addAttribute("pos", pos);
		return element;
	}

	/**
	 * Writes title, text and entities into a document's metadata item once the program has created
	 * that item, then waits until the saved text can be read back.
	 */
	static void tag(CaseProject cp, IFile file, String title, String text, SimpleElement... entities) throws Exception {
		// The metadata is keyed by the workspace id of the file's full path.
		ResourceId id = ws().getId(file.getFullPath());
		// The item exists only after the workspace has registered the new document.
		waitFor(() -> cp.hasMetaItem(id));
		// the program's own extraction of the page ends before the test writes what it would find
		EntityExtractionJobsTest.builds();
		DocumentMetaItem item = cp.getMetaItem(id);
		item.setTitle(title);
		item.setText(text);
		for (SimpleElement e : entities) {
			item.getItem().addElement(e);
		}
		// Saving is followed by a poll, because the text check below passes only once the save is
		// visible through getMetaItem.
		cp.saveMetaItem(item);
		waitFor(() -> text.equals(cp.getMetaItem(id).getText()));
	}

	/** Sets or clears the active config project the way its preference page does. */
	static void activeConfig(IProject config) throws Exception {
		// A null project is stored as "_none", which clears the active config; otherwise the
		// preference holds the project's workspace id.
		String value = config == null ? "_none" : ws().getProjectByName(config.getName()).getId().toString();
		WorkspacePlugin.getPlugin().getPreferences().put("activeConfigProject", value);
		// Waits until the workspace itself reports the new state, so later template lookups see
		// the switch.
		waitFor(() -> config == null ? ws().getActiveConfigProject() == null : active(config));
	}

	static Set<String> templateNames() {
		// Names go into a set, so two templates sharing a name count once.
		return reports().getReportTemplates().stream().map(ReportTemplate::getName).collect(Collectors.toSet());
	}

	/** The template the service holds by that name, or null while a change of the config project has emptied its set. */
	static ReportTemplate held(String name) {
		// findFirst returns the first template with a matching name in the order the service lists
		// them.
		return reports().getReportTemplates().stream().filter(t -> name.equals(t.getName())).findFirst().orElse(null);
	}

	/** The template, once the service holds it. */
	static ReportTemplate template(String name) throws Exception {
		// A one-element array holds the result, because the lambda cannot assign a local variable.
		ReportTemplate[] found = new ReportTemplate[1];
		waitFor(() -> (found[0] = held(name)) != null);
		return found[0];
	}

	/** Whether the service holds the template read from the folder. */
	static boolean loadedFrom(String name, String folder) {
		ReportTemplate template = held(name);
		// Compares the end of the template's working directory with the folder, which tells the
		// bundled templates apart from those in a config project.
		return template != null && template.getWorkingDirPath().endsWith(folder);
	}

	/** Waits for the report the template's name starts and returns its text. */
	static String report(IProject project, String prefix, String extension) throws Exception {
		// Polls the project's top-level members for a name of the form prefix_….extension, for
		// example AllEntities_….html.
		waitFor(() -> Arrays.stream(project.members()).anyMatch(r -> r.getName().startsWith(prefix + "_")
				&& r.getName().endsWith("." + extension)));
		IResource file = Arrays.stream(project.members()).filter(r -> r.getName().startsWith(prefix + "_")).findFirst().get();
		// the file is in the workspace while it is still being written; the console line follows the save
		waitFor(() -> consoleText().contains("Report generated and saved to " + file.getFullPath()));
		// Reads through the file system location and decodes the bytes as UTF-8.
		return new String(Files.readAllBytes(file.getLocation().toFile().toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void scriptServiceShowsTheProjectAndRunsJavaScript() throws Exception {
		IProject project = caseWithEntities();
		ScriptService scripts = ScriptPlugin.getScriptService();
		// The script facade wraps the case project, so its entity list follows the metadata
		// written by caseWithEntities.
		Project facade = scripts.getProject(ws().getCaseProjectByName(project.getName()));
		waitFor(() -> facade.getEntities().stream().map(Entity::getName).collect(Collectors.toSet())
				.equals(Set.of("John Smith", "Acme Corp")));
		// Two related documents because John Smith was tagged in both a.html and b.html.
		assertEquals(2, facade.getEntityByName("John Smith").getRelatedDocuments().size());

		Path dir = Files.createTempDirectory("scripts");
		// The script's value is its last expression; output is the File passed to
		// executeJavaScript.
		Files.write(dir.resolve("count.js"), "project.getEntityByName(name).getRelatedDocuments().size() + ':' + output.getName()"
				.getBytes(StandardCharsets.UTF_8));
		// The first search path holds no count.js, so success means the lookup goes on to the temp
		// directory; bindings expose project and name to the script.
		ScriptExecutionResult result = scripts.executeJavaScript("count.js", new String[] { "/nowhere", dir.toString() },
				new File("out"), Map.of("project", facade, "name", "Acme Corp"));
		assertTrue(result.getStatus().isOK());
		// Acme Corp appears only in a.html, giving 1, and new File("out").getName() is "out",
		// giving "1:out".
		assertEquals("1:out", result.getResult());

		// An empty script path and a missing file each yield a status whose message the test
		// checks, even with null output and bindings.
		assertEquals("Script path parameter is empty", scripts.executeJavaScript("", new String[] { dir.toString() }, null, null)
				.getStatus().getMessage());
		assertEquals("Script file not found", scripts.executeJavaScript("none.js", new String[] { dir.toString() }, null, null)
				.getStatus().getMessage());
	}

	@Test
	public void builtInTemplatesGenerateTheirReportsIntoTheCaseProject() throws Exception {
		IProject project = caseWithEntities();
		CaseProject cp = ws().getCaseProjectByName(project.getName());
		// With no active config project, the service reads the bundled templates folder.
		activeConfig(null);
		waitFor(() -> loadedFrom("AllEntities.ort", "/templates"));
		waitFor(() -> templateNames().equals(BUILT_IN));
		// Only five of the seven built-ins are generated here; the two category templates are
		// covered by the category test.
		for (String name : List.of("AllEntities", "RelatedEntities_Entity", "RelatedDocuments_Entity", "GraphML", "Bookmarks")) {
			reports().generateReport(cp, template(name + ".ort"));
		}
		assertTrue(report(project, "AllEntities", "html").contains("<td>Acme Corp</td>"));
		// SelectEntity.js chose John Smith, the entity in the most documents
		String related = report(project, "RelatedEntities_Entity", "html");
		assertTrue(related.contains("Entities related to John Smith") && related.contains("<td>Acme Corp</td>"));
		String documents = report(project, "RelatedDocuments_Entity", "html");
		assertTrue(documents.contains("<td>Alpha</td>") && documents.contains("<td>Beta</td>"));
		// GraphML edges carry source ids that begin with "e".
		assertTrue(report(project, "GraphML", "graphml").contains("<edge source=\"e"));
		assertTrue(report(project, "Bookmarks", "html").contains("http://127.0.0.1/one"));
	}

	@Test
	public void newConfigProjectGetsTheTemplatesItsReportsAreMadeFrom() throws Exception {
		IProject project = caseWithEntities();
		// A config project created with a Reporting folder, which the program then fills with the
		// report templates and their files.
		IProject config = newProject("it.jrc.osint.workspace.configProjectNature", "Reporting");
		IFolder reporting = config.getFolder("Reporting");
		// Sixteen members including default.css means the copy into Reporting is complete before
		// the project is made active.
		waitFor(() -> reporting.members().length == 16 && reporting.getFile("default.css").exists());
		activeConfig(config);
		// The service must now hold templates read from this project's Reporting folder, not the
		// bundled ones.
		waitFor(() -> loadedFrom("AllEntities.ort", reporting.getLocation().toString()));
		waitFor(() -> templateNames().equals(BUILT_IN));
		reports().generateReport(ws().getCaseProjectByName(project.getName()), template("AllEntities.ort"));
		assertTrue(report(project, "AllEntities", "html").contains("<td>John Smith</td>"));

		// a template whose template file is gone ends in the console error
		reporting.getFile("Bookmarks.html").delete(true, null);
		// Bookmarks.ort is still held after the deletion, so generation starts and fails while
		// processing the template.
		reports().generateReport(ws().getCaseProjectByName(project.getName()), template("Bookmarks.ort"));
		waitFor(() -> consoleText().contains("Report generation failed since the template could not be processed"));
	}

	@Test
	public void categoryReportsShowTheActiveCategoriesAndTheProjectsMatchedDocuments() throws Exception {
		// A config project with categories, made active by the category tests' helper.
		IProject config = CategoryJobsTest.activeConfigProject();
		IProject project = caseWithEntities();
		CategoryJobsTest.document(project, "flood.html", "River news", "Heavy rain caused floods along the river; the flood reached the town.");
		// A second case project holding the same flood text, so its document matches too but must
		// stay out of this project's report.
		IProject other = newProject("it.jrc.osint.workspace.caseProjectNature", "Documents");
		CategoryJobsTest.document(other, "flood.html", "Elsewhere", "Heavy rain caused floods along the river; the flood reached the town.");
		String reporting = config.getFolder("Reporting").getLocation().toString();
		waitFor(() -> loadedFrom("AllCategories.ort", reporting));
		CaseProject cp = ws().getCaseProjectByName(project.getName());
		reports().generateReport(cp, template("AllCategories.ort"));
		reports().generateReport(cp, template("DocumentsByCategory.ort"));
		// The category name appears upper-cased in the list.
		assertTrue(report(project, "AllCategories", "html").contains("<li>FLOOD</li>"));
		// only the project's own documents, although the matches cover every case project
		String byCategory = report(project, "DocumentsByCategory", "html");
		assertTrue(byCategory, byCategory.contains("<h2>FLOOD</h2>") && byCategory.contains("<li>River news</li>")
				&& !byCategory.contains("Elsewhere"));
	}

	@Test
	public void reportsViewListsTheTemplatesAndGenerateReportAsksForTheCaseProject() throws Exception {
		IProject project = caseWithEntities();
		IProject config = newProject("it.jrc.osint.workspace.configProjectNature", "Reporting");
		activeConfig(config);
		waitFor(() -> templateNames().equals(BUILT_IN));
		// Opens the reports view by its id on the UI thread.
		ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("it.jrc.osint.ui.views.reports"));
		// Rows are gathered into a sorted set, so the comparison ignores row order.
		waitFor(() -> viewRows().equals(new TreeSet<>(BUILT_IN)));
		// After a refresh the view must list the same seven templates.
		ui(() -> PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand("it.jrc.osint.report.ui.command.refreshReportsView", null));
		waitFor(() -> viewRows().equals(new TreeSet<>(BUILT_IN)));

		// Passing the template id as a command parameter means the only dialog is the case-project
		// picker.
		generate(() -> null, template("GraphML.ort").getId().toString(), project);
		assertTrue(report(project, "GraphML", "graphml").contains("John Smith"));
	}

	/** Runs Generate Report after the preparation, with or without a template id, and picks the case project. */
	static void generate(java.util.concurrent.Callable<Object> prepare, String templateId, IProject project) throws Exception {
		// withDialog runs the first action and handles the dialog titled "Select Case Project"
		// with the second.
		withDialog(() -> {
			try {
				// Preparation runs before the command, for example to select a template when no id
				// is given.
				prepare.call();
				Command generate = PlatformUI.getWorkbench().getService(ICommandService.class)
						.getCommand("it.jrc.osint.report.ui.command.generateReport");
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(ParameterizedCommand.generateCommand(
						generate, templateId == null ? Map.of() : Map.of("templateId", templateId)), null);
			} catch (Exception e) {
				// Wraps checked exceptions, because this action cannot throw them.
				throw new RuntimeException(e);
			}
		}, "Select Case Project", shell -> {
			// The picker's only table lists case projects by name; the row matching the project is
			// selected before OK.
			Table table = find(shell, Table.class, t -> true);
			List<String> names = Arrays.stream(table.getItems()).map(TableItem::getText).collect(Collectors.toList());
			table.setSelection(names.indexOf(project.getName()));
			press(shell, "OK");
		});
	}

	static Set<String> viewRows() {
		return ui(() -> {
			// The reports view's table is recognised as the visible table that contains
			// GraphML.ort.
			Table table = find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Table.class,
					t -> t.isVisible() && Arrays.stream(t.getItems()).anyMatch(i -> i.getText().equals("GraphML.ort")));
			// An empty set when the table is not yet shown, so the callers' waitFor keeps polling.
			return table == null ? Set.of() : Arrays.stream(table.getItems()).map(TableItem::getText).collect(Collectors.toCollection(TreeSet::new));
		});
	}

	@Test
	public void newTemplateWizardAndEditorMakeATemplateThatGeneratesAReport() throws Exception {
		IProject project = caseWithEntities();
		IProject config = newProject("it.jrc.osint.workspace.configProjectNature", "Reporting");
		IFolder reporting = config.getFolder("Reporting");
		// Waits for the copied template files so the new template can reuse AllEntities.html.
		waitFor(() -> reporting.getFile("AllEntities.html").exists());
		activeConfig(config);
		IEditorPart editor = ui(() -> {
			// The wizard starts with the Reporting folder selected, so the new template is created
			// there.
			NewReportWizard wizard = new NewReportWizard();
			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(reporting));
			WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
			// A non-blocking dialog lets the test fill the page and finish it inside the same UI
			// call.
			dialog.setBlockOnOpen(false);
			dialog.open();
			// The first empty text field on the first page receives the template name "Mine".
			find((Composite) wizard.getPages()[0].getControl(), Text.class, t -> t.getText().isEmpty()).setText("Mine");
			assertTrue(wizard.performFinish());
			dialog.close();
			// Finishing the wizard opens the new template in the active editor, which is returned
			// here.
			return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		});
		assertEquals(TemplateEditor.EDITOR_ID, editor.getSite().getId());
		// the form's text fields in order: description, output file extension, template path, script path
		ui(() -> {
			List<Text> fields = texts(editor.getSite().getShell());
			type(fields.get(0), "Mine lists the entities");
			// Entered with a leading dot, yet saved as "html", so the stored extension has the dot
			// removed.
			type(fields.get(1), ".html");
			// The template path is relative to the Reporting folder and reuses the AllEntities
			// template, which is why the report lists Acme Corp.
			type(fields.get(2), "AllEntities.html");
			editor.doSave(null);
			return null;
		});
		IFile mine = reporting.getFile("Mine.ort");
		// Reloading from the workspace id checks what the editor saved, not the editor's own
		// state.
		ReportTemplate saved = reports().loadTemplate(ws().getId(mine.getFullPath()));
		assertEquals("html", saved.getOutputFileExtension());
		assertEquals("Mine lists the entities", saved.getDescription());
		// Generate Report on the template selected in the workspace view
		generate(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			CommonNavigator navigator = (CommonNavigator) page.showView("it.jrc.osint.ui.views.workspace");
			page.activate(navigator);
			// Selecting Mine.ort in the workspace navigator supplies the template the command uses
			// when no id is passed.
			navigator.selectReveal(new StructuredSelection(mine));
			return null;
		}, null, project);
		assertTrue(report(project, "Mine", "html").contains("<td>Acme Corp</td>"));

		// the editor opens a template from the workspace view too
		IEditorPart reopened = ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// Editors close without a save prompt, so the open below is the only editor.
			page.closeAllEditors(false);
			// Opening a .ort file from the workspace must pick the template editor.
			return IDE.openEditor(page, reporting.getFile("GraphML.ort"));
		});
		assertEquals(TemplateEditor.EDITOR_ID, reopened.getSite().getId());
	}

	/** The text fields of the open template editor's form, in the order the form shows them. */
	static List<Text> texts(Composite shell) {
		// The editor form is found by its visible title "Report Template"; its body holds the
		// fields.
		ScrolledForm form = find(shell, ScrolledForm.class, f -> f.isVisible() && "Report Template".equals(f.getText()));
		return collect(form.getBody());
	}

	/**
	 * Collects Text widgets depth first in child order, so the result follows the form's layout
	 * order.
	 */
	static List<Text> collect(Composite parent) {
		List<Text> found = new java.util.ArrayList<>();
		for (org.eclipse.swt.widgets.Control c : parent.getChildren()) {
			if (c instanceof Text) {
				found.add((Text) c);
			} else if (c instanceof Composite) {
				found.addAll(collect((Composite) c));
			}
		}
		return found;
	}

	static void type(Text text, String value) {
		text.setText(value);
		// Sends a Modify event after setting the text, as typing would, so the editor's listeners
		// see the new value before saving.
		text.notifyListeners(SWT.Modify, new Event());
	}
}
