package it.jrc.osint;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.metadata.AcquisitionMetaData;
import it.jrc.osint.metadata.ErrorStatusMetaData;
import it.jrc.osint.metadata.GrabberMetaData;
import it.jrc.osint.metadata.MetaTag;
import it.jrc.osint.metadata.MetaTagImpl;
import it.jrc.osint.metadata.RepositoryMetaData;
import it.jrc.osint.metadata.SearchMetaData;
import it.jrc.rss.RSSItem;
import it.jrc.rss.SimpleElement;

import java.util.List;

/**
 * A specialized wrapper of an {@link RSSItem} object.
 * This class is used to:<br>
 * <ul>
 * <li>hold meta data for an acquired document 
 * <li>represent OSINT items as RSS items 
 * (from an OSINT-oriented feed) 
 * </ul>
 * 
 */
public class DocumentMetaItem implements Identifiable {
	static private final Logger log = LogManager.getLogger(DocumentMetaItem.class.getName());

	/**
	 * Utility instance representing a NULL for DocumentMetaData.
	 * This is mainly used when there is need to represent an empty result:
	 * so the user of a method may always deal with a DocumentMetaItem object instead of the puzzling
	 * case of null values to test.
	 */
	public static final DocumentMetaItem NULL_ITEM = new DocumentMetaItem();

	/**
	 * The caller's RSSItem is wrapped, not copied, so every setter here writes through to it.
	 */
	private RSSItem item;

	/**
	 * Constructor wrapping a new, empty RSSItem; used to create the NULL_ITEM.
	 */
	public DocumentMetaItem() {
		// Empty title and text match what the other constructor sets, so getTitle and getText
		// never start out null.
		this.item = new RSSItem();
		this.item.setText("");
		this.item.setTitle("");
	}

	/**
	 * Constructor with internal wrapped object.
	 * @param item the internal RSSItem object
	 * @exception IllegalArgumentException if {@code item} is a null-reference
	 */
	public DocumentMetaItem(RSSItem item) {
		if (item == null) {
			throw new IllegalArgumentException("Wrapped RSSItem must not be null");
		}
		this.item = item;
		// The caller's item is changed in place: a null title or text becomes "".
		if (this.item.getTitle() == null) {
			this.item.setTitle("");
		}
		if (this.item.getText() == null) {
			this.item.setText("");
		}
	}

	/**
	 * Getter of the wrapped RSSItem object
	 * @return the wrapped RSSItem object
	 */
	public RSSItem getItem() {
		return item;
	}
	
	/**
	 * Method of the <b>Identifiable</b> interface:
	 * string form of {@link #getResourceId()}.
	 */
	@Override
	public String getId() {
		return getResourceId().toString();
	}

	/**
	 * ResourceId of the described document
	 * @return ResourceId object representing the described document
	 */
	public ResourceId getResourceId() {
		return RepositoryMetaData.getResourceId(this);
	}
	
	/**
	 * see RSSItem.getGuid()
	 * @return the GUID of the wrapped RSS item
	 */
	public String getGuid() {
		return this.item.getGuid();
	}

	/**
	 * Set the document language.
	 * Language codes are stored as plain strings in RSS items.
	 * @param code the language ISO code for the document, such as "en" or "it".
	 */
	public void setLanguage(String code) {
		item.setLanguage(code);
	}
	
	// provide a simple element storing the tag/value pair for the given tag.
	// The tag name is prefixed with the prolog for OSINT-specific elements "emm:os-"
	// If an element with the given tag is available, then it will be used.
	private SimpleElement getSimpleElement(String tag) {
		// Adds the prefix, so "lang" becomes "emm:os-lang". When no such element exists, an empty
		// one is added to the item. Even a read through getTag therefore changes the item.
		tag = this.getElementName(tag);
		List<SimpleElement> elements = this.item.getElements(tag);
		SimpleElement element = null;
		if (elements == null || elements.isEmpty()) {
			element = new SimpleElement(tag);
			item.addElement(element);
		} else {
			// When several elements share the name, only the first is used.
			element = elements.get(0);
		}
		return element;
	}
	
	// check if a tag is present in the underlying RSS document.
	private boolean hasMetaTag(String tag) {
		// Expects the already prefixed name, unlike getSimpleElement, which adds the prefix
		// itself.
		List<SimpleElement> elements = this.item.getElements(tag);
		
		if (elements == null || elements.size() == 0) {
			return false;
		} else {
			return true;
		}
	}
	
	private String getElementName(String tag) {
		return new StringBuilder("emm:os-").append(tag).toString();
	}

	/**
	 * Store new tag/value pair and set a new or modified OSINT-specific XML element into the RSS document.
	 * @param tag the MetaTag to store
	 */
	public void setTag(MetaTag tag) {
		// Only MetaTagImpl is accepted. Any other MetaTag implementation throws
		// ClassCastException.
		MetaTagImpl t = (MetaTagImpl)tag;
		// Removes the first element with the prefixed name, or a freshly added empty one, before
		// adding the tag's own element. Any further duplicates stay.
		item.removeElement(getSimpleElement(t.getName()));
		item.addElement(t.getSimpleElement());
	}

	/**
	 * Getter of a OSINT-specific XML element for some MetaTag.
	 * If no XML element with {@code tag} is available in this document, a new one is added.
	 * @param tag the tag name
	 * @return the MetaTag object encapsulating the requested XML element
	 */
	public MetaTag getTag(String tag) {
		boolean isNew = false;
		// isNew has to be decided before getSimpleElement runs, because that call adds a missing
		// element.
		if (hasMetaTag(getElementName(tag)) == false) {
			isNew = true;
		}
		return new MetaTagImpl(getSimpleElement(tag), isNew);
	}

	/**
	 * see RSSItem.getContentType()
	 * @return see RSSItem.getContentType()
	 */
	public String getContentType() {
		return item.getContentType();
	}

	/**
	 * see RSSItem.getTitle()
	 * @return see RSSItem.getTitle()
	 */
	public String getTitle() {
		return item.getTitle();
	}

	/**
	 * see RSSItem.getText()
	 * @return see RSSItem.getText()
	 */
	public String getText() {
		return item.getText();
	}

	/**
	 * see RSSItem.getLanguage()
	 * @return see RSSItem.getLanguage()
	 */
	public String getLanguage() {
		return item.getLanguage();
	}

	/**
	 * see RSSItem.getLink()
	 * @return see RSSItem.getLink()
	 */
	public String getLink() {
		return item.getLink();
	}
	/**
	 * see RSSItem.setLink()
	 * @param newLink see RSSItem.setLink()
	 */
	public void setLink(String newLink) {
		item.setLink(newLink);
	}

	/**
	 * see RSSItem.getLastModified()
	 * @return see RSSItem.getLastModified()
	 */
	public String getLastModified() {
		return item.getLastModified();
	}

	/**
	 * see RSSItem.setText()
	 * @param text see RSSItem.setText()
	 */
	public void setText(String text) {
		item.setText(text);
	}

	/**
	 * see RSSItem.getDescription(); an empty string instead of <code>null</code>
	 */
	public String getDescription() {
		// Unlike getTitle and getText, the description is not normalized when the item is built,
		// so the null check happens here.
		return item.getDescription() == null ? "" : item.getDescription();
	}
	/**
	 * see RSSItem.setDescription()
	 */
	public void setDescription(String description) {
		item.setDescription(description);
	}
	
	/**
	 * see RSSItem.setGuid()
	 * @param guid see RSSItem.setGuid()
	 */
	public void setGuid(String guid) {
		this.item.setGuid(guid);
	}

	/**
	 * see RSSItem.setContentType()
	 * @param contentType see RSSItem.setContentType()
	 */
	public void setContentType(String contentType) {
		this.item.setContentType(contentType);
	}

	/**
	 * see RSSItem.setTitle()
	 * @param title see RSSItem.setTitle()
	 */
	public void setTitle(String title) {
		this.item.setTitle(title);
	}

	/**
	 * Composition of some main items like Title and ID
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder().
				append(getTitle()).
				append("(").
				append(getId()).
				append(")");
		return sb.toString();
	}

	/**
	 * Dump all relevant data of this object into the default logger.
	 * 
	 * @see it.jrc.osint.logging.LogManager#getLogger(String)
	 * @see it.jrc.osint.logging.Logger
	 */
	public void dump() {
		log.debug("MetaItem DUMP");
		log.debug("Title: \t\t" + getTitle());
		log.debug("Link:  \t\t" + getLink());
		log.debug("Description: \t" + getDescription());
		log.debug("Content-Type: \t" + getContentType());
		log.debug("Language: \t\t" + getLanguage());
		AcquisitionMetaData amd = new AcquisitionMetaData(this);
		amd.dump(log);
		SearchMetaData smd = new SearchMetaData(this);
		smd.dump(log);
		GrabberMetaData gmd = new GrabberMetaData(this);
		gmd.dump(log);
		ErrorStatusMetaData emd = new ErrorStatusMetaData(this);
		emd.dump(log);
		RepositoryMetaData rmd = new RepositoryMetaData(this);
		rmd.dump(log);
	}


}
