package it.jrc.osint.util.concurrent;

/**
 * Interface for processing contexts for running processes. Processing contexts
 * support run-time configuration. Each implementation of this
 * interface decides the contents of the context.
 * 
 *
 */
public interface ProcessingContext {
	/**
	 * Initialize the processing context.
	 * @throws ProcessingException 
	 */
	public void init() throws ProcessingException;
	
	/**
	 * Add a named object to the processing context.
	 * @param name
	 * @param obj
	 */
	public void put(String name, Object obj);
	/**
	 * Get a named object from the processing context.
	 * @param name
	 */
	public Object get(String name);
}
