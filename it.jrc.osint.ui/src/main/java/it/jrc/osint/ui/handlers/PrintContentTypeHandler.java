/*
 * Command handler that logs, at debug level, the content type of the first file in the current
 * tree selection. It first uses the file's own content description. When that is null, it asks the
 * platform content type manager, reading the file twice: once for a full description and once for
 * the type alone.
 */
package it.jrc.osint.ui.handlers;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.io.InputStream;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class PrintContentTypeHandler extends AbstractHandler {

	private static final Logger log = 
		LogManager.getLogger(
				PrintContentTypeHandler.class.getName());

	public Object execute(ExecutionEvent event) throws ExecutionException {		
		IWorkbenchWindow window =
			HandlerUtil.getActiveWorkbenchWindowChecked(event);

		ISelection selection = window.getSelectionService().getSelection();
		// The cast sits outside the try. A selection that is not a TreeSelection throws
		// ClassCastException out of execute.
		TreeSelection treeSelection = (TreeSelection) selection;
		TreePath paths[] = treeSelection.getPaths();

		if (paths == null || paths.length < 1) {
			log.warn(
					"Selection is null or empty");
			return null;
		}

		// Only the first path is used, so the rest of a multiple selection is ignored.
		TreePath aTreePath = paths[0];
		Object lastSegment = aTreePath.getLastSegment();
		// Folders, projects and other non-file nodes only produce the warning below.
		if (lastSegment instanceof IFile) {

			try {
				IFile selectedFile = (IFile) lastSegment;

				IContentDescription contentDescription =
					selectedFile.getContentDescription();
				
				// Fall back to the content type manager
				if (contentDescription == null) {
					log.debug(
							"Content description of file " + 
							selectedFile.getName() + 
							" is null, try to retrieve from IContentTypeManager");
					// Each stream is closed in finally, so it is released even when detection
					// throws.
					InputStream contents = selectedFile.getContents();
					try {
						contentDescription =
							Platform.getContentTypeManager().getDescriptionFor(
									contents,
									selectedFile.getName(),
									IContentDescription.ALL);
					} finally {
						contents.close();
					}
					if (contentDescription == null) {
						log.debug("Failed to retrieve from IContentTypeManager");
					}
					// Without a description, the type the manager finds is the one logged.
					IContentType contentType;
					InputStream typeContents = selectedFile.getContents();
					try {
						contentType = Platform.getContentTypeManager().findContentTypeFor(
								typeContents, 
								selectedFile.getName());
					} finally {
						typeContents.close();
					}
					// When no type is found, only this failure is logged.
					if (contentType == null) {
						log.debug("Failed to find content type for file");
						return null;
					}
					// When only the type was found, it is logged here and the method returns
					// early, because the shared logging below needs a description.
					if (contentDescription == null) {
						log.debug("Content type of " + selectedFile.getName() + " :" + contentType.toString());
						return null;
					}
				}
				
				IContentType contentType = contentDescription.getContentType();
				log.debug(
						"Content type of " + 
						selectedFile.getName() + 
						" :" + 
						contentType.toString());
			} catch (Throwable t) {
				// Failures reading the file's contents are logged, not rethrown, so the command
				// still completes.
				log.error("Failed to get content type ", t);
			}		
			return null;
		} else {
			log.warn(
			"Could not find selected file");
			return null;
		}
	}
}
