package it.jrc.osint.extract.text.internal;

import org.apache.tika.Tika;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 * Holds one Tika instance, created when the class loads and shared by all callers.
 */
public class TikaInstanceProvider {
	
	
	private static final TikaInstanceProvider instance = new TikaInstanceProvider();
	
	
	/** the Tika instance */
	private Tika tikaInstance;
	
	
	private TikaInstanceProvider() {
		// The Office, OpenDocument and PDF parsers of tika-bundle reach tika-core as OSGi services
		// once that bundle is started. It is started here, on first use, and not at launch: its
		// libraries would otherwise set up log4j before the program's logging does.
		Bundle parsers = Platform.getBundle("org.apache.tika.bundle");
		try {
			if (parsers != null) parsers.start(Bundle.START_TRANSIENT);
		} catch (BundleException e) {
			throw new IllegalStateException("Failed to start the Tika parsers", e);
		}
		tikaInstance = new Tika();
	}
	
	
	public static Tika getTika() {
		
		return instance.tikaInstance;
	}

}
