package it.jrc.osint.analysis.ui.editors;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;

/**
 * This class determines if there is an already opened
 * instance of DocumentViewerEditor with same input
 *
 */
public class DocumentViewerEditorMatchingStrategy implements
        IEditorMatchingStrategy {

    private static final Logger log =
        LogManager.getLogger(DocumentViewerEditorMatchingStrategy.class.getName());

    /**
     * Matches only an already restored DocumentViewerEditor whose current file has the same full
     * workspace path as the given file input. Any exception is logged and treated as no match.
     */
    public boolean matches(IEditorReference editorRef, IEditorInput input) {

        try {
            
            String editorId = editorRef.getId();

            if (editorId == null) {
                return false;
            }
            // this may improve time performance avoiding loading part if Id does not match
            if (!editorId.startsWith(DocumentViewerEditor.ID_PREFIX)) {
                return false;
            }

            // Passing false does not restore the part, so an editor that has not been restored
            // never matches here.
            IEditorPart editor = editorRef.getEditor(false);

            if (editor == null) {
                // the editor part has not been restored yet
                return false;
            }

            if (!(editor instanceof DocumentViewerEditor)) {
                return false;
            }

            DocumentViewerEditor documentViewerEditor =
                (DocumentViewerEditor)editor;

            // Non-file inputs never match, consistent with init, which rejects them.
            if (!(input instanceof IFileEditorInput)) {
                return false;
            }

            IFile inputFile =
                ((IFileEditorInput)input).getFile();

            IPath inputFilePath = inputFile.getFullPath();

            // The file is resolved through the editor's fileId, so an editor whose file was moved
            // matches on the new path.
            IFile editorFile = documentViewerEditor.getFile();
            
            // editorFile may be null if documentViewerEditor.init() has not been executed yet
            if (editorFile == null) {
                return false;
            }
            
            if (!inputFilePath.equals(editorFile.getFullPath())) {
                return false;
            }
     
            // editorFile path equals inputFile path
            return true;
        } catch (Throwable t) {
            log.error("MatchingStrategy failed", t);
            return false;
        }
    }

}
