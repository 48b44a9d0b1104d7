package it.jrc.osint.index;

import it.jrc.osint.ResourceId;

import java.util.Set;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TopDocs;

/**
 * Service interface for the creation and search in the global index
 * 
 *
 */
public interface IndexService {
	
	
	/**
	 * Performs the update of the Index 
	 */
	void performRebuildIndex();
	
	/**
	 * create the index for the first time
	 * 
	 */
	void createIndex();
	
	/**
	 * Checks if the file is in the index
	 * 
	 * @param resource
	 *            the file
	 * @return True if the file is in the index
	 */
	boolean checkFileInGlobalIndex(Object resource);
	
	/**
	 * Add the resources to the index
	 * 
	 * @param objects
	 * @return True if everything was ok
	 */
	boolean addFilesInGlobalIndex(Set<ResourceId> objects);
	
	/**
	 * Change the project id
	 * @param res
	 * @param newParent
	 * @return True if there were no problems
	 */
	boolean changeProjectId(ResourceId res, ResourceId newParent);

	/**
	 * Change the project id for a set of resources
	 * @param res
	 * @param newParent
	 */
	void changeProjectId(Set<ResourceId> res, ResourceId newParent);
	
	/**
	 * Change the content of the resource
	 * 
	 * @param res
	 *            the resource
	 * @param newContent
	 *            the new content
	 * @return True if there were no problems
	 */
	boolean changeContent(final ResourceId res, String newContent);
	
	/**
	 * Delete the resources in the index
	 * 
	 * @param objects
	 *            the resources
	 * @return True if everything was ok
	 */
	boolean deleteFilesFromGlobalIndex(Set<ResourceId> objects);
	
	/**
	 * Delete the files in the project from the index
	 * 
	 * @param resource
	 *            the resource in the project
	 * @return True if there were no problems
	 */
	boolean deleteProjectFromGlobalIndex(ResourceId resource);
	
	/**
	 * Clean the index
	 */
	void cleanGlobalIndex();
	
	/**
	 * Returns the number of documents in the index
	 * 
	 * @return The number of documents in the index
	 */
	int getNumDocsGlobalIndex();
	
	/**
	 * Performs the search on the index
	 * 
	 * @param querystr
	 *            the string
	 * @param hitsPerPage
	 *            the number of hits to be shown
	 */
	void performSearch(String querystr, int hitsPerPage);
		
	/**
	 * Shows the results of the search
	 * 
	 * @param results
	 *            the results (from the Lucene search)
	 * @param searcher
	 *            the IndexSearcher
	 */
	void showSearchResults(TopDocs results, IndexSearcher searcher);
	
	/**
	 * Returns the title of the resource
	 * 
	 * @param id
	 *            the resource
	 * @return The title
	 */
	String getTitle(ResourceId id);
	
	/**
	 * Returns the project name
	 * @param id
	 * @return The project name
	 */
	public String getProjectTitle(ResourceId id);
	
	/**
	 * Returns the path of the resource
	 * 
	 * @param id
	 *            the resource
	 * @return The path
	 */
	String getPath(ResourceId id);
	
	/**
	 * Returns the type of the resource
	 * 
	 * @param id
	 *            the resource
	 * @return The type
	 */
	String getType(ResourceId id);
	
	/**
	 * Reports the state of the global index. It returns nothing, so any output comes from the
	 * implementation's side effects.
	 */
	void showGlobalIndexStatus();
	
	/**
	 * Lucene holds a write lock on an index directory while an IndexWriter is open, so only one
	 * writer can be open on it at a time. Callers should use this writer rather than open another
	 * on the same index. Changes made through it become visible to new searchers only after a
	 * commit.
	 */
	IndexWriter getGlobalIndex();
}
