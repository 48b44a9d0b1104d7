package it.jrc.osint.workspace;

import it.jrc.osint.ResourceId;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Helpers for the workspace markers that flag documents, for example for text or entity
 * extraction ("it.jrc.osint.extract.text.textExtractionMarker",
 * "it.jrc.osint.workspace.entityExtractionMarker") or with an error status
 * ("it.jrc.osint.workspace.errorStatusMarker"). A null or missing resource is ignored, and
 * failures are logged, not thrown.
 */
public class MarkerUtil {

	private static final Logger log = LogManager.getLogger(MarkerUtil.class.getName());

	private MarkerUtil() {
	}

	/**
	 * Adds a marker of the type to the resource unless it already has one.
	 */
	public static void mark(IResource resource, String markerType) {
		if (resource == null || !resource.exists()) {
			return;
		}
		try {
			if (resource.findMarkers(markerType, true, IResource.DEPTH_ZERO).length == 0) {
				resource.createMarker(markerType);
			}
		} catch (CoreException e) {
			log.error("Failed to mark resource " + resource.getFullPath() + " with " + markerType, e);
		}
	}

	public static void mark(ResourceId id, String markerType) {
		mark(WorkspacePlugin.getWorkspaceService().getResource(id), markerType);
	}

	/**
	 * Removes the markers of the type from the resource and everything below it.
	 */
	public static void clean(IResource resource, String markerType) {
		if (resource == null || !resource.exists()) {
			return;
		}
		try {
			resource.deleteMarkers(markerType, true, IResource.DEPTH_INFINITE);
		} catch (CoreException e) {
			log.error("Failed to remove markers " + markerType + " from " + resource.getFullPath(), e);
		}
	}

	public static void clean(ResourceId id, String markerType) {
		clean(WorkspacePlugin.getWorkspaceService().getResource(id), markerType);
	}

	/**
	 * Whether the resource or anything below it carries a marker of the type, so a folder or
	 * project shows as marked when one of its files is.
	 */
	public static boolean isMarked(IResource resource, String markerType) {
		if (resource == null || !resource.isAccessible()) {
			return false;
		}
		try {
			return resource.findMarkers(markerType, true, IResource.DEPTH_INFINITE).length > 0;
		} catch (CoreException e) {
			log.error("Failed to read markers of " + resource.getFullPath(), e);
			return false;
		}
	}

	/**
	 * Returns a new, modifiable set with the ids of the existing resources at or below parent that
	 * carry a marker of the type (subtypes included). A null parent gives an empty set.
	 */
	public static Set<ResourceId> getMarkedDocuments(IResource parent, String markerType) {

		Set<ResourceId> docIds = new HashSet<ResourceId>();
		if (parent == null) {
			return docIds;
		}

		try {
			IMarker[] markers = parent.findMarkers(markerType, true, IResource.DEPTH_INFINITE);
			for (IMarker aMarker : markers) {
				IResource markedResource = aMarker.getResource();
				// Markers on resources that no longer exist are skipped. The set keeps one id
				// when a document has several markers.
				if (markedResource.exists()) {
					docIds.add(WorkspacePlugin.getWorkspaceService().getId(markedResource.getFullPath()));
				}
			}
		} catch (CoreException e) {
			log.error("Failed to retrieve markers ", e);
		}

		return docIds;
	}
}
