/*
 * Form editor for a link extractor description stored in a workspace file. loadModel receives the
 * file contents as a stream and has the search service parse them into the model.
 * createPartControl then builds three sections of fields and binds each field to a bean property
 * of that model, so loadModel must run before the controls are created. performSave has the search
 * service serialize the model into a stream, then overwrites or creates the file and asks the
 * tools view to refresh.
 */
package it.jrc.osint.search.ui.editor;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.LinkExtractorDescription;
import it.jrc.osint.search.SearchPlugin;
import it.jrc.osint.search.ui.SearchUIPlugin;
import it.jrc.osint.util.WorkspaceFileEditorModel;
import it.jrc.osint.util.ui.WorkspaceFileEditor;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ColumnLayout;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.handlers.IHandlerService;

public class LinkExtractionDescriptionEditor extends WorkspaceFileEditor {

	private static final Logger log = LogManager
			.getLogger(LinkExtractionDescriptionEditor.class.getName());

	/**
	 * The Editor ID, e.g., from the plugin.xml file.
	 */
	public static final String EDITOR_ID = "it.jrc.osint.search.ui.linkExtractorDescriptionEditor";

	/**
	 * Context that holds every widget-to-model binding; it is assigned at the end of
	 * createPartControl.
	 */
	private DataBindingContext m_bindingContext;

	/**
	 * Parsed description, replaced on each loadModel call. The bindings observe the instance
	 * present when initDataBindings ran, so a later replacement leaves the fields bound to the
	 * earlier object.
	 */
	private LinkExtractorDescription model;

	private ScrolledForm ledActionScrolledForm;

	private Text resultLinkExprText;

	private Text nextResultPageExprText;

	/**
	 * Created in createPartControl and disposed in dispose; it makes the form and most of the
	 * widgets.
	 */
	private FormToolkit toolkit;

	private Text nameText;

	private Text homePageText;

	private Text extractURLPatternText;

	private Text searchQueryExprText;

	private Button siteAlreadyJQueryButton;

	private Text scriptText;

	public LinkExtractionDescriptionEditor() {
		// The event broker comes from the shared plug-in instance, so the search UI plug-in must
		// be started before this editor is constructed.
		super(SearchUIPlugin.getPlugin().getEventBroker());
	}

	@Override
	protected WorkspaceFileEditorModel getEditorModel() {
		return model;
	}

	@Override
	protected void loadModel(InputStream in) {
		model = SearchPlugin.getSearchService().loadLinkExtractorDescription(
				in);
	}

	/**
	 * Returns false only when writing the file throws CoreException. The stream returned by the
	 * service is closed in every case, and a failure to close it is only logged.
	 */
	public boolean performSave(IFile file, IProgressMonitor monitor) {
		InputStream in = null;
		try {
			in = SearchPlugin.getSearchService().saveLinkExtractorDescription(
					model);
			// An existing file is overwritten with FORCE, which writes even when the resource is
			// out of sync with the file system; a new file is created with force set to true.
			if (file.exists()) {
				file.setContents(in, IResource.FORCE, monitor);
			} else {
				file.create(in, true, monitor);
			}
			// The refresh runs only after a successful write; its own failures are caught inside
			// it and do not change the result.
			performRefreshToolsViewCommand();
		} catch (CoreException e) {
			log.error("Failed to save crawler configuration", e);
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					log.error("Failed to close input stream properly", e);
				}
			}
		}
		return true;
	}

	/**
	 * Runs the refresh-tools-view command through the site's handler service. Any Throwable, for
	 * example when no handler is active for the command, is logged and swallowed.
	 */
	private void performRefreshToolsViewCommand() {
		try {
			IHandlerService handlerService = getSite()
					.getService(IHandlerService.class);
			handlerService.executeCommand(
					"it.jrc.osint.ui.command.refreshToolsView", null);
		} catch (Throwable t) {
			log.error(
					"Failed to refresh tools view after save of LED editor", t);
		}
	}

	/**
	 * Create contents of the editor part.
	 * 
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {

		// The toolkit creates the form, sections and most widgets, and must be disposed together
		// with the editor.
		toolkit = new FormToolkit(parent.getDisplay());

		ledActionScrolledForm = toolkit.createScrolledForm(parent);
		Composite body = ledActionScrolledForm.getBody();
		ColumnLayout columnLayout = new ColumnLayout();
		// A single column, so the three sections stack vertically at full width.
		columnLayout.maxNumColumns = 1;
		body.setLayout(columnLayout);
		toolkit.paintBordersFor(body);

		Section basicSection = toolkit.createSection(body, Section.TWISTIE
				| Section.TITLE_BAR | Section.EXPANDED);
		// INHERIT_DEFAULT lets the children of the Basic section draw on its white background.
		basicSection.setBackgroundMode(SWT.INHERIT_DEFAULT);
		basicSection.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		basicSection.setText("Basic");

		Composite targetUrlsComposite = toolkit.createComposite(basicSection,
				SWT.NONE);
		GridLayout gl_targetUrlsComposite = new GridLayout();
		gl_targetUrlsComposite.numColumns = 2;
		gl_targetUrlsComposite.marginWidth = 0;
		targetUrlsComposite.setLayout(gl_targetUrlsComposite);
		toolkit.paintBordersFor(targetUrlsComposite);
		basicSection.setClient(targetUrlsComposite);

		Label nameLabel = toolkit.createLabel(targetUrlsComposite, "Name",
				SWT.NONE);
		nameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));

		// The placeholder text is cleared at once; the binding later fills in the model value.
		nameText = toolkit.createText(targetUrlsComposite, "New Text", SWT.NONE);
		nameText.setText("");
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1));

		Label homePageLabel = toolkit.createLabel(targetUrlsComposite,
				"Homepage URL", SWT.NONE);
		homePageLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));

		homePageText = toolkit.createText(targetUrlsComposite, "New Text",
				SWT.NONE);
		homePageText.setText("");
		homePageText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));

		Label extractURLPatternLabel = toolkit.createLabel(
				targetUrlsComposite, "Matches URL", SWT.NONE);
		extractURLPatternLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));

		extractURLPatternText = toolkit.createText(targetUrlsComposite,
				"New Text", SWT.NONE);
		extractURLPatternText.setText("");
		extractURLPatternText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1));

		Section jqueryParametersSection = toolkit.createSection(body,
				Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
		jqueryParametersSection
				.setText("Result Extraction (JQuery Selector Expressions)");
		jqueryParametersSection.setExpanded(true);

		Composite jqueryParamComposite = toolkit.createComposite(
				jqueryParametersSection, SWT.NONE);
		GridLayout gl_jqueryParamComposite = new GridLayout();
		gl_jqueryParamComposite.numColumns = 2;
		jqueryParamComposite.setLayout(gl_jqueryParamComposite);
		toolkit.paintBordersFor(jqueryParamComposite);
		jqueryParametersSection.setClient(jqueryParamComposite);

		// This label and the query text are made with plain SWT constructors and then adapted to
		// the toolkit, so they match the form's look. The query text keeps its own SWT.BORDER.
		Label searchQueryExprLabel = new Label(jqueryParamComposite, SWT.NONE);
		searchQueryExprLabel
				.setToolTipText("expression to select input tag containing the search query");
		searchQueryExprLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));
		toolkit.adapt(searchQueryExprLabel, true, true);
		searchQueryExprLabel.setText("Query Input Field");

		searchQueryExprText = new Text(jqueryParamComposite, SWT.BORDER);
		searchQueryExprText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1));
		toolkit.adapt(searchQueryExprText, true, true);

		Label resultLinkExprLabel = toolkit.createLabel(jqueryParamComposite,
				"Result Links", SWT.NONE);
		resultLinkExprLabel
				.setToolTipText("expression to find a tag of result links in document");
		resultLinkExprLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));

		// No initial text; the content comes from the resultLinkJQuerySelector binding.
		resultLinkExprText = toolkit.createText(jqueryParamComposite, null,
				SWT.NONE);
		resultLinkExprText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false));

		Label nextResultPageExprLabel = toolkit.createLabel(
				jqueryParamComposite, "Next Page", SWT.NONE);
		nextResultPageExprLabel
				.setToolTipText("expression to find a tag of link to next page");
		nextResultPageExprLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));

		// No initial text; the content comes from the nextPageJQuerySelector binding.
		nextResultPageExprText = toolkit.createText(jqueryParamComposite, null,
				SWT.NONE);
		nextResultPageExprText.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false));
		
		Label lblContainsJquery = new Label(jqueryParamComposite, SWT.NONE);
		toolkit.adapt(lblContainsJquery, true, true);
		lblContainsJquery.setText("Contains JQuery");
		
		// The checkbox value is bound to siteAlreadyJQuery through its selection state, not
		// through text.
		siteAlreadyJQueryButton = new Button(jqueryParamComposite, SWT.CHECK);
		toolkit.adapt(siteAlreadyJQueryButton, true, true);

		Section linkExtractScriptSection = toolkit.createSection(body,
				Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
		linkExtractScriptSection
				.setText("Script to process and filter result links");
		linkExtractScriptSection.setExpanded(true);

		Composite linkExtractScriptComposite = toolkit.createComposite(
				linkExtractScriptSection, SWT.NONE);
		GridLayout gl_linkExtractScriptComposite = new GridLayout();
		gl_linkExtractScriptComposite.numColumns = 2;
		linkExtractScriptComposite.setLayout(gl_linkExtractScriptComposite);
		toolkit.paintBordersFor(linkExtractScriptComposite);
		linkExtractScriptSection.setClient(linkExtractScriptComposite);

		Label lblScript = new Label(linkExtractScriptComposite, SWT.NONE);
		lblScript.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1,
				1));
		toolkit.adapt(lblScript, true, true);
		lblScript.setText("GroovyScript");

		// Multi-line, wrapping, scrollable field for the script, bound to extractResultURLScript.
		scriptText = new Text(
				linkExtractScriptComposite,
				SWT.BORDER
						| SWT.MULTI
						| SWT.WRAP
						| SWT.H_SCROLL
						| SWT.V_SCROLL);
		GridData gd_scriptText = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		// Height hint of ten text lines; for example, a 15-pixel line height gives 150 pixels.
		gd_scriptText.heightHint = 10*scriptText.getLineHeight();
		scriptText.setLayoutData(gd_scriptText);
		toolkit.adapt(scriptText, true, true);

		ledActionScrolledForm.setText("Link Extractor Description");

		// The bindings are created last because initDataBindings observes the widget fields
		// assigned above and the model already loaded.
		m_bindingContext = initDataBindings();

	}

	@Override
	public void setFocus() {
		ledActionScrolledForm.setFocus();
	}

	@Override
	public void dispose() {
		super.dispose();
		// toolkit is assigned in createPartControl, so this cleanup expects that method to have
		// run.
		toolkit.dispose();
	}

	/**
	 * Each text field is bound with SWT.Modify, so every edit updates the named bean property of
	 * model, and model changes update the widget. Null strategies mean default update strategies
	 * in both directions. Each property name must match a getter and setter on
	 * LinkExtractorDescription.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<?> nameTextObserveTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(nameText);
		IObservableValue modelNameObserveValue = BeanProperties.value("name")
				.observe(model);
		bindingContext.bindValue(nameTextObserveTextObserveWidget,
				modelNameObserveValue, null, null);
		IObservableValue homePageTextObserveTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(homePageText);
		IObservableValue modelHomePageURLObserveValue = BeanProperties.value(
				"homePageURL").observe(model);
		bindingContext.bindValue(homePageTextObserveTextObserveWidget,
				modelHomePageURLObserveValue, null, null);
		IObservableValue extractURLPatternTextObserveTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(extractURLPatternText);
		IObservableValue modelExtractURLPatternObserveValue = BeanProperties
				.value("extractURLPattern").observe(model);
		bindingContext.bindValue(extractURLPatternTextObserveTextObserveWidget,
				modelExtractURLPatternObserveValue, null, null);
		IObservableValue observeTextNextResultPageExprTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(nextResultPageExprText);
		IObservableValue nextPageJQuerySelectorModelObserveValue = BeanProperties
				.value("nextPageJQuerySelector").observe(model);
		// The Next Page field maps to nextPageJQuerySelector; the Result Links field below maps to
		// resultLinkJQuerySelector.
		bindingContext.bindValue(
				observeTextNextResultPageExprTextObserveWidget,
				nextPageJQuerySelectorModelObserveValue, null, null);
		IObservableValue observeTextResultLinkExprTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(resultLinkExprText);
		IObservableValue resultLinkJQuerySelectorModelObserveValue = BeanProperties
				.value("resultLinkJQuerySelector").observe(model);
		bindingContext.bindValue(observeTextResultLinkExprTextObserveWidget,
				resultLinkJQuerySelectorModelObserveValue, null, null);
		// The Query Input Field maps to searchQueryJQuerySelector.
		IObservableValue observeTextSearchQueryExprTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(searchQueryExprText);
		IObservableValue searchQueryJQuerySelectorModelObserveValue = BeanProperties
				.value("searchQueryJQuerySelector").observe(model);
		bindingContext.bindValue(observeTextSearchQueryExprTextObserveWidget,
				searchQueryJQuerySelectorModelObserveValue, null, null);
		// Checkbox selection is bound to the boolean siteAlreadyJQuery property, using the
		// two-argument bindValue with default strategies.
		IObservableValue observeSiteAlreadyJQueryButtonObserveWidget = WidgetProperties
				.selection().observe(siteAlreadyJQueryButton);
		IObservableValue alreadyJQueryModelObserveValue = BeanProperties.value("siteAlreadyJQuery").observe(model);
		bindingContext.bindValue(observeSiteAlreadyJQueryButtonObserveWidget, alreadyJQueryModelObserveValue);
		// The script text is bound like the other text fields, with every modification copied into
		// extractResultURLScript.
		IObservableValue observeTextScriptTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(scriptText);
		IObservableValue extractResultURLScriptModelObserveValue = BeanProperties
                .value("extractResultURLScript").observe(model);
		bindingContext.bindValue(observeTextScriptTextObserveWidget,
                extractResultURLScriptModelObserveValue, null, null);
		return bindingContext;
	}
}
