package it.jrc.osint.extract.entities;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Represents an entity object
 * <br/><br/>
 * Possible changes that might happen in the future:
 * <br/>- the name has to be a separately stored and processed field (entities have to 
 * always come with a name...)
 * <br/>- entity classes should be at least hierarchically defined
 * <br/>- entity fields should be more formally defined and typed 
 * <br/><br/>
 */
public class Entity implements Serializable {
	
	//---==| CONSTANTS |==---
	
	public static final long NULL_ID = 0L;
	
	/** A null object implementation for entities */
	public static final Entity NULL_ENTITY = new Entity(Entity.NULL_ID);

	public static final String TYPE_FIELD = "type";
	public static final String NAME_FIELD = "name";
	public static final String ID_FIELD   = "id";
		
	//---==| MEMBERS |==---
	
	private long id;
	/**
	 * fieldNames and fieldData are parallel arrays: the value at index i belongs to the name at
	 * index i. Type and name always occupy slots 0 and 1 and start as empty strings.
	 */
	private String[] fieldNames = {"type", "name"};
	private String[] fieldData = {"", ""};
	
	/**
	 * Changing this makes previously serialized entities fail to deserialize.
	 */
	private static final long serialVersionUID = 8957501385884994648L;
	
	//---==| CONSTRUCTORS |==---

	public Entity(long id) {
		this.id = id;
	}
	
	//---==| ACCESSORS |==---

	public long getId() { return id; }
	
	// Type and Name are special fields, to make things faster
	
	public void setType(String newType) {
		fieldData[0] = newType;
	}
	
	public String getType() {
		return fieldData[0];
	}
	
	public void setName(String newName) {
		fieldData[1] = newName;
	}
	
	public String getName() {
		return fieldData[1];
	}
	
	public String[] getFieldNames() {
		return fieldNames;
	}
	
	/**
	 * Returns the value of the field with the given name, or null if this name
	 * does not correspond to a field of this entity.
	 * @param name
	 * @return
	 */
	public String getField(String name) {
		// Returns null only for an unknown name. Type and name always exist.
		int foundIndex = ArrayUtils.indexOf(fieldNames, name);
		if (-1 == foundIndex) {
			return null;
		}
		return fieldData[foundIndex];
	}
	
	/**
	 * Returns the value of the field with the given name, or the given default value if
	 * it was not defined for this entity.
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public String getField(String name, String defaultValue) {
		int foundIndex = ArrayUtils.indexOf(fieldNames, name);
		if (-1 == foundIndex) {
			return defaultValue;
		}
		return fieldData[foundIndex];		
	}
	
	/**
	 * Sets a field's value, or creates the field if it does not exist
	 * @param name
	 * @param value
	 */
	public void setField(String name, String value) {
		// Make sure special ones take effect
		if (TYPE_FIELD.equals(name)) {
			// Type and name go through their setters so they stay in slots 0 and 1 instead of
			// being appended.
			setType(value);
			return;
			
		} else if (NAME_FIELD.equals(name)) {
			setName(value);
			return;
		}
		
		int foundIndex = ArrayUtils.indexOf(fieldNames, name);
		if (-1 != foundIndex) {
			// known field
			fieldData[foundIndex] = value;
		} else {
			// new field
			fieldNames = ArrayUtils.add(fieldNames, name);
			// ArrayUtils.add returns a new array one element longer. Both arrays grow together so
			// they stay parallel.
			fieldData = ArrayUtils.add(fieldData, value);
		}
	}
	
	//---==| OVERRIDDEN METHODS |==---
	
	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (other instanceof Entity) {
			Entity otherEntity = (Entity)other;
			// Equality and hashCode use only the id. Entities with the same id but different
			// fields are equal, and every entity built with NULL_ID equals NULL_ENTITY.
			if (otherEntity.id == this.id) {
				return true;
			}
			return false;
			
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Long.hashCode(id);
	}
	
	@Override
	public String toString() {
		return getName();
	}
	
	/**
	 * Returns a debug-friendly representation of this entity, including all the field 
	 * values associated to it.
	 * @return
	 */
	public String toDebugString() {
		
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(" ENTITY:");
		strBuilder.append(this.getName());
		strBuilder.append(";");
		// Type and name are listed again as ordinary fields, so the name appears twice in the
		// output.
		for (String fieldName : this.getFieldNames()) {
			strBuilder.append(fieldName);
			strBuilder.append("=");
			strBuilder.append(this.getField(fieldName));
			strBuilder.append(";");
		}
		
		return strBuilder.toString();
	}
	
}
