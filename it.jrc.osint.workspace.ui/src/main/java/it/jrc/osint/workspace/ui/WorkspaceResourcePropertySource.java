package it.jrc.osint.workspace.ui;

import it.jrc.osint.ResourceId;
import it.jrc.osint.workspace.WorkspacePlugin;

import org.eclipse.core.resources.IResource;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IResourcePropertyConstants;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.ResourcePropertySource;

/**
 * The standard read-only resource properties (name, path, location, ...) plus the resource's
 * OSINT id from the workspace file index.
 */
public class WorkspaceResourcePropertySource extends ResourcePropertySource {

	private static final String RESOURCE_ID = "it.jrc.osint.workspace.ui.resourceId";

	private static final PropertyDescriptor RESOURCE_ID_DESCRIPTOR;
	static {
		// No cell editor, so the row is read-only.
		RESOURCE_ID_DESCRIPTOR = new PropertyDescriptor(RESOURCE_ID, "Resource Id");
		RESOURCE_ID_DESCRIPTOR.setAlwaysIncompatible(true);
		RESOURCE_ID_DESCRIPTOR.setCategory(IResourcePropertyConstants.P_FILE_SYSTEM_CATEGORY);
	}

	public WorkspaceResourcePropertySource(IResource resource) {
		super(resource);
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// The inherited arrays are shared by all instances, so the row is added to a copy.
		IPropertyDescriptor[] inherited = super.getPropertyDescriptors();
		IPropertyDescriptor[] descriptors = new IPropertyDescriptor[inherited.length + 1];
		System.arraycopy(inherited, 0, descriptors, 0, inherited.length);
		descriptors[inherited.length] = RESOURCE_ID_DESCRIPTOR;
		return descriptors;
	}

	/**
	 * The id is looked up on every call. A path the index leaves out (such as the .osint folders)
	 * has no id and shows an empty value.
	 */
	@Override
	public Object getPropertyValue(Object name) {
		if (RESOURCE_ID.equals(name)) {
			ResourceId id = WorkspacePlugin.getWorkspaceService().getId(element.getFullPath());
			if (id == null || id.isNull()) {
				return null;
			}
			return id.toString();
		}
		return super.getPropertyValue(name);
	}

}
