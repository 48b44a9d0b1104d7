package it.jrc.osint.util.ui.dialog;

import it.jrc.osint.util.ui.LabelProviderAdapter;
import it.jrc.osint.workspace.CaseProject;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Lets the user pick one case project from a list. Each project is shown by name with the
 * given icon, and the first project is selected when the dialog opens.
 */
public class ProjectSelectionDialog extends ListDialog {

	/**
	 * @param parent the parent shell
	 * @param folderIcon the icon shown before every project name; it stays owned by the caller
	 */
	public ProjectSelectionDialog(Shell parent, final Image folderIcon) {
		super(parent);
		setTitle("Select Case Project");
		setContentProvider(ArrayContentProvider.getInstance());
		setLabelProvider(new LabelProviderAdapter() {
			@Override
			public String getText(Object element) {
				return ((CaseProject) element).getName();
			}

			@Override
			public Image getImage(Object element) {
				return folderIcon;
			}
		});
	}

	/**
	 * Sets the projects to choose from. Must be called before open().
	 */
	public void setProjects(List<CaseProject> projects) {
		setInput(projects);
		if (projects != null && !projects.isEmpty()) {
			setInitialSelections(new Object[] { projects.get(0) });
		}
	}

	/**
	 * Returns the project chosen with OK, or null when the dialog was cancelled or nothing was
	 * selected.
	 */
	public CaseProject getSelectedProject() {
		Object[] result = getResult();
		if (result == null || result.length == 0) {
			return null;
		}
		return (CaseProject) result[0];
	}

}
