package it.jrc.osint.ui.browser;

import it.jrc.osint.ResourceId;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.SearchPlugin;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.util.ui.PartListener2Adapter;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;

import java.net.URL;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.State;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.internal.browser.WebBrowserEditor;
import org.eclipse.ui.internal.browser.WebBrowserEditorInput;

/**
 * Extends the default Editor provided by Eclipse base browser
 * adding the selection to reuse existing editor when only an OBM file is open
 * Also synchs with the workspace view selection
 */
public class OSINTWebBrowserEditor extends WebBrowserEditor {
	// local logger
	private static final Logger log = LogManager.getLogger(OSINTWebBrowserEditor.class.getName());
	
	// Unique Eclipse ID (as defined in plugin.xml)
    public static final String EDITOR_ID = "it.jrc.osint.ui.browser.editor";
    
    // tracks the URL with which the editor was initialized
    // useful because the widget of the browser destroys this info after visiting a blank page
    private String initURL;
    
    // class handling the signals we need from other views
    private class NavigatorSelectionListener implements ISelectionListener {
		@Override
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			String sourcePartId = part.getSite().getId();
			if(sourcePartId == null)
				return;
			
			// Hard-coded id of the workspace view. Selections from every other part are ignored.
			if(sourcePartId.equals("it.jrc.osint.ui.views.workspace")) {
				// signals from navigator only if enabled and only if the editor is visible
				if(isVisible() && reuseEditor()) {
					onSelection(selection);
				}
			}
		}
    	
    }

    /**
     * Interface to intercept lifecycle state changes of the Editor
     */
    private IPartListener2 partListener =new  PartListener2Adapter() {
    	public void partHidden(IWorkbenchPartReference partRef) {
    		// intercept events only of the handled object
    		IWorkbenchPart part = partRef.getPart(false);
    		// The page listener sees events for every part. The identity check limits it to this
    		// editor instance.
    		if(part instanceof OSINTWebBrowserEditor && part == OSINTWebBrowserEditor.this) {
    			log.debug("OSINTWebBrowserEditor hidden: " + getTitle());
    			visible = false;
    		}
    	}

    	public void partVisible(IWorkbenchPartReference partRef) {
    		// intercept events only of the handled object
    		IWorkbenchPart part = partRef.getPart(false);
    		if(part instanceof OSINTWebBrowserEditor && part == OSINTWebBrowserEditor.this) {
    			log.debug("OSINTWebBrowserEditor visible: " + getTitle());
    			visible = true;
    		}
    	}


    	// Activating this editor tells the search service that a URL is loaded.
    	public void partActivated(IWorkbenchPartReference partRef) {
    		// intercept events only of the handled object
    		IWorkbenchPart part = partRef.getPart(false);
    		if(part instanceof OSINTWebBrowserEditor && part == OSINTWebBrowserEditor.this) {
    			SearchService sSvc = SearchPlugin.getSearchService();
    			sSvc.signalURLLoaded();
    		}
    	}
    };
    
    // as the name says this handle whether the editor is visible or not
    // this is necessary for the reuse the editor functionality
    private boolean visible;
    
    // used in conjunction with cmdService to determine whether this object should be reused or not
    private ICommandService cmdService;
    
    // handling of signals from other UI objects must be registered here !!!!
    private ISelectionListener selectionListener = new NavigatorSelectionListener();
    
    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    	// morph the input into a WebBrowserEditorInput that the WebBrowserEditor can work with
    	IEditorInput passThroughInput = input;
        // Only workspace .obm files are converted. Any other file input is passed to the base
        // editor unchanged.
        if (input instanceof IFileEditorInput) {
			try {
				IFileEditorInput fei = (IFileEditorInput)input;
				IPath path = fei.getFile().getFullPath();
				
				if("obm".equals(path.getFileExtension())) {
					SearchService sSvc = SearchPlugin.getSearchService();
					final WorkspaceService wksSvc = WorkspacePlugin.getWorkspaceService();

					// get IFile path at runtime
					ResourceId id = wksSvc.getId(path);
					final IFile bookmarkFile = wksSvc.getFile(id);

					URLBookmark bookmark = sSvc.loadBookmark(bookmarkFile.getContents());
					
					// Recorded before super.init, so getURL() has a fallback from the start.
					initURL = bookmark.getURL();
					// style 6: location bar and navigation bar
					passThroughInput = new WebBrowserEditorInput(new URL(bookmark.getURL()), 6);
				}
			} catch (Throwable t) {
				log.error("Failed to load bookmark file", t);
			}
        }
        // A file input never reaches this branch, so for .obm files initURL comes only from the
        // bookmark above.
        if (input instanceof WebBrowserEditorInput) {
        	// keep trace on how the editor was initialized because the underlying browser does not
        	WebBrowserEditorInput wbInput = (WebBrowserEditorInput)input;
        	URL inputURL = wbInput.getURL();
        
        	if(inputURL != null) {
        		initURL = wbInput.getURL().toString();
        	} else {
        		// A null URL, for example when the handler runs without a "url" parameter, is
        		// recorded as about:blank.
        		initURL = "about:blank";
        	}
        }

        // Receives the converted input for .obm files, otherwise the original one.
        super.init(site, passThroughInput);
        
        // get support for checking if editor is reusable or not
        getSite().getPage().addPartListener(partListener);
        // Set before the selection listener is registered, because reuseEditor() reads it on every
        // selection.
        this.cmdService = getSite().getService(ICommandService.class);
        
        // IMPORTANT! this command get selection it must be registered as final cascade call
        ISelectionService selectionService = getSite().getService(ISelectionService.class);
		// Post-selection events arrive after the selection has settled, so quick keyboard
		// navigation does not reload a page for every step.
		selectionService.addPostSelectionListener(selectionListener);

    }

    /**
     * Load an external .obm file and supply it to the underlying browser widget
     * @param bookmarkFile file to be read and supplied
     */
    private void loadBookmarkFile(IFile bookmarkFile) {
		SearchService sSvc = SearchPlugin.getSearchService();
		// now load the file and extract the bookmark path
		URLBookmark bookmark = null;
		try {
			// A CoreException while reading the file ends the load, and the page stays as it was.
			bookmark = sSvc.loadBookmark(bookmarkFile.getContents());
		} catch (CoreException e) {
			log.error("Failed to load bookmark file", e);
			return;
		}

		// Loading the bookmark URL in this editor's browser reuses it instead of opening another
		// editor. initURL is not updated here, so getURL() keeps falling back to the URL the
		// editor was opened with.
		try {
	        webBrowser.setURL(bookmark.getURL());
		} catch (Throwable t) {
			log.error("Failed to init from bookmark file", t);
		}
    }
    
    public Browser getBrowser() {
    	return webBrowser.getBrowser();
    }
    
    public String getURL() {
    	String url = webBrowser.getURL();
    	// Example: the editor opened from a bookmark, and the widget now reports about:blank. The
    	// bookmark URL is returned instead. initURL stays null if init never set it.
    	if("about:blank".equals(url))
    		url = initURL;
    	return url;
    }
    
    /**
     * Both listeners are removed while the site is still reachable, that is, before
     * super.dispose().
     */
    public void dispose() {
    	// must unregister the listener to not leak objects after disposing of the editor
    	getSite().getPage().removePartListener(partListener);
    	
        // unregister the selection listener added in init
        ISelectionService selectionService = getSite().getService(ISelectionService.class);
        selectionService.removePostSelectionListener(selectionListener);

        super.dispose();
    }
    
    /**
     * Accessor for visible status
     * Used for reusable editor feature
     * @return
     */
    private boolean isVisible() {
    	return visible;
    }
    
    /**
     * Return the status of the command toggleReuseBrowser
     * @return
     */
    private boolean reuseEditor() {
    	// return true if the command indicate it is toggled
    	Command cmd = cmdService.getCommand("it.jrc.osint.ui.command.toggleReuseBrowser");
    	// Assumes the command declares the standard toggle state holding a Boolean. A missing
    	// command, state or value throws here.
    	State toggleState = cmd.getState("org.eclipse.ui.commands.toggleState");
    	Boolean stateValue = (Boolean)toggleState.getValue();
    	return stateValue.booleanValue();
    }
    
	/**
	 * Receive selection signals and load the selected bookmark (.obm) file, if any
	 * @param selection
	 */
	private void onSelection(ISelection selection) {
		// Only structured selections count, and only their first element is examined.
		if (!(selection instanceof IStructuredSelection)) {
			return;
		}
		
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		Object selectedObj = structuredSelection.getFirstElement();
		if(selectedObj == null)
			return;
		
		if(selectedObj instanceof IFile) {
			IFile aFile = (IFile)selectedObj;
			// The comparison is case-sensitive: a file ending in ".OBM" is ignored.
			if("obm".equals(aFile.getFileExtension())) {
				loadBookmarkFile(aFile);
			}
		}
		
	}
}
