package it.jrc.osint.update;

import it.jrc.osint.util.DebugUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class P2Util {

	public static void checkForUpdates() {

		// get the preference
		SoftwareUpdatePreferences softwarePrefs = UpdatePlugin.getPlugin().getPreferences();
		// The preference is read again on every call, so a change made on the preference page
		// takes effect at the next startup check.
		if (!softwarePrefs.checkOnStartup())
			return;
		// Updates are never checked in debug mode, even when the preference is on.
		if(DebugUtil.inDebugMode())
			return;

		try {
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
			// The check runs in a forked, cancellable context. Every failure, including a cancel,
			// ends in one of the catch blocks below and is only logged.
			dialog.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					doCheckForUpdates(monitor);
				}
			});
		} catch (InvocationTargetException exception) {
			UpdatePlugin.log(exception);
		} catch (InterruptedException exception) {
			UpdatePlugin.log(exception);
		} catch (Exception exception) {
			UpdatePlugin.log(exception);
		}
	}

	private static void doCheckForUpdates(IProgressMonitor monitor) {
		// load a ProvisioningAgent, which is the entry point to p2
		BundleContext context = UpdatePlugin.getPlugin().getBundle().getBundleContext();
		// With no p2 agent service, the product cannot update. The error is logged and startup
		// continues.
		ServiceReference agentProviderRef = context.getServiceReference(IProvisioningAgent.SERVICE_NAME);
		if (agentProviderRef == null) {
			IStatus status = new Status(IStatus.ERROR, UpdatePlugin.PLUGIN_ID, "No provisioning agent found.  This application is not set up for updates."); //$NON-NLS-1$
			UpdatePlugin.log(status);
			return;
		}
		IProvisioningAgent agent = (IProvisioningAgent) context.getService(agentProviderRef);
		try {
			// The result is logged whatever its severity, including success.
			IStatus result = P2Util.checkForUpdates(agent, monitor);
			UpdatePlugin.log(result);
			// This must be tested before severity. Otherwise a nothing-to-update result that is
			// not an error would restart the workbench.
			if (result.getCode() == UpdateOperation.STATUS_NOTHING_TO_UPDATE)
				return;
			// updates were installed, so restart to apply them; this runs in the forked progress
			// thread, so the restart is handed to the UI thread
			if (result.getSeverity() != IStatus.ERROR)
				Display.getDefault().asyncExec(() -> PlatformUI.getWorkbench().restart());
		} finally {
			// Released in finally so the service reference is given back even if the update or the
			// restart throws.
			context.ungetService(agentProviderRef);
		}
	}

	/**
	 * Tries to update/install all available updates. Does not restart the
	 * workbench.
	 * 
	 * @param agent the ProvisioningAgent to do the work
	 * @param monitor a progress monitor, or <code>null</code> if progress
	 * 			monitoring is not desired
	 * @return a status indicating what work was done
	 * @throws OperationCanceledException
	 */
	static IStatus checkForUpdates(IProvisioningAgent agent, IProgressMonitor monitor) throws OperationCanceledException {
		ProvisioningSession session = new ProvisioningSession(agent);
		UpdateOperation operation = new UpdateOperation(session);
		// Resolving only computes the plan. Nothing is installed until the provisioning job runs.
		IStatus status = operation.resolveModal(monitor);
		if (status.getCode() == UpdateOperation.STATUS_NOTHING_TO_UPDATE)
			return status;
		// A cancel is thrown rather than returned, so callers never receive a CANCEL status from
		// either step.
		if (status.getSeverity() == IStatus.CANCEL)
			throw new OperationCanceledException();
		if (status.getSeverity() != IStatus.ERROR) {
			// We simply update as suggested by the operation.
			ProvisioningJob job = operation.getProvisioningJob(monitor);
			// A missing job becomes an error status, which keeps the caller from restarting.
			if (job == null) {
				status = new Status(IStatus.ERROR, UpdatePlugin.PLUGIN_ID, "ProvisioningJob could not be created - does this application support p2 software installation?"); //$NON-NLS-1$
			} else {
				status = job.runModal(monitor);
				if (status.getSeverity() == IStatus.CANCEL)
					throw new OperationCanceledException();
			}
		}
		// An error from resolving reaches this point and is returned unchanged.
		return status;

	}
}
