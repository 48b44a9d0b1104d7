/*
 * Shows a document's source URL in an embedded SWT browser. The URL comes from the model in
 * setModel and again on each PROP_CHANGED event. setUrl stores it, and the browser loads it only
 * while the viewer is visible or when it is shown or focused.
 */
package it.jrc.osint.analysis.ui.editors;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.concurrent.LoggingRunnable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class DocumentOnlineViewer extends Composite {
	private static final Logger log = LogManager.getLogger(DocumentOnlineViewer.class.getName());
	private Browser browser;
	private String currentURL;
	private DocumentViewerEditorModel model;
	
	public DocumentOnlineViewer(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		
		browser = new Browser(this,SWT.NONE);
		
	}
	
	/**
	 * The visibility is set first so that isVisible reflects the new state; showing the viewer
	 * reloads the stored URL.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (isVisible()) {
			loadCurrentUrl();
		}
	}
	
	
	public void setModel(DocumentViewerEditorModel model) {
		this.model = model;
		this.model.addPropertyChangeListener(new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt == null || evt.getPropertyName() == null){
					return;
				} 
				
				if (DocumentEditorModel.PROP_CHANGED.equals(evt.getPropertyName())) {
					String sourceURL = DocumentOnlineViewer.this.model.getSourceURL();
					setUrl(sourceURL);
				}
			}
		});
		
		setUrl(this.model.getSourceURL());
		
	}
	
	public void setUrl(String newUrl) {
		// A null URL is ignored, and the previously stored URL stays current.
		if (newUrl == null) {
			return;
		}
		currentURL = newUrl;
		// The load is deferred to the display thread and checks visibility there, since the
		// browser may only be touched from that thread.
		Display.getDefault().asyncExec(new LoggingRunnable(log){

			@Override
			protected void runWithLogging() {
				if (DocumentOnlineViewer.this.isVisible()){
					loadCurrentUrl();
				}
			}
			
		});
	}
	
	private void loadCurrentUrl() {
		if (currentURL != null) {
			browser.setUrl(currentURL); 
		}
	}
	
	public void dispose(){
		if (!browser.isDisposed()){
			browser.dispose();
		}
		
		super.dispose();
	}

	@Override
	public boolean setFocus() {
		// Each focus request reloads the stored URL and reports success regardless.
		loadCurrentUrl();
		return true;
	}
	
	

}
