package it.jrc.osint.util.ui.dialog;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The workbench's Save As dialog (a workspace folder plus a file name; getResult() gives the full
 * path, null on cancel). The dialog's size and position are remembered in the given plug-in's
 * dialog settings.
 * <p>
 * Like the workbench dialog, it asks before returning the path of a file that already exists.
 * </p>
 */
public class SaveAsDialog extends org.eclipse.ui.dialogs.SaveAsDialog {

	private static final String DIALOG_SETTINGS_SECTION = "SaveAsDialogSettings";

	private final AbstractUIPlugin plugin;

	/**
	 * @param parentShell the parent shell
	 * @param plugin the plug-in whose dialog settings keep the dialog bounds
	 */
	public SaveAsDialog(Shell parentShell, AbstractUIPlugin plugin) {
		super(parentShell);
		this.plugin = plugin;
	}

	@Override
	protected IDialogSettings getDialogBoundsSettings() {
		IDialogSettings settings = plugin.getDialogSettings();
		IDialogSettings section = settings.getSection(DIALOG_SETTINGS_SECTION);
		if (section == null) {
			section = settings.addNewSection(DIALOG_SETTINGS_SECTION);
		}
		return section;
	}

}
