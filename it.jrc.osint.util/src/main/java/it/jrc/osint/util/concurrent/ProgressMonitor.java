/*
 * Wraps an optional IProgressMonitor so callers can report progress without their own null checks:
 * each method forwards to the delegate when one is set and otherwise does nothing.
 */
package it.jrc.osint.util.concurrent;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Basic IProgressMonitor implementation that simply forwards any
 * calls to a delegate IProgressMonitor object set on construction.
 * 
 */
public class ProgressMonitor implements IProgressMonitor {

	/**
	 * May be null; every method checks it before forwarding.
	 */
	private IProgressMonitor wm;
	public ProgressMonitor(IProgressMonitor wm) {
		this.wm = wm;
	}
	
	@Override
	public void beginTask(String name, int totalWork) {
		if (wm != null)
			wm.beginTask(name, totalWork);
	}

	@Override
	public void done() {
		if (wm != null)
			wm.done();
	}

	@Override
	public void internalWorked(double work) {
		if (wm != null)
			wm.internalWorked(work);
	}

	@Override
	public boolean isCanceled() {
		if (wm != null)
			return wm.isCanceled();
		// With no delegate, cancellation is never reported, so work polling this runs on to the
		// end.
		return false;
	}

	@Override
	public void setCanceled(boolean value) {
		if (wm != null)
			wm.setCanceled(value);
	}

	@Override
	public void setTaskName(String name) {
		if (wm != null)
			wm.setTaskName(name);
	}

	@Override
	public void subTask(String name) {
		if (wm != null)
			wm.subTask(name);
	}

	@Override
	public void worked(int work) {
		if (wm != null)
			wm.worked(work);

	}

}
