package it.jrc.osint.extract.text.internal;

import org.apache.tika.Tika;

/**
 * Holds one Tika instance, created when the class loads and shared by all callers.
 */
public class TikaInstanceProvider {
	
	
	private static final TikaInstanceProvider instance = new TikaInstanceProvider();
	
	
	/** the Tika instance */
	private Tika tikaInstance;
	
	
	private TikaInstanceProvider() {
		tikaInstance = new Tika();
	}
	
	
	public static Tika getTika() {
		
		return instance.tikaInstance;
	}

}
