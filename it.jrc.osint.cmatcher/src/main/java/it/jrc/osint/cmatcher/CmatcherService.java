package it.jrc.osint.cmatcher;

import it.jrc.alert.AlertManager;
import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.cmatcher.internal.Alerts;
import it.jrc.rss.RSSItem;

import java.util.List;

public interface CmatcherService {

    /**
     * Initialise the default category folders.
     */
    public void initialiseDefaultFolders();

    /**
     * Remove a document's categories.
     * 
     * @param disassociateDocument - meta item specifying the document
     */
    public void deleteCategories(DocumentMetaItem disassociateDocument);

    /**
     * Removes the relations for every document.
     */
    public void deleteAllCategories();

    /**
     * Check if the category matches the RSS item.
     */
    public boolean isCategoryMatched(String category, RSSItem rssItem);

    /**
     * Check if the RSS item matches at least one of the categories
     */
    public boolean isCategoriesMatched(RSSItem rssItem);

    /**
     * Called by the preference listener when the matcher or external-folder loading is switched
     * on, and when the folder changes.
     */
    public boolean loadCategoryDefinitions();

    /**
     * Get the list of categories.
     */
    public List<Alerts> getCategories();

    public boolean areCategoriesLoaded();

    /**
     * Called by the preference listener when the matcher or external-folder loading is switched
     * off.
     */
    public void unloadCategoryDefinitions();

    public AlertManager getAlertManager();

    public CategoryDatamodel getCategoryDatamodel(boolean initialise);
    
}
