/*
 * Exposes a DocumentMetaItem's metadata as read-only text properties. getPropertyDescriptors
 * decides which keys appear: always title, language and resource id, plus optional groups whose
 * metadata is present. getPropertyValue maps each key back to the item or to a metadata helper
 * built around it, so the two methods must use the same key strings. Set and reset do nothing and
 * isPropertySet reports false, so no edits reach the item.
 */
package it.jrc.osint.workspace.ui.properties;

import it.jrc.osint.DocumentMetaItem;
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

/**
 * Read-only property source exposing the metadata of a DocumentMetaItem.
 * 
 */
public class DocumentMetaItemPropertySource implements IPropertySource {

	private DocumentMetaItem dmi;
	
	public DocumentMetaItemPropertySource ( DocumentMetaItem item ) {
		this.dmi = item;
	}
	
	/** Not applicable */
	public Object getEditableValue() {
		return null;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {

		List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();
		
		// common properties
		descriptors.add ( new TextPropertyDescriptor ( "title" , "Title" ) );
		descriptors.add ( new TextPropertyDescriptor ( "lang" , "Language" ) );
		descriptors.add ( new TextPropertyDescriptor ( "id" , "Resource Id" ) );
		
		// source metadata
		AcquisitionMetaData amd = new AcquisitionMetaData ( dmi );
		String source = amd.getSource ();
		if ( source != null ) {
			descriptors.add ( new TextPropertyDescriptor ( "source" , "Source" ) );
		}
		String link = dmi.getLink ();
		if ( link != null ) {
			descriptors.add ( new TextPropertyDescriptor ( "rss-link" , "URL" ) );
		}
				
		// grabber metadata
		GrabberMetaData gmd = new GrabberMetaData ( dmi );
		Date timestamp = gmd.getTimeStamp ();
		if ( timestamp != null ) {
			descriptors.add ( new TextPropertyDescriptor ( "timestamp" , "Downloaded at" ) );
		}
		
		// error status metadata
		ErrorStatusMetaData emd = new ErrorStatusMetaData ( dmi );
		if ( emd.hasErrorStatus () ) {
			descriptors.add ( new TextPropertyDescriptor ( "error-msg" , "Error Message" ) );
		}
		
		// search metadata
		SearchMetaData smd = new SearchMetaData ( dmi );
		// A SearchMetaData that is not new is taken to carry search data, and both search rows are
		// added together.
		if ( !smd.isNew() ) {
			// has search engine metadata
			descriptors.add ( new TextPropertyDescriptor ( "search-engine" , "Search Engine" ) );
			descriptors.add ( new TextPropertyDescriptor ( "search-query" , "Search Query" ) );
		}
						
		return descriptors.toArray ( new IPropertyDescriptor[0] );
	}
	
	
	/**
	 * Ids are compared by equals against the string keys used in getPropertyDescriptors, and an
	 * unknown id returns null. Each metadata helper is created anew for the call.
	 */
	public Object getPropertyValue(Object id) {
		if ( id.equals ( "title" ) ) {
			return dmi.getTitle ();
		} else if ( id.equals ( "id" ) ) {
			return dmi.getResourceId ().toString ();
		} else if ( id.equals ( "lang" ) ) {
			return dmi.getLanguage ();
		} else if ( id.equals ( "rss-link" ) ) {
			return dmi.getLink ();
		} else if ( id.equals ( "source" ) ) {
			AcquisitionMetaData amd = new AcquisitionMetaData ( dmi );
			return amd.getSource ();
		} else if ( id.equals ( "timestamp" ) ) {
			GrabberMetaData gmd = new GrabberMetaData ( dmi );
			// This key is only offered for items whose timestamp was non-null when the descriptors
			// were built. DateUtil turns the date into display text.
			return DateUtil.getFormattedTimestamp ( gmd.getTimeStamp () );
		} else if ( id.equals ( "error-msg" ) ) {
			ErrorStatusMetaData emd = new ErrorStatusMetaData ( dmi );
			return emd.getErrorMessage ();
		} else if ( id.equals ( "search-engine" ) ) {
			SearchMetaData smd = new SearchMetaData ( dmi );
			return smd.getSearchEngine ();
		} else if ( id.equals ( "search-query" ) ) {
			SearchMetaData smd = new SearchMetaData ( dmi );
			return smd.getSearchQuery ();
		}
		return null;
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
	}

}
