/*
 * Builds the property source for a ResourceId by looking it up in the workspace. If a document
 * with that id exists, the meta item from its case project is attached so that the metadata rows
 * show. Objects that are not a ResourceId, and ids with no document, get null.
 */
package it.jrc.osint.analysis.ui.properties;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.ui.AnalysisUIPlugin;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspaceService;

import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;

public class ResourceIdPropertySourceProvider implements IPropertySourceProvider {
    @Override
	public IPropertySource getPropertySource(Object object) {
        if (object instanceof ResourceId) {
            ResourceId resourceId = (ResourceId) object;
            WorkspaceService ws = AnalysisUIPlugin.getWorkspaceService();
            if (ws.containsDocument(resourceId)) {
            	CaseProject cp = ws.getCaseProjectByDocumentId(resourceId);
            	DocumentMetaItem dmi = cp.getMetaItem(resourceId);
            	// Without a meta item, the source shows only the id and path rows.
            	if (dmi != null)
            		return new ResourceIdPropertySource(resourceId, dmi);
            	else
            		return new ResourceIdPropertySource(resourceId);
            }
        }

        return null;
    }
}
