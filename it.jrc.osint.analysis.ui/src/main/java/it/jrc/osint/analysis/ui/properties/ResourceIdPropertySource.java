/*
 * Shows a resource id and, when a document meta item was given, that document's metadata as
 * read-only properties. getPropertyDescriptors decides which rows exist, checking the meta item
 * for each optional value. getPropertyValue answers each row by the same string key, building a
 * fresh metadata wrapper for the value it needs. The two methods must use the same keys, or a row
 * returns null or is never asked for.
 */
package it.jrc.osint.analysis.ui.properties;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.ui.AnalysisUIPlugin;
import it.jrc.osint.metadata.AcquisitionMetaData;
import it.jrc.osint.metadata.ErrorStatusMetaData;
import it.jrc.osint.metadata.GrabberMetaData;
import it.jrc.osint.metadata.SearchMetaData;
import it.jrc.osint.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class ResourceIdPropertySource implements IPropertySource {
    private ResourceId id;
    /**
     * Null when built with the one-argument constructor; then only the id and path rows are
     * offered, and every other key returns null.
     */
    private DocumentMetaItem dmi;

    /**
     * Creates a new PropertySource for the given resource id
     *
     * @param id the resource to be displayed
     */
    public ResourceIdPropertySource(ResourceId id) {
        this.id = id;
    }
    
    public ResourceIdPropertySource(ResourceId id, DocumentMetaItem metaItem) {
    	this(id);
    	this.dmi = metaItem;
    }

    @Override
	public Object getEditableValue() {
        return null;
    }

    @Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
        List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();
        descriptors.add(new TextPropertyDescriptor("id", "Resource Id"));
        descriptors.add(new TextPropertyDescriptor("path", "File Path"));
        
        // Title and language rows are always listed when metadata exists, and the others only when
        // their value is present. For example, a meta item with a link but no source, timestamp,
        // error or search data gives id, path, title, lang and rss-link.
        if (dmi != null) {
        	descriptors.add(new TextPropertyDescriptor("title","Title"));
        	descriptors.add(new TextPropertyDescriptor("lang","Language"));
        	AcquisitionMetaData amd = new AcquisitionMetaData(dmi);
        	if (amd.getSource() != null) {
        		descriptors.add(new TextPropertyDescriptor("source","Source"));
        	}
        	if (dmi.getLink() != null) {
        		descriptors.add(new TextPropertyDescriptor("rss-link","URL"));
        	}
        	GrabberMetaData gmd = new GrabberMetaData(dmi);
        	Date timestamp = gmd.getTimeStamp();
        	if (timestamp != null)
        		descriptors.add(new TextPropertyDescriptor("timestamp", "Downloaded at"));
        	ErrorStatusMetaData emd = new ErrorStatusMetaData(dmi);
        	if (emd.hasErrorStatus())
        		descriptors.add(new TextPropertyDescriptor("error-msg", "Error Message"));
        	SearchMetaData smd = new SearchMetaData(dmi);
        	// Search engine and query rows are added together, only when the search metadata does
        	// not report isNew.
        	if (smd.isNew() == false) {
        		descriptors.add(new TextPropertyDescriptor("search-engine", "Search Engine"));
        		descriptors.add(new TextPropertyDescriptor("search-query", "Search Query"));
        	}
        }
        
        return descriptors.toArray(new IPropertyDescriptor[] {  });
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
     */
    @Override
	public Object getPropertyValue(Object id) {
    	// The parameter id shadows the field, so the resource id is read as this.id.
    	if (id.equals("id")) {
    		return this.id.toString();
    	}
    	// The path comes from the workspace service's path for this resource, converted to a
    	// string.
    	if (id.equals("path"))
    		return AnalysisUIPlugin.getWorkspaceService().getPath(this.id).toString();
    	if (this.dmi != null) {
        	if (id.equals("title")) {
        		return this.dmi.getTitle();
        	}
        	if (id.equals("rss-link")) {
        		return this.dmi.getLink();
        	}
        	if (id.equals("lang")) {
        		return this.dmi.getLanguage();
        	}
        	if (id.equals("source")) {
        		AcquisitionMetaData amd = new AcquisitionMetaData(this.dmi);
        		return amd.getSource();
        	}
        	if (id.equals("timestamp")) {
        		GrabberMetaData gmd = new GrabberMetaData(this.dmi);
        		// The stored Date is shown in DateUtil's formatted form; this row is only listed
        		// when a timestamp was found.
        		return DateUtil.getFormattedTimestamp(gmd.getTimeStamp());
        	}
        	if (id.equals("error-msg")) {
        		ErrorStatusMetaData emd = new ErrorStatusMetaData(this.dmi);
        		return emd.getErrorMessage();
        	}
        	if (id.equals("search-engine")) {
        		SearchMetaData smd = new SearchMetaData(this.dmi);
        		return smd.getSearchEngine();
        	}
        	if (id.equals("search-query")) {
        		SearchMetaData smd = new SearchMetaData(this.dmi);
        		return smd.getSearchQuery();
        	}
        }
        // Unknown keys, and metadata keys when no meta item exists, give null.
        return null;
    }

    @Override
	public boolean isPropertySet(Object id) {
        // Read-only: no property counts as set, and reset and set are no-ops.
        return false;
    }

    @Override
	public void resetPropertyValue(Object id) {
    }

    @Override
	public void setPropertyValue(Object id, Object value) {
    }

}
