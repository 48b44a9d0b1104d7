/*
 * Adapts one workspace case project to the scripting Project interface, so scripts can read its
 * entities, documents, categories, bookmarks and relations. Every query fetches its platform
 * service through a plugin accessor at call time and reads the data stored under the case
 * project's id. Each platform object found is wrapped in a new adapter bound to the same case
 * project. The only state held is that case project, and every call builds a fresh list. Lookups
 * by name pattern or entity type report a failed status on the console and return an empty list
 * instead of throwing.
 */
package it.jrc.osint.script.internal;

import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.AnalysisDatamodel;
import it.jrc.osint.analysis.AnalysisService;
import it.jrc.osint.analysis.graph.EntityEntityEdge;
import it.jrc.osint.analysis.graph.EntityEntityRelationshipGraph;
import it.jrc.osint.analysis.graph.GraphEdge;
import it.jrc.osint.analysis.relation.EntityTextPosition;
import it.jrc.osint.cmatcher.CategoryDatamodel;
import it.jrc.osint.cmatcher.CmatcherPlugin;
import it.jrc.osint.cmatcher.CmatcherService;
import it.jrc.osint.cmatcher.DocumentCategoryRelation;
import it.jrc.osint.cmatcher.internal.Alerts;
import it.jrc.osint.console.Console;
import it.jrc.osint.console.OSINTConsolePlugin;
import it.jrc.osint.operations.OperationResult;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.script.ScriptPlugin;
import it.jrc.osint.script.api.Bookmark;
import it.jrc.osint.script.api.Category;
import it.jrc.osint.script.api.Document;
import it.jrc.osint.script.api.DocumentEntityRelation;
import it.jrc.osint.script.api.Entity;
import it.jrc.osint.script.api.EntityEntityRelation;
import it.jrc.osint.script.api.Project;
import it.jrc.osint.script.api.TextPosition;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;
import it.jrc.rss.SimpleElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

public class ProjectAdapter implements Project{

	/**
	 * Set only by the constructor and handed to every adapter this class creates, so all wrapped
	 * objects resolve against the same project.
	 */
	private CaseProject cp;
	
	public ProjectAdapter(CaseProject cp)
	{
		this.cp = cp;
	}
	
	/**
	 * Wraps every entity of this project's analysis datamodel; list order follows the set's
	 * iteration order.
	 */
	public List<Entity> getEntities() 
	{
		List<Entity> resultList = new ArrayList<Entity>();
		AnalysisDatamodel ad = getAnalysisDatamodel();	    
	    Set<it.jrc.osint.extract.entities.Entity> es = ad.getEntities();
		for(it.jrc.osint.extract.entities.Entity entity : es )
		{
			resultList.add(new EntityAdapter(entity, this.cp));
		}
		return resultList;
	}

	/**
	 * The category call takes no project argument, so the ids come from every alert group the
	 * service holds, and an id that appears in two groups is added twice.
	 */
	public List<String> getActiveCategories() 
	{		
		List<String> resultList = new ArrayList<String>();
		List<Alerts> listAlerts = getCmatcherService().getCategories();
		for (Alerts alerts : listAlerts) {
			  List<Alerts.AlertOSINT> categoryAlerts = alerts.getAlerts();	    	  
			  for (Alerts.AlertOSINT alert : categoryAlerts) {
				  resultList.add(alert.getId());
			  }    	  
	    }
		return resultList;
	}


	/**
	 * Turns each document id string into a ResourceId; no check is made that the document still
	 * exists.
	 */
	public List<Document> getDocuments() 
	{
		List<Document> resultList = new ArrayList<Document>();
		Set<String> ds =  getAnalysisDatamodel().getDocumentIds();
		for(String docId:ds)
		{
			resultList.add(new DocumentAdapter(new ResourceId(docId), this.cp));
		}
		return resultList;
	}

	/**
	 * Groups this project's documents by category value. Example: document A matched to categories
	 * x and y and document B to x yields x holding [A, B] and y holding [A]. Category order
	 * follows HashMap iteration and is unspecified.
	 */
	public List<Category> getDocumentsByCategory() 
	{
		List<Category> resultList = new ArrayList<Category>();
		
		CategoryDatamodel cdm = getCategoryDatamodel();
	    Set<DocumentCategoryRelation> dcrs = cdm.getAllCategoryRelations();
	    
	    Map<String, List<Document>> documentsByCategory = new HashMap<String,List<Document>>();
	    for (DocumentCategoryRelation dcr:dcrs) {
	    	ResourceId docId = dcr.getDocumentId();
	    	// The datamodel holds the matches of every case project; only this project's count.
	    	if (!cp.containsDocument(docId)) continue;
	    	Set<SimpleElement> categories = dcr.getCategories();
	    	for(SimpleElement se:categories){			
	    		List<Document> categoryDocuments = new ArrayList<Document>();
	    		// Reuses the list already stored for this category, so the put below stores the
	    		// same list again; otherwise the new list becomes the category's first entry.
	    		if(documentsByCategory.keySet().contains(se.getValue()))
	    		{
	    			categoryDocuments= documentsByCategory.get(se.getValue());
	    		}
	    		categoryDocuments.add(new DocumentAdapter(docId,this.cp));
				documentsByCategory.put(se.getValue(), categoryDocuments);			
	    	}    	  
	    }
	    
	   //stamp results into arraylist of categories
	    for(String catname : documentsByCategory.keySet())
	    {
	    	Category newcat = new CategoryAdapter(catname);
	    	for (Document newdoc : documentsByCategory.get(catname)){
	    		newcat.addDocument(newdoc);
	    	}
	    	resultList.add(newcat);
	    }
		
		return resultList;
	}

	public List<Bookmark> getBookmarks() 
	{
		// Bookmarks are the project's files of the URL bookmark content type; files whose load
		// returns null are left out.
		Set<ResourceId> bookmarkFileIds = cp.getFilesByContentType(cp.getProject(), "it.jrc.osint.contenttype.URLBookmark");
		SearchService ss = ScriptPlugin.getSearchService();
		List<Bookmark> resultList = new ArrayList<Bookmark>();
		for (ResourceId id : bookmarkFileIds)
		{
			URLBookmark bm = ss.loadBookmark(id);
			// The workspace path becomes the bookmark's path string.
			IPath filePath = getWorkspaceService().getPath(id);
			if (bm != null){
				resultList.add(new BookmarkAdapter(bm,filePath.toString()));
			}
		}
		return resultList;
	}

	public String getName() 
	{
		return cp.getName();
	}

	public String toString(){
		return getName();
	}
	
	/**
	 * The id must be a decimal integer string, or parseInt throws NumberFormatException; an
	 * unknown id returns null.
	 */
	public Entity getEntityById(String id) {
		int searchId= Integer.parseInt(id);
		AnalysisDatamodel ad = getAnalysisDatamodel();	    
		it.jrc.osint.extract.entities.Entity entity = ad.getEntity(searchId);
		if(entity != null)
		{
			return new EntityAdapter(entity, this.cp);
		}
		return null;
	}

	/**
	 * Wraps any string without checking that such a document exists.
	 */
	public Document getDocumentById(String docIdStr) 
	{
		ResourceId docId = new ResourceId(docIdStr);
		return new DocumentAdapter(docId,this.cp);
	}

	public Entity getEntityByName(String name) {
		AnalysisDatamodel ad = getAnalysisDatamodel();
	    it.jrc.osint.extract.entities.Entity entity = ad.findEntityByName(name);
	    // The datamodel signals "not found" with the NULL_ENTITY sentinel, which is turned into
	    // null for scripts.
	    if(!it.jrc.osint.extract.entities.Entity.NULL_ENTITY.equals(entity)){
	    	return new EntityAdapter(entity, this.cp);
	    }
		return null;
	}

	public List<Entity> getEntitiesByNamePattern(String pattern) 
	{
		OperationResult<Set<it.jrc.osint.extract.entities.Entity> > result = getAnalysisDatamodel().findEntityByNamePattern(pattern);
		OperationStatus status = result.getStatus();
		// On failure the cause goes to the console and an immutable empty list is returned, unlike
		// the mutable list of the success path.
		if(!status.isOK()){
			getConsole().error(
					new StringBuilder("Report script: Failed to obtain entities by pattern. Reason:  ")
										.append(status.getException()).toString());
			return Collections.emptyList();
		}
		List<Entity> resultList = new ArrayList<Entity>();
		for(it.jrc.osint.extract.entities.Entity anEntity : result.getResult()){
			resultList.add(new EntityAdapter(anEntity, this.cp));
		}
		return resultList;
	}
	
	public List<Entity> getEntitiesByEntityType(String entityType) {
		OperationResult<Set<it.jrc.osint.extract.entities.Entity> > result = getAnalysisDatamodel().findEntityByEntityType(entityType);
		OperationStatus status = result.getStatus();
		// Same failure handling as the name-pattern lookup: console error and an immutable empty
		// list.
		if(!status.isOK()){
			getConsole().error(
					new StringBuilder("Report script: Failed to obtain entities by type. Reason:  ")
										.append(status.getException()).toString());
			return Collections.emptyList();
		}
		List<Entity> resultList = new ArrayList<Entity>();
		for(it.jrc.osint.extract.entities.Entity anEntity : result.getResult()){
			resultList.add(new EntityAdapter(anEntity, this.cp));
		}
		return resultList;
	}

	public List<DocumentEntityRelation> getDocumentEntityRelations() 
	{
		List<DocumentEntityRelation > resultList = new ArrayList<DocumentEntityRelation>();
	    // Relations are read from the analysis service by project id; each becomes a document
	    // adapter, an entity adapter and its text positions.
	    Set<it.jrc.osint.analysis.relation.DocumentEntityRelation> relations = getAnalysisService().getAllDocumentEntityRelations(cp.getId());
	    
	    Document doc;
	    Entity entity;
	    for(it.jrc.osint.analysis.relation.DocumentEntityRelation r:relations){

	    	doc = this.getDocumentById(r.getDocumentId().toString());
	    	entity = new EntityAdapter(r.getEntity(), this.cp);
	    	resultList.add(new DocumentEntityRelationAdapter(doc, entity,getTextPositions(r.getTextPositions())));
	    }
	    
		return resultList;
	}
	
	/**
	 * Copies each position's start and length; order follows the set's iteration order.
	 */
	private List<TextPosition> getTextPositions(Set<EntityTextPosition> positionList){
		List<TextPosition> resultList = new ArrayList<TextPosition>();
		for(EntityTextPosition t:positionList){
			resultList.add(new TextPositionAdapter(t.getPos(), t.getLength()));
		}
		return resultList;
	}
	
	public List<EntityEntityRelation> getEntityEntityRelations() 
	{
		AnalysisDatamodel ad = getAnalysisDatamodel();	    

		EntityEntityRelationshipGraph eerGraph = ad.getEntityEntityRelationshipGraph(null) ;	    
	    Set<EntityEntityEdge> edges = eerGraph.getEdges();
	    List<EntityEntityRelation> resultList = new ArrayList<EntityEntityRelation>(); 
	    for(GraphEdge<it.jrc.osint.extract.entities.Entity> e : edges){
	    	// The loop variable has the wider GraphEdge type, so it is cast back to reach the
	    	// entity-specific vertices.
	    	EntityEntityEdge eee = (EntityEntityEdge)e;
	    	// The two vertices at indexes 0 and 1 are taken as the related pair.
	    	it.jrc.osint.extract.entities.Entity[] graphVertices = eee.getVertices();
	    	EntityAdapter eA = new EntityAdapter(graphVertices[0], this.cp);
	    	EntityAdapter eB = new EntityAdapter(graphVertices[1], this.cp);
	    	// One more datamodel query per edge finds the documents that connect both entities.
	    	List<DocumentAdapter> docList = getConnectingDocumentList(graphVertices[0], graphVertices[1]);
	    	EntityEntityRelation r = new EntityEntityRelationAdapter(eA, eB, docList);
	    	resultList.add(r);
	    }	    
	    return resultList;
	}
	
	private List<DocumentAdapter> getConnectingDocumentList(it.jrc.osint.extract.entities.Entity entityA,
			it.jrc.osint.extract.entities.Entity entityB){
		List<DocumentAdapter> resultList = new ArrayList<DocumentAdapter>();
		Set<ResourceId> connectingDocs = getAnalysisDatamodel().getConnectingDocuments(entityA, entityB);
		for(ResourceId id:connectingDocs){
			resultList.add(new DocumentAdapter(id, this.cp));
		}
		return resultList;
	}
	
	/**
	 * Services are looked up on every call rather than cached in fields.
	 */
	private AnalysisService getAnalysisService(){
		return ScriptPlugin.getAnalysisService();
	}
	
	private AnalysisDatamodel getAnalysisDatamodel(){
		// Keyed by the case project's id, so every datamodel query in this class sees only this
		// project's data.
		return getAnalysisService().getAnalysisDatamodel(cp.getId(), false);
	}
	
	private CategoryDatamodel getCategoryDatamodel(){
		return getCmatcherService().getCategoryDatamodel(true);
	}
	private CmatcherService getCmatcherService(){
		return CmatcherPlugin.getCmatcherService();
	}		
	
	private WorkspaceService getWorkspaceService(){
		return WorkspacePlugin.getWorkspaceService();
	}
	
	private Console getConsole(){
		return OSINTConsolePlugin.getConsole();
	}

}
