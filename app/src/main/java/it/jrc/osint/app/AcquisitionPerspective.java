/*
 * Builds the starting layout of the acquisition perspective around the editor area, filling three
 * folders from the static id arrays through add(). Views in the arrays open at start. Placeholders
 * only reserve the spot where a view will appear if the user opens it later. Every view and
 * placeholder id also becomes a Show View shortcut, next to a fixed list of New wizard shortcuts.
 */
package it.jrc.osint.app;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The acquisition perspective: the workspace view on the left with the search tools and reports
 * below it, the editors in the middle, the entity and category browsers on the right and the
 * console, properties and progress below, with the program's other views in place.
 */
public class AcquisitionPerspective implements IPerspectiveFactory {

	private static final String WORKSPACE_VIEW_ID = "it.jrc.osint.ui.views.workspace";

	private static final String[] LEFT_VIEWS = { "it.jrc.osint.ui.views.tools", "it.jrc.osint.ui.views.reports" };

	private static final String[] RIGHT_VIEWS = { "it.jrc.osint.analysis.ui.views.EntityBrowserView",
			"it.jrc.osint.cmatcher.ui.views.CategoryBrowserView" };

	private static final String[] RIGHT_PLACEHOLDERS = { "it.jrc.osint.analysis.ui.views.RelatedEntitiesView",
			"it.jrc.osint.analysis.ui.views.RelatedDocumentsView", "org.eclipse.ui.views.ContentOutline" };

	private static final String[] BOTTOM_VIEWS = { "org.eclipse.ui.console.ConsoleView", IPageLayout.ID_PROP_SHEET,
			IPageLayout.ID_PROGRESS_VIEW };

	private static final String[] BOTTOM_PLACEHOLDERS = { "it.jrc.osint.ui.views.fileIndex",
			"it.jrc.osint.index.ui.views.IndexSearchView", "it.jrc.osint.analysis.ui.views.GraphView",
			"it.jrc.osint.extract.ui.view.TestRegexView", "it.jrc.osint.ui.views.documentProperties",
			"org.eclipse.pde.runtime.LogView" };

	@Override
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		// The workspace view takes the left quarter of the window. It must exist before the next
		// line, which splits the left-bottom folder off it.
		layout.addView(WORKSPACE_VIEW_ID, IPageLayout.LEFT, 0.25f, editorArea);
		// Splits the workspace view: the view keeps the top 60% of its column and the folder takes
		// the bottom 40%.
		IFolderLayout left = layout.createFolder("leftBottom", IPageLayout.BOTTOM, 0.6f, WORKSPACE_VIEW_ID);
		// Created before the bottom folder, so the editor area is already narrowed to 70% when the
		// bottom folder is split off it.
		IFolderLayout right = layout.createFolder("right", IPageLayout.RIGHT, 0.7f, editorArea);
		// The bottom folder therefore sits only under the editor area, not under the right folder,
		// and takes the lower 30% of that space.
		IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.7f, editorArea);
		add(left, LEFT_VIEWS, null, layout);
		add(right, RIGHT_VIEWS, RIGHT_PLACEHOLDERS, layout);
		add(bottom, BOTTOM_VIEWS, BOTTOM_PLACEHOLDERS, layout);
		layout.addShowViewShortcut(WORKSPACE_VIEW_ID);
		layout.addNewWizardShortcut("it.jrc.osint.ui.wizards.new.caseProject");
		layout.addNewWizardShortcut("it.jrc.osint.ui.wizards.new.configProject");
		layout.addNewWizardShortcut("it.jrc.osint.ui.wizards.new.linkExtractorDescription");
		layout.addNewWizardShortcut("it.jrc.osint.ui.wizards.new.crawlerConfig");
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder");
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.file");
	}

	private static void add(IFolderLayout folder, String[] views, String[] placeholders, IPageLayout layout) {
		for (String id : views) {
			folder.addView(id);
			layout.addShowViewShortcut(id);
		}
		// The left folder passes null placeholders, which are treated as an empty array, so only
		// its views are added.
		for (String id : placeholders == null ? new String[0] : placeholders) {
			folder.addPlaceholder(id);
			layout.addShowViewShortcut(id);
		}
	}
}
