/*
 * Loads a timeline from the first argument and acts only when the third argument is exactly
 * "relEntCo": it builds a related-entity graph with a default item filter, reduces it with trim
 * and saves the result as GDF in UTF-8 to the second argument; any other type writes nothing.
 */
package it.jrc.osint.extract.timelines.test;

import it.jrc.osint.extract.timelines.analysis.Graph;
import it.jrc.osint.extract.timelines.analysis.Graphs;
import it.jrc.osint.extract.timelines.analysis.TimelineItemFilter;
import it.jrc.osint.extract.timelines.ling.Timeline;

/**
 * 
 * Example: Creating a graph of a type specified by the user.
 * 
 *
 */
public class createGraph
{	
	
	public static void main(String args[]) throws Exception
	 {
	 
	      String pathToTimelineFile = args[0];
	      String pathToTheOutputFile = args[1];
	      String type = args[2];
	      Timeline newTimeline = Timeline.createFromFile(pathToTimelineFile);
	      if(type.compareTo("relEntCo") == 0)
	      {
	    	  TimelineItemFilter tFilter = new TimelineItemFilter();
	    	  Graph relEntCoGraph = Graphs.RelatedEntityGraph(newTimeline, tFilter,true);
	    	  Graph reducedGraph = relEntCoGraph.trim(relEntCoGraph,0,0,10,30.0F);
	    	  Graph.saveToGDF(reducedGraph, pathToTheOutputFile, "UTF-8",false,false);
	      }
	 }
}
