/*
 * Tests how String.split handles colon-separated ids with empty leading fields, and checks that an
 * RSSItem keeps several elements under the same name rather than replacing them.
 */
package test.core;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.rss.RSSItem;
import it.jrc.rss.SimpleElement;

import java.util.List;

import junit.framework.Assert;

import org.junit.Test;

public class TestCoreTypes {

	private static final Logger log = LogManager
			.getLogger(TestCoreTypes.class.getName());

	@Test
	public void testParsingId() {
		String id = "geo:1234:5678";
		String[] idParts = id.split(":");
		Assert.assertEquals("geo", idParts[0]);

		id = ":1234:5678";
		idParts = id.split(":");
		Assert.assertEquals("", idParts[0]);

		// String.split keeps leading empty strings but drops trailing ones, so "::5678" yields "",
		// "", "5678".
		id = "::5678";
		idParts = id.split(":");
		Assert.assertEquals("", idParts[0]);
		Assert.assertEquals("", idParts[1]);
	}

	@Test
	public void testRSSItem() {
		RSSItem anItem = new RSSItem();
		SimpleElement se = new SimpleElement("emm:tel");
		se.addAttribute("ccode", "1");
		anItem.addElement(se);

		se = new SimpleElement("emm:tel");
		se.addAttribute("ccode", "2");
		anItem.addElement(se);
		    
		// Both "emm:tel" elements come back, so addElement does not overwrite an element with the
		// same name.
		List<SimpleElement> elements = anItem.getElements("emm:tel");
		Assert.assertEquals(2, elements.size());		
	}

}
