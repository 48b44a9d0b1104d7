package it.jrc.osint.index.ui.views;

import it.jrc.osint.ResourceId;
import it.jrc.osint.index.IndexPlugin;
import it.jrc.osint.index.IndexService;
import it.jrc.osint.index.IndexServiceEvent;
import it.jrc.osint.index.internal.IndexServiceEventImpl;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.TopicEventListener;
import it.jrc.osint.util.event.TopicEventListenerAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.lucene.document.Document;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Bridges the search view and the index service. It starts local searches and turns result events
 * into tree nodes for the view.
 */
public class IndexSearchUIController {

	private static final Logger log = LogManager
			.getLogger(IndexSearchUIController.class.getName());

	/**
	 * The Index Search UI view (used for calling displayed methods)
	 */
	private IndexSearchUIView view;

	/**
	 * The Index Service
	 */
	private IndexService indexService;

	private TopicEventListener topicEventListener;
	
	/**
	 * Topic Event Listener implementation for Index events. Every time a
	 * search results event is fired results are displayed on the IndexSearch
	 * TreeViewer
	 */
	private class TopicEventListenerImpl extends TopicEventListenerAdapter {

		@Override
		public void handleEvent(SystemEvent event) {

			// Only index events are handled. Any other event on these topics is ignored.
			if (!(event instanceof IndexServiceEvent)) {
				return;
			}

			// Results come only on the plain "osint/index" topic. The update topics are registered
			// but produce no UI change.
			if ("osint/index".equals(event.getTopic())) {

				IndexServiceEventImpl isEvent = (IndexServiceEventImpl) event;

				// receiving search results
				showSearchResults(isEvent.getSearchResults());
			} else if ("osint/index/startUpdateIndex"
					.equals(event.getTopic())) {

				// receiving events at the start of indexing operation: nothing to do

			} else if ("osint/index/finishUpdateIndex".equals(event
					.getTopic())) {

				// receiving events at the end of indexing operation: nothing to do

			}
		}
	}

	/**
	 * C'tor. Registers this controller with the UI view and Index event
	 * broker.
	 * 
	 * @param view
	 *            the Index Search UI view
	 */
	public IndexSearchUIController(IndexSearchUIView view) {

		// hold a pointer to the view
		this.view = view;

		// listener for Index events
		topicEventListener = new TopicEventListenerImpl();

		// hold a pointer to the indexService
		indexService = IndexPlugin.getIndexService();

		// register the listener for Index event
		IndexPlugin.getEventBroker().register(
				new String[] { "osint/index",
						"osint/index/startUpdateIndex",
						"osint/index/finishUpdateIndex" },
				topicEventListener);
	}

	/**
	 * Unregisters the listener registered in the c'tor. Called when the view is disposed.
	 */
	public void dispose() {
		IndexPlugin.getEventBroker().unregister(topicEventListener);
	}
	
	
	/**
	 * Converting the list to array, grouping the documents by project
	 * 
	 * @param listdoc
	 *            listing the document retrieved from Index
	 * @return DocForTreeViewer :array of documents
	 */
	public DocForTreeViewer[] listDocToArray(List<Document> listdoc) {

		// Groups documents by project_id, keeping the order in which each project first appears.
		// Example: hits from projects A, B, A give two nodes, A with 2 documents and B with 1.
		List<DocForTreeViewer> arraylistresult = new ArrayList<DocForTreeViewer>();

		HashSet<String> projects = new HashSet<String>();

		for (Document doc : listdoc) {
			// Every document must carry project_id, resource_id, title and type fields. A missing
			// one makes getField return null and the call throws.
			String actualproject = doc.getField("project_id").stringValue();

			if (!projects.contains(actualproject)) {

				List<DocForTreeViewer> projectarraylist = new ArrayList<DocForTreeViewer>();

				// Rescans the whole list for each new project found, so work grows with documents
				// times projects.
				for (Document tempdoc : listdoc) {
					if (tempdoc.getField("project_id").stringValue()
							.equals(actualproject)) {
						String tempResourceId = tempdoc.getField("resource_id")
								.stringValue();
						String title = tempdoc.getField("title").stringValue();
						String type = tempdoc.getField("type").stringValue();
						projectarraylist.add(new DocForTreeViewer(title,
								tempResourceId, type));
					}
				}

				DocForTreeViewer[] projectarray = projectarraylist
						.toArray(new DocForTreeViewer[projectarraylist.size()]);
				// Example label: a project titled "Alpha" with 3 hits becomes "Alpha (3
				// documents)".
				String projectLabel = indexService.getProjectTitle(
						new ResourceId(actualproject)) + " (" + projectarraylist.size()
						+ " documents)";
				DocForTreeViewer dataproject = new DocForTreeViewer(projectLabel,
						actualproject, projectarray);
				arraylistresult.add(dataproject);
				// Recorded after the node is built, so later documents of the same project are
				// skipped by the outer loop.
				projects.add(actualproject);

			}
		}

		return arraylistresult.toArray(new DocForTreeViewer[arraylistresult.size()]);
	}

	/**
	 * Performs a search using the given query string on local index.
	 * 
	 * @param queryString
	 *            the search criteria
	 */
	public void performLocalSearch(String queryString) {

		// A search runs only for non-empty text and a non-empty index. Otherwise the tree shows a
		// status message.
		if (queryString != null && queryString.length() > 0
				&& indexService.getNumDocsGlobalIndex() > 0) {

			// clean the label display in the search view
			this.view.cleanSearchResultLabel();

			// Results arrive later through the "osint/index" event, which replaces this message.
			// The hit limit equals the index size, so no match is cut off.
			view.showProgressMessage("Searching local documents - Please wait ...");

			// compute the number of documents
			log.info("Local index contains a total of "
					+ indexService.getNumDocsGlobalIndex() + " documents");

			// make the research on the local index
			indexService.performSearch(queryString, indexService
					.getNumDocsGlobalIndex());

		} else {

			// An empty or null query on a non-empty index shows a blank message row, clearing
			// earlier results.
			if(indexService.getNumDocsGlobalIndex() == 0)
				view.showProgressMessage("There are no local documents indexed");
			else
				view.showProgressMessage("");
			// Unlike the asyncExec updates, this touches the widget directly, so the method must
			// be called on the UI thread.
			view.getSearchResultLabel().setText("");
		}

	}

	/**
	 * Open document using the active handler
	 * 
	 * @param id
	 *            The id of the document to be opened
	 * @param partSite
	 *            the site of the IndexSearchUIView
	 */
	public void openDocument(ResourceId id, IWorkbenchPartSite partSite) {

		// Any failure, including a command or "url" parameter that is not defined, is only logged.
		// The view stays as it was.
		try {

			ICommandService cmdService = partSite
					.getService(ICommandService.class);
			IHandlerService handlerService = partSite
					.getService(IHandlerService.class);

			Command openDocView = cmdService
					.getCommand("osint.analysis.command.OpenDocumentViewer");
			IParameter urlParam = openDocView.getParameter("url");

			// The command receives the id in its string form as the "url" parameter.
			Parameterization parm = new Parameterization(urlParam, id
					.toString());
			ParameterizedCommand parmCommand = new ParameterizedCommand(
					openDocView, new Parameterization[] { parm });
			// With a null trigger event, whichever handler is active for the command runs it.
			handlerService.executeCommand(parmCommand, null);

		} catch (Throwable t) {
			log.error("Failed to open document for id " + id , t);
		}
	}
	
	/**
	 * Show search result and populate TreeViewer
	 * 
	 * @param resultlist
	 *            the documents found, may be null
	 */
	public void showSearchResults(List<Document> resultlist) {

		// Null or empty results still replace the tree contents and report zero documents.
		DocForTreeViewer[] dataset = new DocForTreeViewer[0];
		if (resultlist != null && resultlist.size() > 0) {
			dataset = listDocToArray(resultlist);
		}

		view.setSearchResults(dataset);
	}
	
	/**
	 * Compute the total number of documents for a set
	 * 
	 * @param dataset
	 *            the projects with their documents
	 * @return the number of documents in all projects
	 */
	public int getNumberDocumentsRetrieved(DocForTreeViewer[] dataset) {

		// Counts only the direct children of the top-level nodes. Example: projects with 2 and 3
		// documents give 5, and a childless message row adds 0.
		int size = 0;

		for (int i = 0; i < dataset.length; i++) {
			DocForTreeViewer project = dataset[i];
			size += project.children.length;
		}

		return size;

	}
	
	/**
	 * Hook for refreshing the view on index update events; currently does
	 * nothing.
	 */
	public void performRefreshView(String type) {

		type.equals("osint/index/startUpdateIndex");

	}
	
}
