package it.jrc.osint.search.ui.properties;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.tabbed.AdvancedPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * The Bookmark tab of the workspace view's properties: the selected bookmark file's bookmark.
 */
public class URLBookmarkPropertySection extends AdvancedPropertySection {

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		page.setPropertySourceProvider(new URLBookmarkPropertySourceProvider());
	}
}
