/*
 * Exercises the search, bookmark, browser, grabber, export and preference features inside a
 * running workbench, against an HttpServer on a free loopback port that lives for the whole class.
 * startServer fills base before any test runs, and every URL a test uses is built from it. UI work
 * goes through WorkspaceJobsTest's ui helper on the display thread, and work done by background
 * jobs is awaited by polling with waitFor. Several helpers use reflection to reach private fields
 * or methods, for example to set the file path a native file dialog would set. ShellJobsTest
 * reuses execute, runOnSelection, writeBookmark and bookmarkFolder.
 */
package it.jrc.osint.tests;

import static it.jrc.osint.tests.WorkspaceJobsTest.find;
import static it.jrc.osint.tests.WorkspaceJobsTest.newProject;
import static it.jrc.osint.tests.WorkspaceJobsTest.propertyRows;
import static it.jrc.osint.tests.WorkspaceJobsTest.propertyTabs;
import static it.jrc.osint.tests.WorkspaceJobsTest.ui;
import static it.jrc.osint.tests.WorkspaceJobsTest.waitFor;
import static it.jrc.osint.tests.WorkspaceJobsTest.ws;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import it.jrc.osint.grabber.GrabberPlugin;
import it.jrc.osint.search.LinkExtractorDescription;
import it.jrc.osint.search.SearchPlugin;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.search.ui.decorator.DuplicateBookmarkDecorator;
import it.jrc.osint.search.ui.view.SearchToolsView;
import it.jrc.osint.search.ui.wizard.NewLinkExtractorDescriptionWizard;
import it.jrc.osint.search.ui.wizard.TSVBookmarkExportWizard;
import it.jrc.osint.search.ui.wizard.TSVBookmarkImportWizard;
import it.jrc.osint.search.ui.wizard.XmlDocumentsExportWizardFile;
import it.jrc.osint.ui.browser.BrowserContainer;
import it.jrc.osint.ui.browser.OSINTWebBrowserEditor;
import it.jrc.osint.workspace.CaseProject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The search, browser, bookmark and grabber jobs, against a web server on this machine.
 */
public class SearchJobsTest {

	/**
	 * Served for every request path ending in .ico, whatever the page map holds; the favicon test
	 * compares what grabImage writes to disk with these bytes, byte for byte.
	 */
	static final byte[] ICON = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

	/**
	 * Created in startServer and stopped in stopServer, so it is shared by every test of the
	 * class.
	 */
	static HttpServer server;
	static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; a backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Keys are exact request paths; getPath drops the query, so /search?q=osint is served the
		// /search page. That page has one input named q whose value is osint and two links with
		// class result, which the LocalSearch description's selectors pick out.
		Map<String, String> pages = Map.of(
				"/", "<html><head><title>Local Home</title></head><body>home</body></html>",
				"/search", "<html><head><title>Results</title></head><body><form><input name=\"q\" value=\"osint\"></form>"
						+ "<a class=\"result\" href=\"/doc1.html\">First result</a> <a class=\"result\" href=\"/doc2.html\">Second result</a></body></html>",
				"/doc1.html", "<html><head><title>Document one</title></head><body>one</body></html>",
				"/doc2.html", "<html><head><title>Document two</title></head><body>two</body></html>",
				"/favicon.ico", "");
		// One context on / catches every path, because HttpServer routes to the longest matching
		// context prefix.
		server.createContext("/", exchange -> {
			String page = pages.get(exchange.getRequestURI().getPath());
			// Any .ico path gets the icon bytes, even an unmapped one. Any other unmapped path
			// gets the text missing.
			byte[] body = exchange.getRequestURI().getPath().endsWith(".ico") ? ICON
					: (page == null ? "missing" : page).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type",
					exchange.getRequestURI().getPath().endsWith(".ico") ? "image/x-icon" : "text/html; charset=utf-8");
			// The status depends only on the map lookup, so /missing.ico is sent the icon bytes
			// with status 404. The test still expects grabImage to return false for it, which can
			// only come from the status. Every body is non-empty, so the length is fixed rather
			// than chunked.
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			// Ends the exchange; the client would otherwise keep waiting for the response to
			// finish.
			exchange.close();
		});
		server.start();
		// Read after start, from the bound address, because the port is known only once the system
		// has assigned it.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		// A delay of 0 stops the server at once, without waiting for open exchanges.
		server.stop(0);
	}

	static SearchService search() {
		return SearchPlugin.getSearchService();
	}

	/**
	 * Serialises the bookmark through the service and writes it as a new file. The folder must
	 * already exist, and create throws if a file of that name is already there.
	 */
	static IFile writeBookmark(IFolder folder, String name, String url, String title) throws Exception {
		URLBookmark bookmark = search().createBookmark(url);
		bookmark.setTitle(title);
		IFile file = folder.getFile(name);
		file.create(search().saveBookmark(bookmark), true, null);
		return file;
	}

	/**
	 * Creates only the last segment, so Bookmarks must already exist (the test asks newProject for
	 * it). For a path such as out/sub, out must be created first.
	 */
	static IFolder bookmarkFolder(IProject project, String name) throws Exception {
		IFolder folder = project.getFolder("Bookmarks/" + name);
		folder.create(true, true, null);
		return folder;
	}

	/** Selects the resource in the (active) workspace view. */
	static void select(IResource resource) {
		// Activating the workspace view makes its selection the workbench selection, which command
		// handlers, enablement and the reused browser editor react to.
		ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			CommonNavigator navigator = (CommonNavigator) page.showView("it.jrc.osint.ui.views.workspace");
			page.activate(navigator);
			navigator.selectReveal(new StructuredSelection(resource));
			return null;
		});
	}

	/** Selects the resource in the workspace view, then runs the command as its menu would. */
	static void runOnSelection(IResource resource, String commandId) {
		select(resource);
		// Runs by id with no triggering event, so the handler reads the workbench selection; that
		// is why select comes first.
		ui(() -> PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null));
	}

	/** Whether the command is enabled, as its menu item shows it. */
	static boolean enabled(String commandId) {
		// Enablement can lag behind a selection change, so callers poll this with waitFor rather
		// than asserting it once.
		return ui(() -> PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(commandId).isEnabled());
	}

	/** Runs the command the way its menu item does. */
	static Object execute(String commandId, String... parameters) {
		// Parameters are flat key/value pairs: ("url", x) becomes {url=x}. The count must be even,
		// or parameters[i + 1] runs past the end of the array.
		return ui(() -> {
			Command command = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(commandId);
			Map<String, String> map = new HashMap<>();
			for (int i = 0; i < parameters.length; i += 2) {
				map.put(parameters[i], parameters[i + 1]);
			}
			return PlatformUI.getWorkbench().getService(IHandlerService.class)
					.executeCommand(ParameterizedCommand.generateCommand(command, map), null);
		});
	}

	/** Runs the action on the UI thread and answers the dialog with the given title when it opens. */
	static void withDialog(Runnable action, String title, Consumer<Shell> answer) throws Exception {
		// asyncExec queues the action, which blocks in a modal dialog, while this thread keeps
		// polling. Running it synchronously would block until the dialog closed, and nothing would
		// be left to answer it.
		Display.getDefault().asyncExec(action);
		// Matches only a visible shell whose title is exactly the given one.
		waitFor(() -> ui(() -> Arrays.stream(Display.getDefault().getShells())
				.anyMatch(s -> s.isVisible() && title.equals(s.getText()))));
		ui(() -> {
			Shell shell = Arrays.stream(Display.getDefault().getShells())
					.filter(s -> s.isVisible() && title.equals(s.getText())).findFirst().get();
			answer.accept(shell);
			return null;
		});
	}

	static void press(Shell shell, String label) {
		// Mnemonic ampersands are stripped, so a button labelled &OK matches OK. The Selection
		// event goes straight to the button's listeners rather than through a real click.
		find(shell, Button.class, b -> label.equals(b.getText().replace("&", ""))).notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Runs the standard open-browser command with the url parameter and casts the active editor.
	 * The cast holds only if the product opens its own browser editor for that command.
	 */
	static OSINTWebBrowserEditor openBrowser(String url) throws Exception {
		OSINTWebBrowserEditor editor = ui(() -> {
			ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
			Command open = commands.getCommand("org.eclipse.ui.browser.openBrowser");
			PlatformUI.getWorkbench().getService(IHandlerService.class)
					.executeCommand(ParameterizedCommand.generateCommand(open, Map.of("url", url)), null);
			return (OSINTWebBrowserEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		});
		// The page counts as loaded once its text contains </body>; every page the server sends
		// ends with it.
		waitFor(() -> ui(() -> editor.getBrowser().getText().contains("</body>")));
		return editor;
	}

	static List<String> urlsIn(IFolder folder) {
		// Sorted, so comparisons do not depend on the order in which the service lists the files.
		return search().loadBookmarks(folder).stream().map(URLBookmark::getURL).sorted().collect(Collectors.toList());
	}

	@Test
	public void newConfigProjectsGetTheBuiltInDescriptions() throws Exception {
		IProject config = newProject("it.jrc.osint.workspace.configProjectNature", "Search Tools");
		// A new configuration project gets five description files; the service's names are polled
		// because it reloads asynchronously.
		waitFor(() -> config.getFolder("Search Tools").members().length == 5);
		waitFor(() -> search().getLinkExtractorDescriptions().stream().map(LinkExtractorDescription::getName)
				.collect(Collectors.toSet()).equals(java.util.Set.of("Google", "Google Scholar", "Bing", "Yahoo", "Dogpile")));
	}

	@Test
	public void browserEditorOpensALocalPageAndFollowsBookmarksWhenReused() throws Exception {
		IProject project = newProject("it.jrc.osint.workspace.caseProjectNature", "Bookmarks");
		IFolder folder = bookmarkFolder(project, "reuse");
		// Each file maps to the body text its page shows: doc1 shows one, doc2 shows two.
		Map<IFile, String> bookmarks = Map.of(writeBookmark(folder, "doc1.obm", base + "/doc1.html", "Document one"), "one",
				writeBookmark(folder, "doc2.obm", base + "/doc2.html", "Document two"), "two");
		OSINTWebBrowserEditor editor = openBrowser(base + "/");
		BrowserContainer container = Platform.getAdapterManager().getAdapter(editor, BrowserContainer.class);
		assertTrue(ui(() -> container.getBrowser().getText().contains("Local Home")));
		// The command flips a toggle state. The assertion checks that it is now on, and the
		// finally block flips it back so later tests do not find reuse switched on.
		execute("it.jrc.osint.ui.command.toggleReuseBrowser");
		assertEquals(Boolean.TRUE, ui(() -> PlatformUI.getWorkbench().getService(ICommandService.class)
				.getCommand("it.jrc.osint.ui.command.toggleReuseBrowser").getState("org.eclipse.ui.commands.toggleState").getValue()));
		try {
			// each selected bookmark's page is loaded in the same editor
			for (int i = 0; i < 2; i++) {
				for (Map.Entry<IFile, String> bookmark : bookmarks.entrySet()) {
					select(bookmark.getKey());
					waitFor(() -> ui(() -> editor.getBrowser().getText().contains("<body>" + bookmark.getValue())));
				}
			}
		} finally {
			execute("it.jrc.osint.ui.command.toggleReuseBrowser");
		}
	}

	@Test
	public void resultLinksOfALocalSearchPageGoIntoABookmarksFolder() throws Exception {
		IProject config = newProject("it.jrc.osint.workspace.configProjectNature", "Search Tools");
		LinkExtractorDescription led = search().createLinkExtractorDescription();
		led.setName("LocalSearch");
		led.setHomePageURL(base + "/");
		led.setExtractURLPattern(base.replace(".", "\\.") + "/search.*");
		led.setSearchQueryJQuerySelector("input[name=q]");
		led.setResultLinkJQuerySelector("a.result");
		led.setNextPageJQuerySelector("a.next");
		led.setExtractResultURLScript("");
		config.getFile("Search Tools/LocalSearch.led").create(search().saveLinkExtractorDescription(led), true, null);
		// The .led file reaches the service through workspace change events, so the test polls
		// until the URL counts as extractable.
		waitFor(() -> search().canExtractResultLinks(base + "/search?q=osint"));
		IProject project = newProject("it.jrc.osint.workspace.caseProjectNature", "Bookmarks");
		openBrowser(base + "/search?q=osint");
		it.jrc.osint.search.ui.SearchUIPlugin.getPlugin().getPreferenceStore()
				.setValue("it.jrc.osint.ui.handler.ExtractSearchURLsHandler.showBrowserTakeOverInformation", true);
		waitFor(() -> enabled("it.jrc.osint.ui.command.extractSearchURLs"));
		withDialog(() -> execute("it.jrc.osint.ui.command.extractSearchURLs"), "Select Case Project", shell -> {
			// Table.setSelection does not send events, so a Selection event carrying the project's
			// item is sent by hand for the dialog's listener to record the choice.
			Table table = find(shell, Table.class, t -> true);
			for (TableItem item : table.getItems()) {
				if (item.getText().equals(project.getName())) {
					table.setSelection(item);
					Event e = new Event();
					e.item = item;
					table.notifyListeners(SWT.Selection, e);
				}
			}
			press(shell, "OK");
		});
		// The extraction makes exactly one new folder under Bookmarks, whose name starts with the
		// description's name.
		waitFor(() -> project.getFolder("Bookmarks").members().length == 1);
		IFolder results = (IFolder) project.getFolder("Bookmarks").members()[0];
		assertTrue(results.getName().startsWith("LocalSearch"));
		// The two relative hrefs of the result links, resolved against the server: doc1 and doc2.
		waitFor(() -> urlsIn(results).equals(List.of(base + "/doc1.html", base + "/doc2.html")));
		URLBookmark first = search().loadBookmarks(results).get(0);
		// The query comes from the q input on the results page, whose value is osint.
		assertEquals("osint", first.getSearchQuery());
	}

	@Test
	public void bookmarkIsCreatedFromTheBrowser() throws Exception {
		IProject project = newProject("it.jrc.osint.workspace.caseProjectNature", "Bookmarks");
		openBrowser(base + "/doc2.html");
		// Set only after execute returns, that is after the modal dialog has closed and the
		// command has finished; waitFor(saved::get) therefore waits for the queued action to
		// complete.
		AtomicBoolean saved = new AtomicBoolean();
		withDialog(() -> {
			execute("it.jrc.osint.ui.command.createBookmark");
			saved.set(true);
		}, "Save As", shell -> {
			Tree tree = find(shell, Tree.class, t -> true);
			for (TreeItem item : tree.getItems()) {
				if (item.getText().equals(project.getName())) {
					tree.setSelection(item);
					Event e = new Event();
					e.item = item;
					tree.notifyListeners(SWT.Selection, e);
				}
			}
			press(shell, "OK");
		});
		// the command writes the bookmark on the UI thread after the dialog has closed
		waitFor(saved::get);
		// Named after the page title, Document two, plus .obm, and saved in the project chosen in
		// the tree.
		IFile created = project.getFile("Document two.obm");
		assertEquals(base + "/doc2.html", search().loadBookmark(created.getContents()).getURL());
		// stamped when it was made, so that it counts as the newer of two duplicates
		assertTrue(System.currentTimeMillis() - search().loadBookmark(created.getContents()).getCreationTimestamp().getTime() < 60000);
	}

	@Test
	public void bookmarksOfAFolderAreDownloadedIntoDocuments() throws Exception {
		IProject project = newProject("it.jrc.osint.workspace.caseProjectNature", "Bookmarks", "Documents");
		IFolder folder = bookmarkFolder(project, "grab");
		writeBookmark(folder, "a.obm", base + "/doc1.html", "Document one");
		writeBookmark(folder, "b.obm", base + "/doc2.html", "Document two");
		// Points at a path the server answers with 404, so only two of the three bookmarks become
		// documents.
		writeBookmark(folder, "c.obm", base + "/missing.html", "Missing");
		runOnSelection(folder, "it.jrc.osint.ui.command.downloadURLs");
		CaseProject cp = ws().getCaseProjectByName(project.getName());
		// Polled because the download runs as a background job.
		waitFor(() -> cp.getDocumentIds().size() == 2);
		// Collects each document's link, sorted, to compare with the two served pages.
		List<String> titles = cp.getDocumentIds().stream().map(id -> cp.getMetaItem(id).getLink()).sorted().collect(Collectors.toList());
		assertEquals(List.of(base + "/doc1.html", base + "/doc2.html"), titles);
		// The downloads land in a Documents subfolder with the same name as the bookmark folder.
		assertTrue(project.getFolder("Documents/grab").exists());
		// offered on a folder of bookmarks, not on a bookmark
		select(folder.getFile("a.obm"));
		// Selecting a single bookmark file must turn the command off; polled because enablement
		// updates after the selection.
		waitFor(() -> !enabled("it.jrc.osint.ui.command.downloadURLs"));
		// the image grab the Search Tools view uses for favicons
		File icon = File.createTempFile("favicon", ".ico");
		// A .ico path with status 200 gives true, and the file then holds exactly the served
		// bytes.
		assertTrue(GrabberPlugin.getGrabberService().grabImage(base + "/favicon.ico", icon));
		assertTrue(Arrays.equals(ICON, Files.readAllBytes(icon.toPath())));
		// False for an HTML page served with 200, and for the 404 path even though its body is the
		// icon bytes.
		assertFalse(GrabberPlugin.getGrabberService().grabImage(base + "/doc1.html", icon));
		assertFalse(GrabberPlugin.getGrabberService().grabImage(base + "/missing.ico", icon));
	}

	@Test
	public void copyURLPutsTheBookmarksURLOnTheClipboard() throws Exception {
		IProject project = newProject("it.jrc.osint.workspace.caseProjectNature", "Bookmarks");
		IFile file = writeBookmark(bookmarkFolder(project, "copy"), "a.obm", base + "/doc1.html", "Document one");
		runOnSelection(file, "it.jrc.osint.ui.command.copyURL");
		assertEquals(base + "/doc1.html", ui(() -> {
			// The clipboard is read on the display thread and disposed in finally, because it
			// holds a native resource.
			Clipboard clipboard = new Clipboard(Display.getCurrent());
			try {
				return clipboard.getContents(TextTransfer.getInstance());
			} finally {
				clipboard.dispose();
			}
		}));
	}

	@Test
	public void duplicateBookmarksAreFoundMarkedAndDeleted() throws Exception {
		IProject project = newProject("it.jrc.osint.workspace.caseProjectNature", "Bookmarks");
		IFolder folder = bookmarkFolder(project, "dups");
		writeBookmark(folder, "first.obm", base + "/doc1.html", "Document one");
		// The pause gives the two copies different creation times, so the second is the newer one.
		// Only the newer copy is expected to get a marker; the first gets none.
		Thread.sleep(50);
		IFile second = writeBookmark(folder, "second.obm", base + "/doc1.html", "Document one");
		writeBookmark(folder, "other.obm", base + "/doc2.html", "Document two");
		runOnSelection(folder, "it.jrc.osint.ui.command.findDuplicateBookmarks");
		// Only markers of exactly this type, on this file alone (no subtypes, depth zero).
		waitFor(() -> second.findMarkers("it.jrc.osint.search.duplicateBookmarkMarker", false, 0).length == 1);
		assertEquals(0, folder.getFile("first.obm").findMarkers("it.jrc.osint.search.duplicateBookmarkMarker", false, 0).length);
		// Records 1 when the decorator adds the prefix "(d) " and 0 for any other prefix. The
		// expected list [1] means a single record, and that it was this prefix.
		WorkspaceJobsTest.RecordedDecoration onSecond = new WorkspaceJobsTest.RecordedDecoration() {
			@Override
			public void addPrefix(String prefix) {
				overlays.add(prefix.equals("(d) ") ? 1 : 0);
			}
		};
		new DuplicateBookmarkDecorator().decorate(second, onSecond);
		assertEquals(List.of(1), onSecond.overlays);
		withDialog(() -> {
			try {
				// Runs inside the queued action; any throwable is rethrown unchecked because
				// Runnable cannot declare checked exceptions.
				runOnSelection(folder, "it.jrc.osint.ui.command.deleteDuplicateBookmarks");
			} catch (Throwable t) {
				throw new RuntimeException(t);
			}
		}, "Confirm Delete", shell -> press(shell, "OK"));
		waitFor(() -> !second.exists());
		// Only the newer duplicate is deleted; the older copy and the bookmark with another URL
		// remain.
		assertTrue(folder.getFile("first.obm").exists() && folder.getFile("other.obm").exists());
	}

	@Test
	public void bookmarksShowTheirTitleURLAndPropertiesInTheWorkspaceView() throws Exception {
		IProject project = newProject("it.jrc.osint.workspace.caseProjectNature", "Bookmarks");
		IFile file = writeBookmark(bookmarkFolder(project, "labels"), "a.obm", base + "/doc1.html", "Document one");
		assertTrue(propertyTabs(file).contains("Bookmark"));
		// The Bookmark tab's rows include both the URL and the title.
		assertTrue(propertyRows(file, "it.jrc.osint.search.ui.tab.bookmark").containsAll(List.of(base + "/doc1.html", "Document one")));
		String label = ui(() -> {
			CommonNavigator navigator = (CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.findView("it.jrc.osint.ui.views.workspace");
			navigator.selectReveal(new StructuredSelection(file));
			// The tree label is the bookmark's title, not the file name a.obm.
			return navigator.getCommonViewer().getTree().getSelection()[0].getText();
		});
		assertEquals("Document one", label);
	}

	@Test
	public void toolsViewListsTheDescriptionsAndItsRefreshCommandRereadsThem() throws Exception {
		IProject config = newProject("it.jrc.osint.workspace.configProjectNature", "Search Tools");
		IFolder tools = config.getFolder("Search Tools");
		// Waits for the five built-in files, then deletes them, so only the two local descriptions
		// remain.
		waitFor(() -> tools.members().length == 5);
		for (IResource builtIn : tools.members()) {
			builtIn.delete(true, null);
		}
		for (String name : List.of("LocalOne", "LocalTwo")) {
			LinkExtractorDescription led = search().createLinkExtractorDescription();
			led.setName(name);
			led.setHomePageURL(base + "/");
			tools.getFile(name + ".led").create(search().saveLinkExtractorDescription(led), true, null);
		}
		// the service reloads on the workspace's change events; the view is opened once they are
		// through, so it only ever shows the local descriptions
		Thread.sleep(3000);
		// The view is opened only now, after the pause above.
		ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("it.jrc.osint.ui.views.tools"));
		waitFor(() -> toolsRows().equals(List.of("LocalOne", "LocalTwo")));
		// After the file is deleted and the pause passes, the refresh command must leave only
		// LocalOne in the view.
		tools.getFile("LocalTwo.led").delete(true, null);
		Thread.sleep(1000);
		execute("it.jrc.osint.ui.command.refreshToolsView");
		waitFor(() -> toolsRows().equals(List.of("LocalOne")));
	}

	static List<String> toolsRows() {
		// Looks for a visible table with at least one row starting with Local. It answers an empty
		// list when none is found, so waitFor keeps polling instead of failing on a null table.
		return ui(() -> {
			Table table = find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Table.class,
					t -> t.isVisible() && Arrays.stream(t.getItems()).anyMatch(i -> i.getText().startsWith("Local")));
			return table == null ? List.of() : Arrays.stream(table.getItems()).map(TableItem::getText).sorted().collect(Collectors.toList());
		});
	}

	@Test
	public void newDescriptionWizardAndEditorMakeAndChangeALed() throws Exception {
		IProject config = newProject("it.jrc.osint.workspace.configProjectNature", "Search Tools");
		IFolder tools = config.getFolder("Search Tools");
		ui(() -> {
			NewLinkExtractorDescriptionWizard wizard = new NewLinkExtractorDescriptionWizard();
			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(tools));
			WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
			// Non-blocking, so open returns and the test can fill in the page and finish in the
			// same UI call.
			dialog.setBlockOnOpen(false);
			dialog.open();
			// Types the name into the first text field that is still empty on the first page.
			find((org.eclipse.swt.widgets.Composite) wizard.getPages()[0].getControl(), Text.class,
					t -> t.getText().isEmpty() || t.getText().equals("")).setText("Mine");
			// Finishes without pressing a button. The test then expects Mine.led in the selected
			// folder, with the description editor open and active.
			assertTrue(wizard.performFinish());
			dialog.close();
			return null;
		});
		IFile led = tools.getFile("Mine.led");
		assertTrue(led.exists());
		IEditorPart editor = ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
		assertEquals("it.jrc.osint.search.ui.linkExtractorDescriptionEditor", editor.getSite().getId());
		ui(() -> {
			// The first visible, editable text field in the editor's shell. It is changed, a
			// Modify event is sent and the editor is saved with no progress monitor.
			Text name = find((org.eclipse.swt.widgets.Composite) ((org.eclipse.ui.part.EditorPart) editor).getSite().getShell(),
					Text.class, t -> t.isVisible() && t.getEditable());
			name.setText("Renamed");
			name.notifyListeners(SWT.Modify, new Event());
			editor.doSave(null);
			return null;
		});
		// Reread from the file's contents, so the new name must have reached disk.
		waitFor(() -> "Renamed".equals(search().loadLinkExtractorDescription(led.getContents()).getName()));
	}

	@Test
	public void preferencePagesStoreTheKeysTheServicesRead() throws Exception {
		assertNotNull(GrabberPlugin.getGrabberService());
		// A value written straight into the instance preferences is read back by the service.
		InstanceScope.INSTANCE.getNode("it.jrc.osint.search").putInt("maxExtractedLinkCount", 7);
		assertEquals(7, search().getLinkExtractionPreferences().getMaxResultCount());
		// The same key written through the preference page must be visible to the service as well.
		storeThroughPage(new it.jrc.osint.search.ui.preferences.LinkExtractionPreferencePage(), "maxExtractedLinkCount", "12");
		assertEquals(12, search().getLinkExtractionPreferences().getMaxResultCount());
		// stored filter patterns come back whole, whatever letters of the separator they hold
		String[] patterns = {".*/Sports/.*", ".*ads.*"};
		// Patterns are joined by the service's own helper and must come back as the same two
		// strings, in the same order.
		InstanceScope.INSTANCE.getNode("it.jrc.osint.search").put("filterOutPatterns", it.jrc.osint.search.LinkExtractionPreferences.joinPatterns(patterns));
		assertEquals(List.of(patterns), List.of(search().getLinkExtractionPreferences().getFilterOutPatterns()));
		InstanceScope.INSTANCE.getNode("it.jrc.osint.search").put("filterOutPatterns", "");
		storeThroughPage(new it.jrc.osint.grabber.ui.preferences.GrabberPreferencePage(), "httpTimeoutMs", "4321");
		// The timeout is checked both in the raw preference node and through the grabber's
		// preference class.
		assertEquals(4321, InstanceScope.INSTANCE.getNode("it.jrc.osint.grabber").getInt("httpTimeoutMs", 0));
		assertEquals(4321, new it.jrc.osint.grabber.GrabberServicePreferences("it.jrc.osint.grabber").getHttpTimeoutMs());
	}

	static void storeThroughPage(org.eclipse.jface.preference.FieldEditorPreferencePage page, String key, String value) {
		ui(() -> {
			// A throwaway shell to hold the page's controls, disposed once the page has stored its
			// values.
			Shell shell = new Shell(Display.getDefault());
			((org.eclipse.ui.IWorkbenchPreferencePage) page).init(PlatformUI.getWorkbench());
			page.createControl(shell);
			// FieldEditorPreferencePage keeps its editors in the private list fields; reflection
			// reaches it to set a value as typing would.
			Field fields = org.eclipse.jface.preference.FieldEditorPreferencePage.class.getDeclaredField("fields");
			fields.setAccessible(true);
			for (Object editor : (List<?>) fields.get(page)) {
				// IntegerFieldEditor extends StringFieldEditor, so integer keys such as
				// httpTimeoutMs are matched too. If no editor matches, nothing changes, and the
				// value checks that follow will not hold.
				if (editor instanceof org.eclipse.jface.preference.StringFieldEditor
						&& key.equals(((org.eclipse.jface.preference.FieldEditor) editor).getPreferenceName())) {
					((org.eclipse.jface.preference.StringFieldEditor) editor).setStringValue(value);
				}
			}
			// performOk stores the field editors' values into the preference store.
			assertTrue(page.performOk());
			shell.dispose();
			return null;
		});
	}

	/** Sets what the native file dialog of a wizard page would set. */
	static void choose(IWizard wizard, String controller, String path) throws Exception {
		// getDeclaredField looks only at the wizard's own class, so the controller field must be
		// declared there and not in a superclass. The chain walked is controller, then its model
		// field, then the model's setFilePath(String).
		Field field = wizard.getClass().getDeclaredField(controller);
		field.setAccessible(true);
		Object pageController = field.get(wizard);
		Field model = pageController.getClass().getDeclaredField("model");
		model.setAccessible(true);
		Object pageModel = model.get(pageController);
		java.lang.reflect.Method setFilePath = pageModel.getClass().getDeclaredMethod("setFilePath", String.class);
		setFilePath.setAccessible(true);
		setFilePath.invoke(pageModel, path);
	}

	static boolean finish(Wizard wizard, IResource selection, String path) throws Exception {
		return ui(() -> {
			((org.eclipse.ui.IWorkbenchWizard) wizard).init(PlatformUI.getWorkbench(), new StructuredSelection(selection));
			wizard.addPages();
			choose(wizard, "selectFileController", path);
			return wizard.performFinish();
		});
	}

	@Test
	public void importAndExportWizardsRoundTripBookmarks() throws Exception {
		IProject project = newProject("it.jrc.osint.workspace.caseProjectNature", "Bookmarks", "Documents");
		IFolder source = bookmarkFolder(project, "out");
		writeBookmark(source, "a.obm", base + "/doc1.html", "Document one");
		// A nested folder with a title holding markup characters: the export of out must include
		// sub's bookmark, and the title must survive the round trip.
		writeBookmark(bookmarkFolder(project, "out/sub"), "b.obm", base + "/doc2.html", "Document <two> & more");
		File tsv = File.createTempFile("bookmarks", ".tsv");
		assertTrue(finish(new TSVBookmarkExportWizard(), source, tsv.getPath()));
		IFolder target = bookmarkFolder(project, "in");
		// The TSV import goes into the selected folder in, which must receive both URLs.
		assertTrue(finish(new TSVBookmarkImportWizard(), target, tsv.getPath()));
		waitFor(() -> urlsIn(target).equals(List.of(base + "/doc1.html", base + "/doc2.html")));
		// the import went into the chosen folder, not into a new one
		assertEquals(2, project.getFolder("Bookmarks").members().length);
		// a title with a line break stays on its bookmark's row
		IFolder broken = bookmarkFolder(project, "broken");
		// A title with a line break; importing the export must give exactly one bookmark, with
		// doc3's URL.
		writeBookmark(broken, "c.obm", base + "/doc3.html", "Line one\nLine two");
		File brokenTsv = File.createTempFile("broken", ".tsv");
		assertTrue(finish(new TSVBookmarkExportWizard(), broken, brokenTsv.getPath()));
		IFolder brokenIn = bookmarkFolder(project, "brokenIn");
		assertTrue(finish(new TSVBookmarkImportWizard(), brokenIn, brokenTsv.getPath()));
		waitFor(() -> urlsIn(brokenIn).equals(List.of(base + "/doc3.html")));

		File html = File.createTempFile("bookmarks", ".html");
		// The same round trip through the HTML bookmark format.
		assertTrue(finish(new it.jrc.osint.search.ui.wizard.NetscapeBookmarkExportWizard(), source, html.getPath()));
		IFolder fromHtml = bookmarkFolder(project, "html");
		assertTrue(finish(new it.jrc.osint.search.ui.wizard.NetscapeBookmarkImportWizard(), fromHtml, html.getPath()));
		waitFor(() -> urlsIn(fromHtml).equals(List.of(base + "/doc1.html", base + "/doc2.html")));
		File text = File.createTempFile("bookmarks", ".txt");
		// The plain text export is checked line by line: blank lines are ignored and the rest,
		// sorted, must be exactly the two URLs.
		assertTrue(finish(new it.jrc.osint.search.ui.wizard.PlainTextBookmarkExportWizard(), source, text.getPath()));
		assertEquals(List.of(base + "/doc1.html", base + "/doc2.html"),
				Files.readAllLines(text.toPath()).stream().filter(l -> !l.isBlank()).sorted().collect(Collectors.toList()));
	}

	@Test
	public void documentsAreExportedAsXmlFromEverySubFolder() throws Exception {
		IProject project = newProject("it.jrc.osint.workspace.caseProjectNature", "Documents");
		CaseProject cp = ws().getCaseProjectByName(project.getName());
		IFolder sub1 = project.getFolder("Documents/a"), sub2 = project.getFolder("Documents/b");
		sub1.create(true, true, null);
		sub2.create(true, true, null);
		for (IFolder folder : List.of(sub1, sub2)) {
			IFile file = folder.getFile("x.txt");
			file.create(new ByteArrayInputStream("x".getBytes()), true, null);
			// Waits until the new file is a document with a meta item, since both are created
			// asynchronously.
			waitFor(() -> cp.getDocumentIds().contains(ws().getId(file.getFullPath())) && cp.getMetaItem(ws().getId(file.getFullPath())) != null);
			// the program's own text extraction ends before the test writes another text
			EntityExtractionJobsTest.builds();
			it.jrc.osint.DocumentMetaItem item = cp.getMetaItem(ws().getId(file.getFullPath()));
			// Text with &, < and > is written into the meta item, so the export has to escape it.
			item.getItem().setText("text of " + folder.getName() + " <&>");
			cp.saveMetaItem(item);
		}
		File xml = File.createTempFile("documents", ".xml");
		assertTrue(finish(new XmlDocumentsExportWizardFile(), project.getFolder("Documents"), xml.getPath()));
		String written = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		// Both subfolders' texts must appear, with the characters escaped; the whole output is the
		// failure message.
		assertTrue(written, written.contains("text of a &lt;&amp;&gt;") && written.contains("text of b &lt;&amp;&gt;"));
	}

	@Test
	public void searchErrorsUseTheSearchCodeRange() {
		// The code assigned to the import parse error condition.
		int code = it.jrc.osint.search.ErrorConditions.getErrorConditions()
				.getErrorCondition(it.jrc.osint.search.ErrorConditions.IMPORT_FAILED_PARSE_ERROR).getCode();
		// Search error codes must fall between 7000 and 7999, inclusive.
		assertTrue(String.valueOf(code), code >= 7000 && code <= 7999);
	}
}
