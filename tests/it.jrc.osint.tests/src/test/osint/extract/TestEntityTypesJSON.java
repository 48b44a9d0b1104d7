/*
 * Round-trips entity types through a JSON file. Two types are keyed by id, written to
 * entityTypes.json in the system temp directory, then read back into the same map and printed. No
 * assertion checks the result, and main runs the same method outside JUnit.
 */
package test.osint.extract;

import it.jrc.osint.extract.entities.EntityType;
import it.jrc.osint.extract.internal.EntityTypesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class TestEntityTypesJSON {

	public static void main(String[] args) {
		TestEntityTypesJSON test1 = new TestEntityTypesJSON();
		test1.testWriteAndRead();
	}
	
	@Test
	public void testWriteAndRead() {
		
		List<EntityType> entityTypes = new ArrayList<EntityType>();
		entityTypes.add(new EntityType("p", "person"));
		entityTypes.add(new EntityType("o", "other"));
		
		Map<String, EntityType> typesMap = new HashMap<String, EntityType>();
		for (EntityType type: entityTypes)
			typesMap.put(type.getId(), type);
		
		File tempDir = FileUtils.getTempDirectory();
		String fileName = tempDir.getAbsolutePath() + File.separator + "entityTypes.json";
		System.out.println("Output JSON File: " + fileName);
		EntityTypesManager.writeTypesGSON(typesMap, fileName);
		
		// Clearing first means every printed type comes from the file, not from the map built
		// above.
		typesMap.clear();
		EntityTypesManager.loadTypesGSON(fileName, typesMap);
		for (EntityType type: typesMap.values())
			System.out.println(type.toString());
	}
}
