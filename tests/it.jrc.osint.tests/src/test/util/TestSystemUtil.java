/*
 * Logs the host's operating-system properties and the results of SystemUtil's platform checks at
 * debug level; nothing is asserted, so the test fails only if one of these calls throws.
 */
package test.util;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.SystemUtil;
import it.jrc.osint.util.test.TestUtil;

import org.junit.Before;
import org.junit.Test;

/**
 * Test cases for the System Utility methods
 *
 */
public class TestSystemUtil {

	private static final Logger log = LogManager.getLogger(TestSystemUtil.class.getName());

	@Before public void setup() {
		// Runs before each test method, ahead of any logging.
		TestUtil.setupLogging();
	}
	
	@Test public void testSystemProperties() {
		
		log.debug(System.getProperty("os.arch"));
		log.debug(System.getProperty("os.name"));
		log.debug(System.getProperty("os.version"));
		
		log.debug("isWin: " + SystemUtil.isWin());
		log.debug("isX86: " + SystemUtil.isX86());
		log.debug("isX86_64: " + SystemUtil.isX86_64());
	}
	
}
