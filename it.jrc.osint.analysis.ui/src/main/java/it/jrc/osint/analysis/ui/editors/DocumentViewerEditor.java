package it.jrc.osint.analysis.ui.editors;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.AnalysisDatamodel;
import it.jrc.osint.analysis.EntityContainer;
import it.jrc.osint.analysis.EntityContainerChangeListener;
import it.jrc.osint.analysis.ui.AnalysisUIEvent;
import it.jrc.osint.analysis.ui.AnalysisUIPlugin;
import it.jrc.osint.analysis.ui.views.EntityTextAnnotation;
import it.jrc.osint.analysis.ui.views.EntityTextAnnotationFilter;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.extract.text.TextExtractionServiceEvent;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.concurrent.LoggingRunnable;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.TopicEventListener;
import it.jrc.osint.util.event.TopicEventListenerAdapter;
import it.jrc.osint.util.ui.PartListener2Adapter;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspaceService;
import it.jrc.osint.workspace.WorkspaceServiceEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.State;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.navigator.resources.ProjectExplorer;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * The editor registers itself as the site's selection provider in init; getSelection is the only
 * provider method with a body.
 */
public class DocumentViewerEditor extends MultiPageEditorPart implements ISelectionProvider {

    private static final Logger log =
        LogManager.getLogger(DocumentViewerEditor.class.getName());

    /**
     * DocumentViewerEditorMatchingStrategy checks that an editor id starts with this prefix before
     * it fetches the editor part.
     */
    public static final String ID_PREFIX =
        "it.jrc.osint.ui.editors.DocumentViewerEditor";

    /**
     * Only pages the model supports are created, so textViewer stays null when the model has no
     * document and htmlViewer stays null when it has no HTML source; onlineViewer is always set.
     */
    private DocumentTextViewer textViewer;
    private DocumentHTMLViewer htmlViewer;
    private DocumentOnlineViewer onlineViewer;

    /**
     * Cached by getAdapter and replaced once it is null or its control is missing or disposed.
     */
    private DocumentViewerOutlinePage outlinePage;

    /** Get selection in project explorer and check if the specific
     *  editor should be opened. */
    private class NavigatorSelectionListener implements ISelectionListener {


        /**
         * Reacts only to project explorer selections, and only while the part listener reports
         * this editor visible and the reuse toggle command is on.
         */
        public void selectionChanged(IWorkbenchPart part,
                                     ISelection selection) {
            if (part instanceof ProjectExplorer && isVisible() && reuseEditor()) {
                onSelection(selection);
            }
        }

        /**
         * Loads the selected file here only if it is an existing IFile whose content type resolves
         * and whose default editor has this site's id; a selected folder, for example, returns at
         * the IFile check.
         */
        private void onSelection(ISelection selection) {

            if (!(selection instanceof IStructuredSelection)) {
                return;
            }

            IStructuredSelection structuredSelection =
                (IStructuredSelection)selection;

            // With a multi-selection only the first element is considered.
            Object selectedObj = structuredSelection.getFirstElement();

            if (selectedObj == null) {
                return;
            }

            if (!(selectedObj instanceof IFile)) {
                // skip non-file project members
                return;
            }

            // Get content type of selected file.
            final IFile selectedFile = (IFile)selectedObj;

            IContentType contentType = getContentType(selectedFile);

            if (contentType == null) {
                return;
            }

            // get default editor for that content type
            IEditorRegistry editorRegistry =
                getSite().getPage().getWorkbenchWindow().getWorkbench()
                .getEditorRegistry();
            if (editorRegistry == null) {
                return;
            }


            // The default editor is looked up by file name and content type together, so the
            // file's content type can affect which editor is chosen.
            IEditorDescriptor editorDescriptor =
                editorRegistry.getDefaultEditor(selectedFile.getName(),
                                                contentType);

            if (editorDescriptor == null) {
                return;
            }

            String editorId = getSite().getId();

            // if the default editor for the content type is the
            // same as this editor's id, then open the
            // file within this editor, that is, load the document.
            if (editorDescriptor.getId().equals(editorId)) {
                // setInput has to come before loadDocument, because loadDocument ends in
                // updateTitle, which reads getEditorInput for the file-name fallback and the
                // tooltip.
                setInput(new FileEditorInput(selectedFile));
                loadDocument((IFile)selectedObj);
            }
        }
    }

    /**
     * Keeps the visible flag in step with the workbench, carries out a close that was put off
     * because of unsaved changes, and unregisters everything when this editor closes.
     */
    private class PartListenerImpl extends PartListener2Adapter {

        public void partActivated(IWorkbenchPartReference partRef) {
            // getPart(false) does not restore the part, so it returns null for a part that has not
            // been created yet.
            IWorkbenchPart part = partRef.getPart(false);

            if (part == null) {
                return;
            }

            if (part != DocumentViewerEditor.this) {
                return;
            }

            // handle pending delete workspace service resource event
            if (underlyingFileDeleted) {
                // The close is queued with asyncExec, so it runs after the activation notification
                // finishes; passing false closes the editor without asking to save.
                getSite().getShell().getDisplay().asyncExec(new LoggingRunnable(log) {
                        public void runWithLogging() {
                            getSite().getPage().closeEditor(DocumentViewerEditor.this, false);
                        }
                    });
            }

        }

        public void partHidden(IWorkbenchPartReference partRef) {
            IWorkbenchPart part = partRef.getPart(false);

            if (part instanceof DocumentViewerEditor) {
                if (part == DocumentViewerEditor.this) {
                    log.debug("DocumentViewerEditor hidden: " + getTitle());
                    // isVisible reads this flag, which gates explorer reuse and entity markup
                    // events.
                    visible = false;
                }
            }
        }

        public void partVisible(IWorkbenchPartReference partRef) {
            IWorkbenchPart part = partRef.getPart(false);
            if (part instanceof DocumentViewerEditor) {
                if (part == DocumentViewerEditor.this) {
                    log.debug("DocumentViewerEditor visible: " + getTitle());
                    visible = true;
                }
            }
        }

        public void partClosed(IWorkbenchPartReference partRef) {
            IWorkbenchPart part = partRef.getPart(false);
            if (DocumentViewerEditor.this == part) {
                // Undoes the three registrations made in init, so a closed editor gets no more
                // selection or topic events.
                removeListeners();
            }
        }
    }

    /**
     * Gives views the entities related to this document, and turns the model's PROP_CHANGED
     * notifications into entitiesChanged calls for its own listeners.
     */
    private class EntityContainerAdapter implements EntityContainer,
                                                    PropertyChangeListener {

        private Set<EntityContainerChangeListener> changeListenerSet = new HashSet<EntityContainerChangeListener>();

        /**
         * Returns ResourceId.NULL_ID unless the workspace service knows the document and has a
         * case project for it.
         */
        public ResourceId getProjectId() {
            ResourceId projectId = ResourceId.NULL_ID;

            ResourceId docId = getEditorModel().getResourceId();

            if (getWorkspaceService().containsDocument(docId)) {
                CaseProject cp =
                    AnalysisUIPlugin.getWorkspaceService().getCaseProjectByDocumentId(docId);

                if (cp != null) {
                    projectId = cp.getId();
                }
            }

            return projectId;
        }

        /**
         * Returns an empty set when there is no model, when the document is not in the workspace
         * service, when it has no case project, or when the project's analysis datamodel reports
         * isNull.
         */
        public Set<Entity> getEntities() {
            Set<Entity> entitySet = Collections.emptySet();

            if (getEditorModel() == null) {
                return Collections.emptySet();
            }

            ResourceId docId = getEditorModel().getResourceId();

            if (getWorkspaceService().containsDocument(docId)) {
                CaseProject cp =
                    AnalysisUIPlugin.getWorkspaceService().getCaseProjectByDocumentId(docId);

                if (cp != null) {
                    AnalysisDatamodel adm =
                        AnalysisUIPlugin.getAnalysisService().getAnalysisDatamodel(cp.getId(), false);

                    if (!adm.isNull()) {
                        entitySet = adm.getRelatedEntities(docId);
                    }
                }
            }

            return entitySet;
        }

        /**
         * The listener set is a HashSet, so adding the same listener twice stores it once; the
         * adapter registers on the model only when a model exists.
         */
        public void addChangeListener(EntityContainerChangeListener listener) {
            changeListenerSet.add(listener);

            if (changeListenerSet.size() >= 1 && getEditorModel() != null) {
                getEditorModel().addPropertyChangeListener(this);
            }
        }

        /**
         * The adapter leaves the model only once the last change listener has been removed.
         */
        public void removeChangeListener(EntityContainerChangeListener listener) {
            changeListenerSet.remove(listener);

            if (changeListenerSet.size() == 0 && getEditorModel() != null) {
                getEditorModel().removePropertyChangedListener(this);
            }

        }

        public void propertyChange(PropertyChangeEvent evt) {

            // Only the model's "changed" property notifies listeners; other model property changes
            // are ignored here.
            if (evt.getPropertyName().equals(DocumentViewerEditorModel.PROP_CHANGED)) {

                // Listeners are told only that entities changed, and they query getEntities again
                // to get the new set.
                for (EntityContainerChangeListener listener : changeListenerSet) {
                    listener.entitiesChanged();
                }
            }

        }

    }

    /**
     * Markup filter whose entity set grows with each showMarkup call until clear; filterOut
     * returns false only for annotations whose entity is in the set, so while the set is empty all
     * entity markup is filtered out.
     */
    private class SelectedEntitiesFilter implements EntityTextAnnotationFilter {

        private Set<Entity> showEntities = new HashSet<Entity>();

        public void showMarkup(Set<Entity> entities) {
            showEntities.addAll(entities);
        }

        public void clear() {
            showEntities.clear();
        }

        public boolean filterOut(EntityTextAnnotation annotation) {
            Entity anEntity = annotation.getEntity();

            if (showEntities.contains(anEntity)) {
                return false;
            }

            return true;
        }

    }

    /**
     * Each topic is checked on its own, and every branch acts only when the event's resource ids
     * include this editor's fileId.
     */
    private class TopicEventListenerImpl extends TopicEventListenerAdapter {

        public void handleEvent(SystemEvent event) {

            if ("osint/workspace/resourceDeleted".equals(event.getTopic())) {
                WorkspaceServiceEvent wsEvent = (WorkspaceServiceEvent)event;

                // The deleted resources include this editor's own file.
                if (wsEvent.getResourceIds().contains(fileId)) {
                    // If there are any unsaved changes then delay closing the editor
                    // until editor gets focus, to avoid unrequired save confirmation dialog.
                    if (isDirty()) {
                        // A dirty editor is only flagged here, and partActivated closes it later
                        // without a save prompt.
                        underlyingFileDeleted = true;
                    } else {

                        getSite().getShell().getDisplay().asyncExec(new LoggingRunnable(log) {
                                public void runWithLogging() {
                                    getSite().getPage().closeEditor(DocumentViewerEditor.this, false);
                                }
                            });
                    }

                }
            }

            if ("osint/textExtraction/extractionSuccess".equals(event.getTopic())) {
                TextExtractionServiceEvent teEvent = (TextExtractionServiceEvent)event;

                if (teEvent.getResourceIds().contains(fileId)) {
                    // After a successful extraction for this file, the current id is set on the
                    // model again; the metadata and markup branches below do the same.
                    model.setResourceId(fileId);
                }
            }

            if ("osint/workspace/metaDataChanged".equals(event.getTopic())) {
                WorkspaceServiceEvent wsEvent = (WorkspaceServiceEvent)event;

                if (wsEvent.getResourceIds().contains(fileId)) {
                    model.setResourceId(fileId);
                }
            }

            if ("osint/workspace/resourceMoved".equals(event.getTopic())) {
                WorkspaceServiceEvent wsEvent = (WorkspaceServiceEvent)event;

                if (wsEvent.getResourceIds().contains(fileId)) {
                    // The workspace service resolves the moved file by the same fileId, and the
                    // input and title are then rebuilt from its new location.
                    IFile movedFile =
                        AnalysisUIPlugin.getWorkspaceService().getFile(fileId);

                    FileEditorInput newInputResource =
                        new FileEditorInput(movedFile);
                    setInput(newInputResource);
                    updateTitle();
                }
            }

            if ("osint/analysis/ui/showEntityMarkup".equals(event.getTopic())) {

                // Only a visible editor applies markup, so hidden document editors keep their
                // current filter.
                if (isVisible()) {
                    AnalysisUIEvent auEvent = (AnalysisUIEvent)event;

                    Set<Entity> entities = auEvent.getEntities();

                    // Entities are added to those already shown, so markup from earlier events
                    // stays until a reset event arrives.
                    selectedEntitiesFilter.showMarkup(entities);

                    if (textViewer != null) {
                        // textViewer is null when the model had no document at createPages, and
                        // then only the filter set is updated.
                        textViewer.addFilter(selectedEntitiesFilter);
                    }

                    model.setResourceId(fileId);
                }

            }

            if ("osint/analysis/ui/resetEntityMarkup".equals(event.getTopic())) {
                if (isVisible()) {
                    // The reset empties the filter's entity set and also clears the filter on the
                    // text page.
                    selectedEntitiesFilter.clear();
                    if (textViewer != null) {
                        textViewer.clearFilter();
                    }
                    model.setResourceId(fileId);
                }
            }
        }

    }

    /**
     * A single filter instance is reused for every markup event, so entities build up inside it.
     */
    private SelectedEntitiesFilter selectedEntitiesFilter =
        new SelectedEntitiesFilter();

    /**
     * Created on the first loadDocument call and reused afterwards, so the pages, the dirty
     * listener and the adapter all keep referring to this one object.
     */
    private DocumentViewerEditorModel model;

    private ICommandService cmdService;

    private boolean visible;

    /**
     * Workspace id of the displayed file, set from its full path in loadDocument; it drives event
     * matching and getFile.
     */
    private ResourceId fileId;

    /**
     * Created lazily by getEntityContainer and shared by the adapter and outline page requests.
     */
    private EntityContainer entityContainerAdapter;

    private IPartListener2 partListener = new PartListenerImpl();

    private ISelectionListener navigatorSelectionListener =
        new NavigatorSelectionListener();

    private TopicEventListener topicEventListener =
        new TopicEventListenerImpl();


    // If resource is deleted while editing, closing editor may trigger the
    // save confirmation dialog. To avoid closing editor, set this flag to true,
    // and wait until editor gets focus at which point closing the editor will
    // not trigger the save confirmation.
    private boolean underlyingFileDeleted;

    /**
     * Runs after init, so the model already exists; pages are added in the order Text, HTML,
     * Online, so a model with neither a document nor an HTML source gets only the Online page, at
     * index 0.
     */
    protected void createPages() {
        if (this.model.hasDocument()) {
            createTextViewerPage();
            textViewer.setModel(this.model);
        }

        if (this.model.hasHTMLSource()) {
            createHTMLViewerPage();
            htmlViewer.setModel(this.model);
        }

        createOnlineViewerPage();
        onlineViewer.setModel(this.model);


        updateTitle();
    }

    private void createTextViewerPage() {
        textViewer = new DocumentTextViewer(getContainer(), SWT.NONE);

        int index = addPage(textViewer);
        setPageText(index, "Text");
    }

    private void createHTMLViewerPage() {
        htmlViewer = new DocumentHTMLViewer(getContainer(), SWT.NONE);
        int index = addPage(htmlViewer);
        setPageText(index, "HTML");
    }


    private void createOnlineViewerPage() {
        onlineViewer = new DocumentOnlineViewer(getContainer(), SWT.NONE);
        int index = addPage(onlineViewer);
        setPageText(index, "Online");
    }

    public void doSave(IProgressMonitor monitor) {


    }

    public void doSaveAs() {

    }

    /**
     * Save As is not offered, and doSave and doSaveAs do nothing.
     */
    public boolean isSaveAsAllowed() {

        return false;
    }

    /**
     * Order matters: loadDocument must create the model before the dirty listener is attached, and
     * input other than IFileEditorInput fails with PartInitException.
     */
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.init(site, input);

        if (!(input instanceof IFileEditorInput)) {
            throw new PartInitException("Invalid Input: Must be IFileEditorInput");
        }

        setSite(site);
        setInput(input);


        IFileEditorInput fileInput = (IFileEditorInput)input;
        IFile aFile = fileInput.getFile();

        loadDocument(aFile);

        model.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent event) {
                // Every model property change, whatever its name, makes the workbench ask isDirty
                // again.
                fireDirtyPropertyChanged();
            }

        });

        getSite().getPage().addPartListener(partListener);

        // reuseEditor reads the toggle command through this service.
        cmdService =
            getSite().getService(ICommandService.class);


        ISelectionService selectionService =
            getSite().getService(ISelectionService.class);
        // A post-selection listener is notified after the selection settles rather than on every
        // intermediate change.
        selectionService.addPostSelectionListener(navigatorSelectionListener);

        AnalysisUIPlugin.getEventBroker().register(new String[] {
                                                       "osint/workspace/metaDataChanged",
                                                       "osint/workspace/resourceDeleted",
                                                       "osint/workspace/resourceMoved",
                                                       "osint/analysis/ui/showEntityMarkup",
                                                       "osint/analysis/ui/resetEntityMarkup",
                                                       "osint/textExtraction/extractionSuccess"
                                                   },
                                                   topicEventListener);

        // The workbench asks this editor for its selection, which getSelection builds from the
        // model's resource id.
        getEditorSite().setSelectionProvider(this);
    }

    /**
     * Takes out the listeners that init added; the selection service may already be gone while the
     * part closes, hence the null check.
     */
    private void removeListeners() {
        ISelectionService selectionService =
            getSite().getService(ISelectionService.class);

        if (selectionService != null) {
            selectionService.removePostSelectionListener(navigatorSelectionListener);
        }

        AnalysisUIPlugin.getEventBroker().unregister(topicEventListener);

        getSite().getPage().removePartListener(partListener);
    }

    /**
     * Returns the workspace file for the current fileId, which the matching strategy compares with
     * the input being opened.
     */
    IFile getFile() {
        return getWorkspaceService().getFile(fileId);
    }

    private void loadDocument(IFile aFile) {

        if (aFile == null) {
            return;
        }

        fileId = getWorkspaceService().getId(aFile.getFullPath());

        boolean hasMetaData = getWorkspaceService().containsDocument(fileId);

        if (hasMetaData) {
            // Later loads from the project explorer re-point the existing model instead of
            // replacing it, so the pages keep their reference.
            if (this.model == null) {

                this.model = new DocumentViewerEditorModel(fileId);
            } else {
                model.setResourceId(fileId);
            }
        } else {
            // in this case document is not under workspace service
            // create a model that uses url as resource id; an existing model, which the pages
            // and listeners hold, takes the url instead
            String fileLocation = aFile.getLocation().toString();
            if (this.model == null) {
                this.model =
                        new DocumentViewerEditorModel("file://" + fileLocation);
            } else {
                model.setSourceURL("file://" + fileLocation);
            }
        }

        updateTitle();
    }

    public void dispose() {
        super.dispose();

    }

    /**
     * Uses the document's metadata title when the model has a document; a null title, an empty one
     * or the literal text "null" falls back to the file name, or to "<Unknown Title>" for non-file
     * input. The input must already be set.
     */
    private void updateTitle() {
        IEditorInput input = getEditorInput();

        String title = null;

        if (model.hasDocument()) {
            DocumentMetaItem metaItem =
                this.model.loadDocumentMetaItem(model.getResourceId());

            if (metaItem != null) {
                title = metaItem.getTitle();
            }

        }

        if (title == null || "".equals(title) || "null".equals(title)) {

            if (input instanceof IFileEditorInput) {
                title = ((IFileEditorInput)input).getFile().getName();
            } else {
                title = "<Unknown Title>";
            }
        }

        setPartName(title);
        setTitleToolTip(input.getToolTipText());
    }


    /**
     * syncExec runs the dirty notification on the UI thread and waits for it, so model changes
     * made on other threads can fire it.
     */
    private void fireDirtyPropertyChanged() {
        Display display = getSite().getShell().getDisplay();

        display.syncExec(new Runnable() {

            public void run() {
                firePropertyChange(PROP_DIRTY);
            }

        });
    }


    /**
     * The superclass is asked first. An EntityContainer is served only when the model has a
     * document, and an outline page only when no live one exists; any other request returns null,
     * including an outline request while a live page is still open.
     */
    public Object getAdapter(Class adapter) {

        Object result = super.getAdapter(adapter);
        if (result != null) {
            return result;
        }

        if (adapter.equals(EntityContainer.class)) {
            if (!this.model.hasDocument()) {
                return null;
            }
            return getEntityContainer();
        }

        // A request creates and returns an outline page while there is none or the last one was
        // closed (its control disposed).
        if (IContentOutlinePage.class.equals(adapter)
            && (outlinePage == null || outlinePage.getControl() == null || outlinePage.getControl().isDisposed())) {
            outlinePage =
                    new DocumentViewerOutlinePage(getEntityContainer());
            return outlinePage;
        }

        return null;
    }

    /**
     * The same adapter instance is returned on every call, so its listener set and its model
     * registration persist.
     */
    private EntityContainer getEntityContainer() {
        if (entityContainerAdapter == null) {
            entityContainerAdapter = new EntityContainerAdapter();
        }

        return entityContainerAdapter;
    }

    public DocumentViewerEditorModel getEditorModel() {
        return model;
    }

    private WorkspaceService getWorkspaceService() {
        return AnalysisUIPlugin.getWorkspaceService();
    }


    private boolean isVisible() {
        // A flag maintained by the part listener is used instead of
        // asking the workbench page, which would instantiate this editor
        // if it is not in visible state.

        return visible;
    }


    /**
     * The toggle state holds a Boolean, which is unboxed on return.
     */
    private boolean reuseEditor() {
        Command cmd =
            cmdService.getCommand("osint.analysis.command.ToggleReuseDocumentViewer");


        State toggleState = cmd.getState("org.eclipse.ui.commands.toggleState");

        Boolean stateValue = (Boolean)toggleState.getValue();

        return stateValue;
    }

    /**
     * Returns null for a missing or nonexistent file and for any failure, which is logged. The
     * file's own content description is tried first, and the platform content type manager is used
     * only when that description is null.
     */
    private IContentType getContentType(IFile aFile) {

        if (aFile == null || !aFile.exists()) {
            return null;
        }

        try {
            IContentDescription contentDescription =
                aFile.getContentDescription();

            if (contentDescription == null) {
                // Retrieve file content type from platform content type manager
                log.debug("Content description of file " +
                          aFile.getName() +
                          " is null, try to retrieve from IContentTypeManager");

                // Each manager call reads the stream to the end, so the contents are opened afresh
                // for each call and closed in finally.
                InputStream contents = aFile.getContents();
                try {
                    contentDescription =
                            Platform.getContentTypeManager().getDescriptionFor(contents,
                                                                               aFile.getName(),
                                                                               IContentDescription.ALL);
                } finally {
                    contents.close();
                }

                if (contentDescription == null) {
                    log.debug("Failed to retrieve contentDescription from IContentTypeManager");
                }

                IContentType contentType;
                contents = aFile.getContents();
                try {
                    contentType =
                        Platform.getContentTypeManager().findContentTypeFor(contents,
                                                                            aFile.getName());
                } finally {
                    contents.close();
                }

                if (contentType == null) {
                    log.debug("Failed to find content type for file " + aFile.getName());
                    return null;
                }

                // When the manager did return a description, control falls through and its content
                // type is used rather than the result of findContentTypeFor.
                if (contentDescription == null) {
                    return contentType;
                }
            }

            return contentDescription.getContentType();
        } catch (Throwable t) {
            log.error("Failed to get content type for file " +
                      aFile.getName(), t);
        }

        return null;
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {

    }

    /**
     * The selection holds the model's resource id, which may be a workspace id or a file URL, and
     * is empty when the model has no id.
     */
    public ISelection getSelection() {

        if (model.getResourceId() == null) {
            return StructuredSelection.EMPTY;
        }

        return new StructuredSelection(model.getResourceId());
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {

    }

    public void setSelection(ISelection selection) {

    }
}
