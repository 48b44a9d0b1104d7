/*
 * Supplies a tabbed property sheet contributor id taken from the entity browser view's site, so
 * the page's tabs are keyed to that view.
 */
package it.jrc.osint.analysis.ui.properties;

import it.jrc.osint.analysis.ui.views.EntityBrowserView;

import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

public class EntityBrowserTabbedPropertySheetContributor implements ITabbedPropertySheetPageContributor {

	private final String contributorId;

	protected EntityBrowserTabbedPropertySheetContributor(EntityBrowserView view) {
		// The view must already have a site here; the id is read once and kept.
		contributorId = view.getViewSite().getId();
	}
	
	@Override
	public String getContributorId() {
		return contributorId;
	}

}
