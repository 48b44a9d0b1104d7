/*
 * Base for incremental project builders that turn a resource delta into a list of ResourceEvents.
 * getResourceMonitorEvents walks the delta with a DocumentsResourceDeltaVisitor, which excludes
 * folders named ".osint" but always includes the project root, and then drops every event whose
 * resource is a folder or a project. Subclasses supply the build itself, the project model and the
 * logger.
 */
package it.jrc.osint.workspace.internal;

import it.jrc.osint.logging.Logger;
import it.jrc.osint.workspace.ResourceEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

abstract class AbstractBuilder extends IncrementalProjectBuilder {
	
	protected class DocumentsResourceDeltaVisitor extends ResourceDeltaVisitor {
		
		public DocumentsResourceDeltaVisitor() {
			super();
		}

		@Override
		protected boolean includeResource(IResourceDelta delta) {
			IPath projectRelativePath = delta.getProjectRelativePath();
			// always include the project itself
			if (projectRelativePath.segmentCount() == 0)
				return true;
			// The type is checked before the name, so only a folder named .osint is excluded at
			// any depth; a file with that name is still included.
			if ((delta.getResource().getType() == IResource.FOLDER) && (delta.getResource().getName().equals(".osint")))
				return false;
			return true;
		}
	}
	
	protected abstract IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException;
	
	protected abstract BaseProjectImpl getBaseProject();
	
	protected abstract Logger getLog();
	
	protected List<ResourceEvent> getResourceMonitorEvents(IResourceDelta rDelta) {
		List<ResourceEvent> events = new ArrayList<ResourceEvent>();
		// A null delta gives an empty, mutable list rather than null.
		if (rDelta == null) {
			return events;
		}
		try {
			DocumentsResourceDeltaVisitor visitor = new DocumentsResourceDeltaVisitor();
			rDelta.accept(visitor);
			events = visitor.getEvents();
		} catch (CoreException e) {
			// If accept throws, events is still the empty list created above, because the
			// assignment from getEvents is never reached, so the caller gets no events at all.
			getLog().error("Failed to get resource monitor events", e); 
		}
		// filter out folder events
		Iterator<ResourceEvent> iterator = events.iterator();
		while (iterator.hasNext()) {
			ResourceEvent event = iterator.next();
			// Events with a null resource are kept; only IFolder and IProject resources are
			// removed here.
			if ((event.getResource() != null) 
					&& ((event.getResource() instanceof IFolder) || (event.getResource() instanceof IProject)) ) {
				iterator.remove();
			}
		}
		
		return events;
	}
}
