/*
 * Implements IPartListener2 with empty bodies for each of its eight callbacks here, so a subclass
 * registered as a part listener overrides only the events it handles and inherits silence for the
 * rest.
 */
package it.jrc.osint.util.ui;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * An {@link IPartListener2} whose methods do nothing. Subclasses override the events they need.
 */
public class PartListener2Adapter implements IPartListener2 {

	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
	}

	/**
	 * Hidden and visible report changes in whether a part is shown, separately from opened and
	 * closed.
	 */
	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
	}

	/**
	 * Fires when a part's input is replaced while the part stays open.
	 */
	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
	}

}
