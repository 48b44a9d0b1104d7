/*
 * Round-trips a PersistentMap through XML. savePersistentMap fills a map with an Integer and a
 * two-element list of site URLs and keeps toXML() in the xmlMap field. loadPersistentMap reads
 * that XML back into a new map.
 */
package test.util.io;

import it.jrc.osint.util.io.PersistentMap;

import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class TestPersistentMap {

	/**
	 * JUnit creates a new instance for each test, so this field is only filled within the test
	 * that calls savePersistentMap.
	 */
	private String xmlMap;
	
	@Test
	public void savePersistentMap(){
		
		PersistentMap aMap = new PersistentMap("test-content-type",0);
		
		aMap.put("randomDelayMs", new Integer(2500));
		
		List<String> sites = new ArrayList<String>();
		sites.add("http://www.heise.de");
		sites.add("http://www.golem.de");		
		
		aMap.put("sites", sites);
		
		// memorize aMap as xml
		xmlMap = aMap.toXML();
		System.out.println(aMap.toXML());
	}
	
	
	@Test
	public void loadPersistentMap(){
		// Called first because xmlMap is null in this fresh instance until savePersistentMap fills
		// it.
		savePersistentMap();
		// The map is created with the same content-type string used when saving, but through the
		// single-argument constructor.
		PersistentMap aMap = new PersistentMap("test-content-type");
		InputStream in = new StringBufferInputStream(xmlMap);
		aMap.load(in);
		// The unchecked cast assumes the "sites" value comes back as a List; its size of 2 shows
		// the list survived the round trip.
		List<String> sites = (List<String>) aMap.get("sites");
		Assert.assertEquals(2,sites.size());
	}
	
}
