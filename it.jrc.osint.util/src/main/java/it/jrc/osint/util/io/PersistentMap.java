package it.jrc.osint.util.io;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.StaxDriver;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Map whose content, together with a content type id and a version,
 * can be serialized/deserialized to XML automatically.
 *
 */
@XStreamAlias("persistent-map")
public class PersistentMap 
	implements Map<String, Object>, java.io.Serializable {

	private static final long serialVersionUID = 7166901528336545593L;
	private static final Logger log = LogManager.getLogger(PersistentMap.class.getName());
	
	/**
	 * Keys under which the content type id and version are mirrored into the meta map, so they
	 * also appear in the meta element of the XML.
	 */
	private static final String CONTENT_TYPE_ID = "content-type";
	private static final String VERSION = "version";
	
	@XStreamAlias("content-type")
	private String contentTypeId;
	
	/**
	 * Serialized under its field name, since it has no alias.
	 */
	private int version;
	
	@XStreamAlias("meta")
	private Map<String, Object> metaMap = new HashMap<String, Object>();
	
	/**
	 * Holds every entry exposed through the Map interface; the meta map is never visible through
	 * it.
	 */
	@XStreamAlias("data")
	private Map<String, Object> dataMap = new HashMap<String, Object>();

	public PersistentMap(String contentTypeId) {
		super();
		this.setContentTypeId(contentTypeId);
	}
	
	/**
	 * This stores the version in the field only; setVersion also records it in the meta map.
	 */
	public PersistentMap(String contentTypeId, int version) {
		this(contentTypeId);
		this.version = version;
	}
	
	public void setVersion(int version) {
		this.version = version;
		this.putMeta(VERSION, version);
	}
	
	public int getVersion() {
		return this.version;
	}
	
	private void setContentTypeId(String contentTypeId) {
		this.contentTypeId = contentTypeId;
		this.putMeta(CONTENT_TYPE_ID, contentTypeId);
	}
	
	private void putMeta(String key, Object value) {
		this.metaMap.put(key, value);
	}
	
	public String getContentTypeId() {
		return this.contentTypeId;
	}
	
	/**
	 * Set the content of the input stream to this map
	 * exisiting content of the map is lost
	 * If the serilization failed, no data is set
	 */
	public boolean load(InputStream in) {
		// The whole document is parsed into a separate instance first, so a failure leaves this
		// map's fields unchanged.
		Reader inReader = null;
		PersistentMap map = null;
		try {
			inReader = new InputStreamReader(in, "UTF-8");
			map = (PersistentMap) getXStream().fromXML(inReader);
			this.contentTypeId = map.getContentTypeId();
			this.version = map.getVersion();
			// The loaded maps are adopted, not copied. Views taken earlier from keySet, values or
			// entrySet still refer to the old data map.
			this.dataMap = map.dataMap;
			this.metaMap = map.metaMap;
		} 
		catch( Throwable t ) {
			PersistentMap.log.error("Failed to load persistent map", t);
			return false;
		} 
		finally {
			// The stream is closed whether or not loading succeeded.
			FileUtil.close(in);			
		}
		return true;
	}
	
	/**
	 * Returns the content of the map as a serialized String in an input stream
	 * Note: You are responsible for closing the input stream!  
	 */
	public InputStream save() {
		// The XML is buffered fully in memory and returned as a fresh stream. Null is returned on
		// any failure.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Writer outWriter = null;
		try {
			outWriter = new OutputStreamWriter(out, "UTF-8");
			getXStream().toXML(this, outWriter);
			outWriter.flush();
			return new ByteArrayInputStream(out.toByteArray());
		} 
		catch( Throwable t ) {
			PersistentMap.log.error("Failed to save persistent map", t);
			return null;
		} 
		finally {
			// Closing the writer also closes the byte buffer, which has no effect on the bytes
			// already copied out.
			FileUtil.close(outWriter);			
		}
	}
	
	/**
	 * Writes the content of the map as serialized XML to the given writer
	 * and closes the writer afterwards.
	 */
	public void save(Writer outWriter) {
		try {
			getXStream().toXML(this, outWriter);
			outWriter.flush();
		} 
		catch( Throwable t ) {
			PersistentMap.log.error("Failed to save persistent map", t);
			// Failures are logged and passed on to the caller as an unchecked exception.
			throw new RuntimeException("Failed to save persistent map", t);
		} 
		finally {
			FileUtil.close(outWriter);			
		}
	}

	private XStream getXStream() {
		// A new XStream is built on each call. Default security limits which types are accepted
		// when reading, and the wildcard adds every class under it.jrc.osint. Other value types in
		// the maps can make load fail.
		XStream xstream = new XStream(new StaxDriver());
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] { "it.jrc.osint.**" });
		// Registers the aliases so element names follow the annotations both when writing and when
		// reading.
		xstream.processAnnotations(PersistentMap.class);
		// Under OSGi XStream's own class loader cannot see this bundle's classes.
		xstream.setClassLoader(PersistentMap.class.getClassLoader());
		return xstream;
	}
	
	public String toXML() {
		return this.getXStream().toXML(this);
	}

	/**
	 * All Map operations act on the data map only.
	 */
	public int size() {
		return this.dataMap.size();
	}


	public boolean isEmpty() {
		return this.dataMap.isEmpty();
	}


	public boolean containsKey(Object key) {
		return this.dataMap.containsKey(key);
	}


	public boolean containsValue(Object value) {
		return this.dataMap.containsValue(value);
	}


	public Object get(Object key) {
		return this.dataMap.get(key);
	}


	public Object put(String key, Object value) {
		return this.dataMap.put(key, value);
	}


	public Object remove(Object key) {
		return this.dataMap.remove(key);
	}


	public void putAll(Map<? extends String, ? extends Object> m) {
		this.dataMap.putAll(m);
	}


	public void clear() {
		this.dataMap.clear();
	}


	public Set<String> keySet() {
		return this.dataMap.keySet();
	}


	public Collection<Object> values() {
		return this.dataMap.values();
	}


	public Set<java.util.Map.Entry<String, Object>> entrySet() {
		return this.dataMap.entrySet();
	}

}
