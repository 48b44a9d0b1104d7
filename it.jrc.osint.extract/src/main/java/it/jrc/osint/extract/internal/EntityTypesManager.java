package it.jrc.osint.extract.internal;

import com.google.gson.Gson;

import it.jrc.extract.model.Type;
import it.jrc.extract.service.ExpressionMatch;
import it.jrc.osint.extract.entities.EntityType;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.io.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Loads / builds / stores as needed the entity types associated to documents. Note that
 * this varies for standard database-based expressions and for ad-hoc, custom expressions 
 * describing the syntactical 'anatomy' of an un-structured text.
 * <br/><br/>
 * Entity Type descriptors are actually stored in an external text file, which might 
 * be not in sync with the database. If the file cannot be read or contains no types, 
 * the types are rebuilt from the variant database and the expression definitions and 
 * written back to the file.
 * <br/><br/>
 * TODO check that ExpressionTypes are the same as VariantDatabase types. 
 *
 */
public class EntityTypesManager {

	//---==| STATIC MEMBERS |==---

	private static final Logger log = LogManager.getLogger(EntityTypesManager.class.getName());
	
	//---==| INNER CLASSES |==---
	
	/** 
	 * This class is only used to store types in the types file as POJO 
	 */
	private static class TypeDescriptor {
		/**
		 * These field names are the JSON keys in the types file.
		 */
		String id;
		String name;
		TypeDescriptor(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}
	
	/** 
	 * Surrounding class to contain the list of types in an element; null object, i.e.
	 * empty list, is supported.
	 */
	private static class TypesArray {
		/**
		 * Gson creates this through its no-arg constructor, so a file without a "types" key yields
		 * an empty list.
		 */
		List<TypeDescriptor> types = new ArrayList<TypeDescriptor>();
	}
	
	//---==| INSTANCE MEMBERS |==---
	
	private volatile Map<String,EntityType> entityTypesMap = new HashMap<String,EntityType>();
	/**
	 * Starts at zero so readers do not block when the types came from the file.
	 */
	private CountDownLatch rebuildingTypeList = new CountDownLatch(0);
	private ExtractionServiceImpl es;
	// Path to the file in which ex-novo built types should be stored
	private String filePath;
	
	EntityTypesManager(ExtractionServiceImpl es, String filePath) {
		this.es = es;
		this.filePath = filePath;
		// Either fills the map from the file synchronously or starts an asynchronous rebuild that
		// may still be running on return.
		initializeTypeList();
	}

	/**
	 * Returns the list of all entity types (current ones) that the extraction service knows about,
	 * as {@linkplain EntityType} elements
	 * @return
	 */
	List<EntityType> getEntityTypes() {
		
		try {
			// Waits at most 10 seconds. On timeout or interrupt it still returns whatever the map
			// holds, possibly a partial list.
			if (rebuildingTypeList.await(10, TimeUnit.SECONDS)) {
				return getEntityTypesList();
			}
		} catch (InterruptedException e) {
			log.error("Building of entity type list was interrupted", e);
		}
		
		return getEntityTypesList();
	}

	
	private List<EntityType> getEntityTypesList() {
		List<EntityType> typesList = new ArrayList<EntityType>();
		// NULL_TYPE is always first. The rest follow HashMap iteration order, not file or database
		// order.
		typesList.add(EntityType.NULL_TYPE);
		typesList.addAll(entityTypesMap.values());
		return typesList;
	}
	
	/**
	 * Returns the current {@link EntityType} for the given typeId (if this exists). 
	 * @param typeId
	 * @return either a non-null entity type or null.
	 */
	EntityType getEntityType(String typeId) {
		
		try {
			if (rebuildingTypeList.await(10, TimeUnit.SECONDS)) {
				return entityTypesMap.get(typeId);
			}
		} catch (InterruptedException e) {
			log.error("Building of entity type list was interrupted", e);
		}
		
		return entityTypesMap.get(typeId);
	}
	
	//---==| IMPLEMENTATION |==---
	
	private void initializeTypeList() {
		
		// Clear the map before filling it
		entityTypesMap.clear();
		
		// try to read types from file, otherwise rebuild them
		boolean loaded = loadTypes(filePath, entityTypesMap);
		// A file that parses but lists no types also triggers a rebuild.
		if (!loaded || entityTypesMap.isEmpty()) {
			rebuildTypes();
		}
	}
	
	/**
	 * Unconditionally rebuilds the list of types, by reading the database and the custom 
	 * expression definition files, and stores the result in the types file. 
	 */
	void rebuildTypes() {
		ExecutorService es = Executors.newSingleThreadExecutor();
		// Closed before the task is submitted, so a reader arriving before it starts waits too.
		final CountDownLatch latch = new CountDownLatch(1);
		rebuildingTypeList = latch;
		es.submit(new Runnable() {
			
			@Override
			public void run() {
				// this is done in a separate thread as it might take time if the db is huge...
				try {
					performRebuildTypes();
				} finally {
					// Released in finally so readers are not blocked when the rebuild throws.
					latch.countDown();
				}
				
				// Written after readers are released, with whatever the map holds at that point,
				// including an empty map after a failure.
				writeTypes(entityTypesMap, filePath);
			}
		});
		es.shutdown();
	}
	
	private void performRebuildTypes() {
		
		Map<String,EntityType> newMap = new HashMap<String,EntityType>();
		
		try {
			List<Type> dbTypes = es.getVariantDatabase().getTypes();
			ExpressionMatch emExpressionMatch = es.getExpressionMatch();		
			List<Type> expressionTypes = emExpressionMatch.getExpressionsObject().getTypes();
			
			for (Type t : dbTypes) {
				EntityType newType = new EntityType(t.getId(), t.getDescription());
				newMap.put(newType.getId(), newType);
			}
			
			// Expression types are added after database types, so an expression type with the same
			// id replaces the database one.
			for (Type t : expressionTypes) {
				EntityType newType = new EntityType(t.getId(), t.getDescription());
				newMap.put(newType.getId(), newType);
			}

		} catch (Throwable t) {
			// Types added before the failure stay in the map.
			log.error("Failed to create list of entity types", t);
		}
		entityTypesMap = newMap;
			
	}
	
	private static TypesArray createTypesArray(Map<String,EntityType> types) {
		
		TypesArray array = new TypesArray();
		for (EntityType type : types.values()) {
			array.types.add(new TypeDescriptor(type.getId(), type.getName()));
		}
		
		return array;
	}
	
	public static boolean loadTypesGSON(String filePath, Map<String,EntityType> typesMap) {
		
		try {
			
			File typesFile = new File(filePath);
			// Returns false so the caller rebuilds. A read or parse failure also returns false.
			if (!typesFile.exists()) {
				return false;
			}
			
			String json = FileUtil.readFile(filePath);
			Gson gson = new Gson();
			TypesArray typesArray = gson.fromJson(json, TypesArray.class);
			
			// Entries are merged into the given map, and an existing entry with the same id is
			// replaced.
			for (TypeDescriptor descriptor : typesArray.types) {
				EntityType newType = new EntityType(descriptor.id, descriptor.name);
				typesMap.put(newType.getId(), newType);
			}
			
			return true;
			
		} catch (Throwable t) {
			log.warn("Failed to load types list", t);
			return false;
		}
		
	}
	
	public static void writeTypesGSON(Map<String,EntityType> types, String filePath) {
		FileWriter writer = null;
		try {
			// FileWriter overwrites the whole file using the platform default charset.
			writer = new FileWriter(new File(filePath));
			Gson gson = new Gson();
			writer.write(gson.toJson(createTypesArray(types)));
		} catch (Throwable t) {
			log.warn("Failed to write list of entity types", t);
			
		} finally {
			// Closed in finally even when serialization fails. Close errors are only logged.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					log.error("Failed to close writer properly", e);
				}
			}
		}		
	}
	
	private void writeTypes(Map<String,EntityType> types, String filePath) {
		writeTypesGSON(types, filePath);
	}
	
	private boolean loadTypes(String filePath, Map<String,EntityType> typesMap) {
		return loadTypesGSON(filePath, typesMap);
	}
	
}
