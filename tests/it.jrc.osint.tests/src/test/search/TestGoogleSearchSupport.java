/*
 * Sample data for matching search-result page URLs and for building domain-exclusion regex
 * patterns.
 */
package test.search;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import org.junit.Before;
import org.junit.Test;

public class TestGoogleSearchSupport { 
	private static final Logger log = LogManager.getLogger(TestGoogleSearchSupport.class.getName());
	
	@Before
	public void setup() {
	}
	
	@Test
	public void testMatchResultPageURL() {
		String url1 = "http://www.google.de/search?hl=de&q=Jane+Doe&btnG=Google-Suche&meta=&aq=f&oq=";
		// Unlike url1, the query parameters here follow a # fragment rather than a ? query string.
		String url2 = "http://www.google.com/#hl=en&q=Jane+Doe&btnG=Google+Search&aq=f&oq=Jane+Doe&fp=kf2q8cYaaJA";
		String url3 = "http://www.institute.example";
	}
	
	@Test
	public void testDomainExcludePattern() {
		String [] excludeDomains = new String[]{"www.google.com","www.google.it"};
		String expectedPattern = "^http://((www\\.google\\.com)+|(www\\.google\\.it)+)";
		String [] excludeDomains1 = new String[]{"www.google.com"};
		// A single domain yields one group with no | separator.
		String expectedPattern1 = "^http://((www\\.google\\.com)+)";
		String [] excludeDomains2 = new String[]{"www.google.com","www.google.it","www.google.de"};
		String expectedPattern2 = "^http://((www\\.google\\.com)+|(www\\.google\\.it)+|(www\\.google\\.de)+)";
	}


}
