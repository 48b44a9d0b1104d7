/*
 * Exercises FilePropertyStorage against property files in the test base directory. The tests cover
 * reading a key from an existing file, falling back to the supplied default when the file is
 * absent, and writing a key. Each test builds its own storage from a path. The write tests then
 * build a second instance on the same path, so the read only succeeds if setProperty reached the
 * file on disk rather than just the first object's state.
 */
package test.util.config;

import it.jrc.osint.util.config.FilePropertyStorage;
import it.jrc.osint.util.config.PropertyStorage;
import it.jrc.osint.util.test.TestUtil;

import java.io.File;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

public class TestFilePropertyStorage {

	@Before
	public void setup(){
		TestUtil.setupLogging();
	}
	
	@Test
	public void getPropertyExistingFile(){
		String testPropertyFile = 
			TestUtil.getTestBaseDir()+File.separator+"test.properties";		
		PropertyStorage propertyStorage = new FilePropertyStorage(testPropertyFile);
		
		// Relies on the fixture test.properties mapping key1 to value1; if the key were missing,
		// the result would be "defaultValue" and the assertion would fail.
		String retrievedValue = propertyStorage.getProperty("key1","defaultValue");
		Assert.assertEquals("value1", retrievedValue);
	}


	@Test
	public void getPropertyNotExistingFile(){
		String testPropertyFile = 
			TestUtil.getTestBaseDir()+File.separator+"note-existing.properties";
		
		// The path does not exist, so the constructor is expected to accept a missing file without
		// throwing and serve defaults.
		PropertyStorage propertyStorage = new FilePropertyStorage(testPropertyFile);

		String retrievedValue = propertyStorage.getProperty("key1","defaultValue");
		Assert.assertEquals("defaultValue", retrievedValue);
	}

	
	@Test
	public void setPropertyExistingFile(){
		String testPropertyFile = 
			TestUtil.getTestBaseDir()+File.separator+"test.properties";		
		
		PropertyStorage propertyStorage = new FilePropertyStorage(testPropertyFile);
		
		// This writes into the shared fixture test.properties, so key-new stays in that file after
		// the test and on later runs.
		propertyStorage.setProperty("key-new","value-new");
		
		//reload the storage
		propertyStorage = new FilePropertyStorage(testPropertyFile);

		String retrievedValue = propertyStorage.getProperty("key-new","defaultValue");
		Assert.assertEquals("value-new", retrievedValue);
	}
	

	@Test
	public void setPropertyNotExistingFile(){
		// The current time in milliseconds makes the file name differ on each run, so the file is
		// really new every time; the created files are left behind.
		String millis = String.valueOf(System.currentTimeMillis());
		String newTestPropertyFile = 
			TestUtil.getTestBaseDir()+File.separator+"test-created"+millis+".properties";		
		
		PropertyStorage propertyStorage = new FilePropertyStorage(newTestPropertyFile);
		
		propertyStorage.setProperty("key-new","value-new");
		
		//reload the storage
		propertyStorage = new FilePropertyStorage(newTestPropertyFile);

		String retrievedValue = propertyStorage.getProperty("key-new","defaultValue");
		Assert.assertEquals("value-new", retrievedValue);
	}
	
}
