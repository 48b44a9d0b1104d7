package it.jrc.osint.workspace.internal;

import it.jrc.osint.ResourceId;

import org.eclipse.core.runtime.IPath;

/**
 * This service allows client to subscribe for resource monitoring. A client can
 * be notified regarding the subscribed events.
 */

public interface ResourceMonitorService {

	/**
	 * Registers a listener to be called when notable events happen in a
	 * workspace location identified by aPath.
	 * 
	 * @param listener
	 * @param aPath
	 */
	public void addListener(ResourceMonitorListener listener, IPath aPath);


	/**
	 * Registers a listener to be called when changes occurr to the resource that is referenced by id.
	 * This listener is used to monitor changes of a resource when the caller knows the resource id rather than the
	 * resource path
	 * @param listener
	 * @param id
	 */
	public void addListener(ResourceMonitorListener listener, ResourceId id);
	
	/**
	 * Registers a listener to be called when changes happen anywhere inside the
	 * workspace managed by the service.
	 * 
	 * @param listener
	 */
	public void addListener(ResourceMonitorListener listener);
	
	/**
	 * Removes a listener
	 * 
	 * @param aListener
	 */
	public void removeListener(ResourceMonitorListener aListener);
}
