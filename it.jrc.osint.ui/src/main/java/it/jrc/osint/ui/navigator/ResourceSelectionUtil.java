/*
 * Checks and filters a structured selection by resource type, where the mask combines IResource
 * type bit flags. allResourcesAreOfType requires every element to be an IResource itself.
 * allResources accepts anything that adapts to IResource and keeps only the resources that match.
 * Both use resourceIsType for the type test.
 */
package it.jrc.osint.ui.navigator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class ResourceSelectionUtil {
	
	private ResourceSelectionUtil() {
		// Utility class
	}
	
	@SuppressWarnings("rawtypes")
	public static boolean allResourcesAreOfType(IStructuredSelection selection, int resourceMask) {
		
		Iterator selectionItor = selection.iterator();
		
		// An empty selection skips the loop and yields true.
		while (selectionItor.hasNext()) {
			Object selObj = selectionItor.next();
			if (!(selObj instanceof IResource))
				return false;
			IResource resource = (IResource)selObj;
			if (!resourceIsType(resource, resourceMask))
				return false;
		}
		
		return true;
	}

	@SuppressWarnings("rawtypes")
	public static IStructuredSelection allResources(IStructuredSelection selection, int resourceMask) {
		
		Iterator selectionItor = selection.iterator();
		List<Object> resourceSel = new ArrayList<Object>();
		
		while (selectionItor.hasNext()) {
			Object selObj = selectionItor.next();
			// Every element must adapt to a resource
			if (!(selObj instanceof IAdaptable))
				return null;
			// Returns null as soon as one element cannot supply a resource, discarding what has
			// been collected so far.
			IResource resource = ((IAdaptable)selObj).getAdapter(IResource.class);
			if (resource == null)
				return null;
			// Resources that fail the mask are dropped without ending the call, so the result may
			// be an empty selection.
			if (resourceIsType(resource, resourceMask)) {
				resourceSel.add(resource);
			}
		}
		
		return new StructuredSelection(resourceSel);
	}
	
	public static boolean resourceIsType(IResource resource, int resourceMask) {
		// For example, a folder (type 2) tested against FILE|FOLDER (mask 3) gives 2 & 3 = 2,
		// which is nonzero, so the result is true.
		if ((resource.getType() & resourceMask) != 0)
			return true;
		else
			return false;
	}
}
