package it.jrc.osint.cmatcher.ui.views;

import it.jrc.osint.cmatcher.CategoryDatamodel;
import it.jrc.osint.cmatcher.CmatcherPlugin;
import it.jrc.osint.cmatcher.CmatcherService;
import it.jrc.osint.workspace.ConfigProject;

/**
 * The model for the category-browser view.
 */
public class CategoryBrowserModel {
	
	private ConfigProject 		activeConfigProject;
	/**
	 * Null until the controller sets it. An empty string means no category is selected.
	 */
	private String 				selectedCategory;
	private boolean				categoriesLoaded;
	/**
	 * Set by the service events and by a selection change, and cleared once the data is loaded.
	 */
	private boolean 			needReloadCategoryDatamodel;

	
	public void setActiveConfigProject(ConfigProject project) {
		activeConfigProject = project;
	}

	public ConfigProject getActiveConfigProject() {
		return activeConfigProject;
	}	
	

	public void setSelectedCategory(String alert) {
		this.selectedCategory = alert;
	}

	public String getSelectedCategory() {
		return selectedCategory;

	}

	/**
	 * Retrieve the category-datamodel from the service, reloading it
	 * if the reload flag is set.
	 */
	CategoryDatamodel getCategoryDatamodel() {
		CmatcherService cms = CmatcherPlugin.getCmatcherService();
		// The service is asked to reload only while the reload flag is set.
		return cms.getCategoryDatamodel(this.getReloadCategoryDatamodel()); 
	}

	/**
	 * Flag for checking if the categories were loaded or not.
	 */
	boolean isCategoriesLoaded() {
		return categoriesLoaded;
	}
	
	/**
	 * Is set by the controller.
	 */
	void setCategoriesLoaded(boolean loaded) {
		categoriesLoaded = loaded;
	}

	
	public boolean getReloadCategoryDatamodel() {
		return needReloadCategoryDatamodel;
	}

	public void setReloadCategoryDatamodel(boolean needReloadCategoryDatamodel) {

		this.needReloadCategoryDatamodel = needReloadCategoryDatamodel;
	}
}
