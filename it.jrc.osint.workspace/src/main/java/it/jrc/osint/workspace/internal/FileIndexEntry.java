package it.jrc.osint.workspace.internal;

import it.jrc.osint.ResourceId;
import it.jrc.osint.workspace.WorkspaceService;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * This class encapsulates an entry in the index. An entry consists of a fileID
 * and a file path.
 */

public class FileIndexEntry implements WorkspaceService.IndexEntry {

	// property keys
	private static final String ID = "id";
	private static final String PATH = "path";
	private static final String TYPE = "type";

	/*
	 * Property data. This is a map that holds all relevant info about this
	 * document. Note that static constants defined above are only relevant to
	 * the default implementation but may not apply if this class is subclassed.
	 * Subclasses should access the property data through the interface.
	 */
	private Map<String, Object> data;

	/**
	 * Id and path are stored as strings so the data map can be saved as is. Type starts as FILE.
	 */
	public FileIndexEntry(ResourceId id, IPath path) {
		data = new HashMap<String, Object>();
		data.put(ID, id.toString());
		data.put(PATH, path.toString());
		data.put(TYPE, IResource.FILE);
	}

	/**
	 * Uses the given map directly, so setters write into it. Its type value must be an Integer
	 * because getType unboxes it.
	 */
	public FileIndexEntry(Map<String, Object> dataMap) {
		data = dataMap;
	}

	public void setPath(IPath newPath) {
		data.put(PATH, newPath.toString());
	}

	@Override
	public IPath getPath() {
		// Builds a new Path on each call, as getId builds a new ResourceId, so compare results
		// with equals.
		return new Path((String) data.get(PATH));
	}

	@Override
	public ResourceId getId() {
		return new ResourceId((String) data.get(ID));
	}

	@Override
	public int getType() {
		return (Integer) data.get(TYPE);
	}

	public void setType(int type) {
		data.put(TYPE, type);
	}

	public String toString() {
		return new StringBuilder("fileId: ").append(data.get(ID)).append(" path: ").append(data.get(PATH)).toString();
	}

	Map<String, Object> getDataMap() {
		return data;
	}
}
