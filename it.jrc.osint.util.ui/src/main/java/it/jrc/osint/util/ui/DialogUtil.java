package it.jrc.osint.util.ui;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;

/**
 * Dialog helpers. The work is done by the IDE's own (internal) DialogUtil.
 */
public class DialogUtil {

	private DialogUtil() {
	}

	/**
	 * Opens an error dialog for a PartInitException. When the exception wraps a CoreException, its
	 * status is shown as details; otherwise a plain error message box opens.
	 *
	 * @param parent the parent shell
	 * @param title the dialog title
	 * @param message the message shown
	 * @param exception the exception whose status supplies any details
	 */
	public static void openError(Shell parent, String title, String message, PartInitException exception) {
		org.eclipse.ui.internal.ide.DialogUtil.openError(parent, title, message, exception);
	}

}
