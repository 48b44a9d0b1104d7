/*
 * Counts how often each event description occurs in the timeline file given as the first argument.
 * Only events with no domain are counted. The description-to-count map is written in UTF-8 to the
 * file given as the second argument.
 */
package it.jrc.osint.extract.timelines.test;

import it.jrc.osint.extract.timelines.internal.Utils;
import it.jrc.osint.extract.timelines.ling.Event;
import it.jrc.osint.extract.timelines.ling.Timeline;
import it.jrc.osint.extract.timelines.ling.TimelineItem;

import java.util.ArrayList;
import java.util.HashMap;

import piskorski.util.functions.Files;

/**
 * Example: Reading timelines from file and writing the frequencies of the descriptions of events without a domain to a file.
 *  
 *
 */
public class ReadTimelinesFromFilePhrases
{    
	
	public static void main(String args[]) throws Exception
	 {
	  
	    String pathToTimelineFile = args[0];
	    String output = args[1];
	    Timeline result = Timeline.createFromFile(pathToTimelineFile);
	    HashMap<String, Integer> frequencies = new HashMap<String, Integer>();
	    ArrayList<TimelineItem> events = 
	    		(ArrayList<TimelineItem>) result.getEvents();
	    
	    for(TimelineItem m : events)
	    {
	    	Event event = m.getEventMatch().getEvent();
	    	// Descriptions are counted after normalisation, so variants that normalise to the same
	    	// string share one count.
	    	String description = Utils.simpleNormaliseText(event.getDescription());
	    	// && binds tighter than ||, so an event is skipped when it has a non-empty domain or
	    	// when its normalised description is blank.
	    	if(event.getDomain() != null && event.getDomain().size() > 0 || description.trim().length() == 0)
	    		continue;
	    	
	    	Integer i = frequencies.get(description);
	    	if(i == null)
	    		frequencies.put(description, 1);
	    	else
	    		frequencies.put(description, i+1);
	    }
	    Files.HashMapToFile(output, frequencies, "UTF-8");
	    
	 }
}
