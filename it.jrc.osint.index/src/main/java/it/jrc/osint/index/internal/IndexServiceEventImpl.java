/*
 * Index event that carries Lucene documents along with the topic passed to the superclass.
 */
package it.jrc.osint.index.internal;

import it.jrc.osint.index.IndexServiceEvent;
import it.jrc.osint.util.event.SystemEventImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;

public class IndexServiceEventImpl extends SystemEventImpl implements IndexServiceEvent {
	
	/**
	 * Starts empty, so a new event yields an empty list.
	 */
	private List<Document> searchresult = new ArrayList<>();
	
	public IndexServiceEventImpl(String topic){
		super(topic);		
	}

	public List<Document> getSearchResults() {
		return searchresult;
	}
	
	/**
	 * Stores the given list reference itself, without copying.
	 */
	public void setSearchResults(List<Document> result){
		searchresult = result;
	}

}
