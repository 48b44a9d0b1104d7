/*
 * Checks that a filter built by URLUtil from one regular expression accepts a URL that the
 * expression describes.
 */
package test.util;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.URLFilter;
import it.jrc.osint.util.URLUtil;
import it.jrc.osint.util.test.TestUtil;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TestULRFilter {
	
	private static final Logger log = LogManager.getLogger(TestULRFilter.class.getName());

	@Before public void setup() {
		TestUtil.setupLogging();
	}

	@Test public void testFilterURLs() {
		// The unescaped dots in this pattern match any character, which includes the literal dots
		// in the test URL.
		URLFilter urlFilter = URLUtil.createFilter(new String[] {".*facebook.com.*"});
		String testURL1 = "http://www.facebook.com/messages";
		
		Assert.assertTrue(urlFilter.matches(testURL1));
	}

}
