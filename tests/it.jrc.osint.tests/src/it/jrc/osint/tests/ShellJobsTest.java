/*
 * Checks the update preference, the shell's commands, the RSS import page, bookmark drag data and
 * the document properties view inside a running workbench. It uses WorkspaceJobsTest's UI and
 * polling helpers and SearchJobsTest's command helpers. Results that appear asynchronously are
 * observed by polling a Platform log listener, the file named by the osintLogFile system property,
 * or the console text.
 */
package it.jrc.osint.tests;

import static it.jrc.osint.tests.SearchJobsTest.execute;
import static it.jrc.osint.tests.SearchJobsTest.runOnSelection;
import static it.jrc.osint.tests.SearchJobsTest.writeBookmark;
import static it.jrc.osint.tests.SearchJobsTest.bookmarkFolder;
import static it.jrc.osint.tests.WorkspaceJobsTest.addDocument;
import static it.jrc.osint.tests.WorkspaceJobsTest.find;
import static it.jrc.osint.tests.WorkspaceJobsTest.newProject;
import static it.jrc.osint.tests.WorkspaceJobsTest.ui;
import static it.jrc.osint.tests.WorkspaceJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.jrc.osint.ui.browser.OSINTWebBrowserEditor;
import it.jrc.osint.ui.views.URLBookmarkDragAdapterAssistant;
import it.jrc.osint.ui.wizard.ImportRSSWizard;
import it.jrc.osint.update.P2Util;
import it.jrc.osint.update.UpdatePlugin;
import it.jrc.osint.update.ui.SoftwareUpdatePreferencePage;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.Test;

/**
 * The shell's jobs: software update and the shell UI's commands and pages.
 */
public class ShellJobsTest {

	@Test
	public void updatePreferenceSwitchesTheStartupCheck() throws Exception {
		// CopyOnWriteArrayList, because the listener may be called from job threads while the test
		// thread reads the list. The listener is removed in finally.
		List<IStatus> logged = new CopyOnWriteArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		try {
			// With the check off, the test asserts at once that the update check has logged
			// nothing.
			setCheckOnStartup(false);
			assertFalse(UpdatePlugin.getPlugin().getPreferences().checkOnStartup());
			ui(() -> { P2Util.checkForUpdates(); return null; });
			assertTrue(logged.isEmpty());
			// With the check on, the test waits for any status from a p2 bundle or from the update
			// plug-in.
			setCheckOnStartup(true);
			ui(() -> { P2Util.checkForUpdates(); return null; });
			// with nothing to update (or no p2 set up) the check only logs its result
			waitFor(() -> logged.stream().anyMatch(s -> s.getPlugin().startsWith("org.eclipse.equinox.p2")
					|| UpdatePlugin.PLUGIN_ID.equals(s.getPlugin())));
		} finally {
			Platform.removeLogListener(listener);
		}
	}

	static void setCheckOnStartup(boolean check) {
		ui(() -> {
			Shell shell = new Shell(Display.getDefault());
			SoftwareUpdatePreferencePage page = new SoftwareUpdatePreferencePage();
			page.init(PlatformUI.getWorkbench());
			page.createControl(shell);
			// The first check-box button on the page. Its selection is set and a Selection event
			// sent by hand, because setSelection alone does not notify listeners; performOk then
			// stores the value.
			Button box = find(shell, Button.class, b -> (b.getStyle() & SWT.CHECK) != 0);
			box.setSelection(check);
			box.notifyListeners(SWT.Selection, new Event());
			assertTrue(page.performOk());
			shell.dispose();
			return null;
		});
	}

	@Test
	public void shellCommandsShowOrLogTheirResults() throws Exception {
		IProject project = newProject("it.jrc.osint.workspace.caseProjectNature", "Documents");
		IFile file = addDocument(project, "typed.html");
		// Opens the support page in the browser editor; the URL is polled until it ends with
		// support/index.html.
		runOnSelection(file, "it.jrc.osint.ui.command.openSupportSite");
		OSINTWebBrowserEditor editor = ui(() -> (OSINTWebBrowserEditor) PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getActiveEditor());
		waitFor(() -> ui(() -> editor.getBrowser().getUrl().endsWith("support/index.html")));
		// Both commands write to the log file named by the osintLogFile system property, which is
		// reread on each poll until both messages appear.
		runOnSelection(file, "it.jrc.osint.ui.command.printContentType");
		execute("it.jrc.osint.ui.command.throwException");
		String logFile = System.getProperty("osintLogFile");
		waitFor(() -> {
			String log = new String(Files.readAllBytes(Paths.get(logFile)));
			return log.contains("Content type of typed.html") && log.contains("Exception thrown");
		});
		int windows = PlatformUI.getWorkbench().getWorkbenchWindowCount();
		execute("it.jrc.osint.ui.command.openNewWindow");
		// The new window becomes the active one. Its page input must be the workspace root, and it
		// is closed so that later tests run in the original window.
		assertEquals(windows + 1, PlatformUI.getWorkbench().getWorkbenchWindowCount());
		// its Workspace view shows the workspace's projects
		assertEquals(ResourcesPlugin.getWorkspace().getRoot(), ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput()));
		ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().close());
		execute("it.jrc.osint.ui.command.verifyNetworkConnection");
		// The network check writes to the console; the test polls the console text.
		waitFor(() -> WorkspaceJobsTest.consoleText().contains("proxy information found"));
	}

	@Test
	public void rssImportPageCompletesOnlyOnAnExistingDirectory() throws Exception {
		ui(() -> {
			ImportRSSWizard wizard = new ImportRSSWizard();
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			// create builds the controls without opening the dialog, so the page can be driven
			// directly.
			dialog.create();
			Combo combo = find((org.eclipse.swt.widgets.Composite) wizard.getPages()[0].getControl(), Combo.class, c -> true);
			combo.setText("/no/such/directory");
			// DefaultSelection is the event the Enter key sends. A missing directory must leave
			// the wizard unable to finish; an existing one (the JVM's temporary directory) must
			// let it finish with no error message.
			combo.notifyListeners(SWT.DefaultSelection, new Event());
			assertFalse(wizard.canFinish());
			combo.setText(System.getProperty("java.io.tmpdir"));
			combo.notifyListeners(SWT.DefaultSelection, new Event());
			assertTrue(wizard.canFinish());
			assertNull(wizard.getPages()[0].getErrorMessage());
			dialog.close();
			return null;
		});
	}

	@Test
	public void draggingABookmarkGivesItsUrlAsText() throws Exception {
		IProject project = newProject("it.jrc.osint.workspace.caseProjectNature", "Bookmarks");
		// The URL only has to appear in the drag data; nothing fetches it.
		IFile bookmark = writeBookmark(bookmarkFolder(project, "drag"), "b.obm", "http://localhost/dragged", "Dragged");
		IFile other = addDocument(newProject("it.jrc.osint.workspace.caseProjectNature", "Documents"), "plain.html");
		ui(() -> {
			CommonNavigator navigator = (CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().showView("it.jrc.osint.ui.views.workspace");
			URLBookmarkDragAdapterAssistant assistant = (URLBookmarkDragAdapterAssistant) Arrays.stream(navigator
					.getNavigatorContentService().getDnDService().getCommonDragAssistants())
					.filter(URLBookmarkDragAdapterAssistant.class::isInstance).findFirst().get();
			// DNDEvent has no public constructor, so reflection creates the event the
			// DragSourceEvent is built from. Its widget is set to the navigator's control.
			Class<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent");
			java.lang.reflect.Constructor<?> create = dndEvent.getDeclaredConstructor();
			create.setAccessible(true);
			Event source = (Event) create.newInstance();
			source.widget = navigator.getCommonViewer().getControl();
			DragSourceEvent event = DragSourceEvent.class.getConstructor(dndEvent).newInstance(source);
			// The first data type of the text transfer, so the assistant is asked for the URL as
			// text.
			event.dataType = TextTransfer.getInstance().getSupportedTypes()[0];
			assertTrue(assistant.setDragData(event, new StructuredSelection(bookmark)));
			assertTrue(String.valueOf(event.data).contains("http://localhost/dragged"));
			// A plain document is not a bookmark, so the assistant must decline.
			assertFalse(assistant.setDragData(event, new StructuredSelection(other)));
			return null;
		});
	}

	@Test
	public void documentPropertiesViewFollowsTheWorkspaceView() throws Exception {
		IProject project = newProject("it.jrc.osint.workspace.caseProjectNature", "Documents");
		IFile file = addDocument(project, "shown.html");
		Object page = ui(() -> {
			org.eclipse.ui.IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			CommonNavigator navigator = (CommonNavigator) workbenchPage.showView("it.jrc.osint.ui.views.workspace");
			workbenchPage.activate(navigator);
			// The file is selected in the activated workspace view before the properties view is
			// shown, so that view opens already following that selection.
			navigator.selectReveal(new StructuredSelection(file));
			org.eclipse.ui.part.PageBookView view = (org.eclipse.ui.part.PageBookView) workbenchPage
					.showView("it.jrc.osint.ui.views.documentProperties", null, org.eclipse.ui.IWorkbenchPage.VIEW_VISIBLE);
			return view.getCurrentPage();
		});
		// The page shown for the selected document must be a tabbed property sheet page.
		assertTrue(page instanceof org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage);
	}
}
