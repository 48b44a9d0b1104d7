/*
 * Shows a document's text in a JFace source viewer, with entity mentions marked as annotations and
 * colored in the overview ruler and text. A placeholder text is shown until setModel supplies a
 * model; after that, each refresh runs LoadTextAndAnnotationsRunnable on a worker thread. That
 * runnable checks visibility on the UI thread, loads the document meta item and its entity
 * relations away from it, then hands the finished document and annotation model back with
 * asyncExec. Model "changed" events and becoming visible both trigger a refresh, and filters added
 * here narrow the annotation model built on the next refresh.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.OverviewRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;

/**
 * A composite holding one source viewer with a line-number ruler and an overview ruler, whose
 * annotation decoration is driven by preference keys in the plugin store.
 */
public class DocumentTextViewerNT extends Composite {

	private static final Logger log = LogManager.getLogger(DocumentTextViewerNT.class.getName());

	/**
	 * One load of one document; a new instance is created per refresh, so its fields are never
	 * shared between loads.
	 */
	private class LoadTextAndAnnotationsRunnable implements Runnable {
		private ResourceId docId;
		private boolean forceRender;

		/**
		 * Written on the UI thread inside syncExec and read on the worker only after syncExec has
		 * returned, so the read sees the UI thread's value.
		 */
		private boolean visible;

		public LoadTextAndAnnotationsRunnable(ResourceId docId, boolean forceRender) {
			super();
			this.docId = docId;
			this.forceRender = forceRender;
		}

		@Override
		public void run() {
			// Throwable is caught so that a failure on the worker thread is logged instead of
			// ending the thread without a trace.
			try {
				// syncExec blocks the worker until the UI thread has run the check, because
				// isVisible may only be called on the display thread.
				Display.getDefault().syncExec(new LoggingRunnable(log) {
					
					@Override
					public void runWithLogging() {
						visible = isVisible();
					}
				});

				// A hidden viewer loads nothing; the refresh in setVisible covers the
				// hidden-to-shown case.
				if (!visible)
					return;

				displayText();
				displayAnnotations();

			} catch (Throwable t) {
				log.error("Failed to load text annotations", t);
			}
		}

		private void displayText() {
			String documentText = null;
			DocumentMetaItem metaItem = model.loadDocumentMetaItem(docId);
			ErrorStatusMetaData emd = new ErrorStatusMetaData(metaItem);
			// For a document with an error status, the viewer shows a composed message with the
			// error message, error code and source link instead of the document text.
			if (emd.hasErrorStatus()) {
				documentText = new StringBuilder("EMM OSINT Suite: An error has occurred during processing of this document; ")
					.append("Error Message: ").append(emd.getErrorMessage()).append("; ")
					.append("Error Code: ").append(emd.getErrorCode()).append(" \n")
					.append("We tried to retrieve this document from: ").append(metaItem.getLink()).toString();
			} else {
				documentText = metaItem.getText();
			}
			
			Document document = new Document(documentText); 
			IAnnotationModel annotationModel = new AnnotationModel();

			// One entity annotation per entity text position; a document with an error status has none.
			for (EntityTextAnnotation eta : computeAnnotationModel(emd.hasErrorStatus() ? null : metaItem).getAll())
				annotationModel.addAnnotation(new Annotation(ANNO_TYPE_ENTITY, false, eta.getEntity().getName()),
						new Position(eta.getCharPos(), eta.getLength()));
			// Connecting before the hand-off means annotation positions track the document from
			// the moment the viewer receives it.
			annotationModel.connect(document);
			setDocumentToWidget(document,annotationModel);
		}

		/**
		 * Loads the meta item again and rebuilds the entity annotation model, here without the
		 * error-status check, then turns it into style ranges.
		 */
		private void displayAnnotations() {
			DocumentMetaItem metaItem = model.loadDocumentMetaItem(docId);
			EntityTextAnnotationModel model = computeAnnotationModel(metaItem);
			TextPresentation tp = new TextPresentation();
			computeStyleRanges(model,tp);
			setAnnotationToWidget(tp);
		}

		private void setDocumentToWidget(final Document document, final IAnnotationModel annotationModel) {
			// asyncExec queues the swap on the UI thread without blocking the worker, since SWT
			// widgets may only be touched from that thread.
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					sourceViewer.setDocument(document,annotationModel);
				}
			});
		}
		
		private void setAnnotationToWidget(final TextPresentation tp) {
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
				}
			});
		}

	}


	/**
	 * Annotation type ids; each is linked to its color key through an AnnotationPreference in the
	 * constructor.
	 */
	public static final String ANNO_TYPE_ENTITY = "osint.annotation.type.Entity";
	public static final String ANNO_TYPE_PERSON = "osint.annotation.type.Person";
	
	/**
	 * Keys into the plugin preference store that SourceViewerDecorationSupport reads to decide how
	 * each annotation type is drawn and colored.
	 */
	public static final String ANNO_KEY_HIGHLIGHT = "annotateElemHighlight";

	public static final String ANNO_KEY_OVERVIEW = "annotateElemOverviewRuler";
	public static final String ANNO_KEY_VERTICAL = "annotateElemVerticalRuler";
	public static final String ANNO_KEY_TEXT = "annotateElemText";
	
	public static final String ANNO_KEY_COLOR_ENTITY = "annotateElemColorEntity";
	public static final String ANNO_KEY_COLOR_PERSON = "annotateElemColorPerson";

	private IDocument document;

	private AnnotationModel annotationModel;

	private SourceViewer sourceViewer;

	private IAnnotationAccess annotationAccess;

	private VerticalRuler verticalRuler;

	private TextStyleRegistry styleRegistry;

	private SourceViewerDecorationSupport sourceViewerDecorationSupport;

	public DocumentTextViewerNT(Composite parent, int style) {
		super(parent,style);
		setLayout(new FillLayout());

		// The same width is used for the overview ruler and the composite ruler.
		int VERTICAL_RULER_WIDTH = 12;
		int styles = SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION;
		ISharedTextColors sharedColors = AnalysisUIPlugin.getPlugin().getSharedTextColors();
		IOverviewRuler overviewRuler = new OverviewRuler(null, VERTICAL_RULER_WIDTH, sharedColors);
		CompositeRuler ruler = new CompositeRuler(VERTICAL_RULER_WIDTH);
		
		document = new Document();
		document.set("This is a test document");
		
		annotationModel = new AnnotationModel();
		annotationModel.connect(document);
		 
		sourceViewer = new SourceViewer(this, ruler, overviewRuler, true, styles);
		sourceViewer.configure(new SourceViewerConfiguration());

		// These writes go to the shared plugin store, so they take effect for any other reader of
		// the same keys; the vertical and overview keys are not written here.
		AnalysisUIPlugin.getPlugin().getPreferenceStore().setValue(ANNO_KEY_HIGHLIGHT, true);
		AnalysisUIPlugin.getPlugin().getPreferenceStore().setValue(ANNO_KEY_TEXT,true);
		// Entity annotations are colored yellow and person annotations green.
		PreferenceConverter.setValue(AnalysisUIPlugin.getPlugin().getPreferenceStore(), ANNO_KEY_COLOR_ENTITY, new RGB(255,255,0));
		PreferenceConverter.setValue(AnalysisUIPlugin.getPlugin().getPreferenceStore(), ANNO_KEY_COLOR_PERSON, new RGB(0,255,0));

		sourceViewerDecorationSupport = new SourceViewerDecorationSupport(sourceViewer, overviewRuler, null, sharedColors);

		AnnotationPreference ap_entity = new AnnotationPreference();
		ap_entity.setColorPreferenceKey(ANNO_KEY_COLOR_ENTITY);
		ap_entity.setHighlightPreferenceKey(ANNO_KEY_HIGHLIGHT);
		ap_entity.setVerticalRulerPreferenceKey(ANNO_KEY_VERTICAL);
		ap_entity.setOverviewRulerPreferenceKey(ANNO_KEY_OVERVIEW);
		ap_entity.setTextPreferenceKey(ANNO_KEY_TEXT);
		ap_entity.setAnnotationType(ANNO_TYPE_ENTITY);
		
		sourceViewerDecorationSupport.setAnnotationPreference(ap_entity);

		AnnotationPreference ap_person = new AnnotationPreference();
		ap_person.setColorPreferenceKey(ANNO_KEY_COLOR_PERSON);
		ap_person.setHighlightPreferenceKey(ANNO_KEY_HIGHLIGHT);
		ap_person.setVerticalRulerPreferenceKey(ANNO_KEY_VERTICAL);
		ap_person.setOverviewRulerPreferenceKey(ANNO_KEY_OVERVIEW);
		ap_person.setTextPreferenceKey(ANNO_KEY_TEXT);
		ap_person.setAnnotationType(ANNO_TYPE_PERSON);

		sourceViewerDecorationSupport.setAnnotationPreference(ap_person);
		
		// Install reads the preferences set above, so the values and both annotation preferences
		// must be in place before this call.
		sourceViewerDecorationSupport.install(AnalysisUIPlugin.getPlugin().getPreferenceStore());
		
		sourceViewer.setDocument(document,annotationModel);
		
		sourceViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		ruler.addDecorator(0, new LineNumberRulerColumn());
		
		
		// Placeholder markup: on "This is a test document" the entity annotation covers offsets 0
		// to 3 ("This") and the person annotation covers offsets 4 to 7 (" is ").
		Annotation an_entity = new Annotation(false);
		an_entity.setType(ANNO_TYPE_ENTITY);
		Position position_entity = new Position(0, 4);
		annotationModel.addAnnotation(an_entity, position_entity);
		
		Annotation an_person = new Annotation(false);
		an_person.setType(ANNO_TYPE_PERSON);
		Position position_person = new Position(4, 4);
		annotationModel.addAnnotation(an_person, position_person);

		styleRegistry = AnalysisUIPlugin.getPlugin().getTextStyleRegistry();

		hookContextMenu();
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// With remove-all-when-shown the menu is emptied before each display, and the listener
		// below refills it, so a fresh action is built every time.
		menuMgr.setRemoveAllWhenShown(true);
		
		fillContextMenu(menuMgr);

		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				DocumentTextViewerNT.this.fillContextMenu(manager);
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
					// Posts a reset-entity-markup event on the plugin event broker; what happens
					// next depends on the event's subscribers.
					AnalysisUIPlugin.getEventBroker().postEvent(new AnalysisUIEventImpl("osint/analysis/ui/resetEntityMarkup"));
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

	@Override
	public boolean setFocus() {
		return sourceViewer.getControl().setFocus();
	}

	@Override
	public void setVisible(boolean visible) {
		// Refreshes only on a hidden-to-shown change, with the model's current resource id.
		if (!isVisible() && visible)
			refreshDocumentMarkup(model.getResourceId(), true);
		super.setVisible(visible);
	}

	private DocumentViewerEditorModel model;
	
	public void setModel(DocumentViewerEditorModel model) {
		this.model = model;
		// The listener reacts only to the "changed" property and reads the id from the field, so
		// it follows the model set here.
		this.model.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if ("changed".equals(evt.getPropertyName())) {
					refreshDocumentMarkup(DocumentTextViewerNT.this.model.getResourceId(), true);
				}
			}
		});
		refreshDocumentMarkup(this.model.getResourceId(), true);
	}

	/**
	 * A null id or ResourceId.NULL_ID is ignored; otherwise a load is started and the method
	 * returns at once.
	 */
	public void refreshDocumentMarkup(final ResourceId docId, final boolean forceRender) {
		if (docId == null || ResourceId.NULL_ID.equals(docId))
			return;
		// Each call gets its own single-thread executor, so two refreshes can run at the same
		// time; shutdown lets the queued task finish and then ends the thread.
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.execute(new LoadTextAndAnnotationsRunnable(docId, forceRender));
		es.shutdown();
	}

	private Set<EntityTextAnnotationFilter> annotationFilterSet = new HashSet<EntityTextAnnotationFilter>();

	/**
	 * Filters are not applied at once; they take effect when computeAnnotationModel next runs
	 * during a refresh.
	 */
	public void addFilter(EntityTextAnnotationFilter aFilter) {
		annotationFilterSet.add(aFilter);
	}
	
	public void clearFilter() {
		annotationFilterSet.clear();
	}


	@Override
	public void dispose() {
		// The decoration support is disposed before the composite so it is released while the
		// viewer still exists.
		sourceViewerDecorationSupport.dispose();
		super.dispose();
	}

	/**
	 * A null meta item gives the shared empty model, which is how an error-status document ends up
	 * with no annotations.
	 */
	private EntityTextAnnotationModel computeAnnotationModel(DocumentMetaItem metaItem) {
		if (metaItem == null)
			return EntityTextAnnotationModel.EMPTY_MODEL;
		
	
		// The model is sized by the text and title lengths and gets the filter set, then one
		// annotation for each text position of each entity relation.
		EntityTextAnnotationModel annotationModel = new EntityTextAnnotationModel(metaItem.getText().length(), metaItem.getTitle().length());
		annotationModel.setFilterSet(annotationFilterSet);
		AnalysisService as = AnalysisUIPlugin.getAnalysisService();
		// This service call runs on the worker thread, not on the UI thread.
		Set<DocumentEntityRelation> docEntityRelationSet = as.getDocumentEntityRelations(metaItem.getResourceId());
		for (DocumentEntityRelation der : docEntityRelationSet) {
			for (EntityTextPosition etp : der.getTextPositions()) {
				EntityTextAnnotation newAnnotation = new EntityTextAnnotation(der.getEntity(), etp.getPos(), etp.getLength());
				annotationModel.add(newAnnotation);
			}
		}
		return annotationModel;
	}

	/**
	 * Styles annotations in the set's iteration order and skips any that start before the end of
	 * the last styled one: (0,5), (3,4), (6,2) styles the first, offset becomes 5, skips (3,4)
	 * since 3 < 5, styles (6,2), offset becomes 8.
	 */
	private void computeStyleRanges(EntityTextAnnotationModel model, TextPresentation tp) {
		Set<EntityTextAnnotation> annotations = model.getAll();
		int offset = 0;
		for (EntityTextAnnotation annotation : annotations) {
			// skip annotations overlapping the previously styled range
			if (annotation.getCharPos() >= offset) {
				Color color[] = getColorForEntityType(annotation.getType());
				// Element 0 of the color array is used as the foreground and element 1 as the
				// background.
				StyleRange sr = new StyleRange(annotation.getCharPos(), annotation.getLength(), color[0], color[1]);
				tp.addStyleRange(sr);
				offset = annotation.getCharPos() + annotation.getLength();
			}
		}
	}
	
	/**
	 * Looks the colors up in the plugin text style registry by the annotation type id.
	 */
	private Color[] getColorForEntityType(String typeId) {
		return styleRegistry.getColors(typeId);
	}
}
