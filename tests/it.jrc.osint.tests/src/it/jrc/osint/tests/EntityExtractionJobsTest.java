/*
 * Integration tests for entity extraction, driven through the same commands, wizards, dialogs,
 * decorators and preference pages the workbench uses. The helpers create a case project and an
 * HTML document, fill the document's meta item with title and text as text extraction would, wait
 * for the builds, and read the extracted elements back as "type:value" strings. Extraction and
 * many dialogs run asynchronously, so most checks poll with waitFor, and widget work goes through
 * ui() or Display.asyncExec. Automatic extraction and the name variant database are shared
 * workspace-wide state. Tests that switch automatic extraction off restore it in finally, and each
 * test adds profile names no other test uses.
 */
package it.jrc.osint.tests;

import static it.jrc.osint.tests.SearchJobsTest.choose;
import static it.jrc.osint.tests.SearchJobsTest.enabled;
import static it.jrc.osint.tests.SearchJobsTest.execute;
import static it.jrc.osint.tests.SearchJobsTest.press;
import static it.jrc.osint.tests.SearchJobsTest.runOnSelection;
import static it.jrc.osint.tests.SearchJobsTest.select;
import static it.jrc.osint.tests.WorkspaceJobsTest.find;
import static it.jrc.osint.tests.WorkspaceJobsTest.newProject;
import static it.jrc.osint.tests.WorkspaceJobsTest.ui;
import static it.jrc.osint.tests.WorkspaceJobsTest.waitFor;
import static it.jrc.osint.tests.WorkspaceJobsTest.ws;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.extract.ErrorConditions;
import it.jrc.osint.extract.ExtractPlugin;
import it.jrc.osint.extract.NameVariant;
import it.jrc.osint.extract.NameVariantDatabase;
import it.jrc.osint.extract.NameVariantProfile;
import it.jrc.osint.extract.entities.EntityType;
import it.jrc.osint.extract.ui.decorator.ExtractionStatusDecorator;
import it.jrc.osint.extract.ui.decorator.TextExtractionErrorDecorator;
import it.jrc.osint.extract.ui.preferences.EntityExtractionPreferencePage;
import it.jrc.osint.extract.ui.preferences.TextExtractionPreferencePage;
import it.jrc.osint.extract.ui.view.TestRegexView;
import it.jrc.osint.extract.ui.wizard.NameVariantDatabaseExportWizard;
import it.jrc.osint.extract.ui.wizard.NameVariantDatabaseImportWizard;
import it.jrc.osint.extract.timelines.tools.CreateCorpusFromRSSFiles;
import it.jrc.osint.extract.timelines.tools.selectDocuments;
import it.jrc.osint.metadata.RepositoryMetaData;
import it.jrc.osint.operations.OperationContext;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.MarkerUtil;
import it.jrc.rss.SimpleElement;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The entity-extraction jobs, each started the way the running program starts it.
 */
public class EntityExtractionJobsTest {

	/**
	 * CASE is the nature id that newProject gives a case project. PENDING is the marker type a
	 * document carries while it waits for extraction; the tests expect builds to clear it.
	 */
	static final String CASE = "it.jrc.osint.workspace.caseProjectNature";
	static final String PENDING = "it.jrc.osint.workspace.entityExtractionMarker";

	/**
	 * The database comes from the plugin and is shared by every test, so profiles added here stay
	 * until a test deletes them.
	 */
	static NameVariantDatabase db() {
		return ExtractPlugin.getNameVariantDatabase();
	}

	/** Adds a profile with one canonical variant, as the dialog's New... and OK do. */
	static void addProfile(String name, String type) {
		NameVariantDatabase db = db();
		// Changes are only queued in the context; nothing reaches the database until
		// executeOperations runs at the end.
		OperationContext context = db.createOperationContext();
		List<NameVariant> variants = new ArrayList<NameVariant>();
		variants.add(new NameVariant(name, type));
		db.createVariantProfile(new NameVariantProfile(variants), context);
		db.executeOperations(context);
	}

	static List<String> found(String pattern) {
		// Returns only the variant names. The tests pass patterns where "*" and "?" act as
		// wildcards, for example "Q. Zab?iskie" matching "Q. Zabriskie".
		return db().findNameVariantsByPattern(pattern).stream().map(NameVariant::getName).collect(Collectors.toList());
	}

	/**
	 * Waits for the running builds, automatic and those the build commands start; a new project's
	 * first build is a full one, which marks nothing.
	 */
	static void builds() throws Exception {
		// Waiting happens in three steps: the automatic build, then every job named "Information
		// Extraction", then the automatic build again to cover one started while the extraction
		// jobs ran.
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(j -> "Information Extraction".equals(j.getName())));
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
	}

	/** A document whose meta item already holds its text, as the text extraction leaves it. */
	static IFile document(IProject project, String name, String title, String text) throws Exception {
		// Lets the project's first, full build finish before the file appears; per the comment on
		// builds(), that full build marks nothing, so only a file created afterwards gets the
		// pending mark.
		builds();
		IFile file = project.getFolder("Documents").getFile(name);
		// Title and text go into the markup unescaped, so callers pass plain text without markup
		// characters.
		String html = "<html><head><title>" + title + "</title></head><body><p>" + text + "</p></body></html>";
		file.create(new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)), true, null);
		CaseProject cp = ws().getCaseProjectByName(project.getName());
		// The workspace assigns the file's id and meta item asynchronously, so this waits for both
		// before reading the item.
		waitFor(() -> cp.getDocumentIds().contains(ws().getId(file.getFullPath())) && cp.getMetaItem(ws().getId(file.getFullPath())) != null);
		DocumentMetaItem item = cp.getMetaItem(ws().getId(file.getFullPath()));
		item.setTitle(title);
		item.setText(text);
		// Records the text as already extracted, leaving the item as text extraction would.
		new RepositoryMetaData(item).setTextExtracted(true);
		// Without the save, the title, text and flag stay only on this in-memory item.
		cp.saveMetaItem(item);
		return file;
	}

	static List<String> elements(IFile file, String name) {
		// Reads the meta item fresh on each call, so polling loops see the latest saved elements.
		CaseProject cp = ws().getCaseProjectByName(file.getProject().getName());
		ResourceId id = ws().getId(file.getFullPath());
		List<String> out = new ArrayList<String>();
		for (SimpleElement e : cp.getMetaItem(id).getItem().getElements()) {
			if (name.equals(e.getName())) {
				// Each element becomes "type:value"; for example an emm:georss element with
				// type="t" and text Berlin gives "t:Berlin". If the type attribute is missing,
				// getAttributeValue returns null and the string starts with "null:".
				out.add(e.getAttributeValue("type") + ":" + e.getValue());
			}
		}
		return out;
	}

	/** What the (registered, enabled) decorator adds to the resource: its prefix, "overlay" for an overlay. */
	static String decorated(IResource resource, String decoratorId) {
		StringBuilder added = new StringBuilder();
		// A dynamic proxy records decoration calls: each addPrefix appends its text, an addOverlay
		// with a non-null image appends "overlay", and every other call is ignored and returns
		// null.
		IDecoration decoration = (IDecoration) java.lang.reflect.Proxy.newProxyInstance(IDecoration.class.getClassLoader(),
				new Class<?>[] { IDecoration.class }, (proxy, method, args) -> {
					if (method.getName().equals("addPrefix")) {
						added.append(args[0]);
					} else if (method.getName().equals("addOverlay") && args[0] != null) {
						added.append("overlay");
					}
					return null;
				});
		// The decorator runs on the UI thread. The assert checks that the workbench has it
		// enabled, but the decoration itself comes from a new instance: an id ending in
		// "extractionStatus" selects the status decorator, and any other id selects the error
		// decorator.
		ui(() -> {
			assertTrue(PlatformUI.getWorkbench().getDecoratorManager().getEnabled(decoratorId));
			(decoratorId.endsWith("extractionStatus") ? new ExtractionStatusDecorator() : new TextExtractionErrorDecorator())
					.decorate(resource, decoration);
			return null;
		});
		return added.toString();
	}

	static String decorated(IFile file) {
		// For a file still marked pending this yields "> ", as the first test checks; after
		// extraction it yields "".
		return decorated(file, "it.jrc.osint.extract.ui.decorator.extractionStatus");
	}

	@Test
	public void fullBuildAddsEntitiesPlacesCustomTypesAndGuessesAndClearsThePendingMark() throws Exception {
		boolean automatic = ws().isAutomaticExtractionEnabled();
		// With automatic extraction off, the new document keeps its pending mark until a command
		// runs. The earlier setting is restored in finally.
		ws().enableAutomaticExtraction(false);
		try {
			addProfile("Jean-Claude Juncker", "p");
			addProfile("European Commission", "o");
			IProject project = newProject(CASE, "Documents");
			IFile file = document(project, "news.html", "News",
					"Yesterday Jean-Claude Juncker of the European Commission spoke in Berlin with Karl Hinterberger."
							+ " Write to press@example.org for details.");
			waitFor(() -> MarkerUtil.isMarked(file, PENDING));
			assertEquals("> ", decorated(file));

			runOnSelection(project, "it.jrc.osint.extract.ui.command.fullBuild");
			// Waiting on the guesses as well as the mark ensures the element checks below see the
			// finished result.
			waitFor(() -> !MarkerUtil.isMarked(file, PENDING) && !elements(file, "emm:guess").isEmpty());
			assertEquals(List.of("t:Berlin"), elements(file, "emm:georss"));
			assertEquals(List.of("em:press@example.org"), elements(file, "emm:custom"));
			assertTrue(elements(file, "emm:guess").contains("p:Karl Hinterberger"));
			assertEquals("", decorated(file));
			// Lets the full build settle so the Clean and Build run does not overlap it.
			builds();

			// The name matcher may have been loaded before the two profiles were added; every
			// extraction run drops it, so Clean and Build matches them and drops their guesses.
			runOnSelection(project, "it.jrc.osint.extract.ui.command.cleanBuild");
			// Two entities means both new profiles were matched. The builds() call below then
			// waits for the places and guesses that follow within the same build.
			waitFor(() -> elements(file, "emm:entity").size() == 2 && !MarkerUtil.isMarked(file, PENDING));
			// the names are matched first; places and the rest follow in the same build
			builds();
			// Entities appear in the order their names occur in the text: the person profile, then
			// the organisation.
			assertEquals(List.of("p:Jean-Claude Juncker", "o:European Commission"), elements(file, "emm:entity"));
			assertEquals(List.of("t:Berlin"), elements(file, "emm:georss"));
			assertEquals(List.of("p:Karl Hinterberger"), elements(file, "emm:guess"));
		} finally {
			ws().enableAutomaticExtraction(automatic);
		}
	}

	@Test
	public void toggleMakesANewDocumentExtractWithoutAManualBuild() throws Exception {
		boolean before = ws().isAutomaticExtractionEnabled();
		// If automatic extraction is on, one toggle turns it off so the second toggle is checked
		// switching it on. The test ends with automatic extraction enabled whatever the earlier
		// state.
		if (before) {
			execute("osint.command.extract.toggleAutomaticExtraction");
			assertFalse(ws().isAutomaticExtractionEnabled());
		}
		execute("osint.command.extract.toggleAutomaticExtraction");
		assertTrue(ws().isAutomaticExtractionEnabled());
		IProject project = newProject(CASE, "Documents");
		builds();
		IFile file = project.getFolder("Documents").getFile("auto.html");
		file.create(new ByteArrayInputStream("<html><body>Paris</body></html>".getBytes()), true, null);
		// The document has an id only once the workspace has registered it; the builds after that
		// are what automatic extraction runs in.
		waitFor(() -> ws().getId(file.getFullPath()) != null && !ws().getId(file.getFullPath()).isNull());
		builds();
		// No manual build ran, so the absence of the mark shows automatic extraction handled the
		// new file.
		assertFalse(MarkerUtil.isMarked(file, PENDING));
	}

	@Test
	public void languageOfEnglishAndGermanDocumentsIsDetected() throws Exception {
		IProject project = newProject(CASE, "Documents");
		CaseProject cp = ws().getCaseProjectByName(project.getName());
		IFile en = document(project, "en.html", "Report", "The minister said that the plan was not ready and would be changed.");
		IFile de = document(project, "de.html", "Bericht", "Der Minister sagte, dass der Plan nicht fertig ist und geändert wird.");
		DocumentMetaItem enItem = cp.getMetaItem(ws().getId(en.getFullPath()));
		DocumentMetaItem deItem = cp.getMetaItem(ws().getId(de.getFullPath()));
		// detectLanguage is called directly on the items and writes the code that getLanguage
		// returns.
		ExtractPlugin.getExtractionService().detectLanguage(enItem);
		ExtractPlugin.getExtractionService().detectLanguage(deItem);
		assertEquals("en", enItem.getLanguage());
		assertEquals("de", deItem.getLanguage());
	}

	@Test
	public void entityTypesListAnyTypeFirstThenDatabaseAndCustomTypes() {
		List<EntityType> types = ExtractPlugin.getExtractionService().getEntityTypes();
		// The "any type" entry comes first, ahead of the database and custom types.
		assertEquals(EntityType.NULL_TYPE, types.get(0));
		List<String> ids = types.stream().map(EntityType::getId).collect(Collectors.toList());
		// containsAll checks for these ids without fixing their order; the message shows the full
		// list on failure.
		assertTrue(ids.toString(), ids.containsAll(List.of("p", "o", "t", "em", "ur", "dt", "pn")));
	}

	@Test
	public void nameVariantDatabaseAddsRenamesAndDeletesVariantsAndProfiles() {
		addProfile("Quentin Zabriskie", "p");
		List<NameVariant> hits = db().findNameVariantsByPattern("Quentin Zab*");
		assertEquals(1, hits.size());
		NameVariantProfile profile = db().findNameVariantProfile(hits.get(0).getProfileId());
		OperationContext context = db().createOperationContext();
		// The new variant gets the profile's id and is then added to the profile within the same
		// context.
		NameVariant added = new NameVariant(profile.getId(), "Q. Zabriskie");
		db().addNameVariant(profile, "Q. Zabriskie", added, context);
		db().executeOperations(context);
		assertEquals(List.of("Q. Zabriskie"), found("Q. Zab?iskie"));
		assertTrue(db().existsVariantName("Q. Zabriskie", "p"));

		// The profile is fetched again so its variant list includes the added one: index 0 is the
		// canonical name and index 1 is "Q. Zabriskie", which is renamed below.
		profile = db().findNameVariantProfile(profile.getId());
		context = db().createOperationContext();
		db().changeNameOfVariant(profile.getNameVariants().get(1), "Quentin Z.", context);
		db().executeOperations(context);
		assertEquals(List.of("Quentin Z."), found("Quentin Z."));

		// Deleting the profile removes all of its variants, so the wildcard search below finds
		// none.
		db().deleteNameVariantProfile(db().findNameVariantProfile(profile.getId()));
		assertTrue(found("Quentin*").isEmpty());
		// an empty pattern finds nothing
		assertTrue(found("").isEmpty());
		// every error key has its own registered message
		ErrorConditions errors = ErrorConditions.getErrorConditions();
		assertNotNull(errors.getErrorCondition(ErrorConditions.REMOVE_PROFILE_FAILED));
		// Two different error keys must map to distinct codes.
		assertFalse(errors.getErrorCondition(ErrorConditions.CHANGE_VARIANT_NAME_FAILED).getCode()
				== errors.getErrorCondition(ErrorConditions.UNDO_CHANGE_VARIANT_NAME_FAILED).getCode());
	}

	@Test
	public void exportThenImportWizardsRoundTripTheDatabase() throws Exception {
		addProfile("Ottokar Roundtrip", "p");
		// A temporary file is created and deleted only to get an unused path; the export wizard
		// creates the file itself.
		File export = File.createTempFile("variants", ".txt");
		export.delete();
		assertTrue(ui(() -> {
			NameVariantDatabaseExportWizard wizard = new NameVariantDatabaseExportWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			wizard.addPages();
			// choose is a helper from SearchJobsTest that sets the path in the wizard field named
			// selectFileController.
			choose(wizard, "selectFileController", export.getPath());
			return wizard.performFinish();
		}));
		// The export can finish after performFinish returns, so this polls until the file exists
		// and holds the profile name.
		waitFor(() -> export.isFile() && Files.readString(export.toPath()).contains("Ottokar Roundtrip"));

		db().deleteNameVariantProfile(db().findNameVariantProfile(db().findNameVariantsByPattern("Ottokar*").get(0).getProfileId()));
		assertTrue(found("Ottokar*").isEmpty());

		ui(() -> {
			NameVariantDatabaseImportWizard wizard = new NameVariantDatabaseImportWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			// The dialog opens without blocking so the wizard's pages and controls exist before
			// the path is set and Finish runs, all within this one UI task.
			WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			choose(wizard, "selectFileController", export.getPath());
			assertTrue(((Wizard) wizard).performFinish());
			dialog.close();
			return null;
		});
		// The import can also finish later, so this polls until exactly the exported name is back.
		waitFor(() -> found("Ottokar*").equals(List.of("Ottokar Roundtrip")));
	}

	@Test
	public void newConfigProjectReceivesTheCustomEntities() throws Exception {
		IProject config = newProject("it.jrc.osint.workspace.configProjectNature",
				"Entity Extraction/Custom Entities/Active Entities");
		// A new configuration project receives the custom entity files; the test waits for one
		// active entity file and one resource file.
		waitFor(() -> config.getFile("Entity Extraction/Custom Entities/Active Entities/email.xml").exists()
				&& config.getFile("Entity Extraction/Custom Entities/Resources/global_functions.xml").exists());
	}

	@Test
	public void testRegexViewListsMatchesAndRefusesAnEmptyExpression() throws Exception {
		TestRegexView view = ui(() -> (TestRegexView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().showView(TestRegexView.ID));
		// The output widget is private, so it is read through reflection.
		StyledText output = (StyledText) field(view, "outputText");
		// An empty expression produces a prompt message instead of matches.
		match(view, "", "in 2014 and 2015");
		waitFor(() -> ui(() -> output.getText()).contains("Please enter a regular expression"));
		match(view, "[0-9]{4}", "in 2014 and 2015");
		// Each match appears on its own line: the pattern finds 2014 and 2015 in the input.
		waitFor(() -> ui(() -> output.getText()).equals("2014\n2015\n"));
	}

	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so a field declared in a
		// superclass throws NoSuchFieldException.
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Types the expression and the text, then presses Match. */
	static void match(TestRegexView view, String expression, String input) {
		// Both texts are set before the Selection event fires on the Match button, all on the UI
		// thread. setText alone never presses the button.
		ui(() -> {
			((Text) field(view, "exprText")).setText(expression);
			((Text) field(view, "inputText")).setText(input);
			((Button) field(view, "matchButton")).notifyListeners(SWT.Selection, new Event());
			return null;
		});
	}

	@Test
	public void timelinesProgramsWriteCorpusFilesAndSelectDocumentsUnderTheOutputFolder() throws Exception {
		File in = Files.createTempDirectory("rss").toFile();
		File out = Files.createTempDirectory("corpus").toFile();
		Files.writeString(new File(in, "feed.xml").toPath(), "<rss xmlns:emm=\"http://emm.jrc.it\"><channel><item>"
				+ "<title>Floods</title><link>http://127.0.0.1/a</link><pubDate>2014-05-01T10:00:00</pubDate>"
				+ "<emm:language>en</emm:language><emm:text>Rivers rose.</emm:text></item>"
				// an item without title or language is written with empty fields
				+ "<item><link>http://127.0.0.1/b</link><pubDate>2014-05-02T10:00:00</pubDate><emm:text>Rain fell.</emm:text></item>"
				+ "</channel></rss>");
		// Each input item becomes one numbered file named after the feed file. Its lines are the
		// index, language, date as day-month-year, link, an empty line, title and text, as the
		// asserts show.
		CreateCorpusFromRSSFiles.main(new String[] { in.getPath(), out.getPath() });
		List<String> lines = Files.readAllLines(new File(out, "feed.xml_file_1.txt").toPath());
		assertEquals(List.of("1", "en", "01-05-2014", "http://127.0.0.1/a", "", "Floods", "Rivers rose."), lines);
		assertEquals(List.of("2", "", "02-05-2014", "http://127.0.0.1/b", "", "", "Rain fell."),
				Files.readAllLines(new File(out, "feed.xml_file_2.txt").toPath()));
		// a missing output folder stops the program instead of losing every document
		assertThrows(IOException.class, () -> CreateCorpusFromRSSFiles.main(new String[] { in.getPath(), new File(out, "missing").getPath() }));

		// the selected ranges start after index 4000
		File many = Files.createTempDirectory("many").toFile();
		// 4003 input files give indexes 0 to 4002, so only 4001 and 4002 lie past 4000 and end up
		// selected.
		for (int i = 0; i < 4003; i++) {
			new File(many, "d" + i).createNewFile();
		}
		File selected = Files.createTempDirectory("selected").toFile();
		selectDocuments.main(new String[] { many.getPath(), selected.getPath() });
		assertEquals(List.of("file_4001", "file_4002"), java.util.Arrays.stream(selected.list()).sorted().collect(Collectors.toList()));
	}

	/** Waits for the visible shell with the title. */
	static Shell shell(String title) throws Exception {
		// The first lookup polls until the shell is visible; the second then fetches it. Both run
		// on the UI thread because shells can only be read there.
		waitFor(() -> ui(() -> Arrays.stream(Display.getDefault().getShells()).anyMatch(s -> s.isVisible() && title.equals(s.getText()))));
		return ui(() -> Arrays.stream(Display.getDefault().getShells()).filter(s -> s.isVisible() && title.equals(s.getText())).findFirst().get());
	}

	static void click(Object dialog, String button) throws Exception {
		Button b = (Button) field(dialog, button);
		// The click is queued asynchronously because the button may open a modal dialog, which
		// would block a synchronous call. The caller then waits for that dialog with shell().
		Display.getDefault().asyncExec(() -> b.notifyListeners(SWT.Selection, new Event()));
	}

	static void pressLater(Shell shell, String label) {
		// Posted asynchronously for the same reason: pressing OK can close a modal shell whose
		// loop holds the UI thread.
		Display.getDefault().asyncExec(() -> press(shell, label));
	}

	@Test
	public void nameVariantDialogFindsAddsRefusesAnEmptyNameAndDeletesAProfile() throws Exception {
		addProfile("Dialogus Testperson", "p");
		// The command opens a modal dialog, so it is posted asynchronously and the test finds the
		// dialog through its shell.
		Display.getDefault().asyncExec(() -> execute("it.jrc.osint.extract.ui.command.editNameVariantDatabase"));
		Shell searchShell = shell("Edit Name Variant Database");
		// The shell's data holds the dialog object, whose private fields the test then reads.
		Object search = ui(() -> searchShell.getData());
		ui(() -> {
			((Text) field(search, "text")).setText("Dialogus*");
			((Button) field(search, "searchButton")).notifyListeners(SWT.Selection, new Event());
			return null;
		});
		TableViewer variants = (TableViewer) field(search, "variantsTableViewer");
		waitFor(() -> ui(() -> variants.getTable().getItemCount()) == 1);
		ui(() -> {
			// Selecting the one variant row fills the profile table, which the next wait checks.
			variants.setSelection(new StructuredSelection(variants.getElementAt(0)), true);
			return null;
		});
		TableViewer profile = (TableViewer) field(search, "profileTableViewer");
		waitFor(() -> ui(() -> profile.getTable().getItemCount()) == 1);

		click(search, "editButton");
		Shell editShell = shell("Edit Entity Name Profile");
		Object edit = ui(() -> editShell.getData());
		// Delete Variant waits for a selected row
		waitFor(() -> ui(() -> !((Button) field(edit, "variantDeleteButton")).isEnabled()));
		click(edit, "variantAddButton");
		Object controller = field(edit, "controller");
		Object model = field(controller, "model");
		// The model's variant list is read through a private method. Two entries mean the added
		// variant follows the canonical one at index 1.
		waitFor(() -> ((List<?>) ui(() -> invoke(model, "getNameVariants"))).size() == 2);
		NameVariant added = (NameVariant) ((List<?>) ui(() -> invoke(model, "getNameVariants"))).get(1);
		// an empty name is refused with a warning and the variant keeps its name
		Display.getDefault().asyncExec(() -> ((it.jrc.osint.extract.ui.dialog.EditProfileController) controller).changeNameOfVariant(added, ""));
		pressLater(shell("Warning"), "OK");
		// Once the warning is gone, the edit dialog must still be open.
		waitFor(() -> ui(() -> !editShell.isDisposed() && Arrays.stream(Display.getDefault().getShells()).noneMatch(s -> s.isVisible() && "Warning".equals(s.getText()))));
		ui(() -> {
			((it.jrc.osint.extract.ui.dialog.EditProfileController) controller).changeNameOfVariant(added, "D. Testperson");
			return null;
		});
		// OK on the edit dialog commits the rename to the database, which the next wait checks.
		pressLater(editShell, "OK");
		waitFor(() -> found("D. Testperson").size() == 1);

		click(search, "deleteButton");
		// Deleting the profile asks for confirmation. After OK, both the canonical name and the
		// renamed variant are gone.
		pressLater(shell("Please Confirm"), "OK");
		waitFor(() -> found("Dialogus*").isEmpty() && found("D. Testperson").isEmpty());
		ui(() -> ((org.eclipse.jface.window.Window) search).close());
	}

	static Object invoke(Object owner, String method) throws Exception {
		// Looks only at methods declared on the runtime class and calls them with no arguments.
		java.lang.reflect.Method m = owner.getClass().getDeclaredMethod(method);
		m.setAccessible(true);
		return m.invoke(owner);
	}

	@Test
	public void incrementalBuildCommandExtractsTheMarkedDocumentsOfTheSelection() throws Exception {
		boolean automatic = ws().isAutomaticExtractionEnabled();
		ws().enableAutomaticExtraction(false);
		try {
			IProject project = newProject(CASE, "Documents");
			// The subfolder holds two documents, while the third stays directly in Documents to
			// check that the command touches only the selection.
			project.getFolder("Documents/sub").create(true, true, null);
			IFile other = document(project, "inc.html", "Talks", "The talks went on in Vienna.");
			IFile first = document(project, "sub/s1.html", "Talks", "The talks went on in Vienna.");
			IFile second = document(project, "sub/s2.html", "Talks", "The talks went on in Berlin.");
			waitFor(() -> MarkerUtil.isMarked(other, PENDING) && MarkerUtil.isMarked(first, PENDING) && MarkerUtil.isMarked(second, PENDING));
			// the automatic build has already taken the changes: the command's build has no delta
			builds();
			// Building the folder extracts the two marked documents inside it and leaves the one
			// outside marked.
			runOnSelection(first.getParent(), "it.jrc.osint.extract.ui.command.incrementalBuild");
			waitFor(() -> elements(first, "emm:georss").equals(List.of("t:Vienna")) && elements(second, "emm:georss").equals(List.of("t:Berlin")));
			builds();
			assertFalse(MarkerUtil.isMarked(first, PENDING) || MarkerUtil.isMarked(second, PENDING));
			assertTrue(MarkerUtil.isMarked(other, PENDING));
			// on the project it builds the Documents folder
			runOnSelection(project, "it.jrc.osint.extract.ui.command.incrementalBuild");
			waitFor(() -> elements(other, "emm:georss").equals(List.of("t:Vienna")));
			builds();
			// it starts from a folder or a project, not from a single document
			select(first);
			// A single selected document disables the command; polling allows the enablement to
			// update after the selection changes.
			waitFor(() -> !enabled("it.jrc.osint.extract.ui.command.incrementalBuild"));
		} finally {
			ws().enableAutomaticExtraction(automatic);
		}
	}

	@Test
	public void errorDecoratorOverlaysFilesWithAnErrorStatusOnly() throws Exception {
		IProject project = newProject(CASE, "Documents");
		IFile file = document(project, "bad.html", "Bad", "x");
		String errorDecorator = "it.jrc.osint.extract.ui.decorator.textExtractionError";
		// Without an error marker the error decorator adds nothing. Once the file is marked it
		// adds an overlay, and the parent folder still gets nothing.
		assertEquals("", decorated(file, errorDecorator));
		MarkerUtil.mark(file, "it.jrc.osint.workspace.errorStatusMarker");
		assertEquals("overlay", decorated(file, errorDecorator));
		assertEquals("", decorated(file.getParent(), errorDecorator));
	}

	@Test
	public void extractionPreferencePagesStoreTheirSettingsAndRestoreDefaults() {
		ui(() -> {
			// A temporary shell hosts each page so its controls exist and can be found by label.
			Shell shell = new Shell(Display.getDefault());
			EntityExtractionPreferencePage entities = new EntityExtractionPreferencePage();
			entities.init(PlatformUI.getWorkbench());
			entities.createControl(shell);
			Button geo = find(shell, Button.class, b -> "Extract Geo Locations".equals(b.getText()));
			geo.setSelection(false);
			// setSelection does not notify listeners, so the Selection event is sent by hand for
			// the page to see the change.
			geo.notifyListeners(SWT.Selection, new Event());
			assertTrue(entities.performOk());
			// After performOk, the extraction service's preferences reflect the stored setting
			// immediately.
			assertFalse(ExtractPlugin.getExtractionService().getPreferences().runGeoCoding());
			// Restore Defaults turns geocoding back on once performOk stores it.
			find(shell, Button.class, b -> b.getText().contains("Defaults")).notifyListeners(SWT.Selection, new Event());
			assertTrue(entities.performOk());
			assertTrue(ExtractPlugin.getExtractionService().getPreferences().runGeoCoding());
			shell.dispose();

			shell = new Shell(Display.getDefault());
			TextExtractionPreferencePage text = new TextExtractionPreferencePage();
			text.init(PlatformUI.getWorkbench());
			text.createControl(shell);
			// The page has a single combo, so the first one found is the mode selector.
			Combo mode = find(shell, Combo.class, c -> true);
			mode.select(java.util.Arrays.asList(mode.getItems()).indexOf("Content Targeted Extraction"));
			mode.notifyListeners(SWT.Selection, new Event());
			assertTrue(text.performOk());
			IEclipsePreferences node = InstanceScope.INSTANCE.getNode("it.jrc.osint.extract.text");
			assertEquals("emmHTMLExtractionMode", node.get("htmlExtractionMode", null));
			find(shell, Button.class, b -> b.getText().contains("Defaults")).notifyListeners(SWT.Selection, new Event());
			assertTrue(text.performOk());
			// After defaults the key either holds the default value or has been removed; passing
			// the default to get makes both cases pass.
			assertEquals("completeHTMLExtractionMode", node.get("htmlExtractionMode", "completeHTMLExtractionMode"));
			shell.dispose();

			// the (empty) Name Variant Database page opens from the preferences
			org.eclipse.jface.preference.PreferenceDialog dialog = org.eclipse.ui.dialogs.PreferencesUtil.createPreferenceDialogOn(null,
					"it.jrc.osint.extract.ui.preferences.nameVariantDatabase", null, null);
			// The dialog opens without blocking so the test can check the selected page and close
			// the dialog in the same UI task.
			dialog.setBlockOnOpen(false);
			dialog.open();
			assertTrue(dialog.getSelectedPage() instanceof it.jrc.osint.extract.ui.preferences.NameVariantDatabasePreferencePage);
			dialog.close();
			return null;
		});
	}
}
