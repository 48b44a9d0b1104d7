/*
 * Counts how often each related entity of category OTHER occurs across all events of a timeline
 * file and writes the name-to-count map in UTF-8 to the output path.
 */
package it.jrc.osint.extract.timelines.tools;

import it.jrc.emm.common.types.EntityCategory;
import it.jrc.osint.extract.timelines.internal.Utils;
import it.jrc.osint.extract.timelines.ling.Event;
import it.jrc.osint.extract.timelines.ling.RelatedEntity;
import it.jrc.osint.extract.timelines.ling.Timeline;
import it.jrc.osint.extract.timelines.ling.TimelineItem;
import it.jrc.osint.extract.timelines.ling.match.EventMatch;
import it.jrc.osint.extract.timelines.ling.match.RelatedEntityMatch;

import java.util.HashMap;
import java.util.List;

import piskorski.util.functions.Files;

/**
 * Creates frequencies of related entities of category OTHER in a timeline.
 *
 */
public class relatedEntityFrequency
{	
	
	public static void main(String args[]) throws Exception
	{			  
	      String pathToTimelineFile = args[0];
	      String pathToTheOutputFile = args[1];	      
	      Timeline timeline = Timeline.createFromFile(pathToTimelineFile);
	      
	      HashMap<String,Integer> freq = new HashMap<String,Integer>();
	      
	      List<TimelineItem> tItems = timeline.getEvents();
	      
	      for(TimelineItem t: tItems)
	      {
	    	  EventMatch eMatch = t.getEventMatch();
	    	  Event e = eMatch.getEvent();
	    	  // An entity is counted once per related-entity match, so an event that lists the
	    	  // same entity twice adds two.
	    	  List<RelatedEntityMatch> relEntities = e.getRelatedEntities();
	    	  for(RelatedEntityMatch rM: relEntities)
	    	  {
	    		  RelatedEntity rEnt = rM.getEntity();
	    		  if(rEnt.getCategory() != EntityCategory.OTHER)
	    			  continue;
	    		  // Names are normalised before counting, so names that normalise to the same
	    		  // string share one count; the first occurrence stores 1 and each later one adds
	    		  // 1.
	    		  String name = Utils.simpleNormaliseText(rEnt.getName());
	    		  Integer f = freq.get(name);
	    		  if(f == null)
	    			  freq.put(name,1);
	    		  else
	    			  freq.put(name, f+1);
	    	  }	    	  	    		    	  
	      }	      
	      Files.HashMapToFile(pathToTheOutputFile, freq, "UTF-8");	      	     
	 }	
}
