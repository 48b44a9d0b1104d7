package it.jrc.osint.extract.entities;

/**
 * Dummy class for commonly used entity types that are not necessarily purposely 
 * built using relational expressions
 */
public class BuiltInEntityTypes {
	
	//---==| MEMBERS |==---

	public static final EntityType PERSON = new EntityType("p","Person");
	/**
	 * Each built-in type pairs a one-letter id with a display name. The ids here are distinct.
	 */
	public static final EntityType ORGANIZATION = new EntityType("o","Organization");
	public static final EntityType TOPONYM = new EntityType("t","Toponym");
	
}
