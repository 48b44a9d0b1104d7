/*
 * Shows a workspace document's text in a read-only, word-wrapped source viewer and colours the
 * entity mentions found in it. A refresh is triggered by setModel, by a PROP_CHANGED event from
 * the model, or by the widget becoming visible. Each refresh queues a
 * LoadTextAndAnnotationsRunnable on a single-thread executor. That task checks visibility on the
 * UI thread and reads the text and entity relations off it. It then posts the document, and after
 * it the style ranges, back to the display with asyncExec.
 */
package it.jrc.osint.analysis.ui.editors;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.AnalysisService;
import it.jrc.osint.analysis.relation.DocumentEntityRelation;
import it.jrc.osint.analysis.relation.EntityTextPosition;
import it.jrc.osint.analysis.ui.AnalysisUIEventImpl;
import it.jrc.osint.analysis.ui.AnalysisUIPlugin;
import it.jrc.osint.analysis.ui.views.EntityTextAnnotation;
import it.jrc.osint.analysis.ui.views.EntityTextAnnotationFilter;
import it.jrc.osint.analysis.ui.views.EntityTextAnnotationModel;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.metadata.ErrorStatusMetaData;
import it.jrc.osint.util.concurrent.LoggingRunnable;
import it.jrc.osint.util.ui.TextStyleRegistry;
import it.jrc.osint.workspace.WorkspaceService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.source.OverviewRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;

public class DocumentHTMLViewer extends Composite {
	private static final Logger log = LogManager.getLogger(DocumentHTMLViewer.class.getName());
	
	/**
	 * Loads one document and its entity colouring for a single refresh request; forceRender true
	 * makes it render even when the viewer is hidden.
	 */
	private class LoadTextAndAnnotationsRunnable implements Runnable {
		
		private ResourceId docId;
		private boolean forceRender;
		/**
		 * Written on the UI thread inside syncExec and read afterwards on the executor thread;
		 * syncExec returns only after the UI-thread code has run.
		 */
		private boolean visible;
		
		public LoadTextAndAnnotationsRunnable(ResourceId docId, boolean forceRender) {
			this.docId = docId;
			this.forceRender = forceRender;
		}
		
		@Override
		public void run() {
			try {
				// isVisible is a widget call and must run on the display thread, so it is run
				// there synchronously before deciding whether to load.
				Display.getDefault().syncExec(new LoggingRunnable(log) {
					@Override
					public void runWithLogging() {
						visible = isVisible();
					}
				});
				
				if (visible||forceRender) {
					displayText();
					displayAnnotations();
				}
			} catch (Throwable t) {
				 log.error("Failed to load text annotations", t);
			}
			
		}
			
		private void displayText() {
			String documentText = null;
			
			DocumentMetaItem metaItem = model.loadDocumentMetaItem(docId);
			ErrorStatusMetaData emd = new ErrorStatusMetaData(metaItem);
			// For a document whose processing failed, the viewer shows a message built from the
			// error message, the error code and the link the document was fetched from, instead of
			// the file contents.
			if (emd.hasErrorStatus()) {
				StringBuilder sb = new StringBuilder();
				documentText = sb.append("EMM OSINT Suite: An error has occurred during processing of this document; ")
				                 .append("Error Message: ").append(emd.getErrorMessage()).append("; ")
				                 .append("Error Code: ").append(emd.getErrorCode())
				                 .append(" \n")
				                 .append("We tried to retrieve this document from: ").append(metaItem.getLink())
				                 .toString();
			} else {
				WorkspaceService ws = AnalysisUIPlugin.getWorkspaceService();
				documentText = ws.readFile(docId); 
			}
			setDocumentToWidget(new Document(documentText));
		}
		
		private void displayAnnotations() {
			// The metadata is loaded again rather than shared with displayText; the local
			// annotation model declared next shadows the viewer's model field for the rest of this
			// method.
			DocumentMetaItem metaItem = model.loadDocumentMetaItem(docId);
			EntityTextAnnotationModel model = computeAnnotationModel(metaItem);
			TextPresentation tp = new TextPresentation();
			
			computeStyleRanges(model,tp);
			setAnnotationToWidget(tp);
		}
		
		
		/**
		 * Widget updates are posted with asyncExec, which runs them in posting order, so the new
		 * document is set before the presentation from setAnnotationToWidget is applied to it.
		 */
		private void setDocumentToWidget(final Document doc) {
			Display.getDefault().asyncExec(new Runnable(){
				public void run() {
					sourceViewer.setDocument(doc);
				}
			});	
		}
		
		
		private void setAnnotationToWidget(final TextPresentation tp) {
			Display.getDefault().asyncExec(new Runnable(){
				public void run() {
					// Applies the styles on top of the document text posted just before by
					// displayText; true lets the viewer control the redraw.
					sourceViewer.changeTextPresentation(tp, true);
				}
			});
		}
	}
	
	private SourceViewer sourceViewer;
	private OverviewRuler overviewRuler;
	private VerticalRuler verticalRuler;	
	private TextStyleRegistry styleRegistry;
	
	/**
	 * Copy-on-write, so filters can be added or cleared on the UI thread while the executor thread
	 * copies the set in computeAnnotationModel.
	 */
	private Set<EntityTextAnnotationFilter> annotationFilterSet = new CopyOnWriteArraySet<>();
	/**
	 * A single worker thread runs all loads one after another; the dispose listener registered in
	 * the constructor shuts it down.
	 */
	private final ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
	private DocumentViewerEditorModel model;
	
	
	public DocumentHTMLViewer(Composite parent, int style) {
		super(parent, style);
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				loadExecutor.shutdown();
			}
		});
		setLayout(new FillLayout());
		verticalRuler = new VerticalRuler(10);
		
		overviewRuler = new OverviewRuler(
		new DefaultMarkerAnnotationAccess(),
		10,
		new ColorManager());
		
		sourceViewer = new SourceViewer(this, new VerticalRuler(10), overviewRuler,true, 
				SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		sourceViewer.setEditable(false);
		
		sourceViewer.getTextWidget().setWordWrap(true);
		styleRegistry =  AnalysisUIPlugin.getPlugin().getTextStyleRegistry();
		hookContextMenu();
	}
	
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each display and rebuilt by the listener below, so the action
		// does not pile up across showings.
		menuMgr.setRemoveAllWhenShown(true);
		fillContextMenu(menuMgr);
		
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				DocumentHTMLViewer.this.fillContextMenu(manager);
			}
				
		});
		Menu menu = menuMgr.createContextMenu(sourceViewer.getTextWidget());
		sourceViewer.getTextWidget().setMenu(menu);
	}

	private void fillContextMenu(IMenuManager menuMgr) {
		//currently we can show all annotations
		IAction showAllEntitiesTextLocationAction = showAllEntitiesTextLocationAction();
		menuMgr.add(showAllEntitiesTextLocationAction);
	}

	private IAction showAllEntitiesTextLocationAction() {
		IAction highlightEntityAction = new Action() {

			public void run() {
				try {
					// Posts a reset-entity-markup event on the plugin's event broker; subscribers
					// of that topic act on it, and any failure here is only logged.
					AnalysisUIPlugin.getEventBroker().postEvent(
						new AnalysisUIEventImpl("osint/analysis/ui/resetEntityMarkup"));
				} catch (Throwable t) {
					 log.error("Failed to highlight entity");
				}
			}
			
		};
		
		highlightEntityAction.setText("Show All Entities Text Locations");
		
		return highlightEntityAction;
	}
	
	
	public SourceViewer getSourceViewer() { return sourceViewer; }

	public boolean setFocus() {
		return sourceViewer.getControl().setFocus();
	}
	
	
	public void setVisible(boolean visible) {
		// Refreshes only on a hidden-to-visible transition, before the widget is shown;
		// forceRender true makes the task load despite its own visibility check.
		if (!isVisible() && visible){
			refreshDocumentMarkup(model.getResourceId(),true);
		}
		super.setVisible(visible);
	}
	
	public void setModel(final DocumentViewerEditorModel model) {
		
		this.model = model;
		// Every PROP_CHANGED event re-reads the model's current resource id and queues a forced
		// refresh.
		this.model.addPropertyChangeListener(new PropertyChangeListener(){
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (DocumentEditorModel.PROP_CHANGED.equals(evt.getPropertyName())) {
					refreshDocumentMarkup(DocumentHTMLViewer.this.model.getResourceId(), true);
				}
			}
		});
		
		// Initial load for the model's current document; refreshDocumentMarkup ignores a null or
		// NULL_ID id.
		refreshDocumentMarkup(this.model.getResourceId(), true);
	}
	
	
	public void refreshDocumentMarkup(ResourceId docId, final boolean forceRender) {
	
		// Nothing is queued for a missing document, so the viewer keeps whatever it showed before.
		if (docId == null || ResourceId.NULL_ID.equals(docId)) {
			return;
		}
		
		// All refreshes share one single-thread executor, so they run and post their widget
		// updates in the order they were requested. The executor is shut down at dispose.
		if (loadExecutor.isShutdown()) {
			return;
		}
		loadExecutor.execute(new LoadTextAndAnnotationsRunnable(docId, forceRender));
	}
	
	
	/**
	 * Filters are copied into the annotation model only when a refresh builds it, so adding or
	 * clearing one takes effect on the next refresh.
	 */
	public void addFilter(EntityTextAnnotationFilter aFilter) {
		annotationFilterSet.add(aFilter);
	}
	
	public void clearFilter() {
		annotationFilterSet.clear();
	}
	

	public void dispose(){
		
		super.dispose();
	}
	
	
	/**
	 * Null metadata yields EMPTY_MODEL. Otherwise the model gets one annotation for each text
	 * position of each related entity whose source field is html.
	 */
	private EntityTextAnnotationModel computeAnnotationModel(DocumentMetaItem metaItem) {
		if (metaItem == null){
			return EntityTextAnnotationModel.EMPTY_MODEL;
		}
		WorkspaceService ws = AnalysisUIPlugin.getWorkspaceService();
		String htmlSource = ws.readFile(metaItem.getResourceId());
		
		//TODO this is potentially expensive. Consider if it is really
		//necessary or compute it ONLY if required
		if (htmlSource == null) {
			// A missing file gives a model sized for zero characters.
			htmlSource = "";
		}
		
		// The model is sized to the length of the raw file text, the same text that displayText
		// reads when the document has no error status.
		EntityTextAnnotationModel annotationModel = new EntityTextAnnotationModel(htmlSource.length(),0);
		// Takes a snapshot copy, so filters changed while this runs on the executor thread do not
		// affect this model.
		annotationModel.setFilterSet(new HashSet<>(annotationFilterSet));
		AnalysisService as = AnalysisUIPlugin.getAnalysisService();
		final Set<DocumentEntityRelation> docEntityRelationSet = as.getDocumentEntityRelations(metaItem.getResourceId());
		for(DocumentEntityRelation der : docEntityRelationSet) {
			Entity entity = der.getEntity();
			String source = entity.getField("source", "text");
			// Only entities whose "source" field equals html contribute; each of their text
			// positions becomes one annotation carrying that position and length.
			if ("html".equals(source)){
				for(EntityTextPosition etp : der.getTextPositions()) {
					EntityTextAnnotation newAnnotation = new EntityTextAnnotation(der.getEntity(), etp.getPos(), etp.getLength());
					annotationModel.add(newAnnotation);
				}
			}
		}
		return annotationModel;
	}
	
	/**
	 * compute the text presentation for the styling of the widget
	 * @param model the annotation model to style
	 * @param tp the TextPresentation object to work on
	 * @noreference this method is not intended to be referenced by clients.
	 */
	private void computeStyleRanges(EntityTextAnnotationModel model, TextPresentation tp) {
		Set<EntityTextAnnotation> annotations = model.getAll();
		// offset is the end of the last styled range, and any annotation starting before it
		// overlaps that range and is skipped. Example, in iteration order: an annotation at 10
		// with length 5 sets offset to 15, so one at 12 is skipped and one at 15 is styled.
		int offset = 0;
		for (EntityTextAnnotation annotation: annotations) {
			if (annotation.getCharPos()<offset){
				continue;
			}
			// The registry returns a colour pair for each entity type; element 0 becomes the
			// foreground and element 1 the background of the StyleRange.
			Color[] color = getColorForEntityType(annotation.getType());
			StyleRange sr = new StyleRange(annotation.getCharPos(),annotation.getLength(),color[0],color[1]);
			tp.addStyleRange(sr);
			offset = annotation.getCharPos()+annotation.getLength();
		}
	}

	private Color[] getColorForEntityType(String typeId) {
		return styleRegistry.getColors(typeId);
	}
	
}
