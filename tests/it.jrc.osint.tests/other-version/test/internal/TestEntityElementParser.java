/*
 * Tests EntityElementParser in two ways. One test checks that isEntityElement accepts an
 * emm:entity element with type p or o, and several other emm: element names that carry no
 * attributes. The other test feeds each element of the first item of a feed to parseElement and
 * prints each result or stack trace. The feed is read from a fixed local path before every test.
 * Assume skips the feed test when that file is missing, because rss is then still null.
 */
package test.internal;

import it.jrc.osint.analysis.parser.ElementParsingResultImpl;
import it.jrc.osint.analysis.parser.EntityElementParser;
import it.jrc.osint.analysis.parser.ParseException;
import it.jrc.osint.util.io.FileUtil;
import it.jrc.rss.RSS;
import it.jrc.rss.RSSItem;
import it.jrc.rss.RSSParser;
import it.jrc.rss.SimpleElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.junit.Assert;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

public class TestEntityElementParser {

	/**
	 * Refilled by loadRSS before each test and read only by testParseSimpleElements.
	 */
	private RSS rss;

	@Test
	public void testIsEntityElement() {

		EntityElementParser eep = new EntityElementParser();

		SimpleElement se1 = new SimpleElement("emm:entity");
		se1.addAttribute("type", "p");
		Assert.assertEquals(eep.isEntityElement(se1), true);

		SimpleElement se2 = new SimpleElement("emm:entity");
		se2.addAttribute("type", "o");
		Assert.assertEquals(eep.isEntityElement(se2), true);

		// The elements from here on carry no type attribute yet are still expected to count as
		// entity elements.
		SimpleElement se3 = new SimpleElement("emm:georss");
		Assert.assertEquals(eep.isEntityElement(se3), true);

		SimpleElement se4 = new SimpleElement("emm:semail");
		Assert.assertEquals(eep.isEntityElement(se4), true);

		SimpleElement se5 = new SimpleElement("emm:sip");
		Assert.assertEquals(eep.isEntityElement(se5), true);

		SimpleElement se6 = new SimpleElement("emm:surl");
		Assert.assertEquals(eep.isEntityElement(se6), true);

		SimpleElement se7 = new SimpleElement("emm:sdate");
		Assert.assertEquals(eep.isEntityElement(se7), true);

		SimpleElement se8 = new SimpleElement("emm:stel");
		Assert.assertEquals(eep.isEntityElement(se8), true);

		SimpleElement se9 = new SimpleElement("emm:screditcard");
		Assert.assertEquals(eep.isEntityElement(se9), true);
	}

	/**
	 * Runs before every test; if the feed file is absent, rss stays null and only the tests
	 * that read rss are skipped.
	 */
	@Before
	public void loadRSS() throws Exception {
		String filePath = "W:\\work\\repository\\osint-v2\\it.jrc.osint.analysis\\test\\38883c91-f0ab-4652-ae32-89bf4b73fa53.osd";
		if (!new File(filePath).exists()) {
			return;
		}
		RSSParser rssParser = new RSSParser();
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(filePath);
			// The file is decoded explicitly as UTF-8 rather than with the platform default
			// charset.
			rss = rssParser.parse(new InputStreamReader(fileIn, "utf-8"));
		} finally {
			// Sits in finally so the stream is handed to FileUtil.close whether or not parsing
			// throws.
			FileUtil.close(fileIn);
		}
	}

	@Test
	public void testParseSimpleElements() {
		Assume.assumeNotNull(rss);
		// Only the first feed item is examined; any later items are ignored.
		RSSItem item = (RSSItem) rss.getItems().get(0);
		List<SimpleElement> elements = item.getElements();
		for (SimpleElement se : elements) {
			// A fresh result object per element means each printed result holds only what
			// parseElement added for that one element.
			EntityElementParser parser = new EntityElementParser();
			ElementParsingResultImpl epr = new ElementParsingResultImpl();
			try {
				parser.parseElement(se, epr);
				System.out.println(epr.toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
}
