/*
 * Integration tests that drive the category matcher through the running workbench: they create
 * config and case projects, write files into them, and poll with waitFor until background
 * builders, compilers and loaders catch up. Shared helpers make an active config project whose
 * shipped categories are loaded, and seed documents whose metadata already holds title and text.
 * The tests then check the compiled alert XML on disk, the category datamodel, the browser view's
 * tree and the preference switch. Widgets are touched only inside the ui helper, and settled
 * orders a test after pending builds and posted events.
 */
package it.jrc.osint.tests;

import static it.jrc.osint.tests.WorkspaceJobsTest.active;
import static it.jrc.osint.tests.WorkspaceJobsTest.find;
import static it.jrc.osint.tests.WorkspaceJobsTest.newProject;
import static it.jrc.osint.tests.WorkspaceJobsTest.ui;
import static it.jrc.osint.tests.WorkspaceJobsTest.waitFor;
import static it.jrc.osint.tests.WorkspaceJobsTest.ws;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.cmatcher.CmatcherPlugin;
import it.jrc.osint.cmatcher.CmatcherService;
import it.jrc.osint.cmatcher.DocumentCategoryRelation;
import it.jrc.osint.cmatcher.internal.Alerts;
import it.jrc.osint.cmatcher.ui.preferences.CategoryMatcherPreferencePage;
import it.jrc.osint.cmatcher.ui.views.CategoryBrowserView;
import it.jrc.osint.extract.text.TextExtractPlugin;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.SystemEventImpl;
import it.jrc.osint.util.event.TopicEventListenerAdapter;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.rss.SimpleElement;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The category matching jobs, each started the way the running program starts it.
 */
public class CategoryJobsTest {

	/**
	 * An alert definition used as a template: tests copy it under another id with replace("FLOOD",
	 * ...), which is case-sensitive, so the lowercase patterns flood and floods stay as written.
	 * The threshold 20, the weight -10 for drought, the proximity 5 and the BeginNot block are
	 * what the compile test looks for in the XML.
	 */
	static final String FLOOD = "DefineAlert FLOOD WordsThreshold 20 DefinePatterns flood 10, rain 5, drought -10 "
			+ "EndPatterns DefineCombination Proximity 5 BeginOr flood, floods EndOr BeginNot drought EndNot "
			+ "EndCombination EndAlert";

	static CmatcherService service() {
		return CmatcherPlugin.getCmatcherService();
	}

	/**
	 * Flattens the ids of every alert in every loaded Alerts group into one list, which is empty
	 * while nothing is loaded.
	 */
	static List<String> categoryIds() {
		List<String> ids = new ArrayList<>();
		// a copy: the service fills the list while it loads
		for (Alerts alerts : new ArrayList<>(service().getCategories())) {
			alerts.getAlerts().forEach(a -> ids.add(a.getId()));
		}
		return ids;
	}

	/** The text of a file the program writes, or "" while it is not there. */
	static String written(File file) throws IOException {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (NoSuchFileException e) {
			// Returning "" rather than throwing lets a polling condition such as
			// contains("</alertInfo>") just stay false until the file appears.
			return "";
		}
	}

	/** A new config project, which becomes the active one, with its shipped categories loaded. */
	static IProject activeConfigProject() throws Exception {
		IProject config = newProject("it.jrc.osint.workspace.configProjectNature", "Category Matching");
		// Waits first for activation, then for loading to finish with FLOOD present, so callers
		// can rely on the shipped set rather than a partial load.
		waitFor(() -> active(config));
		waitFor(() -> service().areCategoriesLoaded() && categoryIds().contains("FLOOD"));
		return config;
	}

	/** A page whose metadata already holds its title and text (the ones a text extraction finds). */
	static ResourceId document(IProject project, String name, String title, String text) throws Exception {
		IFile file = project.getFolder("Documents").getFile(name);
		// Title and text are put into the page unescaped, so callers pass plain text only.
		String page = "<html><head><title>" + title + "</title></head><body>" + text + "</body></html>";
		file.create(new ByteArrayInputStream(page.getBytes(StandardCharsets.UTF_8)), true, null);
		CaseProject cp = ws().getCaseProjectByName(project.getName());
		// The document id and then its meta item are registered in the background after the file
		// is created, so each is awaited before use.
		waitFor(() -> cp.getDocumentIds().contains(ws().getId(file.getFullPath())));
		ResourceId id = ws().getId(file.getFullPath());
		waitFor(() -> cp.getMetaItem(id) != null);
		DocumentMetaItem item = cp.getMetaItem(id);
		// Writing title and text straight into the metadata and saving it gives the matcher text
		// to work on without a text extraction.
		item.getItem().setTitle(title);
		item.getItem().setText(text);
		cp.saveMetaItem(item);
		return id;
	}

	@Test
	public void newConfigProjectReceivesTheShippedDefinitions() throws Exception {
		IProject config = newProject("it.jrc.osint.workspace.configProjectNature", "Category Matching");
		// the files are copied on disk; the workspace's auto-refresh brings them in
		waitFor(() -> config.getFile("Category Matching/Active Categories/FLOOD.adf").exists());
		// The shipped set also fills the Available Categories folder, not only the active one.
		assertTrue(config.getFolder("Category Matching/Available Categories").members().length > 0);
	}

	@Test
	public void adfDefinitionIsCompiledToAlertXmlAndAnEmptyOneWritesNothing() throws Exception {
		IProject config = activeConfigProject();
		IFile adf = config.getFile("Category Matching/Active Categories/STORM.adf");
		adf.create(new ByteArrayInputStream(FLOOD.replace("FLOOD", "STORM").getBytes(StandardCharsets.UTF_8)), true, null);
		IFile empty = config.getFile("Category Matching/Active Categories/EMPTY.adf");
		// Holds only a comment, so it compiles to no alert; the last assertion checks that no
		// EMPTY.xml is written.
		empty.create(new ByteArrayInputStream("// no alert".getBytes(StandardCharsets.UTF_8)), true, null);
		// an empty combination is no part of the alert
		IFile hollow = config.getFile("Category Matching/Active Categories/HOLLOW.adf");
		hollow.create(new ByteArrayInputStream("DefineAlert HOLLOW DefinePatterns hollow 10 EndPatterns DefineCombination EndCombination EndAlert"
				.getBytes(StandardCharsets.UTF_8)), true, null);
		// the content change of the config project rebuilds the categories folder and loads the new ones
		waitFor(() -> categoryIds().containsAll(List.of("STORM", "HOLLOW", "FLOOD")));
		// Compiled XML lands in a subfolder of the plugin's categories folder, named after the
		// active config project's id.
		File out = new File(CmatcherPlugin.getPlugin().getCategoriesFolderLocation(), ws().getActiveConfigProject().getId().toString());
		// a rebuild that a later change starts empties the folder first: the files are read once written whole
		String[] xml = new String[2];
		waitFor(() -> (xml[0] = written(new File(out, "STORM.xml"))).contains("</alertInfo>")
				&& (xml[1] = written(new File(out, "HOLLOW.xml"))).contains("</alertInfo>"));
		// HOLLOW's empty DefineCombination block leaves no combination element in its XML.
		assertFalse(xml[1].contains("<combination"));
		// Each expected fragment traces back to the STORM copy of FLOOD: WordsThreshold 20,
		// drought -10, Proximity 5 and the BeginNot block.
		assertTrue(xml[0], xml[0].contains("<alert id=\"STORM\">") && xml[0].contains("<words threshold=\"20\">")
				&& xml[0].contains("<pattern>drought</pattern>") && xml[0].contains("<weight>-10</weight>")
				&& xml[0].contains("<combination proximity=\"5\">") && xml[0].contains("<not>"));
		assertFalse(new File(out, "EMPTY.xml").exists());
	}

	@Test
	public void categoryDatamodelHoldsTheMatchingDocumentsOnly() throws Exception {
		activeConfigProject();
		IProject cases = newProject("it.jrc.osint.workspace.caseProjectNature", "Documents");
		ResourceId flood = document(cases, "flood.html", "HEAVY RAIN",
				"Heavy rain caused floods along the river; the flood reached the town.");
		ResourceId other = document(cases, "other.html", "Markets", "Shares rose on the stock exchange.");
		List<String> floodCategories = new ArrayList<>();
		List<ResourceId> matched = new ArrayList<>();
		// the categories reload and the builders rewrite the documents' metadata in the background
		List<DocumentCategoryRelation> relations = new ArrayList<>();
		// Clears and refills on every poll so the loop keeps only the latest snapshot, and stops
		// once the flood document carries a relation.
		waitFor(() -> {
			relations.clear();
			relations.addAll(service().getCategoryDatamodel(true).getAllCategoryRelations());
			return relations.stream().anyMatch(dcr -> dcr.getDocumentId().equals(flood));
		});
		for (DocumentCategoryRelation dcr : relations) {
			matched.add(dcr.getDocumentId());
			if (dcr.getDocumentId().equals(flood)) {
				for (SimpleElement se : dcr.getCategories()) {
					// Each category is recorded as its value plus its emm:trigger attribute, so
					// one string checks both.
					floodCategories.add(se.getValue() + " " + se.getAttributeValue("emm:trigger"));
				}
			}
		}
		assertEquals(1, floodCategories.size());
		// The expected trigger rain[2] counts two hits, and the seeded page holds one in each of
		// title and text ("HEAVY RAIN", "Heavy rain").
		assertTrue(floodCategories.get(0), floodCategories.get(0).startsWith("FLOOD ") && floodCategories.get(0).contains("rain[2]"));
		// The market page contains no pattern word, so it must have no relation at all.
		assertFalse(matched.contains(other));
	}

	@Test
	public void categoryBrowserListsTheDocumentsOfTheChosenCategory() throws Exception {
		activeConfigProject();
		IProject cases = newProject("it.jrc.osint.workspace.caseProjectNature", "Documents");
		document(cases, "quake.html", "Earthquake", "A strong earthquake of magnitude 6 shook the region.");
		document(cases, "sports.html", "Football", "The home team won the final.");
		IViewPart view = ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(CategoryBrowserView.ID));
		Composite parent = ui(() -> ((CategoryBrowserView) view).getCategoriesComposite().getParent());
		// The combo is filled once the categories load, so the test waits until it is enabled and
		// lists EARTHQUAKE.
		waitFor(() -> ui(() -> {
			Combo combo = find(parent, Combo.class, c -> true);
			return combo.isEnabled() && Arrays.asList(combo.getItems()).contains("EARTHQUAKE");
		}));
		ui(() -> {
			Combo combo = find(parent, Combo.class, c -> true);
			combo.select(Arrays.asList(combo.getItems()).indexOf("EARTHQUAKE"));
			// Combo.select fires no Selection event in SWT, so the view's listener is notified by
			// hand.
			combo.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		List<String> titles = new ArrayList<>();
		waitFor(() -> ui(() -> {
			// Polls the tree until the case project's node shows labelled children; titles is
			// cleared on each pass so only the last read counts.
			for (TreeItem project : find(parent, Tree.class, t -> true).getItems()) {
				if (project.getText().equals(cases.getName())) {
					// the viewer makes a node's children when the node is expanded
					Event expand = new Event();
					expand.item = project;
					project.getParent().notifyListeners(SWT.Expand, expand);
					titles.clear();
					Arrays.stream(project.getItems()).forEach(i -> titles.add(i.getText()));
				}
			}
			// An empty child label counts as not ready yet, so polling continues until every child
			// has text.
			return !titles.isEmpty() && !titles.contains("");
		}));
		// Only the earthquake page matches; the football page must not be listed.
		assertEquals(Arrays.asList("Earthquake"), titles);
	}

	/**
	 * Waits until the builds are over and the events they posted are handled: one thread delivers
	 * the posted events in order, so a test event posted now arrives after them.
	 */
	static void settled() throws Exception {
		// Waits until the pending builds are over.
		EntityExtractionJobsTest.builds();
		AtomicBoolean delivered = new AtomicBoolean();
		TopicEventListenerAdapter listener = new TopicEventListenerAdapter() {
			@Override
			public void handleEvent(SystemEvent event) {
				delivered.set(true);
			}
		};
		// Registering before posting makes sure the test event cannot be delivered before anyone
		// listens.
		TextExtractPlugin.getEventBroker().register(new String[] { "osint/tests/settled" }, listener);
		TextExtractPlugin.getEventBroker().postEvent(new SystemEventImpl("osint/tests/settled"));
		waitFor(delivered::get);
		// Unregistering keeps later calls from sharing this listener.
		TextExtractPlugin.getEventBroker().unregister(listener);
	}

	@Test
	public void preferencePageSwitchesMatchingOffAndOn() throws Exception {
		activeConfigProject();
		// no loading of the new project's definitions still under way when matching is switched off
		settled();
		setRunCategoryMatcher(false);
		try {
			// Switching off unloads: nothing loaded and zero alerts in the alert manager.
			waitFor(() -> !service().areCategoriesLoaded() && service().getAlertManager().nAlerts() == 0);
			// switched off, a changed definition is compiled but not loaded
			IProject config = ws().getActiveConfigProject().getProject();
			config.getFile("Category Matching/Active Categories/GALE.adf").create(
					new ByteArrayInputStream(FLOOD.replace("FLOOD", "GALE").getBytes(StandardCharsets.UTF_8)), true, null);
			File gale = new File(CmatcherPlugin.getPlugin().getCategoriesFolderLocation(), ws().getActiveConfigProject().getId() + "/GALE.xml");
			waitFor(gale::exists);
			// The XML exists at this point, and the one-second pause gives a load that would
			// follow it time to happen before the assertion.
			Thread.sleep(1000);
			assertFalse(service().areCategoriesLoaded());
		} finally {
			// Restoring the preference in finally keeps matching on for later tests even when an
			// assertion fails.
			setRunCategoryMatcher(true);
		}
		waitFor(() -> service().areCategoriesLoaded() && categoryIds().contains("FLOOD"));
	}

	/** Opens the Category Matcher page, sets "Run category matching", then OK. */
	static void setRunCategoryMatcher(boolean run) {
		ui(() -> {
			// The page is built in a throwaway shell; setSelection fires no event, so the checkbox
			// listener is notified by hand before performOk, which must return true, and the shell
			// is disposed afterwards.
			Shell shell = new Shell(Display.getDefault());
			CategoryMatcherPreferencePage page = new CategoryMatcherPreferencePage();
			page.init(PlatformUI.getWorkbench());
			page.createControl(shell);
			Button box = find(shell, Button.class, b -> b.getText().startsWith("Run category matching"));
			box.setSelection(run);
			box.notifyListeners(SWT.Selection, new Event());
			assertTrue(page.performOk());
			shell.dispose();
			return null;
		});
	}
}
