package it.jrc.osint;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A wrapper acting as a typed ID for some OSINT resource object.
 * The default constructor creates a 36-chars string using the 
 * standard Universally Unique Identifier call.
 * The additional NULL-identifier allows a basic functionality while a variable 
 * containing this ID must be used but the meaningful data is missing.
 * 
 */
public class ResourceId {
	// the string representation of a NULL-ResourceId
	private static final String NULL_ID_STR = "null-resource-id";
	
	/**
	 * ResourceId for a unspecified resource.
	 */
	public static final ResourceId NULL_ID = new ResourceId(NULL_ID_STR);
	// the internal id is the string provided by UUID.toString() or NULL_ID_STR
	private String id;
	
	/**
	 * Constructor with a random ID initialization.
	 */
	public ResourceId() {
		// generate unique id
		UUID uuid = UUID.randomUUID();
		// A UUID string is 36 characters in the 8-4-4-4-12 hex groups, with four hyphens.
		id = uuid.toString();
	}
	
	/**
	 * Base constructor.
	 * @param id an ID string: the constant value of NULL or a UUID-like string would be a meaningful value for some resource.
	 */
	public ResourceId(String id) {
		// The id must not be null, because hashCode, equals and isNull all call methods on it.
		this.id = id;
	}

	/**
	 * Recreate a ResourceId object form a previously created string.
	 * @param resourceId a String always produced by {@link #toString()}
	 * @return a new ResourceId initialized with {@code resourceId}
	 */
	public static ResourceId fromString(String resourceId) {
		// Using toString and then fromString gives an object equal to the original.
		return new ResourceId(resourceId);
	}

	/**
	 * Utility method converting a list of strings into a list of ResourceId.
	 * @param docIds a list of strings containing as single elements the return value of {@link #toString()}.
	 * @return a list of ResourceId objects with underlying ID values as provided by {@code docIds}.
	 */
	public static List<ResourceId> toTypedList(List<String> docIds) {
		List<ResourceId> docIdsList = new ArrayList<ResourceId>();
		// A null list throws NullPointerException. An empty list gives an empty list, and
		// duplicates and order are kept.
		for (String docId : docIds) {
			docIdsList.add(new ResourceId(docId));
		}
		return docIdsList;
	}

	/**
	 * Getter of the string representation of this object.
	 * @return the string representation of this object.
	 */
	public String toString() {
		return id;
	}
	
	public int hashCode() {
		return id.hashCode();
	}
	
	public boolean equals(Object other) {
		if (other instanceof ResourceId) {
			ResourceId otherId = (ResourceId)other;
			// Equality depends only on the id string. NULL_ID therefore equals any ResourceId
			// built from "null-resource-id".
			return otherId.id.equals(this.id);
		} else {
			return false;
		}
	}
	
	/**
	 * Check for a NULL-ID. 
	 * This method allow an easy check for disabled ResourceId's.
	 * @return <code>true</code> if this ResourceId is a NULL-ID
	 */
	public boolean isNull() {
		// Compares strings, not identity, so a ResourceId parsed from "null-resource-id" also
		// counts as null.
		return id.equals(NULL_ID_STR);
	}
		
}
