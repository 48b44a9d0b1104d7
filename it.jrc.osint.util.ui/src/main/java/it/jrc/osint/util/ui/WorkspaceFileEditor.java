package it.jrc.osint.util.ui;

import it.jrc.osint.ResourceId;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.WorkspaceFileEditorModel;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.TopicEventListener;
import it.jrc.osint.util.event.TopicEventListenerAdapter;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;
import it.jrc.osint.workspace.WorkspaceServiceEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

/**
 * An abstract base class for editors which operate on files in the ACQ Workspace.
 * 
 * Automatically registers as a {@link it.jrc.osint.util.event.TopicEventListener} for 
 * {@link it.jrc.osint.workspace.WorkspaceService} events so that it can react
 * to change events in the Workspace.
 * 
 * Protects against some situations that might lead to lost data such as deletion
 * of an underlying file while the user is editing data. 
 */
public abstract class WorkspaceFileEditor extends EditorPart {

	private static final Logger log =  LogManager.getLogger(WorkspaceFileEditor.class.getName());

	/**
	 * Listens on the whole workbench page, so each callback first checks that the event concerns
	 * this editor.
	 */
	private class PartListenerImpl extends PartListenerAdapter {

		@Override
		public void partActivated(IWorkbenchPart part) {
			if (part != WorkspaceFileEditor.this) {
				return;
			}
			// The event handler only flags the deletion of a dirty file; the user is asked here,
			// the next time the editor is activated.
			if (underlyingFileDeleted) {
				// The dialog is deferred until the activation callback has returned.
				getSite().getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						getSite().getPage().activate(WorkspaceFileEditor.this);
						MessageDialog dialog = new MessageDialog(
								getSite().getShell(),
								"File Not Accessible", 
								null, 
								"The file has been deleted or is not accessible. Do you want to save your changes or close the editor without saving?",
								MessageDialog.QUESTION, 
								new String[]{"Save", IDialogConstants.CLOSE_LABEL},
								0);
						int userChoice = dialog.open();
						// Index 0 is "Save"; clearing the flag stops the question from being asked
						// again. Any other result closes the editor without saving.
						if (userChoice == 0) {
							getSite().getPage().saveEditor(WorkspaceFileEditor.this, false);
							underlyingFileDeleted = false;
						} else {
							getSite().getPage().closeEditor(WorkspaceFileEditor.this, false);
						}
					}
				});
			}
		}
		
		@Override
		public void partClosed(IWorkbenchPart part) {
			// Listeners are removed when the part closes, not in dispose().
			if (WorkspaceFileEditor.this == part) {
				removeListeners();
			}
		}
		
	}
	
	private EventBroker eventBroker;
	
	private class TopicEventListenerImpl extends TopicEventListenerAdapter {

		public void handleEvent(SystemEvent event) {
			if (event instanceof WorkspaceServiceEvent) {
				WorkspaceServiceEvent wsEvent = (WorkspaceServiceEvent) event;
				if ("osint/workspace/metaDataChanged".equals(event.getTopic())) { //$NON-NLS-1$
					// Each topic acts only when the event's resource IDs include fileId.
					if (wsEvent.getResourceIds().contains(fileId)) {
						// currently ignored; better would be to check whether it was this editor 
						// that triggered the metadata change.
					}
				}
				if ("osint/workspace/resourceDeleted".equals(event.getTopic())) { //$NON-NLS-1$
					if (wsEvent.getResourceIds().contains(fileId)) {
						// A dirty editor stays open so that unsaved changes are not lost.
						if (isDirty()) {
							// notify user about deleted file and dirty edit
							underlyingFileDeleted = true;
						} else {
							// close editor when underlying file is deleted
							getSite().getShell().getDisplay().asyncExec(new Runnable() {
								public void run() {
									getSite().getPage().closeEditor(WorkspaceFileEditor.this, false);
								}
							});
						}
					}
				}
				if ("osint/workspace/resourceMoved".equals(event.getTopic())) { //$NON-NLS-1$
					if (wsEvent.getResourceIds().contains(fileId)) {
						// update title when underlying file is moved
						IFile movedFile = getWorkspaceService().getFile(fileId);
						IEditorInput newInputResource = new FileEditorInput(movedFile);
						setInput(newInputResource);
						updateTitle();
					}
				}
			}
		}
		
	}
	
	/**
	 * Each listener is created once per editor, so the same instance can later be unregistered in
	 * removeListeners().
	 */
	private TopicEventListener topicEventListener = new TopicEventListenerImpl();
	
	private IPartListener partListener = new PartListenerImpl();
	
	/** The ResourceId of the file associated with this editor */
	protected ResourceId fileId;
	
	/** Marker to indicate whether the underlying file was deleted. */
	private boolean underlyingFileDeleted;
	
	
	public WorkspaceFileEditor(EventBroker eventBroker) {
		this.eventBroker = eventBroker;
	}
	
	protected abstract void loadModel(InputStream contents);
	
	protected abstract boolean performSave(IFile file, IProgressMonitor monitor);
	
	public void doSave(IProgressMonitor monitor) {
		// Writes to the file of the current input. afterSave and checkpoint run only after a
		// successful performSave so the model records the saved state.
		IFileEditorInput fileInput = (IFileEditorInput) getEditorInput();
		IFile file = fileInput.getFile();
		if (performSave(file, monitor)) {
			getEditorModel().afterSave();
			getEditorModel().checkpoint();
		} else if (monitor != null) {
			monitor.setCanceled(true);
		}
	}
	
	/**
	 * Perform a Save As Operation by displaying a Save As Dialog (of type {@link org.eclipse.ui.dialogs.SaveAsDialog}.
	 *
	 * @param monitor the {@link org.eclipse.core.runtime.IProgressMonitor} which is forwarded to 
	 * 			{@link #performSave(IFile, IProgressMonitor)} to permit canceling the save operation.
	 */
	protected void performSaveAs(IProgressMonitor monitor) {
		Shell shell = getSite().getShell();
		IEditorInput input = getEditorInput();
		SaveAsDialog dialog = new SaveAsDialog(shell);
		// If the input is not a file input, this is null and the dialog opens with no original
		// file.
		IFile original = (input instanceof IFileEditorInput) ? ((IFileEditorInput) input).getFile()
				: null;

		if (original != null) {
			dialog.setOriginalFile(original);
		}
		try {
			dialog.create();
		} catch (Exception e) {
			e.printStackTrace();
		}	
		// check whether the original file exists in the workspace
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// The original file may have been deleted while it was being edited. The dialog then shows
		// a warning rather than an error.
		boolean isDeleted = original != null && !workspace.getRoot().exists(original.getFullPath());
		if (isDeleted && original != null) {
			dialog.setErrorMessage(null);
			dialog.setMessage(
				"File does not exist " + original.getName(), 
				IMessageProvider.WARNING); //$NON-NLS-1$
		}
		// clicked cancel?
		if (dialog.open() == Window.CANCEL) {
			if (monitor != null) {
				monitor.setCanceled(true);
			}
			return;
		}
		// check where to save the file
		IPath saveToFilePath = dialog.getResult();
		// A null result is handled the same way as Cancel.
		if (saveToFilePath == null) {
			if (monitor != null) {
				monitor.setCanceled(true);
			}
			return;
		}
		IFile file = workspace.getRoot().getFile(saveToFilePath);
		IEditorInput newInput = new FileEditorInput(file);
		boolean success = performSave(file, monitor);
		// The input, the model state and fileId change only after a successful save, so a failed
		// Save As leaves the editor bound to the old file.
		if (success) {
			setInput(newInput);
			getEditorModel().afterSave();
			getEditorModel().checkpoint();
			// update the resource id of the file associated with this editor
			fileId = getWorkspaceService().getId(saveToFilePath);
			updateTitle();
		} else {
			MessageDialog.openError(shell, "Save operation failed", "Failed to save file");
		}
		if (monitor != null) {
			// A canceled monitor tells the caller that the save did not succeed.
			monitor.setCanceled(!success);
		}
	}
	
	public void doSaveAs() {
		performSaveAs(null);
	}

	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// Any other kind of input is ignored, which leaves the site, the input and fileId unset.
		if (input instanceof IFileEditorInput) {
			setSite(site);
			setInput(input);
			IFileEditorInput fileInput = (IFileEditorInput) input;
			IFile file = fileInput.getFile();
			fileId = getWorkspaceService().getId(file.getFullPath());
			try {
				loadModel(file.getContents());
				// Dirty notifications are wired up only after loadModel has returned.
				getEditorModel().addPropertyChangeListener(new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent event) {
						fireDirtyPropertyChanged();
					}
				});
				// Runs only if loading succeeded. A CoreException ends init before the part
				// listener is added and before afterInit runs.
				eventBroker.register(new String[] {
						"osint/workspace/metaDataChanged",
						"osint/workspace/resourceDeleted",
						"osint/workspace/resourceMoved"},
						topicEventListener);
			} catch (CoreException e) {
				throw new PartInitException(
						"Could not read file " + file.getFullPath().toString() + " from workspace");
			}
			updateTitle();
			getSite().getPage().addPartListener(partListener);
			afterInit();
		}
	}
	
	/**
	 * This method is called when the <code>init</code> method was successful. It can be overridden to provide additional
	 * initialization after all other initialization steps were performed.
	 */
	protected void afterInit() {
		
	}

	public boolean isDirty() {
		return getEditorModel().isDirty();
	}
	
	private void fireDirtyPropertyChanged() {
		Display display = getSite().getShell().getDisplay();
		// syncExec blocks the calling thread until the dirty change has been fired on the UI
		// thread.
		display.syncExec(new Runnable() {
			public void run() {
				firePropertyChange(PROP_DIRTY);	
			}
		});
	}
	
	private void updateTitle() {
		// Runs asynchronously, so the title picks up the input set just before this call,
		// including after a move event.
		getEditorSite().getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				setPartName(getEditorInput().getName());
				setTitleToolTip(getEditorInput().getToolTipText());
			}
		});
	}
	
	public boolean isSaveAsAllowed() {
		return true;
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
	
	protected abstract WorkspaceFileEditorModel getEditorModel();
	
	protected void removeListeners() {
		eventBroker.unregister(topicEventListener);
		getSite().getPage().removePartListener(partListener);
	}
	
	protected ResourceId getProjectId() {
		// Requires fileId to have been set by init or by a successful Save As.
		return getWorkspaceService().getProjectByResourceId(fileId).getId();
	}
	
	private WorkspaceService getWorkspaceService() {
		return WorkspacePlugin.getWorkspaceService();
	}
	
}
