/*
 * Edits a crawler configuration file in an Eclipse form. loadModel reads the file into a
 * CrawlerConfiguration, createPartControl builds a list of target site URLs with Add, Edit and
 * Remove buttons plus text fields for crawl parameters, and performSave writes the model back. The
 * list viewer shows the model's own site list, so every button handler and the drop listener
 * change the model first and then refresh the viewer. The parameter fields are bound to model
 * properties through JFace data binding, so text reaches the model on each modification. Dropping
 * a workspace file of the URL bookmark content type adds its URL as a new site.
 */
package it.jrc.osint.crawler.ui;

import it.jrc.osint.crawler.CrawlerConfiguration;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.util.WorkspaceFileEditorModel;
import it.jrc.osint.util.ui.StructuredContentProviderAdapter;
import it.jrc.osint.util.ui.Validators;
import it.jrc.osint.util.ui.WorkspaceFileEditor;
import it.jrc.osint.workspace.WorkspaceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ColumnLayout;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class CrawlerConfigEditor extends WorkspaceFileEditor {

  /**
   * Shared by the drop listener and performSave to log failures that are reported without
   * interrupting the user.
   */
  private static final Logger log = LogManager.getLogger(CrawlerConfigEditor.class.getName());

  public static final String EDITOR_ID = "it.jrc.osint.crawler.ui.configEditor"; //$NON-NLS-1$

  private DataBindingContext m_bindingContext;
  private ListViewer listViewer;
  private List sitesList;
  private CrawlerConfiguration model;
  /**
   * Built lazily by getAddUrlValidator and reused for every later Add dialog.
   */
  private IInputValidator addValidator;
  private IInputValidator editValidator;
  /**
   * First element of the current list selection, or null when nothing is selected; set by the
   * selection listener and read by the Edit dialog and getEditUrlValidator.
   */
  private String selectedUrl;
  private ScrolledForm crawlerActionScrolledForm;
  private Text randomDelayText;
  private Text concurrentWorkersText;
  private Text maxDepthText;
  private Button addButton;
  private Button editButton;
  private Button removeButton;
  private FormToolkit toolkit;
  private Text excludePatternText;
  private Text includePatternText;
  
  /**
   * Turns drops on the site list into new sites in the model; it keeps its own references to the
   * viewer and model passed in at creation.
   */
  public class TargetSiteDropListener extends ViewerDropAdapter {
    
    private final ListViewer listViewer;
    private final CrawlerConfiguration model;
    
    public TargetSiteDropListener(ListViewer listViewer, CrawlerConfiguration model) {
      super(listViewer);
      this.listViewer = listViewer;
      this.model = model;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void drop(DropTargetEvent event) {
      // Transfer agents are responsible for knowing—in fact, defining—what a 
      // particular transfer type means, what it looks like, and how data of 
      // that type can be converted to an array of bytes.
      // LocalSelectionTransfer is a specialized Transfer class for working
      // with local resources and data. LocalSelectionTransfer provides a
      // convenient way to transfer references between viewers in the same
      // VM session and simple references to data in an instance. Basically,
      // it doesn't copy the data being transferred, but it does act to
      // encapsulate or hold the references.
      LocalSelectionTransfer selectionTransfer = LocalSelectionTransfer.getTransfer();
      // Only LocalSelectionTransfer data is examined; for any other type the loop is skipped and
      // nothing is added, though super.drop and the refresh still run.
      if (selectionTransfer.isSupportedType(event.currentDataType)) {
        IStructuredSelection structuredSelection = (IStructuredSelection) event.data;
        // A null or empty selection falls through to the code below without adding anything.
        if (structuredSelection == null || structuredSelection.isEmpty()) {
        } else {
          Iterator<?> selectedObjectsIterator = structuredSelection.iterator();
          while (selectedObjectsIterator.hasNext()) {
            Object selectedObject = selectedObjectsIterator.next();
            // Only workspace files are considered; any other selected object, such as a folder, is
            // skipped silently.
            if (selectedObject instanceof IFile) {
              addTargetSiteFromBookmarkFile((IFile) selectedObject);
            }
          }
        }
        
      }
      // super.drop lets ViewerDropAdapter finish its own handling, which calls performDrop; that
      // returns true without further work, since the sites were already added above.
      super.drop(event);
      // The refresh is queued on the UI thread to run after the current drop event finishes, so
      // the list shows the sites added by the loop.
      Display.getCurrent().asyncExec(new Runnable() {

        @Override
        public void run() {
          listViewer.refresh();
        }
      });
    }
  
    private void addTargetSiteFromBookmarkFile(IFile aFile) {
      if (aFile == null) {
        return;
      }
      // The content type decides whether the file is read at all. A null id or any id other than
      // the URL bookmark one returns without a change.
      String contentTypeId = WorkspaceUtil.getContentTypeId(aFile);
      if ((contentTypeId == null) ||
          (! contentTypeId.equals("it.jrc.osint.contenttype.URLBookmark"))) {
        return;
      } else {
        SearchService searchService = CrawlerUIPlugin.getSearchService();
        try {
          // Any failure while reading or parsing the bookmark, or while adding its URL, is caught
          // and logged. When several files are dropped, that file is skipped and the rest are
          // still processed.
          URLBookmark bookmark = searchService.loadBookmark(aFile.getContents());
          model.addSite(bookmark.getURL());
        } catch (Throwable t) {
          log.error("Failed to drop file into target site list", t);
        }
      }
      
    }
    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
      // Every drop target, operation and transfer type is accepted here; filtering happens later
      // in drop and addTargetSiteFromBookmarkFile.
      return true;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public boolean performDrop(Object data) {
      return true;
    }
    
  }
  
  private static class DefaultListContentProvider extends StructuredContentProviderAdapter {

    /**
     * The viewer input is expected to be a java.util.List of strings (model.getSites()). toArray
     * reads its current contents, so a plain refresh picks up in-place changes to the model's
     * list.
     */
    @SuppressWarnings("unchecked")
    public Object[] getElements(Object inputElement) {
      java.util.List<String> items = (java.util.List<String>) inputElement;
      return items.toArray();
    }
  };
    
  public CrawlerConfigEditor() {
    // Calls CrawlerUIPlugin.getEventBroker, so the plug-in must already be started when the editor
    // is created, or that call fails on a null instance.
    super(CrawlerUIPlugin.getEventBroker());
  }

  /**
   * 
   * {@inheritDoc}
   */
  @Override
  protected WorkspaceFileEditorModel getEditorModel() {
    return model;
  }

  /**
   * 
   * {@inheritDoc}
   */
  @Override
  protected void loadModel(InputStream in) {
    // Replaces the model; createPartControl and the data bindings read this field, so this has to
    // run before the controls are built.
    model = CrawlerUIPlugin.getCrawlerService().loadConfiguration(in);
  }
  /**
   * 
   * {@inheritDoc}
   */
  @Override
  public boolean performSave(IFile file, IProgressMonitor monitor) {
    InputStream in = null;
    try {
      in = CrawlerUIPlugin.getCrawlerService().saveConfiguration(model);
      // An existing file is overwritten with FORCE, which applies even when the workspace is out
      // of sync with the file system; a missing file is created with force set to true.
      if (file.exists()) {
        file.setContents(in,
            IResource.FORCE, monitor);
      } else {
        file.create(in, true, monitor);
      }
    } catch (CoreException e) {
      // Logged and reported as false so the caller can treat the save as failed.
      log.error("Failed to save crawler configuration", e);
      return false;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          log.error("Failed to close input stream properly", e); //$NON-NLS-1$
        }
      }
    }
    return true;
  }
  
  private IInputValidator getAddUrlValidator() {
    if (addValidator == null) {
      // The validators are nested, each taking the next as its last argument: non-empty, not
      // already in the site list, and a valid website URL. The list passed is the one getSites
      // returns when the validator is first built.
      addValidator = Validators.notEmpty("Please enter a non-empty string", //$NON-NLS-1$
          Validators.notEqualsExistingValues("URL already exists", //$NON-NLS-1$
              model.getSites(), // list of existing sites
              Validators.isValidWebsiteURL("Please enter a valid URL starting with http://"))); //$NON-NLS-1$
    }
    return addValidator;
  }
  
  private IInputValidator getEditUrlValidator() {
    // rebuilt on each call so that the currently selected URL is the one ignored
    editValidator = Validators.notEmpty("Please enter a non-empty string", //$NON-NLS-1$
        Validators.notEqualsExistingValues("URL already exists", //$NON-NLS-1$
            model.getSites(), // list of existing sites
            selectedUrl, // the selected URL is ignored
            Validators.isValidWebsiteURL("Please enter a valid URL starting with http://"))); //$NON-NLS-1$
    return editValidator;
  }
  
  /**
   * Builds two collapsible sections in a single-column scrolled form, then binds the parameter
   * fields. It relies on model having been set by loadModel, since the list input and the bindings
   * both read it.
   */
  public void createPartControl(Composite parent) {
    toolkit = new FormToolkit(parent.getDisplay());
    crawlerActionScrolledForm = toolkit.createScrolledForm(parent);
    Composite body = crawlerActionScrolledForm.getBody();
    ColumnLayout columnLayout = new ColumnLayout();
    columnLayout.maxNumColumns = 1;
    body.setLayout(columnLayout);
    toolkit.paintBordersFor(body);

    Section targetedWebsitesSection = toolkit.createSection(body,
        Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
    targetedWebsitesSection.setBackgroundMode(SWT.INHERIT_DEFAULT);
    targetedWebsitesSection.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
    targetedWebsitesSection.setText("Targeted Websites");

    Composite targetUrlsComposite = toolkit.createComposite(targetedWebsitesSection, SWT.NONE);
    GridLayout gl_targetUrlsComposite = new GridLayout();
    gl_targetUrlsComposite.numColumns = 2;
    gl_targetUrlsComposite.marginWidth = 0;
    targetUrlsComposite.setLayout(gl_targetUrlsComposite);
    toolkit.paintBordersFor(targetUrlsComposite);
    targetedWebsitesSection.setClient(targetUrlsComposite);

    Composite sitesComposite = toolkit.createComposite(targetUrlsComposite);
    sitesComposite.setLayout(new GridLayout());
    GridData gd_sitesComposite = new GridData(SWT.FILL, SWT.FILL, true, true);
    // Zero size hints keep the list's preferred size from growing with its content, so its size
    // comes from the grab-and-fill settings of the grid cell.
    gd_sitesComposite.heightHint = 0;
    gd_sitesComposite.widthHint = 0;
    sitesComposite.setLayoutData(gd_sitesComposite);
    toolkit.paintBordersFor(sitesComposite);

    listViewer = new ListViewer(sitesComposite, SWT.BORDER | SWT.V_SCROLL);
    sitesList = listViewer.getList();
    sitesList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    sitesList.setRedraw(true);
    toolkit.adapt(sitesList, true, true);
    listViewer.setContentProvider(new DefaultListContentProvider());
    // The viewer gets the model's list itself as its input, which is why handlers only need
    // listViewer.refresh() after changing the model.
    listViewer.setInput(model.getSites());
    listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      /**
       * {@inheritDoc}
       */
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();
        // The Edit and Remove buttons follow the selection: disabled when it is empty, enabled
        // otherwise, with selectedUrl tracking the first selected element.
        if (selection.isEmpty()) {
          selectedUrl = null;
          editButton.setEnabled(false);
          removeButton.setEnabled(false);
        } else {
          selectedUrl = (String) selection.getFirstElement();
          editButton.setEnabled(true);
          removeButton.setEnabled(true);
        }
      }
      
    });
    
    // Add drag&drop capabilities
    // The transfer types—that is, the kinds of objects you want to drag over
    // from within Eclipse and at the same time the kinds of objects you want
    // to accept from outside of Eclipse
    LocalSelectionTransfer localSelectionTransfer = LocalSelectionTransfer.getTransfer();
    TargetSiteDropListener targetSiteDropListener = new TargetSiteDropListener(listViewer, model);
    // The drop listener holds the model reference taken here, so it works on the model that was
    // loaded before the controls were built.
    listViewer.addDropSupport(DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_DEFAULT,
        new Transfer[] { localSelectionTransfer }, targetSiteDropListener);    
    
    Composite buttonComposite = toolkit.createComposite(targetUrlsComposite, SWT.NONE);
    FillLayout fillLayout = new FillLayout(org.eclipse.swt.SWT.VERTICAL);
    fillLayout.marginWidth = 5;
    fillLayout.marginHeight = 5;
    fillLayout.spacing = 5;
    buttonComposite.setLayout(fillLayout);
    toolkit.paintBordersFor(buttonComposite); // paint default borders
    addButton = toolkit.createButton(buttonComposite, "Add...", SWT.NONE);
    addButton.addSelectionListener(new SelectionAdapter() {
      /**
       * 
       * {@inheritDoc}
       */
      @Override
      public void widgetSelected(SelectionEvent e) {
        InputDialog dialog = new InputDialog(CrawlerConfigEditor.this.getEditorSite().getShell(),
            "Add a new URL", "URL:", "",
            getAddUrlValidator());
        if (dialog.open() == Window.OK) {
          final String term = dialog.getValue().trim();
          model.addSite(term);
          listViewer.refresh();
        }
      } 
      
    });
    editButton = toolkit.createButton(buttonComposite, "Edit...", SWT.NONE);
    editButton.addSelectionListener(new SelectionAdapter() {
      /**
       * 
       * {@inheritDoc}
       */
      @Override
      public void widgetSelected(SelectionEvent e) {
        final InputDialog dialog = new InputDialog(CrawlerConfigEditor.this.getEditorSite().getShell(),
            "Edit Website URL", "Edit URL:", selectedUrl,
            getEditUrlValidator());
        if (dialog.open() == Window.OK) {
          final String changedItem = dialog.getValue().trim();
          // The selected URL is located again by value. If it is no longer in the list (-1),
          // nothing is replaced, but the list is still refreshed.
          int indexOfSelectedUrl = model.getSites().indexOf(selectedUrl);
          if (indexOfSelectedUrl != -1) {
            model.setSite(indexOfSelectedUrl, changedItem);
          }
          listViewer.refresh();
        }
      }


    }
);
    
    removeButton = toolkit.createButton(buttonComposite, "Remove", SWT.NONE);
    removeButton.addSelectionListener(new SelectionAdapter() {
      /**
       * {@inheritDoc}
       */
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Removes only the first selected element, matched by value through model.removeSite.
        IStructuredSelection selection = (IStructuredSelection) listViewer.getSelection();
        String item = (String) selection.getFirstElement();
        model.removeSite(item);
        listViewer.refresh();
      }
    });

    

    crawlerActionScrolledForm.setText("Crawler Configuration"); //$NON-NLS-1$
    
    Section crawlParametersSection = toolkit.createSection(body, Section.TITLE_BAR | Section.TWISTIE);
    crawlParametersSection.setText("Crawl Parameters");
    crawlParametersSection.setExpanded(true);
    
    Composite crawlParamComposite = toolkit.createComposite(crawlParametersSection, SWT.NONE);
    GridLayout gl_crawlParamComposite = new GridLayout();
    gl_crawlParamComposite.numColumns = 2;
    crawlParamComposite.setLayout(gl_crawlParamComposite);
    toolkit.paintBordersFor(crawlParamComposite);
    crawlParametersSection.setClient(crawlParamComposite);
    
    toolkit.createLabel(crawlParamComposite, "Max Depth", SWT.NONE);

    maxDepthText = toolkit.createText(crawlParamComposite, null, SWT.NONE);
    // These default texts are replaced by model values when initDataBindings runs, because a
    // binding first copies the model value into the widget.
    maxDepthText.setText("1");
    maxDepthText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    
    toolkit.createLabel(crawlParamComposite, "Concurrent Workers", SWT.NONE);
    
    concurrentWorkersText = toolkit.createText(crawlParamComposite, null, SWT.NONE);
    concurrentWorkersText.setToolTipText("Number of concurrent downloads");
    concurrentWorkersText.setText("1");
    concurrentWorkersText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    
    toolkit.createLabel(crawlParamComposite, "Random Delay (ms)", SWT.NONE);
    
    randomDelayText = toolkit.createText(crawlParamComposite, null, SWT.NONE);
    randomDelayText.setToolTipText("Minimal delay between requests");
    randomDelayText.setText("2500");
    randomDelayText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    
    
    Label includePatternLabel = toolkit.createLabel(crawlParamComposite, "Include URL Pattern", SWT.NONE);
    includePatternLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    
    includePatternText = new Text(crawlParamComposite, SWT.BORDER);
    includePatternText.setToolTipText("Include all URLs which match a regular pattern");
    includePatternText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    toolkit.adapt(includePatternText, true, true);
    
    Label excludePatternLabel = new Label(crawlParamComposite, SWT.NONE);
    excludePatternLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    toolkit.adapt(excludePatternLabel, true, true);
    excludePatternLabel.setText("Exclude URL Pattern");
    
    excludePatternText = toolkit.createText(crawlParamComposite, null, SWT.NONE);
    excludePatternText.setToolTipText("Exclude all URLs which match a regular pattern");
    excludePatternText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
  
    // Done last, after every bound Text widget exists.
    m_bindingContext = initDataBindings();
  }
  
  /**
   * Passing the focus request to the form.
   */
  @Override
  public void setFocus() {
    crawlerActionScrolledForm.setFocus();
  }
  
  @Override
  public void dispose() {
    super.dispose();
    // The toolkit is disposed after the editor itself, releasing the resources it holds for the
    // form widgets.
    toolkit.dispose();
  }
  /**
   * Binds each parameter field to a model bean property with default update strategies and
   * converters (both nulls). SWT.Modify pushes each edit to the model, and model changes flow back
   * to the widget. Property names must match CrawlerConfiguration's bean properties: maxDepth,
   * workersPerSite, randomDelayMs, excludePattern and includePattern.
   */
  protected DataBindingContext initDataBindings() {
    DataBindingContext bindingContext = new DataBindingContext();
    // Bind the crawler configuration model properties to the input fields
    IObservableValue maxDepthTextTextObserveWidget = SWTObservables.observeText(maxDepthText, SWT.Modify);
    IObservableValue modelMaxDepthObserveValue = BeansObservables.observeValue(model, "maxDepth");
    bindingContext.bindValue(maxDepthTextTextObserveWidget, modelMaxDepthObserveValue, null, null);
    IObservableValue concurrentWorkersTextTextObserveWidget = SWTObservables.observeText(concurrentWorkersText, SWT.Modify);
    IObservableValue modelWorkersPerSiteObserveValue = BeansObservables.observeValue(model, "workersPerSite");
    bindingContext.bindValue(concurrentWorkersTextTextObserveWidget, modelWorkersPerSiteObserveValue, null, null);
    IObservableValue randomDelayTextTextObserveWidget = SWTObservables.observeText(randomDelayText, SWT.Modify);
    IObservableValue modelRandomDelayMsObserveValue = BeansObservables.observeValue(model, "randomDelayMs");
    bindingContext.bindValue(randomDelayTextTextObserveWidget, modelRandomDelayMsObserveValue, null, null);
    IObservableValue observeTextExcludePatternTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(excludePatternText);
    IObservableValue excludePatternModelObserveValue = BeanProperties.value("excludePattern").observe(model);
    bindingContext.bindValue(observeTextExcludePatternTextObserveWidget, excludePatternModelObserveValue, null, null);
    IObservableValue observeTextIncludePatternTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(includePatternText);
    IObservableValue includePatternModelObserveValue = BeanProperties.value("includePattern").observe(model);
    bindingContext.bindValue(observeTextIncludePatternTextObserveWidget, includePatternModelObserveValue, null, null);
    return bindingContext;
  }
}
