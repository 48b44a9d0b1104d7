package it.jrc.osint.analysis.ui.properties;

import it.jrc.osint.analysis.ui.editors.DocumentViewerEditor;
import it.jrc.osint.analysis.ui.views.EntityBrowserView;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Gives the entity browser view and the document viewer editor tabbed property pages in place of
 * the default sheet.
 */
public class TabbedPropertySheetAdapterFactory implements IAdapterFactory {

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
	 */
    @Override
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
    	// support for entity browser
        if ((adaptableObject instanceof EntityBrowserView) && 
        		(IPropertySheetPage.class == adapterType)) {
        	// return a new tabbed property sheet page
        	return new TabbedPropertySheetPage(new EntityBrowserTabbedPropertySheetContributor((EntityBrowserView)adaptableObject));
        }
    	// support for document viewer editor
        if ((adaptableObject instanceof DocumentViewerEditor) && 
        		(IPropertySheetPage.class == adapterType)) {
        	// return a new tabbed property sheet page
        	return new TabbedPropertySheetPage(new DocumentViewerEditorTabbedPropertySheetContributor((DocumentViewerEditor)adaptableObject));
        }
        // Other parts, or other adapter types, get null and keep the default property sheet.
        return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
    @Override
	@SuppressWarnings("rawtypes")
	public Class[] getAdapterList() {
    	// Only IPropertySheetPage is declared, matching the checks in getAdapter.
    	return new Class[] { IPropertySheetPage.class };
	}

}
