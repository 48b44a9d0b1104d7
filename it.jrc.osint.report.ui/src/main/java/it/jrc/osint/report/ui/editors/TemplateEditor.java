/*
 * Edits a report template file as a form and writes it back to the workspace. loadModel turns the
 * file's input stream into a ReportTemplate through the report service. createPartControl builds
 * the form and ends by binding its four text fields to the template's properties. performSave
 * writes the template back to the file and then runs the command that refreshes the reports view.
 * The model has to be loaded before createPartControl runs, because the bindings and both
 * "Select..." buttons read the model field.
 */
package it.jrc.osint.report.ui.editors;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.report.ReportTemplate;
import it.jrc.osint.report.ui.ReportUIPlugin;
import it.jrc.osint.util.WorkspaceFileEditorModel;
import it.jrc.osint.util.ui.WorkspaceFileEditor;
import it.jrc.osint.workspace.WorkspaceService;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.forms.widgets.ColumnLayout;
import org.eclipse.ui.forms.widgets.ColumnLayoutData;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class TemplateEditor extends WorkspaceFileEditor {
	private static final Logger log = LogManager
			.getLogger(TemplateEditor.class.getName());

	public final static String EDITOR_ID = "it.jrc.osint.report.ui.templateEditor";
	/**
	 * Holds the context returned by initDataBindings at the end of createPartControl.
	 */
	private DataBindingContext m_bindingContext;

	/**
	 * The template being edited, shared by the data bindings, both "Select..." listeners and
	 * performSave; it stays null until loadModel runs.
	 */
	private ReportTemplate model;

	private ScrolledForm crawlerActionScrolledForm;
	private FormToolkit toolkit;
	private Text descriptionText;
	private Text fileExtensionText;
	private Text scriptPathText;
	private Text templatePathText;

	/**
	 * getEventBroker dereferences the plug-in's static instance, so the plug-in must already be
	 * started when the editor is created, or this throws a NullPointerException.
	 */
	public TemplateEditor() {
		super(ReportUIPlugin.getEventBroker());
	}

	@Override
	protected WorkspaceFileEditorModel getEditorModel() {
		return model;
	}

	/**
	 * Replaces the whole model object; bindings already made by initDataBindings keep observing
	 * the object that was in model when they were created.
	 */
	@Override
	protected void loadModel(InputStream in) {
		model = ReportUIPlugin.getReportService().loadTemplate(in);
	}

	/**
	 * Returns false only when a CoreException escapes the write; a failed refresh is logged inside
	 * performRefreshReportsViewCommand and the save still returns true.
	 */
	@Override
	public boolean performSave(IFile file, IProgressMonitor monitor) {
		InputStream in = null;
		try {
			in = ReportUIPlugin.getReportService().saveTemplateToStream(model);
			// An existing file is overwritten with FORCE, so the write goes ahead even if the
			// resource is out of sync with the file system; a missing file is created with force
			// set to true.
			if (file.exists())
				file.setContents(in, IResource.FORCE, monitor);
			else
				file.create(in, true, monitor);
			// The reports view is refreshed only after the file write has succeeded.
			performRefreshReportsViewCommand();
		} catch (CoreException e) {
			log.error("Failed to save crawler configuration", e);
			return false;
		} finally {
			// in stays null if saveTemplateToStream throws before returning, so the close is
			// guarded.
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					log.error("Failed to close input stream properly", e);
				}

		}
		return true;
	}

	/**
	 * Runs the refresh command by its ID with no triggering event. Catching Throwable turns a
	 * missing site service, an unknown command or a handler failure into a log entry only.
	 */
	private void performRefreshReportsViewCommand() {
		try {
			IHandlerService handlerService = getSite()
					.getService(IHandlerService.class);
			handlerService.executeCommand(
					"it.jrc.osint.report.ui.command.refreshReportsView", null);
		} catch (Throwable t) {
			log.error(
					"Failed to refresh reports view after save of template editor",
					t);
		}
	}

	/**
	 * Stacks three sections in one column: Basic (a two-column grid of label and text), then
	 * Template and Data Preparation Script (each a three-column grid of label, text and
	 * "Select..." button). The bindings are created last, because they need all four text widgets
	 * to exist.
	 */
	public void createPartControl(final Composite parent) {
		toolkit = new FormToolkit(parent.getDisplay());

		crawlerActionScrolledForm = toolkit.createScrolledForm(parent);
		Composite body = crawlerActionScrolledForm.getBody();
		ColumnLayout columnLayout = new ColumnLayout();
		// With at most one column, the sections always sit one below another instead of side by
		// side.
		columnLayout.maxNumColumns = 1;
		body.setLayout(columnLayout);
		toolkit.paintBordersFor(body);

		Section basicSection = toolkit.createSection(
				crawlerActionScrolledForm.getBody(), Section.TWISTIE
						| Section.TITLE_BAR);
		toolkit.paintBordersFor(basicSection);
		basicSection.setText("Basic");
		basicSection.setExpanded(true);

		Composite basicComposite = toolkit.createComposite(basicSection,
				SWT.NONE);
		toolkit.paintBordersFor(basicComposite);
		basicSection.setClient(basicComposite);
		basicComposite.setLayout(new GridLayout(2, false));

		toolkit.createLabel(basicComposite, "Description", SWT.NONE);

		// Created with placeholder text that is cleared right away; the binding later fills it
		// from the model.
		descriptionText = toolkit.createText(basicComposite, "New Text",
				SWT.NONE);
		descriptionText.setText("");
		descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));

		Label lblOutputFileSuffix = toolkit.createLabel(basicComposite,
				"Output File Extension", SWT.NONE);
		lblOutputFileSuffix.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));

		fileExtensionText = toolkit.createText(basicComposite, "New Text",
				SWT.NONE);
		fileExtensionText.setText("");
		fileExtensionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1));

		// Template
		Section templateEditSection = toolkit.createSection(body,
				Section.EXPANDED | Section.TWISTIE | Section.TITLE_BAR);
		ColumnLayoutData cld_templateEditSection = new ColumnLayoutData();
		// Gives the template section a preferred height of 500 pixels in the column layout; the
		// script section below gets 224.
		cld_templateEditSection.heightHint = 500;
		templateEditSection.setLayoutData(cld_templateEditSection);
		templateEditSection.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// Display.getCurrent() returns null off the UI thread, so this method must run on the SWT
		// UI thread.
		templateEditSection.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		templateEditSection.setText("Template");

		Composite templateComposite = toolkit.createComposite(
				templateEditSection, SWT.NULL);
		toolkit.paintBordersFor(templateComposite);
		templateEditSection.setClient(templateComposite);
		// Three columns hold the label, a text field that takes the spare width, and the
		// "Select..." button.
		templateComposite.setLayout(new GridLayout(3, false));

		Label lblTemplatePath = new Label(templateComposite, SWT.NONE);
		lblTemplatePath.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));
		toolkit.adapt(lblTemplatePath, true, true);
		lblTemplatePath.setText("Template Path:");

		templatePathText = new Text(templateComposite, SWT.BORDER);
		templatePathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		toolkit.adapt(templatePathText, true, true);

		Button btnSelectTemplatePathButton = toolkit.createButton(
				templateComposite, "Select...", SWT.NONE);
		// Opens a single-selection tree of the editor's project. If the user presses OK on a file,
		// its path goes into the model's templatePath and into the text field.
		btnSelectTemplatePathButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				WorkspaceService ws = ReportUIPlugin.getWorkspaceService();
				ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
						parent.getShell(), new WorkbenchLabelProvider(),
						new BaseWorkbenchContentProvider());

				dialog.setTitle("Select Template File");
				dialog.setMessage("Select a template from the configuration project");
				dialog.setAllowMultiple(false);
				// Select files from the current project
				IProject currentPrj = ws.getProjectByProjectId(
						getProjectId()).getProject();
				// The tree is rooted at the project looked up by getProjectId(), so only resources
				// inside that project can be chosen.
				dialog.setInput(currentPrj);

				int result = dialog.open();
				if (result == IDialogConstants.OK_ID) {
					Object selectedResource = dialog.getFirstResult();
					// The instanceof test already rejects null; it also ignores selections that
					// are not files, such as folders.
					if ((selectedResource != null)
							&& (selectedResource instanceof IFile)) {
						IFile selectedFile = (IFile) selectedResource;
						// getFullPath is workspace-relative and begins with the project name. For
						// example, templates/daily.html in project reports is stored as
						// "/reports/templates/daily.html".
						model.setTemplatePath(selectedFile
								.getFullPath().toString());
						// Setting the text directly shows the new path whether or not the model
						// fires property changes; the Modify binding then writes the same value
						// back to the model.
						templatePathText.setText(model.getTemplatePath());
					}
				}
			}
		});
		crawlerActionScrolledForm.setText("Report Template");

		// Data-Preparation Script Editor
		Section scriptEditSection = toolkit.createSection(body,
				Section.EXPANDED | Section.TWISTIE | Section.TITLE_BAR);
		ColumnLayoutData cld_scriptEditSection = new ColumnLayoutData();
		cld_scriptEditSection.heightHint = 224;
		scriptEditSection.setLayoutData(cld_scriptEditSection);
		scriptEditSection.setText("Data Preparation Script (optional)");

		Composite scriptComposite = toolkit.createComposite(scriptEditSection,
				SWT.NULL);
		toolkit.paintBordersFor(scriptComposite);
		scriptEditSection.setClient(scriptComposite);
		scriptComposite.setLayout(new GridLayout(3, false));

		Label lblScriptPath = toolkit.createLabel(scriptComposite,
				"Script Path:", SWT.NONE);
		lblScriptPath.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));

		scriptPathText = toolkit.createText(scriptComposite, "New Text",
				SWT.NONE);
		scriptPathText.setText("");
		scriptPathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));

		Button btnSelectScriptPath = toolkit.createButton(scriptComposite,
				"Select...", SWT.NONE);
		// Uses the same dialog flow as the template button, but stores the chosen file's full path
		// in the model's scriptPath.
		btnSelectScriptPath.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				WorkspaceService ws = ReportUIPlugin.getWorkspaceService();
				ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
						parent.getShell(), new WorkbenchLabelProvider(),
						new BaseWorkbenchContentProvider());

				dialog.setTitle("Select Script File");
				dialog.setMessage("Select a JavaScript (*.js) file from the configuration project");
				dialog.setAllowMultiple(false);
				// Select files from the current project
				IProject currentPrj = ws.getProjectByProjectId(
						getProjectId()).getProject();
				dialog.setInput(currentPrj);

				int result = dialog.open();
				if (result == IDialogConstants.OK_ID) {
					Object selectedResource = dialog.getFirstResult();
					if ((selectedResource != null)
							&& (selectedResource instanceof IFile)) {
						IFile selectedFile = (IFile) selectedResource;
						model.setScriptPath(selectedFile
								.getFullPath().toString());
						scriptPathText.setText(model.getScriptPath());
					}
				}
			}
		});
		// Must remain the last step, after all four text widgets have been created.
		m_bindingContext = initDataBindings();

	}

	@Override
	public void setFocus() {
		crawlerActionScrolledForm.setFocus();
	}

	/**
	 * The toolkit is disposed after the part itself. The null check covers a part that is disposed
	 * before createPartControl ever ran.
	 */
	@Override
	public void dispose() {
		super.dispose();
		if (toolkit != null)
			toolkit.dispose();
	}

	/**
	 * Binds each text field to the model property of the same meaning, in both directions and with
	 * default strategies. Each binding listens to SWT.Modify, so every keystroke is pushed into
	 * the model. The property names must match the ReportTemplate bean accessors, since a mismatch
	 * only shows up at run time. The last binding uses the WidgetProperties and BeanProperties API
	 * in place of SWTObservables and BeansObservables, with the same effect.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue descriptionTextObserveTextObserveWidget = SWTObservables
				.observeText(descriptionText, SWT.Modify);
		IObservableValue modelDescriptionObserveValue = BeansObservables
				.observeValue(model, "description");
		// With default strategies, bindValue first copies the model's current value into the
		// widget, which replaces the empty placeholder text.
		bindingContext.bindValue(descriptionTextObserveTextObserveWidget,
				modelDescriptionObserveValue, null, null);
		IObservableValue fileExtensionTextObserveTextObserveWidget = SWTObservables
				.observeText(fileExtensionText, SWT.Modify);
		IObservableValue modelOutputFileExtensionObserveValue = BeansObservables
				.observeValue(model, "outputFileExtension");
		bindingContext.bindValue(fileExtensionTextObserveTextObserveWidget,
				modelOutputFileExtensionObserveValue, null, null);
		IObservableValue scriptPathTextObserveTextObserveWidget = SWTObservables
				.observeText(scriptPathText, SWT.Modify);
		IObservableValue modelScriptObserveValue = BeansObservables
				.observeValue(model, "scriptPath");
		bindingContext.bindValue(scriptPathTextObserveTextObserveWidget,
				modelScriptObserveValue, null, null);
		IObservableValue observeTextTemplatePathTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(templatePathText);
		IObservableValue templatePathModelObserveValue = BeanProperties.value(
				"templatePath").observe(model);
		bindingContext.bindValue(observeTextTemplatePathTextObserveWidget,
				templatePathModelObserveValue, null, null);
		return bindingContext;
	}
}
