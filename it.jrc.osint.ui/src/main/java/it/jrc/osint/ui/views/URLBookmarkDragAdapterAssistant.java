/*
 * Supplies URL bookmark files as drag data for a common navigator. It advertises text and
 * local-selection transfers, but setDragData fills in only the text form. It takes the first
 * selected file, checks its content type, loads the bookmark through the search service and puts
 * the bookmark's string form into the event.
 */
package it.jrc.osint.ui.views;

import it.jrc.osint.search.SearchPlugin;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.workspace.WorkspaceUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.navigator.CommonDragAdapterAssistant;

/**
 * Common drag adapter assistant for URL bookmarks that supplies the bookmark as text.
 *
 */
public class URLBookmarkDragAdapterAssistant extends CommonDragAdapterAssistant {

	public URLBookmarkDragAdapterAssistant() {
		super();
	}

	@Override
    public Transfer[] getSupportedTransferTypes() {
        return new Transfer[] { TextTransfer.getInstance(), LocalSelectionTransfer.getTransfer() };
    }

	@Override
	public boolean setDragData(DragSourceEvent anEvent, IStructuredSelection aSelection) {
		try {
			if (!TextTransfer.getInstance().isSupportedType(anEvent.dataType))
				return false;
			
			// Only the first element is used, even when several are selected.
			if (aSelection == null || aSelection.isEmpty())
				return false;
	
			Object selObj = aSelection.getFirstElement();
			if (!(selObj instanceof IFile)) 
				return false;
	
			IFile selFile = (IFile)selObj;
			String contentTypeId = WorkspaceUtil.getContentTypeId(selFile);
			// The test is on the id's suffix, so any content type id ending with the bookmark id
			// is accepted.
			if (contentTypeId == null || 
					!contentTypeId.endsWith("it.jrc.osint.contenttype.URLBookmark"))
				return false;
			
			URLBookmark urlBookmark = SearchPlugin.getSearchService().loadBookmark(selFile.getContents());
			anEvent.data = urlBookmark.toString();
			
			return true;
		} catch (Throwable t) {
			t.printStackTrace();
			return false;
		}
	}
}
