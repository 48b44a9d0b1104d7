/*
 * Runs the analysis features end to end inside a live workbench. Before each test, a new case
 * project gets two documents whose metadata already holds hand-written entity elements. Each test
 * then checks the datamodel, entity browser, graph view, document viewer, related views and
 * property sources, driving them through commands, broker events and SWT events sent by hand. Work
 * that touches widgets goes through ui(). Conditions that settle asynchronously are polled with
 * waitFor. The class turns automatic extraction off for its whole run and restores the earlier
 * setting afterwards. After each test, editors and the four analysis views are closed and document
 * reuse is set back to off, so no test inherits another's layout.
 */
package it.jrc.osint.tests;

import static it.jrc.osint.tests.EntityExtractionJobsTest.field;
import static it.jrc.osint.tests.SearchJobsTest.execute;
import static it.jrc.osint.tests.SearchJobsTest.press;
import static it.jrc.osint.tests.WorkspaceJobsTest.addDocument;
import static it.jrc.osint.tests.WorkspaceJobsTest.collect;
import static it.jrc.osint.tests.WorkspaceJobsTest.find;
import static it.jrc.osint.tests.WorkspaceJobsTest.newProject;
import static it.jrc.osint.tests.WorkspaceJobsTest.ui;
import static it.jrc.osint.tests.WorkspaceJobsTest.waitFor;
import static it.jrc.osint.tests.WorkspaceJobsTest.ws;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.AnalysisDatamodel;
import it.jrc.osint.analysis.AnalysisPlugin;
import it.jrc.osint.analysis.AnalysisServiceEvent;
import it.jrc.osint.analysis.graph.EntityEntityEdge;
import it.jrc.osint.analysis.ui.AnalysisUIEventImpl;
import it.jrc.osint.analysis.ui.AnalysisUIPlugin;
import it.jrc.osint.analysis.ui.editors.DocumentViewerEditor;
import it.jrc.osint.analysis.ui.graph.GraphView;
import it.jrc.osint.analysis.ui.preferences.AnalysisGraphPreferencePage;
import it.jrc.osint.analysis.ui.views.EntityBrowserView;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.util.event.TopicEventListenerAdapter;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.rss.RSSItem;
import it.jrc.rss.SimpleElement;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.commands.Command;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The analysis jobs, on case projects whose documents' metadata already carries the emm:*
 * elements entity extraction writes: John Smith (7, person) and Acme Corp (8, organisation) in the
 * first document, Anna Berg (9, person) and John Smith in the second. Positions count in
 * "title. text", as the extraction writes them.
 */
public class AnalysisJobsTest {

	/**
	 * In "title. text" the first document's prefix "First. " is 7 characters long. Entity 7
	 * therefore starts at 7 and again at 38 + 7 = 45, and entity 8 starts at 21 + 7 = 28. With
	 * "Second. " (8 characters), entity 9 is at 8 and entity 7 at 14 + 8 = 22.
	 */
	static final String TEXT1 = "John Smith works for Acme Corp. Later John Smith left.";
	static final String TEXT2 = "Anna Berg met John Smith in town.";

	/**
	 * Set again in extractedCase before every test, so no entity data carries over between tests.
	 */
	IProject project;
	CaseProject cp;
	ResourceId doc1, doc2;

	/** An active config project gives the extraction service its entity types (from the database). */
	static boolean automaticExtraction;

	@BeforeClass
	public static void entityTypes() throws Exception {
		// Keeps the setting found at start, so that restoreAutomaticExtraction can put it back
		// after the last test.
		automaticExtraction = ws().isAutomaticExtractionEnabled();
		ws().enableAutomaticExtraction(false);
		// builds and extractions that earlier tests started finish first
		long end = System.currentTimeMillis() + 60000;
		// Polls every 200 ms for at most 60 s. On timeout it carries on without failing.
		while (!org.eclipse.core.runtime.jobs.Job.getJobManager().isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		// Creates a config project only when none is active yet, so an earlier test's config
		// project is reused.
		if (ws().getActiveConfigProject() == null) {
			newProject("it.jrc.osint.workspace.configProjectNature", "Entity Extraction/Custom Entities/Active Entities");
		}
		// Entity type "o" is the type that entity 8 is written with, so the browser and dialog
		// tests can find their types.
		waitFor(() -> AnalysisUIPlugin.getExtractionService().getEntityTypes().stream().anyMatch(t -> "o".equals(t.getId())));
	}

	@AfterClass
	public static void restoreAutomaticExtraction() {
		ws().enableAutomaticExtraction(automaticExtraction);
	}

	@Before
	public void extractedCase() throws Exception {
		project = newProject("it.jrc.osint.workspace.caseProjectNature", "Documents", ".osint/meta");
		cp = ws().getCaseProjectByName(project.getName());
		// The positions follow TEXT1 and TEXT2 with their title prefixes: "7,45" lists both
		// occurrences of entity 7 in the first document.
		doc1 = extracted("first.html", "First", TEXT1, entity(7, "p", "John Smith", "7,45"), entity(8, "o", "Acme Corp", "28"));
		doc2 = extracted("second.html", "Second", TEXT2, entity(9, "p", "Anna Berg", "8"), entity(7, "p", "John Smith", "22"));
		// Entity 7 appears in both documents but counts once: 7, 8 and 9 make three entities.
		waitFor(() -> model(false).getEntities().size() == 3);
		// the wizard's dialog was the last active shell; the handlers ask for the active one
		Shell window = ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		ui(() -> {
			window.forceActive();
			return null;
		});
		waitFor(() -> ui(() -> Display.getDefault().getActiveShell() == window));
	}

	@After
	public void closeParts() {
		// A view left maximized, as the graph test leaves it, is restored before it is hidden, so
		// the page is back in its normal layout for the next test.
		ui(() -> {
			IWorkbenchPage page = page();
			page.closeAllEditors(false);
			for (String id : new String[] { EntityBrowserView.ID, GraphView.ID,
					"it.jrc.osint.analysis.ui.views.RelatedEntitiesView", "it.jrc.osint.analysis.ui.views.RelatedDocumentsView" }) {
				IViewPart view = page.findView(id);
				if (view != null) {
					page.setPartState(page.getReference(view), IWorkbenchPage.STATE_RESTORED);
					page.hideView(view);
				}
			}
			return null;
		});
		// Most tests expect each open to create a new viewer. Only the reuse tests switch reuse
		// on.
		setReuse(false);
	}

	/**
	 * Builds one emm:entity element with the name as its content. pos is a comma-separated list of
	 * start offsets, one per occurrence, for example "7,45" for two.
	 */
	static SimpleElement entity(long id, String type, String name, String pos) {
		SimpleElement se = new SimpleElement("emm:entity", name);
		se.addAttribute("id", Long.toString(id));
		se.addAttribute("type", type);
		se.addAttribute("name", name);
		se.addAttribute("pos", pos);
		return se;
	}

	/** A document whose metadata holds the title, the text and the entity elements given. */
	ResourceId extracted(String name, String title, String text, SimpleElement... entities) throws Exception {
		IFile file = addDocument(project, name);
		ResourceId id = ws().getId(file.getFullPath());
		// The metadata file is named after the resource id. The test waits for it, because
		// getMetaItem has nothing to read until it exists.
		waitFor(() -> project.getFile(".osint/meta/" + id + ".osd").exists());
		// the program's own text extraction of the page ends before the test writes what it would find
		EntityExtractionJobsTest.builds();
		// Overwrites the title and text of the stored item and appends the entity elements, as
		// extraction would, then saves the item.
		DocumentMetaItem item = cp.getMetaItem(id);
		RSSItem rss = item.getItem();
		rss.setTitle(title);
		rss.setText(text);
		for (SimpleElement se : entities) {
			rss.addElement(se);
		}
		cp.saveMetaItem(item);
		// Reads the item again from the project until the saved element count shows up.
		waitFor(() -> cp.getMetaItem(id).getItem().getElements("emm:entity").size() == entities.length);
		return id;
	}

	AnalysisDatamodel model(boolean reload) {
		return AnalysisPlugin.getAnalysisService().getAnalysisDatamodel(cp.getId(), reload);
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static void setReuse(boolean reuse) {
		ui(() -> {
			Command command = PlatformUI.getWorkbench().getService(ICommandService.class)
					.getCommand("osint.analysis.command.ToggleReuseDocumentViewer");
			// The command flips the state each time it runs. It is run only when the state differs
			// from the wanted one, so calling this twice with the same value leaves the state
			// unchanged.
			if (!Boolean.valueOf(reuse).equals(command.getState("org.eclipse.ui.commands.toggleState").getValue())) {
				PlatformUI.getWorkbench().getService(IHandlerService.class)
						.executeCommand("osint.analysis.command.ToggleReuseDocumentViewer", null);
			}
			return null;
		});
	}

	/** Texts of the first two columns of the view's tree, its first three levels expanded. */
	static List<String> rows(IViewPart view) {
		return ui(() -> {
			Tree tree = tree(view);
			expand(tree.getItems(), 3);
			List<String> texts = new ArrayList<>();
			collect(tree.getItems(), texts);
			return texts;
		});
	}

	/**
	 * Expands rows the way a click on their arrow does, so the viewer adds their children; only
	 * to the given depth, as entity and document rows nest without end.
	 */
	static void expand(org.eclipse.swt.widgets.TreeItem[] items, int depth) {
		// With depth 3, top-level rows and their children are expanded (depth > 1), while
		// grandchildren are only listed. That makes three visible levels.
		if (depth == 0) {
			return;
		}
		for (org.eclipse.swt.widgets.TreeItem item : items) {
			if (depth > 1 && !item.getExpanded()) {
				Event e = new Event();
				e.item = item;
				// Setting expanded from code sends no Expand event, so the event is sent by hand
				// first, letting a lazy viewer create the children.
				item.getParent().notifyListeners(SWT.Expand, e);
				item.setExpanded(true);
			}
			expand(item.getItems(), depth - 1);
		}
	}

	/** The view's tree: the one in the part's composite. */
	static Tree tree(IViewPart view) {
		// The part model's widget is the view's composite. Its first Tree is taken.
		org.eclipse.e4.ui.model.application.ui.basic.MPart part = view.getSite().getService(org.eclipse.e4.ui.model.application.ui.basic.MPart.class);
		return find((Composite) part.getWidget(), Tree.class, t -> true);
	}

	EntityBrowserView entityBrowser() throws Exception {
		EntityBrowserView view = ui(() -> (EntityBrowserView) page().showView(EntityBrowserView.ID));
		// the view learns of the new project from a workspace event
		waitFor(() -> ui(() -> Arrays.asList(find((Composite) viewControl(view), Combo.class, c -> true).getItems())
				.contains(project.getName())));
		ui(() -> {
			Combo combo = find((Composite) viewControl(view), Combo.class, c -> true);
			// Combo.select sends no Selection event, so the test sends one to make the view load
			// the chosen project.
			combo.select(Arrays.asList(combo.getItems()).indexOf(project.getName()));
			combo.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		// The view only counts as ready once rows from this test's project appear.
		waitFor(() -> rows(view).contains("John Smith"));
		return view;
	}

	/** The view's top composite, three levels above its tree. */
	static org.eclipse.swt.widgets.Control viewControl(IViewPart view) {
		return tree(view).getParent().getParent().getParent();
	}

	static List<String> navigation(EntityBrowserView view) {
		return ui(() -> {
			Composite top = (Composite) viewControl(view);
			Combo projects = find(top, Combo.class, c -> true);
			// The second combo, any one other than the project combo, holds the navigation steps.
			return Arrays.asList(find(top, Combo.class, c -> c != projects).getItems());
		});
	}

	DocumentViewerEditor openViewer(ResourceId doc) throws Exception {
		execute("osint.analysis.command.OpenDocumentViewer", "url", doc.toString());
		// Waits until the active viewer's selection is this document, not just until some viewer
		// is active. With reuse on, the earlier document's viewer is already active.
		waitFor(() -> ui(() -> page().getActiveEditor() instanceof DocumentViewerEditor
				&& doc.equals(((StructuredSelection) page().getActiveEditor().getSite().getSelectionProvider()
						.getSelection()).getFirstElement())));
		return ui(() -> (DocumentViewerEditor) page().getActiveEditor());
	}

	@Test
	public void datamodelParsesTheEntityElementsAndIsDroppedWhenADocumentIsDeleted() throws Exception {
		AnalysisDatamodel model = model(false);
		Entity john = model.getEntity(7);
		assertEquals("John Smith", john.getName());
		// Entity 7 occurs in both documents.
		assertEquals(new HashSet<>(Arrays.asList(doc1, doc2)), model.getRelatedDocumentIds(john));
		// Only the first document names both entity 7 and entity 8.
		assertEquals(Set.of(doc1), model.getConnectingDocuments(john, model.getEntity(8)));
		// Two positions in the first document ("7,45") plus one in the second ("22") give 3.
		assertEquals(3, model.getEntityOccurrenceCount(john));
		// The pattern is a regular expression: "Jo.*" matches entity 7 only.
		assertEquals(Set.of(john), model.findEntityByNamePattern("Jo.*").getResult());
		// a malformed pattern is an error result, not an exception
		assertFalse(model.findEntityByNamePattern("[").getStatus().isOK());

		// deleting a document drops the project's model; the next one is built without it
		project.getFile("Documents/second.html").delete(true, null);
		// A new model instance means the old one was dropped.
		waitFor(() -> model(false) != model);
		// Entity 9 occurred only in the deleted second document, so 7 and 8 remain.
		assertEquals(2, model(false).getEntities().size());
	}

	@Test
	public void relationshipsAreComputedWithinThePreferredHopsSetOnTheGraphPage() throws Exception {
		// the preference page writes where the computation reads
		ui(() -> {
			Shell shell = new Shell(Display.getDefault());
			AnalysisGraphPreferencePage page = new AnalysisGraphPreferencePage();
			page.init(PlatformUI.getWorkbench());
			page.createControl(shell);
			// The page's first Text field is the hop count. performOk must accept it for the value
			// to be stored.
			find(shell, Text.class, t -> true).setText("1");
			assertTrue(page.performOk());
			shell.dispose();
			return null;
		});
		assertEquals(1, AnalysisPlugin.getAnalysisService().getPreferences().getAddEntityShortestPath());

		List<Set<EntityEntityEdge>> calculated = new CopyOnWriteArrayList<>();
		TopicEventListenerAdapter listener = new TopicEventListenerAdapter() {
			@Override
			public void handleEvent(SystemEvent event) {
				// Gathers the edge set of every relationships-calculated event, in order of
				// arrival, across both calls.
				calculated.add(((AnalysisServiceEvent) event).getEntityEntityEdges());
			}
		};
		AnalysisUIPlugin.getEventBroker().register(new String[] { "osint/analysis/entityRelationshipsCalculated" }, listener);
		try {
			AnalysisDatamodel model = model(false);
			// Acme and Anna are two hops apart: nothing within one hop
			AnalysisPlugin.getAnalysisService().computeEntityEntityRelationships(cp.getId(), Set.of(model.getEntity(9)), model.getEntity(8));
			AnalysisPlugin.getAnalysisService().computeEntityEntityRelationships(cp.getId(), Set.of(model.getEntity(7)), model.getEntity(8));
			// Only the 7-to-8 request, where both share the first document (one hop), is expected
			// to post an event. Its set holds that single edge.
			waitFor(() -> calculated.size() == 1);
			assertEquals(1, calculated.get(0).size());
			setHops(2);
			AnalysisPlugin.getAnalysisService().computeEntityEntityRelationships(cp.getId(), Set.of(model.getEntity(9)), model.getEntity(8));
			waitFor(() -> calculated.size() == 2);
			// With two hops allowed, the path 9–7–8 gives both edges, 9–7 and 7–8.
			assertEquals(2, calculated.get(1).size());
		} finally {
			AnalysisUIPlugin.getEventBroker().unregister(listener);
			// In finally, so a failed assertion still leaves the preference at 2 for later tests.
			setHops(2);
		}
	}

	static void setHops(int hops) {
		// Writes the instance-scope key directly, with no preference page.
		org.eclipse.core.runtime.preferences.InstanceScope.INSTANCE.getNode("it.jrc.osint.analysis")
				.putInt("graphAddEntityShortestPath", hops);
	}

	@Test
	public void entityBrowserListsEntitiesByTypeAndRefusesTheSearchItShows() throws Exception {
		EntityBrowserView view = entityBrowser();
		// name, then occurrences; a workspace event can make the view show its progress row a while
		waitFor(() -> {
			List<String> rows = rows(view);
			// Name and occurrence count are adjacent cells in the flattened rows, so "3" right
			// after the name checks the count.
			return Collections.indexOfSubList(rows, List.of("John Smith", "3")) >= 0 && rows.contains("Acme Corp");
		});
		// The same search runs twice. The final check expects only one navigation step for it, so
		// a repeated search adds no step.
		for (int i = 0; i < 2; i++) {
			ui(() -> {
				Composite top = (Composite) viewControl(view);
				// The search field is told apart from other Text widgets by its SWT.SEARCH style.
				find(top, Text.class, t -> (t.getStyle() & SWT.SEARCH) != 0).setText("Jo");
				find(top, Button.class, b -> "Search".equals(b.getText())).notifyListeners(SWT.Selection, new Event());
				return null;
			});
			waitFor(() -> {
				List<String> rows = rows(view);
				return rows.contains("John Smith") && !rows.contains("Acme Corp");
			});
		}
		// newest step first
		waitFor(() -> navigation(view).equals(Arrays.asList("Entities matching Jo*", "All entities of project")));
	}

	@Test
	public void showRelatedEntitiesCommandShowsTheEntitysNeighboursInTheBrowser() throws Exception {
		EntityBrowserView view = entityBrowser();
		// Entity 9 shares only the second document, and through it only entity 7, so entity 8 must
		// disappear from the rows.
		execute("osint.analysis.command.ShowRelatedEntities", "entityId", "9", "projectId", cp.getId().toString());
		waitFor(() -> navigation(view).contains("Entities related to \"Anna Berg\""));
		waitFor(() -> !rows(view).contains("Acme Corp"));
		assertTrue(rows(view).contains("John Smith"));
	}

	@Test
	public void orderAndVisibleTypesCommandsReorderAndFilterTheBrowser() throws Exception {
		EntityBrowserView view = entityBrowser();
		// by occurrences John Smith (3) comes first, by name Anna Berg
		assertTrue(rows(view).indexOf("John Smith") < rows(view).indexOf("Anna Berg"));
		execute("osint.analysis.command.OrderEntities", "org.eclipse.ui.commands.radioStateParameter", "alphabetic");
		waitFor(() -> rows(view).indexOf("Anna Berg") < rows(view).indexOf("John Smith"));
		execute("osint.analysis.command.OrderEntities", "org.eclipse.ui.commands.radioStateParameter", "occurrencesCount");
		waitFor(() -> rows(view).indexOf("John Smith") < rows(view).indexOf("Anna Berg"));

		// the dialog lists the types; a click on the Visible cell of Organization hides Acme Corp
		Display.getDefault().asyncExec(() -> {
			try {
				PlatformUI.getWorkbench().getService(IHandlerService.class)
						.executeCommand("osint.analysis.command.SelectVisibleEntityTypes", null);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		waitFor(() -> ui(() -> dialog("Select Visible Entity Types") != null));
		ui(() -> {
			Table table = find(dialog("Select Visible Entity Types"), Table.class, t -> true);
			Arrays.stream(table.getItems()).filter(i -> "Organization".equals(i.getText(0))).forEach(i -> {
				// Column 1 holds the Visible cell. A press and release of button 1 at its centre
				// acts as a click on that cell.
				org.eclipse.swt.graphics.Rectangle cell = i.getBounds(1);
				Event e = new Event();
				e.x = cell.x + cell.width / 2;
				e.y = cell.y + cell.height / 2;
				e.button = 1;
				table.notifyListeners(SWT.MouseDown, e);
				table.notifyListeners(SWT.MouseUp, e);
			});
			return null;
		});
		// Waits for the cell to read "not visible" before pressing OK, so OK applies the changed
		// setting.
		waitFor(() -> ui(() -> Arrays.stream(find(dialog("Select Visible Entity Types"), Table.class, t -> true).getItems())
				.anyMatch(i -> "not visible".equals(i.getText(1)))));
		ui(() -> {
			press(dialog("Select Visible Entity Types"), "OK");
			return null;
		});
		waitFor(() -> !rows(view).contains("Acme Corp"));
		// "o" is the type that entity 8 carries.
		assertFalse(view.getVisibleEntityTypes().contains("o"));
	}

	static Shell dialog(String title) {
		// Only visible shells count, so a closed dialog of the same title gives null.
		return Arrays.stream(Display.getDefault().getShells()).filter(s -> s.isVisible() && title.equals(s.getText()))
				.findFirst().orElse(null);
	}

	@Test
	public void refreshAndUnloadCommandsRebuildTheDatamodel() throws Exception {
		EntityBrowserView view = entityBrowser();
		AnalysisDatamodel before = model(false);
		// After unloading, the next model(false) call builds a new model, so it cannot be the
		// earlier instance.
		execute("osint.analysis.command.UnloadDatamodels");
		assertNotSame(before, model(false));
		AnalysisDatamodel loaded = model(false);
		execute("osint.analysis.command.RefreshEntityBrowser");
		// The refresh command replaces the model it just loaded.
		waitFor(() -> model(false) != loaded);
		waitFor(() -> rows(view).contains("John Smith"));
		// at start the workbench holds jobs back while the restored parts ask for the model
		org.eclipse.core.runtime.jobs.Job.getJobManager().suspend();
		try {
			// Runs on another thread with a 30-second limit. If loading waited for suspended jobs,
			// the test would fail by timeout instead of hanging.
			assertEquals(3, CompletableFuture.supplyAsync(() -> model(true)).get(30, TimeUnit.SECONDS).getEntities().size());
		} finally {
			// In finally, so the jobs of later tests are not left suspended.
			org.eclipse.core.runtime.jobs.Job.getJobManager().resume();
		}
	}

	static List<IFigure> figures(GraphView view, Class<?> type) {
		return ui(() -> {
			List<IFigure> found = new ArrayList<>();
			FigureCanvas canvas = (FigureCanvas) view.getZoomableViewer().getControl();
			// The canvas contents are the pane with the connection layer and the node layer. Only
			// direct children of each layer are matched.
			for (Object layer : canvas.getContents().getChildren()) {
				for (Object f : ((IFigure) layer).getChildren()) {
					if (type.isInstance(f)) {
						found.add((IFigure) f);
					}
				}
			}
			return found;
		});
	}

	@Test
	public void addToGraphDrawsTheEntitiesAndTheirEdgeWhoseDialogListsTheConnectingDocuments() throws Exception {
		// the browser's Add to Graph posts this event; the background service runs the commands
		// two more documents name both: the edge's weight is 3
		extracted("third.html", "Third", TEXT1, entity(7, "p", "John Smith", "7"), entity(8, "o", "Acme Corp", "28"));
		extracted("fourth.html", "Fourth", TEXT1, entity(7, "p", "John Smith", "7"), entity(8, "o", "Acme Corp", "28"));
		// model(true) rebuilds the model so it picks up the new documents. The entities are then
		// read from that fresh model.
		waitFor(() -> model(true).getConnectingDocuments(model(false).getEntity(7), model(false).getEntity(8)).size() == 3);
		Set<Entity> entities = new HashSet<>(Arrays.asList(model(false).getEntity(7), model(false).getEntity(8)));
		// a graph needs room: the view is maximized, as in a small pane of the perspective
		ui(() -> {
			page().setPartState(page().getReference(page().showView(GraphView.ID)), IWorkbenchPage.STATE_MAXIMIZED);
			return null;
		});
		AnalysisUIPlugin.getEventBroker().postEvent(new AnalysisUIEventImpl("osint/analysis/ui/addEntity", entities, cp.getId()));
		waitFor(() -> ui(() -> page().findView(GraphView.ID)) != null);
		GraphView view = ui(() -> (GraphView) page().findView(GraphView.ID));
		// Two node labels and one connection, as the stub viewer adds them to its layers.
		waitFor(() -> figures(view, Label.class).size() == 2 && figures(view, PolylineConnection.class).size() == 1);
		List<String> names = new ArrayList<>();
		for (IFigure l : figures(view, Label.class)) {
			// The stub viewer pads node text with a space on each side, so the text is trimmed
			// before comparing.
			names.add(ui(() -> ((Label) l).getText().trim()));
		}
		assertTrue(names.containsAll(Arrays.asList("John Smith", "Acme Corp")));

		// a double-click on the edge opens the connecting-documents dialog
		PolylineConnection edge = (PolylineConnection) figures(view, PolylineConnection.class).get(0);
		assertEquals(AnalysisUIPlugin.getPlugin().getColor("red"), ui(() -> edge.getForegroundColor()));
		List<String> titles = new ArrayList<>();
		String[] dialogTitle = new String[1];
		// The double-click opens a dialog whose event loop would block. The events are sent later
		// on the UI thread while the test thread waits for the shell.
		Display.getDefault().asyncExec(() -> {
			Point a = edge.getPoints().getFirstPoint(), b = edge.getPoints().getLastPoint();
			// the edge's middle, in the canvas's coordinates (scrolled and zoomed)
			Point middle = new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
			edge.translateToAbsolute(middle);
			Event e = new Event();
			e.x = middle.x;
			e.y = middle.y;
			e.button = 1;
			FigureCanvas canvas = (FigureCanvas) view.getZoomableViewer().getControl();
			// Draw2d turns press and release into a press on the connection, which selects it. The
			// double-click event then fires the viewer's double-click listeners. The middle point
			// stays inside the line's 3-pixel tolerance.
			canvas.notifyListeners(SWT.MouseDown, e);
			canvas.notifyListeners(SWT.MouseUp, e);
			canvas.notifyListeners(SWT.MouseDoubleClick, e);
		});
		waitFor(() -> ui(() -> Arrays.stream(Display.getDefault().getShells())
				.anyMatch(s -> s.isVisible() && s.getText().startsWith("Documents connecting"))));
		ui(() -> {
			Shell shell = Arrays.stream(Display.getDefault().getShells())
					.filter(s -> s.isVisible() && s.getText().startsWith("Documents connecting")).findFirst().get();
			dialogTitle[0] = shell.getText();
			Arrays.stream(find(shell, Table.class, t -> true).getItems()).forEach(i -> titles.add(i.getText(0)));
			shell.close();
			return null;
		});
		assertTrue(dialogTitle[0], dialogTitle[0].contains("John Smith") && dialogTitle[0].contains("Acme Corp"));
		// The second document names no entity 8, so the dialog lists only the other three titles.
		assertEquals(Set.of("First", "Third", "Fourth"), new HashSet<>(titles));
	}

	@Test
	public void openGraphViewCommandShowsTheGraphView() throws Exception {
		execute("osint.analysis.command.OpenGraphView");
		waitFor(() -> ui(() -> page().findView(GraphView.ID)) instanceof GraphView);
	}

	@Test
	public void documentViewerShowsTheTextWithItsEntitiesHighlightedAndAnOutline() throws Exception {
		// the viewer is the default editor of the document's content type
		assertEquals("it.jrc.osint.ui.editors.DocumentViewerEditor", ui(() -> PlatformUI.getWorkbench().getEditorRegistry()
				.getDefaultEditor("first.html", org.eclipse.core.runtime.Platform.getContentTypeManager()
						.getContentType("it.jrc.osint.contenttype.HTML")).getId()));
		DocumentViewerEditor editor = openViewer(doc1);
		ui(() -> {
			// The selected page sits in a CTabFolder. Its tab texts are checked.
			Composite textPage = (Composite) editor.getSelectedPage();
			List<String> tabs = new ArrayList<>();
			for (CTabItem item : ((CTabFolder) textPage.getParent()).getItems()) {
				tabs.add(item.getText());
			}
			assertTrue(tabs.toString(), tabs.containsAll(Arrays.asList("Text", "Online")));
			return null;
		});
		// the page takes the text as the viewer's model loads it
		waitFor(() -> ui(() -> find((Composite) editor.getSelectedPage(), StyledText.class, t -> true).getText().contains(TEXT1)));
		// John Smith twice, Acme Corp once
		waitFor(() -> ui(() -> Arrays.stream(find((Composite) editor.getSelectedPage(), StyledText.class, t -> true)
				.getStyleRanges()).filter(r -> r.foreground != null).count() == 3));
		// the outline groups the document's entities by type
		List<String> outline = ui(() -> {
			IContentOutlinePage page = (IContentOutlinePage) editor.getAdapter(IContentOutlinePage.class);
			Shell shell = new Shell(Display.getDefault());
			// The outline page is built in a throwaway shell. Disposing that shell disposes the
			// page's control.
			page.createControl(shell);
			List<String> texts = new ArrayList<>();
			Tree tree = (Tree) page.getControl();
			expand(tree.getItems(), 3);
			collect(tree.getItems(), texts);
			shell.dispose();
			return texts;
		});
		assertTrue(outline.toString(), outline.containsAll(Arrays.asList("Person", "John Smith", "Organization", "Acme Corp")));
		// the page was closed (its control disposed): the Outline view, opened again, gets a new one
		assertNotNull(ui(() -> editor.getAdapter(IContentOutlinePage.class)));
	}

	@Test
	public void relatedViewsFollowTheOpenDocument() throws Exception {
		openViewer(doc1);
		// VIEW_VISIBLE shows the views without activating them. The editor is activated next, so
		// that they follow its document.
		IViewPart entities = ui(() -> page().showView("it.jrc.osint.analysis.ui.views.RelatedEntitiesView", null, IWorkbenchPage.VIEW_VISIBLE));
		IViewPart documents = ui(() -> page().showView("it.jrc.osint.analysis.ui.views.RelatedDocumentsView", null, IWorkbenchPage.VIEW_VISIBLE));
		ui(() -> {
			page().activate(page().getActiveEditor());
			return null;
		});
		waitFor(() -> rows(entities).containsAll(Arrays.asList("John Smith", "Acme Corp")));
		// Entity 9 is only in the second document, not the open one.
		assertFalse(rows(entities).contains("Anna Berg"));
		// the second document shares John Smith; it is shown by title
		execute("osint.analysis.command.RefreshRelatedDocuments");
		waitFor(() -> rows(documents).contains("Second"));
		// Show Text Locations changes the viewer's entities on the event thread: the view follows
		ui(() -> {
			// Clearing the rows first means the later wait shows that the event refilled them, not
			// the earlier refresh.
			tree(documents).removeAll();
			return null;
		});
		AnalysisUIPlugin.getEventBroker().postEvent(new AnalysisUIEventImpl("osint/analysis/ui/showEntityMarkup", Set.of(model(false).getEntity(7)), cp.getId()));
		waitFor(() -> rows(documents).contains("Second"));
	}

	@Test
	public void reuseToggleDecidesWhetherANewViewerOpens() throws Exception {
		openViewer(doc1);
		openViewer(doc2);
		// Without reuse, each document opens its own viewer.
		assertEquals(2, (int) ui(() -> page().getEditorReferences().length));
		ui(() -> page().closeAllEditors(false));
		setReuse(true);
		openViewer(doc1);
		openViewer(doc2);
		// With reuse, the second document loads into the same viewer.
		assertEquals(1, (int) ui(() -> page().getEditorReferences().length));
	}

	@Test
	public void reusedViewerStillFollowsTheWorkspaceViewAfterAFileOutsideTheCaseProjects() throws Exception {
		setReuse(true);
		DocumentViewerEditor editor = openViewer(doc1);
		// A time-based name keeps the project unique between runs.
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("plain" + System.nanoTime());
		plain.create(null);
		plain.open(null);
		IFile outside = plain.getFile("outside.html");
		outside.create(new ByteArrayInputStream("<html><body>Outside</body></html>".getBytes(StandardCharsets.UTF_8)), true, null);
		ui(() -> {
			IViewPart workspaceView = page().showView("it.jrc.osint.ui.views.workspace");
			ISelectionListener listener = (ISelectionListener) field(editor, "navigatorSelectionListener");
			// The editor's navigator listener gets a file outside any case project and then the
			// second case document. The editor must still switch to the second document's text.
			listener.selectionChanged(workspaceView, new StructuredSelection(outside));
			listener.selectionChanged(workspaceView, new StructuredSelection(project.getFile("Documents/second.html")));
			return null;
		});
		waitFor(() -> ui(() -> find((Composite) editor.getSelectedPage(), StyledText.class, t -> true).getText().contains(TEXT2)));
		plain.delete(true, null);
	}

	@Test
	public void propertiesOfEntitiesAndDocuments() throws Exception {
		Entity john = model(false).getEntity(7);
		List<String> names = new ArrayList<>();
		// the browser's rows are tree nodes of entities
		IPropertySource entity = org.eclipse.core.runtime.Adapters.adapt(new TreeNode(john), IPropertySource.class);
		for (IPropertyDescriptor d : entity.getPropertyDescriptors()) {
			names.add(d.getDisplayName());
		}
		assertTrue(names.toString(), names.contains("Entity Name"));
		IPropertySource document = org.eclipse.core.runtime.Adapters.adapt(doc1, IPropertySource.class);
		assertNotNull(document);
		DocumentViewerEditor editor = openViewer(doc1);
		// Both editor and view must answer with tabbed property pages.
		assertTrue(ui(() -> editor.getAdapter(IPropertySheetPage.class)) instanceof TabbedPropertySheetPage);
		EntityBrowserView view = entityBrowser();
		assertTrue(ui(() -> view.getAdapter(IPropertySheetPage.class)) instanceof TabbedPropertySheetPage);
	}

	@Test
	public void openDocumentEventOpensTheViewer() throws Exception {
		AnalysisUIPlugin.getEventBroker().postEvent(new AnalysisUIEventImpl("osint/analysis/ui/openDocumentViewer", doc2));
		waitFor(() -> ui(() -> {
			IEditorPart e = page().getActiveEditor();
			// "Second" is the title written into the second document's metadata.
			return e instanceof DocumentViewerEditor && "Second".equals(e.getTitle());
		}));
	}
}
