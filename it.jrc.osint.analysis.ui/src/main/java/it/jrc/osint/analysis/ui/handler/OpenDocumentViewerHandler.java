package it.jrc.osint.analysis.ui.handler;

import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.ui.AnalysisUIPlugin;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.workspace.WorkspaceService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.State;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Retrieves the resource id from the event and opens a new editor.
 * The id of the default editor for the resource is found taking into account
 * the content type of the resource.
 */
public class OpenDocumentViewerHandler extends AbstractHandler {
	
	private static final Logger log = LogManager.getLogger(OpenDocumentViewerHandler.class.getName());
	
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		final IWorkbenchPage workbenchPage = window.getActivePage();
		
		//try to open an editor with the retrieved id.
		try {
			String docIdParam = event.getParameter("url");
			if (docIdParam == null) {
				log.warn("Failed to retrieve url parameter");
				return null;
			}
			ResourceId docId = new ResourceId(docIdParam);
			WorkspaceService ws = AnalysisUIPlugin.getWorkspaceService();
			IFile aFile = ws.getFile(docId);
			
			if (aFile == null || !aFile.exists() || !aFile.isAccessible()) {
				log.error("Failed to obtain file for resource id");
				return null;
			}
			final IEditorInput input = new FileEditorInput(aFile);
			String contentTypeId = ws.getContentTypeId(aFile.getFullPath());
			IContentTypeManager ctMgr = Platform.getContentTypeManager();
			IContentType contentType = ctMgr.getContentType(contentTypeId);
			// The default editor is chosen from the file name and the content type the workspace
			// service reports for the file's path.
			final IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(aFile.getName(), contentType);
			if (desc == null) {
				log.error("Failed to obtain editor descriptor for content type: " + contentTypeId);
				return null;
			}
			
			//check if the "reuse existent editor" option has been enabled
			ICommandService cmdService = PlatformUI.getWorkbench().getService(ICommandService.class);
			Command cmd = cmdService.getCommand("osint.analysis.command.ToggleReuseDocumentViewer");
			State state = cmd.getState("org.eclipse.ui.commands.toggleState");
			
			// Both runnables are queued on the display thread in this order, so the reuse attempt
			// runs before openEditor. openEditor is queued whether or not reuse is enabled.
			if ((Boolean) state.getValue()) { //reuse option enabled						
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						try {
							//retrieve currently opened editors matching the current content and try to reuse them
							IEditorReference[] references = workbenchPage.getEditorReferences();
							for (IEditorReference reference : references) {
								// The first open editor with the matching editor id is given the new
								// input and activated.
								if (reference.getId().equals(desc.getId())) {
									IEditorPart editorPart = reference.getEditor(true);
									if (editorPart != null) {
										editorPart.init(editorPart.getEditorSite(), input);
										workbenchPage.activate(editorPart);
										break;
									}
								}
							}
						} catch (Throwable t) {
							log.error("Failed to reuse editor", t);					
						}
					}
				});
			} 
			
			//open the editor for the document
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						workbenchPage.openEditor(input, desc.getId());
					} catch (Throwable t) {
						log.error("Failed to open editor", t);					
					}
				}
			});

		} catch (Throwable t) {
			log.error("Error occurred cannot open document viewer editor", t);
			throw new ExecutionException("Error occurred", t);
		}
		return null;
	}
	
	/**
	 * Always enabled, whatever the selection.
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}

}
