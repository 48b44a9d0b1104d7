package it.jrc.osint.analysis.ui.properties;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * The entity trees select TreeNodes; their properties are those of the node's value (an Entity
 * or a document's ResourceId), through the factories for those types.
 */
public class TreeNodeAdapterFactory implements IAdapterFactory {

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adapterType == IPropertySource.class && adaptableObject instanceof TreeNode) {
			Object value = ((TreeNode) adaptableObject).getValue();
			return value == null ? null : Adapters.adapt(value, adapterType);
		}
		return null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IPropertySource.class };
	}
}
