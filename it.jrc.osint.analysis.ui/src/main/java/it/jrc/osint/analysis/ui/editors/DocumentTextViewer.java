/*
 * Shows one document's text in a read-only, word-wrapped SourceViewer and colours each recognised
 * entity mention by its type. Refresh requests go to a single background thread. That thread
 * checks visibility on the display thread, loads the text and the entity relations, and then posts
 * the new document and its style ranges back to the display thread in that order. Refreshes are
 * triggered by setModel, by the model's "changed" property event and by the viewer becoming
 * visible again. Filters added from outside are shared with the worker through a copy-on-write
 * set, and disposing the widget stops the worker.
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
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.metadata.ErrorStatusMetaData;
import it.jrc.osint.util.concurrent.LoggingRunnable;
import it.jrc.osint.util.ui.TextStyleRegistry;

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

public class DocumentTextViewer extends Composite
{
	private static final Logger log = LogManager.getLogger(DocumentTextViewer.class.getName());

	private SourceViewer sourceViewer;
	private OverviewRuler overviewRuler;
	private VerticalRuler verticalRuler;
	private TextStyleRegistry styleRegistry;
	
	/**
	 * One load of text plus markup for a document, run on the executor thread rather than the UI
	 * thread.
	 */
	private class LoadTextAndAnnotationsRunnable implements Runnable
	{
		private ResourceId docId;
		private boolean forceRender; 
		private boolean visible;
		
		public LoadTextAndAnnotationsRunnable(ResourceId docId, boolean forceRender)
		{
			this.docId = docId;
			this.forceRender = forceRender;
		}
		
		@Override
		public void run() 
		{
			try 
			{
				// isVisible must be read on the display thread; syncExec blocks until the flag is
				// written, so the check below sees the current value.
				Display.getDefault().syncExec(new LoggingRunnable(log)
				{
					public void runWithLogging()
					{
						visible = isVisible();
					}
				});
				
				// Every call inside this class passes forceRender as true, so hidden viewers are
				// still loaded on those paths.
				if(visible || forceRender) 
				{
					displayText();
					displayAnnotations();
				}
			}
			catch (Throwable t)
			{
				log.error("Failed to load text annotations", t);
			}
		}	
		
		private void displayText() 
		{
			String documentText = null;
			
			// Each display step loads the meta item itself rather than sharing one instance.
			DocumentMetaItem metaItem = model.loadDocumentMetaItem(docId);
			ErrorStatusMetaData emd = new ErrorStatusMetaData(metaItem);
			// For a document whose processing failed, a message with the error text, error code
			// and source link is shown instead of the body.
			if (emd.hasErrorStatus()) {
				documentText = "EMM OSINT Suite: An error has occurred during processing of this document; " +
						       "Error Message: " + emd.getErrorMessage() + "; " +
						       "Error Code: " + emd.getErrorCode() + " \n" + 
						       "We tried to retrieve this document from: " + metaItem.getLink();
			} else {
				documentText = metaItem.getText();
			}

			final Document document = new Document(documentText);
			// SWT widgets may only be touched on the display thread, so the finished Document is
			// handed over with asyncExec.
			setDocumentToWidget(document);
		}
		
		
		private void displayAnnotations() 
		{
			DocumentMetaItem metaItem = model.loadDocumentMetaItem(docId);
			// This local model is the annotation model and hides the editor model field used on
			// the line above.
			final EntityTextAnnotationModel model = computeAnnotationModel(metaItem);							
			final TextPresentation tp = new TextPresentation();
			computeStyleRanges(model, tp);
			
			setAnnotationToWidget(tp);
		}
		
		private void setDocumentToWidget(final Document document)
		{
			Display.getDefault().asyncExec(new Runnable()
			{
				public void run() 
				{
					sourceViewer.setDocument(document);									
				}
			});
		}
		
		private void setAnnotationToWidget(final TextPresentation tp)
		{
			Display.getDefault().asyncExec(new Runnable()
			{
				public void run() 
				{
					// Both asyncExec calls come from the same worker thread in order, so this
					// presentation is applied after setDocumentToWidget's document is set.
					sourceViewer.changeTextPresentation(tp, true);					
				}
			});		
		}
	};
	
	/**
	 * Copy-on-write lets addFilter and clearFilter run on the UI thread while the worker copies
	 * the set without locking.
	 */
	private Set<EntityTextAnnotationFilter> annotationFilterSet = new CopyOnWriteArraySet<EntityTextAnnotationFilter>();	
	private DocumentViewerEditorModel model;
	/**
	 * A single thread runs refreshes one at a time in the order they were requested.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
		
	public DocumentTextViewer(Composite parent, int style) 
	{
		super(parent, style);
		// Interrupts a running load and makes refreshDocumentMarkup ignore later requests.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				executor.shutdownNow();
			}
		});
		
		this.setLayout(new FillLayout());
		
		verticalRuler = new VerticalRuler(10);
        overviewRuler = new OverviewRuler(new DefaultMarkerAnnotationAccess(), 10, new ColorManager());
        
		sourceViewer = new SourceViewer(this, new VerticalRuler(10), overviewRuler, true, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        sourceViewer.setEditable(false);
        
        // By default SourceViewer has no word wrap; enable it
        sourceViewer.getTextWidget().setWordWrap(true);
        
        styleRegistry = AnalysisUIPlugin.getPlugin().getTextStyleRegistry();
        
        hookContextMenu();
	}
	
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// With remove-all-when-shown set, the menu is emptied before each display and the listener
		// below fills it again.
		menuMgr.setRemoveAllWhenShown(true);
		fillContextMenu(menuMgr);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(sourceViewer.getTextWidget());
		sourceViewer.getTextWidget().setMenu(menu);
	}
	
	private void fillContextMenu(IMenuManager menuMgr) {
		IAction showAllEntitiesTextLocationAction = showAllEntitiesTextLocationAction();
		menuMgr.add(showAllEntitiesTextLocationAction);
	}
	
	private IAction showAllEntitiesTextLocationAction() {
		IAction highlightEntityAction = new Action() {
			public void run() {
				try {
					// Only posts a reset event and leaves this viewer's markup unchanged.
					AnalysisUIPlugin.getEventBroker()
					.postEvent(new AnalysisUIEventImpl("osint/analysis/ui/resetEntityMarkup"));
				} catch (Throwable t) {
					log.error("Failed to highlight entity");
				}
			}
		};
		highlightEntityAction.setText("Show All Entities Text Locations");
		return highlightEntityAction;
	}

	public SourceViewer getSourceViewer() {
		return sourceViewer;
	}

	public boolean setFocus() {
		return sourceViewer.getControl().setFocus();
	}
	
	@Override
	public void setVisible(boolean visible)
	{		
		// A refresh is queued only on the hidden-to-shown transition. setModel must have run
		// first, because model is dereferenced here.
		if(isVisible() == false && visible == true) {
			refreshDocumentMarkup(model.getResourceId(), true);
		}			
		super.setVisible(visible);
	}
	
	public void setModel(final DocumentViewerEditorModel model) 
	{
		this.model = model;
		this.model.addPropertyChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				// Any other property name is ignored.
				if("changed".equals(evt.getPropertyName()))
				{
					refreshDocumentMarkup(DocumentTextViewer.this.model.getResourceId(), true);
				}
			}
		});		
		refreshDocumentMarkup(this.model.getResourceId(), true);
	}
	
	public void refreshDocumentMarkup(ResourceId docId, boolean forceRender)
	{		
		// Requests for a null or NULL_ID document, and any request after dispose has shut the
		// executor down, are silently dropped.
		if(docId == null || ResourceId.NULL_ID.equals(docId) || executor.isShutdown()) 
			return;
		executor.execute(new LoadTextAndAnnotationsRunnable(docId, forceRender));
	}
	
	public void addFilter(EntityTextAnnotationFilter aFilter) {
		this.annotationFilterSet.add(aFilter);
	}
	
	public void clearFilter() {
		annotationFilterSet.clear();
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
	
	private EntityTextAnnotationModel computeAnnotationModel(DocumentMetaItem metaItem) 
	{		
		// A missing meta item yields the shared empty model, so no ranges are styled.
		if(metaItem == null) 
			return EntityTextAnnotationModel.EMPTY_MODEL;

		EntityTextAnnotationModel annotationModel = new EntityTextAnnotationModel(metaItem.getText().length(), metaItem.getTitle().length());
		// The filters are copied so that later changes made on the UI thread don't affect this
		// computation.
		annotationModel.setFilterSet(new HashSet<EntityTextAnnotationFilter>(annotationFilterSet));
		
		AnalysisService as = AnalysisUIPlugin.getAnalysisService();
		Set<DocumentEntityRelation> docEntityRelationSet = as.getDocumentEntityRelations(metaItem.getResourceId());
		for(DocumentEntityRelation der : docEntityRelationSet) 
		{
			der.getEntity();
			// One annotation is made per text position, so an entity mentioned three times gives
			// three annotations.
			for(EntityTextPosition etp : der.getTextPositions()) {
				EntityTextAnnotation newAnnotation = new EntityTextAnnotation(der.getEntity(), etp.getPos(), etp.getLength());
				annotationModel.add(newAnnotation);
			}
		}
		
		return annotationModel;
	}
	
	/**
	 * Greedy non-overlapping styling in the iteration order of getAll. offset is the first
	 * character after the last styled range. Example: an annotation at (pos 5, length 4) is styled
	 * and sets offset to 9. An annotation at (7, 3) is then skipped because 7 < 9. An annotation
	 * at (9, 2) is accepted and moves offset to 11.
	 */
	private void computeStyleRanges(EntityTextAnnotationModel model, TextPresentation tp)
	{
		Set<EntityTextAnnotation> annotations = model.getAll();
		int offset = 0;
		// Annotations overlapping an already styled range are skipped
		for(EntityTextAnnotation annotation : annotations)
		{
			if(annotation.getCharPos() >= offset) {
				Color[] color = getColorForEntityType(annotation.getType());
				// The StyleRange takes the registry's first colour as foreground and its second as
				// background.
				StyleRange sr = new StyleRange(annotation.getCharPos(), annotation.getLength(), color[0], color[1]);
				tp.addStyleRange(sr);
				offset = annotation.getCharPos() + annotation.getLength();
			}
		}
	}
	
	/**
	 * The colour pair comes from the plugin-wide style registry, keyed by entity type id.
	 */
	private Color[] getColorForEntityType(String typeId) {
		return this.styleRegistry.getColors(typeId);
	}
}
