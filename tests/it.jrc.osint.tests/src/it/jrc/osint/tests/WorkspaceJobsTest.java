/*
 * Drives the workspace features through the running workbench, each started the way a user would:
 * the New Project wizard, the Active Config Project preference page, the views, the commands, the
 * decorators and the console. Workbench calls run on the display thread through ui, and results
 * that appear only after background work are awaited with waitFor. newProject and addDocument
 * build the fixtures most tests start from and return only once the workspace service reports
 * them. WorkspaceRulesTest imports these helpers statically, so the shared projectCount counter
 * keeps project names distinct across both classes.
 */
package it.jrc.osint.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import it.jrc.osint.ResourceId;
import it.jrc.osint.console.OSINTConsolePlugin;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.ConfigProject;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;
import it.jrc.osint.workspace.ui.decorator.ConfigProjectDecorator;
import it.jrc.osint.workspace.ui.decorator.DocumentsFolderDecorator;
import it.jrc.osint.workspace.ui.preferences.ActiveConfigProjectPreferencePage;
import it.jrc.osint.workspace.ui.views.FileIndexView;
import it.jrc.osint.workspace.ui.wizards.NewProjectWizard;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationContext;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.tabbed.ITabDescriptor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.Test;

/**
 * The workspace jobs, each started the way the running program starts it.
 */
public class WorkspaceJobsTest {

	/**
	 * Incremented by each newProject call; together with System.nanoTime it keeps every project
	 * name in the run distinct, so tests never reuse a project left by another.
	 */
	private static int projectCount;

	/**
	 * Runs call on the display thread and blocks until it is done. syncExec returns no value and
	 * passes on no checked exception, so the result and any Throwable leave the Runnable through
	 * the two AtomicReferences. A failed assertion inside call is rethrown here as an
	 * AssertionError wrapping it, so it fails the calling test.
	 */
	static <T> T ui(Callable<T> call) {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> failure = new AtomicReference<>();
		Display.getDefault().syncExec(() -> {
			try {
				result.set(call.call());
			} catch (Throwable t) {
				failure.set(t);
			}
		});
		if (failure.get() != null) {
			throw new AssertionError(failure.get());
		}
		return result.get();
	}

	/**
	 * Polls condition every 100 ms and fails with "timed out" once 30 000 ms have passed. The
	 * condition is checked before the deadline, so one that is already true returns at once
	 * without sleeping, and an exception thrown by the condition ends the wait immediately.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	static WorkspaceService ws() {
		return WorkspacePlugin.getWorkspaceService();
	}

	/** Whether the project is the active config project; false while none is. */
	static boolean active(IProject config) {
		ConfigProject active = ws().getActiveConfigProject();
		return active != null && config.getName().equals(active.getName());
	}

	/** Runs the New Case/Config Project wizard the way the New menu does and waits for the layout. */
	static IProject newProject(String nature, String... layoutFolders) throws Exception {
		// For example, the third project of a run is named "p3_" followed by the current nanoTime
		// value.
		String name = "p" + (++projectCount) + "_" + System.nanoTime();
		ui(() -> {
			NewProjectWizard wizard = new NewProjectWizard();
			// Hands the nature id to the wizard as its extension initialization data, as the
			// workbench does from the wizard's declaration; this is what makes the wizard create a
			// case or a config project.
			wizard.setInitializationData(null, "class", nature);
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
			// Without this, open would block until the dialog closed and the test could not fill
			// the page within the same syncExec.
			dialog.setBlockOnOpen(false);
			dialog.open();
			// The first Text control on the first page is taken as the project name field.
			find((Composite) wizard.getPages()[0].getControl(), Text.class, t -> true).setText(name);
			assertTrue(wizard.canFinish());
			assertTrue(wizard.performFinish());
			dialog.close();
			return null;
		});
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// With no layoutFolders, allMatch is true at once, so only the service check below is
		// waited on.
		waitFor(() -> Arrays.stream(layoutFolders).allMatch(f -> project.getFolder(f).exists()));
		waitFor(() -> ws().getProjectByName(name) != null);
		return project;
	}


	/**
	 * Creates a small HTML file in the project's Documents folder and returns once the case
	 * project lists the file's id among its documents. The project must be a case project that has
	 * a Documents folder.
	 */
	static IFile addDocument(IProject project, String name) throws Exception {
		IFile file = project.getFolder("Documents").getFile(name);
		file.create(new ByteArrayInputStream("<html><head><title>T</title></head><body>x</body></html>".getBytes()), true, null);
		CaseProject cp = ws().getCaseProjectByName(project.getName());
		// The document appears in the case project only after the workspace has processed the new
		// file, hence the wait.
		waitFor(() -> cp.getDocumentIds().contains(ws().getId(file.getFullPath())));
		return file;
	}

	@Test
	public void startOpensAcquisitionPerspectiveWithWorkspaceView() {
		IWorkbenchPage page = ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
		// Checks the acquisition perspective is open, with the workspace navigator and the console
		// view showing in it.
		assertEquals("it.jrc.osint.ui.perspective.acquisition", ui(() -> page.getPerspective().getId()));
		assertTrue(ui(() -> page.findView("it.jrc.osint.ui.views.workspace")) instanceof CommonNavigator);
		assertNotNull(ui(() -> page.findView("org.eclipse.ui.console.ConsoleView")));
	}

	@Test
	public void newProjectWizardsCreateLaidOutCaseAndConfigProjects() throws Exception {
		// The folder names are the layout a new case project is expected to contain; newProject
		// waits until each exists.
		IProject cases = newProject("it.jrc.osint.workspace.caseProjectNature", "Documents", ".osint/meta", "Crawler",
				"Bookmarks", "Analysis");
		ICommand[] build = cases.getDescription().getBuildSpec();
		// The case project builder must come first in the project's build spec.
		assertEquals("it.jrc.osint.workspace.caseProjectBuilder", build[0].getBuilderName());
		assertTrue(ws().getProjectByName(cases.getName()).isCaseProject());

		IProject config = newProject("it.jrc.osint.workspace.configProjectNature",
				"Entity Extraction/Custom Entities/Active Entities", "Category Matching/Available Categories",
				"Search Tools", "Reporting");
		assertTrue(ws().getProjectByName(config.getName()).isConfigProject());
		// a new config project becomes the active one
		waitFor(() -> active(config));
	}

	@Test
	public void documentCopiedIntoDocumentsGetsMetaFileAndIndexId() throws Exception {
		IProject project = newProject("it.jrc.osint.workspace.caseProjectNature", "Documents");
		IFile file = addDocument(project, "page.html");
		ResourceId id = ws().getId(file.getFullPath());
		assertFalse(id.isNull());
		// The meta file is named after the document's id with an ".osd" extension and lives under
		// ".osint/meta".
		waitFor(() -> project.getFile(".osint/meta/" + id + ".osd").exists());
		assertEquals(file.getFullPath(), ws().getPath(id));
		assertEquals(id, ws().getCaseProjectByName(project.getName()).getMetaItem(id).getResourceId());
		// renaming keeps the id
		file.move(file.getFullPath().removeLastSegments(1).append("renamed.html"), true, null);
		waitFor(() -> id.equals(ws().getId(project.getFile("Documents/renamed.html").getFullPath())));
	}

	@Test
	public void activeConfigProjectPageSetsTheProjectAndRestoresDefaults() throws Exception {
		IProject first = newProject("it.jrc.osint.workspace.configProjectNature", "Reporting");
		IProject second = newProject("it.jrc.osint.workspace.configProjectNature", "Reporting");
		// The project created last becomes active, so the test starts with second active and
		// switches to first.
		waitFor(() -> active(second));
		choose(first.getName(), false);
		waitFor(() -> active(first));
		// Restore Defaults brings back the default kept where the page and the service read it
		choose(null, true);
		// Reads only the default scope, so the choice made by the first call to choose cannot leak
		// into the expected value.
		String defaultValue = Platform.getPreferencesService().getString("it.jrc.osint.workspace",
				"activeConfigProject", null, new IScopeContext[] { DefaultScope.INSTANCE });
		assertNotNull(defaultValue);
		// The expected value is "_none" while no config project is active, otherwise the active
		// project's id as a string.
		waitFor(() -> defaultValue.equals(ws().getActiveConfigProject() == null ? "_none"
				: ws().getActiveConfigProject().getId().toString()));
	}

	/** Opens the Active Config Project page, chooses a project or presses Restore Defaults, then OK. */
	static void choose(String projectName, boolean restoreDefaults) {
		// The page is built in a throwaway shell and disposed after OK.
		ui(() -> {
			Shell shell = new Shell(Display.getDefault());
			ActiveConfigProjectPreferencePage page = new ActiveConfigProjectPreferencePage();
			page.init(PlatformUI.getWorkbench());
			page.createControl(shell);
			if (restoreDefaults) {
				// Matches the preference page's Restore Defaults button by the word "Defaults" in
				// its label.
				find(shell, Button.class, b -> b.getText().contains("Defaults")).notifyListeners(SWT.Selection, new Event());
			} else {
				// SWT's Combo.select sends no Selection event, so the listener is notified by hand
				// for the page to see the choice.
				Combo combo = find(shell, Combo.class, c -> true);
				combo.select(Arrays.asList(combo.getItems()).indexOf(projectName));
				combo.notifyListeners(SWT.Selection, new Event());
			}
			// performOk applies the shown choice; it must return true for the selection to count.
			assertTrue(page.performOk());
			shell.dispose();
			return null;
		});
	}

	/**
	 * Depth-first, pre-order search: each child is tested before its own descendants, and the
	 * first match in child order is returned, or null when there is none. It reads widgets, so it
	 * must run on the display thread.
	 */
	static <T extends Control> T find(Composite parent, Class<T> type, java.util.function.Predicate<T> test) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && test.test(type.cast(c))) {
				return type.cast(c);
			}
			if (c instanceof Composite) {
				T found = find((Composite) c, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}


	@Test
	public void fileIndexViewListsTheEntriesAndItsRefreshCommandRebuildsThem() throws Exception {
		IProject project = newProject("it.jrc.osint.workspace.caseProjectNature", "Documents");
		addDocument(project, "a.txt");
		// Opens the File Index view, runs its refresh command, then counts the rows of the visible
		// three-column table; -1 when no such table exists, so the assertion reports a count
		// rather than failing with a NullPointerException.
		int rows = ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			FileIndexView view = (FileIndexView) page.showView("it.jrc.osint.ui.views.fileIndex");
			PlatformUI.getWorkbench().getService(IHandlerService.class)
					.executeCommand("it.jrc.osint.workspace.ui.command.refreshFileIndex", null);
			Table table = find(view.getViewSite().getShell(), Table.class, t -> t.isVisible() && t.getColumnCount() == 3);
			return table == null ? -1 : table.getItemCount();
		});
		// Every index entry must appear as one row.
		assertEquals(ws().getIndexEntries().size(), rows);
		assertTrue(ws().getIndexEntries().stream().anyMatch(e -> e.getPath().lastSegment().equals("a.txt")));
	}


	@Test
	public void consoleViewShowsTheProgramsMessages() throws Exception {
		String message = "console check " + System.nanoTime();
		// nanoTime makes the message unique, so text left in the console earlier cannot satisfy
		// the check.
		OSINTConsolePlugin.getConsole().info(message);
		waitFor(() -> consoleText().contains(message));
	}

	/** The text of the OSINT Console. */
	static String consoleText() {
		// Concatenates the documents of every console named "OSINT Console"; the result is the
		// empty string when there is none. Each document is read on the display thread.
		StringBuilder text = new StringBuilder();
		for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
			if ("OSINT Console".equals(console.getName())) {
				text.append(ui(() -> ((TextConsole) console).getDocument().get()));
			}
		}
		return text.toString();
	}

	@Test
	public void propertiesShowADocumentsMetadataAndAResourcesProperties() throws Exception {
		IProject project = newProject("it.jrc.osint.workspace.caseProjectNature", "Documents");
		IFile file = addDocument(project, "doc.html");
		String id = ws().getId(file.getFullPath()).toString();
		// A document file shows both tabs, while the Documents folder shows only the Resource tab.
		assertEquals(Arrays.asList("Resource", "Document"), propertyTabs(file));
		// The rows hold labels and values side by side, so the label "Title" and the document id
		// both appear in the list.
		assertTrue(propertyRows(file, "it.jrc.osint.workspace.ui.tab.document").containsAll(Arrays.asList("Title", id)));
		assertTrue(propertyRows(file, "it.jrc.osint.workspace.ui.tab.resource").containsAll(Arrays.asList("Resource Id", id)));
		assertEquals(Arrays.asList("Resource"), propertyTabs(project.getFolder("Documents")));
	}

	/** Selects the resource in the workspace view and returns the tabs of the Properties view. */
	static List<String> propertyTabs(IResource resource) {
		return ui(() -> {
			List<String> labels = new ArrayList<>();
			for (ITabDescriptor tab : propertySheet(resource).getActiveTabs()) {
				labels.add(tab.getLabel());
			}
			return labels;
		});
	}

	/** The texts of the rows the Properties view shows for the resource on the given tab. */
	static List<String> propertyRows(IResource resource, String tabId) {
		return ui(() -> {
			TabbedPropertySheetPage sheet = propertySheet(resource);
			sheet.setSelectedTab(tabId);
			List<String> texts = new ArrayList<>();
			// The first visible tree under the page after the tab switch holds the selected tab's
			// rows.
			Tree tree = find((Composite) sheet.getControl(), Tree.class, t -> t.isVisible());
			collect(tree.getItems(), texts);
			return texts;
		});
	}

	/**
	 * Adds the texts of columns 0 and 1 for each item, then recurses into its children, so the
	 * list alternates label and value in pre-order. Each item is expanded before its children are
	 * read so nested rows are shown as well.
	 */
	static void collect(TreeItem[] items, List<String> texts) {
		for (TreeItem item : items) {
			item.setExpanded(true);
			texts.add(item.getText(0));
			texts.add(item.getText(1));
			collect(item.getItems(), texts);
		}
	}

	/**
	 * Must run on the display thread; callers wrap it in ui. Opens the Properties view, then shows
	 * the workspace navigator and selects the resource in it.
	 */
	static TabbedPropertySheetPage propertySheet(IResource resource) throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		PropertySheet sheet = (PropertySheet) page.showView(IPageLayout.ID_PROP_SHEET);
		CommonNavigator navigator = (CommonNavigator) page.showView("it.jrc.osint.ui.views.workspace");
		navigator.selectReveal(new StructuredSelection(resource));
		// Tells the sheet the navigator is the active part, so the sheet takes its page from the
		// navigator's selection.
		sheet.partActivated(navigator);
		return (TabbedPropertySheetPage) sheet.getCurrentPage();
	}

	/** Records what a decorator adds. */
	static class RecordedDecoration implements IDecoration {
		final List<Integer> overlays = new ArrayList<>();
		final DecorationContext context = new DecorationContext();

		public void addOverlay(ImageDescriptor overlay, int quadrant) { overlays.add(quadrant); }
		public void addOverlay(ImageDescriptor overlay) { overlays.add(BOTTOM_RIGHT); }
		public void addPrefix(String prefix) { }
		public void addSuffix(String suffix) { }
		public IDecorationContext getDecorationContext() { return context; }
		public void setBackgroundColor(Color color) { }
		public void setForegroundColor(Color color) { }
		public void setFont(Font font) { }
	}

	@Test
	public void decoratorsMarkConfigProjectsAndTheDocumentsFolder() throws Exception {
		IProject cases = newProject("it.jrc.osint.workspace.caseProjectNature", "Documents", "Crawler");
		IProject config = newProject("it.jrc.osint.workspace.configProjectNature", "Reporting");
		RecordedDecoration onConfig = new RecordedDecoration(), onCase = new RecordedDecoration();
		new ConfigProjectDecorator().decorate(config, onConfig);
		new ConfigProjectDecorator().decorate(cases, onCase);
		// A config project gets exactly one overlay, in the top-left quadrant, and a case project
		// gets none.
		assertEquals(Arrays.asList(IDecoration.TOP_LEFT), onConfig.overlays);
		assertTrue(onCase.overlays.isEmpty());

		RecordedDecoration onDocuments = new RecordedDecoration(), onCrawler = new RecordedDecoration();
		new DocumentsFolderDecorator().decorate(cases.getFolder("Documents"), onDocuments);
		new DocumentsFolderDecorator().decorate(cases.getFolder("Crawler"), onCrawler);
		// The Documents folder gets one REPLACE overlay; another layout folder, such as Crawler,
		// gets none.
		assertEquals(Arrays.asList(IDecoration.REPLACE), onDocuments.overlays);
		assertTrue(onCrawler.overlays.isEmpty());
	}

	@Test
	public void dumpCommandsWriteTheSelectionToTheLog() throws Exception {
		IProject project = newProject("it.jrc.osint.workspace.caseProjectNature", "Documents");
		IFile file = addDocument(project, "dump.html");
		// The id of the case project itself, which the dumpProjectId command writes to the log.
		String id = ws().getCaseProjectByName(project.getName()).getId().toString();
		ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			CommonNavigator navigator = (CommonNavigator) page.showView("it.jrc.osint.ui.views.workspace");
			// The navigator is activated before selecting, so the commands act on its selection.
			page.activate(navigator);
			navigator.selectReveal(new StructuredSelection(file));
			IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
			handlers.executeCommand("it.jrc.osint.workspace.ui.command.dumpProjectId", null);
			handlers.executeCommand("it.jrc.osint.workspace.ui.command.dumpDocumentMetaItem", null);
			return null;
		});
		// a config project is no case project: the commands are not offered there
		IProject config = newProject("it.jrc.osint.workspace.configProjectNature");
		// selected again until the view has the new project in its tree
		waitFor(() -> {
			SearchJobsTest.select(config);
			return !SearchJobsTest.enabled("it.jrc.osint.workspace.ui.command.dumpProjectId");
		});
		String logFile = System.getProperty("osintLogFile");
		waitFor(() -> {
			String log = new String(Files.readAllBytes(Paths.get(logFile)));
			// Expects the log line "CaseProject <name> has id: <id>" from the project dump and the
			// file name from the meta item dump; both come from the case project commands run
			// above, not from the config project.
			return log.contains("CaseProject " + project.getName() + " has id: " + id) && log.contains("dump.html");
		});
	}
}
