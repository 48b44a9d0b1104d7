/*
 * Workbench view that lists the search service's link extractor descriptions in a one-column
 * table, each shown by name with its site favicon. createPartControl builds the viewer and fills
 * it. loadTableItems rebuilds a name-keyed map that the content provider reads directly. init
 * subscribes to a definitions-changed topic, so edits to definitions trigger a reload on the UI
 * thread, and dispose unsubscribes. A double-click opens the selected entry's home page through
 * the workbench browser command. The table is also the site's selection provider, so other parts
 * can react to the selected description.
 */
package it.jrc.osint.search.ui.view;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.LinkExtractorDescription;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.ui.SearchUIPlugin;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.TopicEventListener;
import it.jrc.osint.util.event.TopicEventListenerAdapter;
import it.jrc.osint.util.ui.StructuredContentProviderAdapter;
import it.jrc.osint.util.ui.TableLabelProviderAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

public class SearchToolsView extends ViewPart {

	public static final String VIEW_ID = 
		"it.jrc.osint.ui.views.tools";

	private static final Logger log = LogManager.getLogger(SearchToolsView.class.getName());

	private TableViewer tableViewer;
	/**
	 * Keyed by description name, so two descriptions with the same name collapse to one row: the
	 * one later in the service's list wins. HashMap gives no row order.
	 */
	private Map<String, LinkExtractorDescription> extractorDescriptionMap =
		new HashMap<String, LinkExtractorDescription> ();	

	/**
	 * The same instance is registered in init and unregistered in dispose; a different instance
	 * would not match on unregister.
	 */
	private TopicEventListener topicEventListener;

	private class TopicEventListenerImpl extends TopicEventListenerAdapter {

		/**
		 * The broker may call this off the UI thread, so the refresh is queued with asyncExec
		 * because SWT widgets may only be touched on the display thread.
		 */
		public void handleEvent(SystemEvent event) {
			if ("osint/search/linkExtractorDefinitionsChanged".equals(
					event.getTopic())) {
				// A link extractor definition resource has changed in the workspace
				// so refresh the table

				Display.getDefault().asyncExec(new Runnable(){

					public void run() {
						SearchToolsView.this.refresh();
					}});

			}
		}

	}

	private class TableContentProvider extends StructuredContentProviderAdapter {

		public Object[] getElements(Object inputElement) {
			// Ignores inputElement and always returns the current map values, so a refresh only
			// has to reset the input.
			return extractorDescriptionMap.values().toArray();
		}
	}

	private class TableLabelProvider extends TableLabelProviderAdapter {

		public Image getColumnImage(Object obj, int idx) {
			LinkExtractorDescription led = (LinkExtractorDescription) obj;
			if (obj != null) {
				Image iconImage = null;
				try {
					// The icon location is the home page URL with "/favicon.ico" appended. Any
					// failure is logged and a null image is returned, so the row shows its name
					// without an icon.
					iconImage = SearchUIPlugin.getPlugin().getFavIcon(led.getName(),
							led.getHomePageURL()+"/favicon.ico");
				} catch (Throwable t) {
					log.error("Failed to load favicon", t);
				}

				return iconImage;

			}
			return null;
		}

		/**
		 * The same name is returned for every column index, as the table has one column.
		 */
		public String getColumnText(Object obj, int idx) {
			LinkExtractorDescription led = (LinkExtractorDescription) obj;
			return led.getName();
		}

	}


	public void createPartControl(Composite parent) {
		tableViewer = new TableViewer(parent, SWT.BORDER);
		tableViewer.setContentProvider(new TableContentProvider());
		tableViewer.setLabelProvider(new TableLabelProvider());
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {

			// Open home page on double click
			public void doubleClick(DoubleClickEvent event) {
				// Failures anywhere in opening the browser are only printed, so a bad URL or
				// missing command never escapes the listener.
				try {
					TableViewer tv = (TableViewer) event.getSource();
					IStructuredSelection selection = 
						(IStructuredSelection) tv.getSelection();
					// A double-click on empty space gives an empty selection; without this return,
					// getFirstElement would yield null.
					if (selection.isEmpty())
						return;
					LinkExtractorDescription led = (LinkExtractorDescription)
						selection.getFirstElement();
					if (led != null && led.getHomePageURL() != null) {
						IHandlerService handlerService = 
							getSite().getService(IHandlerService.class);
						ICommandService commandService =
							getSite().getService(ICommandService.class);
						// Uses the workbench's openBrowser command with its "url" parameter set to
						// the home page, letting the registered handler decide how the browser
						// opens.
						Command openBrowser = 
							commandService.getCommand("org.eclipse.ui.browser.openBrowser");
						IParameter urlParam = openBrowser.getParameter("url");
						Parameterization parm = new Parameterization(urlParam,
								led.getHomePageURL());
						ParameterizedCommand parmCommand = new ParameterizedCommand(openBrowser,
								new Parameterization[] {parm});
						handlerService.executeCommand(parmCommand, null);
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
		tableViewer.getTable().setHeaderVisible(false);

		// Publishing the viewer as the selection provider is what lets views such as the property
		// sheet pick up the selected description, which the adapter factory then adapts.
		getSite().setSelectionProvider(tableViewer);

		// Must run after the content and label providers are set, because setInput makes the
		// viewer pull elements and labels right away.
		loadTableItems();

		initializeToolBar();

	}


	
	public void setFocus() {
		// do nothing
	}

	private void initializeToolBar() {
		getViewSite().getActionBars().getToolBarManager();
	}
	
	public void refresh() {
		loadTableItems();
	}


	private void loadTableItems() {
		// Clearing first ensures descriptions that the service no longer returns disappear from
		// the table.
		extractorDescriptionMap.clear();
		SearchService ss = SearchUIPlugin.getSearchService();
		List<LinkExtractorDescription> leds = ss.getLinkExtractorDescriptions();
		for (LinkExtractorDescription led: leds) {
			extractorDescriptionMap.put(led.getName(), led);
		}
		// The input is the same map object on every reload; setting it again makes the viewer
		// fetch all elements afresh.
		tableViewer.setInput(extractorDescriptionMap);
	}
	
	/**
	 * Subscription happens in init, before the table exists. Later change events reach refresh
	 * through the listener.
	 */
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		topicEventListener = new TopicEventListenerImpl();
		SearchUIPlugin.getPlugin().getEventBroker().register(new String[] {
				"osint/search/linkExtractorDefinitionsChanged"}, topicEventListener);
	}
	
	public void dispose() {
		SearchUIPlugin.getPlugin().getEventBroker().unregister(topicEventListener);
		super.dispose();
	}

}
