package it.jrc.osint.cmatcher.ui.views;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.cmatcher.CategoryDatamodel;
import it.jrc.osint.cmatcher.CmatcherPlugin;
import it.jrc.osint.cmatcher.CmatcherService;
import it.jrc.osint.cmatcher.CmatcherServiceEvent;
import it.jrc.osint.cmatcher.DocumentCategoryRelation;
import it.jrc.osint.cmatcher.internal.Alerts;
import it.jrc.osint.cmatcher.ui.CmatcherUIPlugin;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.TopicEventListener;
import it.jrc.osint.util.event.TopicEventListenerAdapter;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.ConfigProject;
import it.jrc.osint.workspace.WorkspaceService;
import it.jrc.rss.SimpleElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * The controller for the category-browser view. 
 */
public class CategoryBrowserController {
	 
	private static final Logger log = LogManager.getLogger(CategoryBrowserController.class.getName());
	private TopicEventListener topicEventListener = new TopicEventListenerImpl();
	private CategoryBrowserView view;
	private CategoryBrowserModel model;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	
	/**
	 * Receive events posted on the event broker.
	 */
	private class TopicEventListenerImpl
		extends TopicEventListenerAdapter
		implements TopicEventListener {
		
		/**
		 * Handles events posted on the event broker.
		 */
		public void handleEvent(SystemEvent event) {
		
			// Events of other types on the registered topics are ignored.
			if (!(event instanceof CmatcherServiceEvent)) return;

			
			// Each test compares against a distinct topic string, so at most one branch runs per
			// event.
			if ("osint/cmatcher/activeConfigProject".equals(event.getTopic())) {
				model.setActiveConfigProject(CmatcherPlugin.getWorkspaceService().getActiveConfigProject());
				refreshView();
			}
						
			if ("osint/cmatcher/activeConfigProjectNotFound".equals(event.getTopic())) {
				model.setActiveConfigProject(null);
				refreshView();
			}
			
			if ("osint/cmatcher/categoriesLoaded".equals(event.getTopic())) {	
				model.setCategoriesLoaded(true);
				// An empty selection makes the refresh stop at "Please select a category" until
				// the user picks one.
				model.setSelectedCategory(new String());
				model.setReloadCategoryDatamodel(true);
				
				refreshView();
			}
			
			if ("osint/cmatcher/categoriesNotFound".equals(event.getTopic())) {
				model.setCategoriesLoaded(false);
				
				CmatcherService cmatcher = CmatcherPlugin.getCmatcherService();
				cmatcher.deleteAllCategories();
				
				refreshView();
			}
			
			if ("osint/cmatcher/categoryDatamodelChanged".equals(event.getTopic())) {
				model.setReloadCategoryDatamodel(true);
				refreshView();
			}
		}
	}

	public CategoryBrowserController(CategoryBrowserView view) {
		this.view = view;
		model = new CategoryBrowserModel();
		// selectedCategory stays null until a categoriesLoaded event or onViewCreation sets it, and the refresh
		// reads its length only after that flag is true.
		model.setCategoriesLoaded(false);
	}

	
	/**
	 *  Methods called by the CategoryBrowserView
	 */
	public CategoryBrowserView getView() {
		return view;
	}

	public CategoryBrowserModel getModel() {
		return model;
	}
	
	public WorkspaceService getWorkspaceService() {
		return CmatcherPlugin.getWorkspaceService();
	}

	public void openDocument(ResourceId id, IWorkbenchPartSite partSite) {
		try {
			ICommandService cmdService = 
				partSite.getService(ICommandService.class);
			IHandlerService handlerService = 
				partSite.getService(IHandlerService.class);

			Command openDocView = 
				cmdService.getCommand("osint.analysis.command.OpenDocumentViewer");
			IParameter urlParam = openDocView.getParameter("url");
			// The document viewer command receives the resource id's string form as its url
			// parameter.
			Parameterization parm = new Parameterization(urlParam, id.toString());
			ParameterizedCommand parmCommand = 
				new ParameterizedCommand(openDocView, new Parameterization[] { parm });

			handlerService.executeCommand(parmCommand, null);
		}
		catch (Throwable t) {
			// Any failure, including a missing command or service, is logged instead of thrown.
			log.error("Failed to open document for id " + id, t);
		}
	}
	
	

	/**
	 * Subscribes to the cmatcher topics (category datamodel changes, categories
	 * loaded or not found, active config project found or not found).
	 */
	void onViewCreation() {

		// These topics must match the strings tested in handleEvent, and onPartClosed unregisters
		// the same listener.
		CmatcherUIPlugin.getEventBroker().register(new String[] { 
				"osint/cmatcher/categoryDatamodelChanged",
				"osint/cmatcher/categoriesLoaded", 
				"osint/cmatcher/categoriesNotFound",				
				"osint/cmatcher/activeConfigProjectNotFound",
				"osint/cmatcher/activeConfigProject"}, topicEventListener);
		
		log.debug("Category Browser View: onPartCreated");
		
		// The first refresh after creation asks the service for a fresh datamodel.
		model.setReloadCategoryDatamodel(true);
		// A view created after the categories were loaded missed that event: start from the service.
		if (CmatcherPlugin.getCmatcherService().areCategoriesLoaded()) {
			model.setCategoriesLoaded(true);
			model.setSelectedCategory(new String());
		}
		
		
		
	}

	/*
	 *  Checks the active Config Project at the beginning
	 */
	public void onPartOpened() {
		
		log.debug("Category Browser View: onPartOpened");
		
		WorkspaceService ws = CmatcherPlugin.getWorkspaceService();
		ConfigProject cp = ws.getActiveConfigProject();
		model.setActiveConfigProject(cp);
	
		refreshView();
	
	}

	public void onPartBroughtToTop() {
	}

	/*
	 * Checks again the active Config Project
	 */
	public void onPartActivated() {
		
		log.debug("Category Browser View: onPartActivated");
		
		WorkspaceService ws = CmatcherPlugin.getWorkspaceService();
		ConfigProject cp = ws.getActiveConfigProject();
		model.setActiveConfigProject(cp);
		
		refreshView();		
	}

	public void onPartDeactivated() {
		log.debug("Category Browser View: onPartDeactivated");
	}

	public void onPartClosed() {
		
		log.debug("Category Browser View: onPartClosed");
		
		// After close the model is null, so the controller is not reused.
		model = null;
		view.removeListeners();
		CmatcherUIPlugin.getEventBroker().unregister(topicEventListener);
		executor.shutdown();
	}



	/**
	 * This is the core method. It's to be called whenever a part is opened or
	 * activated, or when the service posts new data.
	 */
	private void refreshView() {

		// The refresh runs off the caller's thread, on the controller's single-thread executor,
		// so refreshes run one after the other in the order they were asked for.
		executor.execute(new Runnable() {
			public void run() {
				performRefreshView();
			}
		});
	}



	/**
	 * Called by <code>refreshView()</code>, focuses on the real stuff of what
	 * is to be done.
	 */
	private void performRefreshView() {
		
		/* Step1. Controlla active config project e inizializzo combo box */
		view.setActiveConfigProject();
		// Checks run in order: config project, categories loaded, selected category, then data.
		// Each early return before the data is loaded leaves the reload flag set, so the next
		// refresh tries again.
		if (model.getActiveConfigProject() == null) {
			view.disableComboCategories();
			view.showOneLineProgressMessage("A Config Project must be created");
			return;
		}
		
		
		/*
		* Step2. Non sono ancora state caricate le Categorie?
		*/
		if (model.isCategoriesLoaded() == false) {
			view.disableComboCategories();
			view.showOneLineProgressMessage("No active categories found");
			return;
		}
		else
		view.enableComboCategories();
		
		
		/*
		* Step3. Mi seleziona (a seconda di quello selezionato) la Combo Box
		*/
		fillComboCategories();
		
		// Not null here: categoriesLoaded is only true after the event that sets the selection to
		// "".
		if (model.getSelectedCategory().length() == 0) {
			view.showOneLineProgressMessage("Please select a category");
			return;
		}
		
		view.setSelectCategory();
		
		
		
		/*
		* Step4. Mi carica i dati della Category Datamodel se richiesti 
		*/
		if (model.getReloadCategoryDatamodel()) {
			view.showOneLineProgressMessage("Loading Data - please wait...");
			
			List<ResourceId> listDocResult = new ArrayList<ResourceId>();
			
			// getCategoryDatamodel passes the reload flag, which is true here, so the service
			// reloads.
			CategoryDatamodel cd = model.getCategoryDatamodel();
			// Cleared once the data is taken, so a selection change made from here on sets it
			// again and its own refresh reloads.
			model.setReloadCategoryDatamodel(false);
			
			if (cd != null)	{
				/* Controllo se nel CategoryDatamodel ho documenti */
				if (cd.getAllCategoryRelations().size() == 0) {
					view.showOneLineProgressMessage("No documents found");
					return;
				}
			
				/* carico i documenti che hanno la categoria selezionata */
				Set<DocumentCategoryRelation> dcrs = cd.getAllCategoryRelations();
				if (model.getSelectedCategory() != null && model.getSelectedCategory().length() > 0) {
					for (DocumentCategoryRelation dcr: dcrs) {
						for (SimpleElement se: dcr.getCategories()) {
							if (se.getValue().equals(model.getSelectedCategory()))
								listDocResult.add(dcr.getDocumentId());	
						}
					}
				}
			} // Fine di if(cd != null)

			
			/*
			* Step5. A questo punto hanno la lista dei ResourceId e li
			* trasformo in array per potere essere esposti nella treeviewer
			*/
			DocForTreeViewer[] result = listResourceIdToArray(listDocResult);
			
			/* 
			* Step6. Visualizzo i risultati
			*/
			view.showCategoryMatcherResults(result);
		}

		
	}

	
	/*
	 * Method called by the view when I select a category alert event. 
	 */
	void setSelectedCategory(String selectedCategory) {
		
		// Choosing the current category again does nothing and triggers no reload.
		if (! model.getSelectedCategory().equals(selectedCategory)) {
			getModel().setSelectedCategory(selectedCategory);
			
			/*
			 *  E' cambiato quindi forzo il ricaricamento dei dati!
			 */
			model.setReloadCategoryDatamodel(true);
			refreshView();
		}
		
		
	}

	/**
	 * Fills the combo box with the ids of all categories from the service.
	 */
	private void fillComboCategories() {

		CmatcherService cmatcher = CmatcherPlugin.getCmatcherService();
		
		//lista di oggetti di tipo <Alerts>
		List<Alerts> allCategories = cmatcher.getCategories();

		
		
		List<String>  comboCategories = new ArrayList<String>();
		
		
		// Each Alerts contributes all its alert ids. A null or empty category list gives an empty
		// combo.
		if (allCategories != null &&  allCategories.size() > 0) {
			for (Alerts tempAlerts: allCategories) { 
				for (it.jrc.osint.cmatcher.internal.Alerts.AlertOSINT alert: tempAlerts.getAlerts()) {
					comboCategories.add(alert.getId());
				}
			}
		
		}
		view.setComboCategories(comboCategories);
		
		

	}

	
	
	/**
	 * Method that put the list of Documents in a format understable by the treeviewer.
	 * It organize by CaseProject - DocumentId 
	 */
	public DocForTreeViewer[] listResourceIdToArray(List<ResourceId> listdoc) {

				
		/*
		 * Step 1 lavoro. Inizializzo
		 */
		List<DocForTreeViewer> dataAllProjects	= new ArrayList<DocForTreeViewer>();
		List<DocForTreeViewer> projectarraylist ;
		String currentproject;
				
		// An empty input returns an empty array without querying the case projects.
		if (listdoc.size() == 0) {
			return dataAllProjects.toArray(new DocForTreeViewer[0]);
		}
		
		
		/*
		 * Step 2 lavoro. Per ciascun caseproject ho una lista di document (Title, Id, Type)
		 */
		List<CaseProject> caseProjects = getWorkspaceService().getCaseProjects();
		for (CaseProject cp: caseProjects) {
			
			currentproject = cp.getName();
			projectarraylist= new ArrayList<DocForTreeViewer>();
			
			/*
			 * Step3. aggiungo una lista SOLO per quei progetti che hanno documenti
			 */
			for (ResourceId docId: listdoc) {
				// Documents in no case project are left out. A document held by several projects
				// appears under each one.
				if (cp.getDocumentIds().contains(docId)) {					
					/*
					 * Per ciascun documento, ottengo Title e Type 
					 */
					String doctitle = getDocTitle(docId);  
					String doctype  = getDocType(docId);
					projectarraylist.add(new DocForTreeViewer(doctitle, docId.toString(), doctype));											
				}
				
			}
			
		
			// Se ho dei documenti per i quali devo mostrare il case project
			if (projectarraylist.size() > 0)	 {
				// Project node: project name, project id, and its documents as children. Projects
				// with no matching documents get no node.
				DocForTreeViewer dataProject = 	new DocForTreeViewer(currentproject, cp.getId().toString(), projectarraylist.toArray(new DocForTreeViewer[projectarraylist.size()]));
				dataAllProjects.add(dataProject);
			}
		}
		
		return dataAllProjects.toArray(new DocForTreeViewer[dataAllProjects.size()]);
	}	
	
	
	
	public String getDocTitle(ResourceId doc) {
		
		WorkspaceService ws = CmatcherPlugin.getWorkspaceService();
		CaseProject cp = ws.getCaseProjectByDocumentId(doc);
		DocumentMetaItem dmi = cp.getMetaItem(doc);
			
		String title = dmi.getTitle();
		String link = dmi.getLink();
		// With no title and no link, the document shows an empty title.
		if (title == null || title.length() == 0) {
			if (link != null) {
		
				/* 
				 * some documents don't have the "title" field
				 */
				String linkModified= link.replaceAll("http://", "").replaceAll("/", ".");
				return  linkModified;
			}
			else
				return "";
		}
		else
			return title; 
		
	}
	
	
	
	
	public String getDocType(ResourceId doc) {
		WorkspaceService ws = CmatcherPlugin.getWorkspaceService();
		CaseProject cp = ws.getCaseProjectByDocumentId(doc);
		IFile file = cp.getFile(doc);
		String location = file.getLocation().toOSString();
		// The type is the last three characters of the file path, e.g. "report.pdf" gives "pdf". A
		// path shorter than three characters throws.
		return location.substring(location.length() - 3);
		
	}
	
	
	
	/**
	 * Prints every relation with its categories to standard output.
	 */
	private void showInfoCategoryDatamodel(CategoryDatamodel cd) {
		
		System.out.println(" -------- INFO CATEGORYDATAMODEL ---------");
		System.out.println("  Total of CategoryRelations = " + cd.getAllCategoryRelations().size());
		
		Set<DocumentCategoryRelation> setdcr = cd.getAllCategoryRelations();
		for (DocumentCategoryRelation dcr: setdcr) {
			Set<SimpleElement> cats = dcr.getCategories();
			System.out.print(" --- Doc '" + dcr.getDocumentId() +"': ");
			for (SimpleElement cat: cats) {
				System.out.print(cat.getValue() + ", ");	
			}
			System.out.println("");
		}
		
		System.out.println(" -----------------------------------------");
		
		
	}
}
