/*
 * Builds a new crawler configuration file from a wizard page, optionally filling its site list
 * with URLs imported from a bookmark TSV file. createNewFile prepares the configuration held in a
 * field, and getInitialContents serializes that field through the crawler service, using a default
 * configuration when nothing was imported.
 */
package it.jrc.osint.crawler.ui.wizard;

import it.jrc.osint.crawler.CrawlerConfiguration;
import it.jrc.osint.crawler.CrawlerService;
import it.jrc.osint.crawler.ui.CrawlerUIPlugin;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.operations.OperationResult;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.util.ui.wizard.WizardNewFileCreationPage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;

/**
 * A wizard page to create a new Crawler Configuration
 * 
 */
public class NewCrawlerConfigCreationPage  extends WizardNewFileCreationPage {

	private static final Logger log = LogManager.getLogger(NewCrawlerConfigCreationPage.class.getName());


	/**
	 * Set by a successful bookmark import or lazily by getInitialContents; it stays null until one
	 * of them runs.
	 */
	private CrawlerConfiguration initialCrawlerConfiguration;

	public NewCrawlerConfigCreationPage( String pageName, IStructuredSelection selection) {
		super(pageName, selection);
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		setTitle("OSINT Crawler Configuration");
		setDescription("Create a new Crawler Configuration");
		setFileExtension( "occ");
	}


	/**
	 * A null path skips the import entirely, leaving the configuration to be created by
	 * getInitialContents.
	 */
	public IFile createNewFile( String importBookmarkFilePath){
		// Import bookmark?
		if( importBookmarkFilePath!=null){
			SearchService ss = CrawlerUIPlugin.getSearchService();
			OperationResult<List<URLBookmark>> importedBookmarkResult = ss.getImporter().importBookmarksFromTSVFile(importBookmarkFilePath);
			// When the import fails the field keeps its previous value, so a default or earlier
			// configuration is used instead.
			if (importedBookmarkResult.isOk()){
				initialCrawlerConfiguration = createCrawlerConfiguration();
				// Bookmark URLs are appended in import order after any sites the default
				// configuration already lists; duplicates are kept.
				initialCrawlerConfiguration.getSites().addAll(getURLs(importedBookmarkResult.getResult()));
			}
		}
		return super.createNewFile();
	}

	/**
	 * Extract the external link URLs
	 * 
	 * @param bookmarks
	 * @return
	 */
	private List<String> getURLs( List<URLBookmark> bookmarks){
		// A null list yields an empty list, so the caller's addAll adds nothing.
		if( bookmarks ==null) return Collections.emptyList();

		List<String> resultURLs = new ArrayList<String>();
		for( URLBookmark bm: bookmarks){
			resultURLs.add( bm.getURL());
		}
		return resultURLs;
	}


	@Override
	protected InputStream getInitialContents() {
		CrawlerService cs = CrawlerUIPlugin.getCrawlerService();

		// The default configuration is created only when no import has already set the field.
		if( initialCrawlerConfiguration == null)
			initialCrawlerConfiguration = createCrawlerConfiguration();

		return cs.saveConfiguration( initialCrawlerConfiguration);
	}



	/**
	 * Create a new Crawler configuration with default content
	 * 
	 * @return
	 */
	private CrawlerConfiguration createCrawlerConfiguration(){
		CrawlerService cs = CrawlerUIPlugin.getCrawlerService();

		return cs.createConfiguration();
	}

}
