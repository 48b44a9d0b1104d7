package it.jrc.osint.ui.browser;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.SearchPlugin;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.URLBookmark;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;

/**
 * A matching strategy for IEditorReference's that compares the content of
 * the editor to the file given as input.
 */
public class BrowserEditorMatchingStrategy implements IEditorMatchingStrategy {
	private static final Logger log = LogManager.getLogger(BrowserEditorMatchingStrategy.class.getName());
	
	@Override
	public boolean matches(IEditorReference editorRef, IEditorInput input) {
		String editorId = editorRef.getId();
		
		// target only ObM Editor(s)
		if(editorId == null || !editorId.equals(OSINTWebBrowserEditor.EDITOR_ID))
			return false;

		// proceed if the input is a workspace File
		if(input instanceof IFileEditorInput) {
			IFile inputFile = ((IFileEditorInput)input).getFile();
			if((inputFile != null) && ("obm".equals(inputFile.getFileExtension()))) {
				// read and parse file
				SearchService searchService = SearchPlugin.getPlugin().getSearchService();
				// Both start as null, so a failed read falls through to the null check below
				// instead of leaving the method early.
				InputStream in = null; URLBookmark bookmark = null;
				try {
					in = inputFile.getContents();
					bookmark = searchService.loadBookmark(in);
				} catch(Throwable t) {
					log.error("Failed to read URL Bookmark from file " + inputFile.getName(), t);
				}

				if(bookmark == null)
					return false;
				
				// now see if the editor corresponds to the file by comparing the URL
				OSINTWebBrowserEditor browserEditor = (OSINTWebBrowserEditor)editorRef.getEditor(false);
				// getEditor(false) does not restore an editor that has not been created yet, so
				// such an editor never matches.
				if(browserEditor == null)
					return false;
				
				// getURL() falls back to the initial URL when the widget shows about:blank. A
				// bookmark therefore still matches an editor that has since gone to a blank page.
				if(bookmark.getURL().equals(browserEditor.getURL()))
					return true;
				
			}
		}
		return false;
	}
}
