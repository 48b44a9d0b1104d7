/*
 * Shows every report template known to ReportService as a sorted, single-column table, and starts
 * report generation on double-click. loadTableItems fetches the template set and makes it the
 * viewer input. refresh reuses it both for the RefreshToolsViewHandler command and for
 * templatesChanged events. The event listener is registered in init and unregistered in dispose
 * with the same instance. A double-click turns the chosen template's id into the templateId
 * parameter of the generateReport command, the same parameter GenerateReportHandler reads to skip
 * its selection lookup.
 */
package it.jrc.osint.report.ui.views;

import it.jrc.osint.ResourceId;
import it.jrc.osint.report.ReportService;
import it.jrc.osint.report.ReportTemplate;
import it.jrc.osint.report.ui.ReportUIPlugin;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.TopicEventListener;
import it.jrc.osint.util.event.TopicEventListenerAdapter;
import it.jrc.osint.util.ui.StructuredContentProviderAdapter;
import it.jrc.osint.util.ui.TableLabelProviderAdapter;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

/**
 * View with a list of all report in the workspace
 *        
 */
public class ReportToolsView extends ViewPart {
	public static final String VIEW_ID = "it.jrc.osint.ui.views.reports";
	
	private TableViewer tableViewer;
	
	private class TopicEventListenerImpl extends TopicEventListenerAdapter {
		public void handleEvent(SystemEvent event) {
			// asyncExec posts the reload to the UI thread, the only thread allowed to touch the
			// table widgets, whatever thread delivered the event.
			if ("osint/report/templatesChanged".equals(event.getTopic())) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			}
		}
	};

	private Set<ReportTemplate> reportTemplates = new TreeSet<ReportTemplate>();
	private TopicEventListener topicEventListener = new TopicEventListenerImpl();
	
	private class TableContentProvider extends StructuredContentProviderAdapter {
		@Override
		public Object[] getElements(Object inputElement) {
			// This ignores inputElement and always returns the current reportTemplates field, so
			// the table shows whichever set loadTableItems stored last.
			return reportTemplates.toArray();
		}
	}
	
	private class TableLabelProvider extends TableLabelProviderAdapter {
		public Image getColumnImage(Object obj, int idx) {
			// Every row gets the same image, looked up under the key "report" in the plugin's
			// image registry.
			return ReportUIPlugin.getPlugin().getImageRegistry().get("report");
		}
		public String getColumnText(Object obj, int idx) {
			ReportTemplate rt = (ReportTemplate) obj;
			return rt.getName();
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		tableViewer = new TableViewer(parent, SWT.BORDER);
		tableViewer.setContentProvider(new TableContentProvider());
		tableViewer.setLabelProvider(new TableLabelProvider());
		// The default ViewerComparator orders rows by their label text, which here is the template
		// name.
		tableViewer.setComparator(new ViewerComparator());
		
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				try {
					TableViewer tv = (TableViewer)event.getSource();
					IStructuredSelection selection = (IStructuredSelection)tv.getSelection();
					// A double-click on empty space gives an empty selection, and no command is
					// run.
					if (selection.isEmpty())
						return;
					ReportTemplate rth = (ReportTemplate)selection.getFirstElement();
					ResourceId templateId = rth.getId();
					ICommandService commandService = getSite().getService(ICommandService.class);
					Command generateReportCmd = commandService.getCommand("it.jrc.osint.report.ui.command.generateReport");
					IParameter templateIdParam = generateReportCmd.getParameter("templateId");
					// The id travels in its string form; the handler rebuilds it with new
					// ResourceId(String).
					Parameterization parm = new Parameterization(templateIdParam, templateId.toString());
					ParameterizedCommand parmCommand = new ParameterizedCommand(generateReportCmd, new Parameterization[] {parm});
					IHandlerService handlerService = getSite().getService(IHandlerService.class);
					handlerService.executeCommand(parmCommand, null);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
		
		tableViewer.getTable().setHeaderVisible(false);
		
		loadTableItems();
		
		initializeToolBar();
	}


	@Override
	public void setFocus() {
	}
	
	private void initializeToolBar() {
		getViewSite().getActionBars().getToolBarManager();
	}

	
	public void refresh() {
		loadTableItems();
	}
	
	private void loadTableItems() {
		reportTemplates.clear();
		ReportService rs = ReportUIPlugin.getReportService();
		// The field is replaced by the set the service returns, so later content-provider calls
		// read that set and not the one cleared above.
		reportTemplates = rs.getReportTemplates();
		tableViewer.setInput(reportTemplates);
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		// The subscription is made during site initialisation, before createPartControl builds the
		// table.
		ReportUIPlugin.getEventBroker().register(new String[] { "osint/report/templatesChanged" }, topicEventListener);
	}

	@Override
	public void dispose() {
		ReportUIPlugin.getEventBroker().unregister(topicEventListener);
		super.dispose();
	}
}
