/*
 * Hands out Logger instances backed by log4j2, falling back to console output if creating one
 * throws anything.
 */
package it.jrc.osint.logging;

import it.jrc.osint.logging.internal.Log4j2LoggerImpl;
import it.jrc.osint.logging.internal.SystemOutLoggerImpl;

public class LogManager {

	public static final Logger getLogger(String name) {
		
		try {
			return new Log4j2LoggerImpl(name);
		} catch (Throwable t) {
			t.printStackTrace(System.err);
			return new SystemOutLoggerImpl(name);
		}
	}

}
