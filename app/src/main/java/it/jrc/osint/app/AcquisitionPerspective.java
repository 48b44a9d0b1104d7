package it.jrc.osint.app;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The acquisition perspective: the workspace view on the left, the editors in the middle and the
 * console, properties and progress below.
 */
public class AcquisitionPerspective implements IPerspectiveFactory {

	private static final String WORKSPACE_VIEW_ID = "it.jrc.osint.ui.views.workspace";

	@Override
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		layout.addView(WORKSPACE_VIEW_ID, IPageLayout.LEFT, 0.25f, editorArea);
		IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.7f, editorArea);
		bottom.addView("org.eclipse.ui.console.ConsoleView");
		bottom.addView(IPageLayout.ID_PROP_SHEET);
		bottom.addView(IPageLayout.ID_PROGRESS_VIEW);
		bottom.addPlaceholder("org.eclipse.pde.runtime.LogView");
		bottom.addPlaceholder("it.jrc.osint.ui.views.fileIndex");

		layout.addShowViewShortcut(WORKSPACE_VIEW_ID);
		layout.addShowViewShortcut("it.jrc.osint.ui.views.fileIndex");
		layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView");
		layout.addShowViewShortcut(IPageLayout.ID_PROP_SHEET);
		layout.addShowViewShortcut(IPageLayout.ID_PROGRESS_VIEW);
		layout.addShowViewShortcut("org.eclipse.pde.runtime.LogView");
		layout.addNewWizardShortcut("it.jrc.osint.ui.wizards.new.caseProject");
		layout.addNewWizardShortcut("it.jrc.osint.ui.wizards.new.configProject");
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder");
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.file");
	}
}
