/*
 * Tests helpers of _ElementParserBase by subclassing it, so its methods can be called directly.
 * getMandatoryAttribute must return an attribute's value and throw ParseException when the
 * attribute is missing. toIntArray must turn a comma-separated string into ints, with a trailing
 * comma producing no extra entry. Every test reads the same element built by getTestElement.
 */
package test.internal;

import it.jrc.osint.analysis.parser.ParseException;
import it.jrc.osint.analysis.parser._ElementParserBase;
import it.jrc.rss.SimpleElement;

import org.junit.Assert;
import org.junit.Test;

public class TestElementParserBase extends _ElementParserBase {
	
	@Test
	public void testGetMandatoryAttribute_existing() {

		SimpleElement se = getTestElement();
		String value = null;
		try {
			value = getMandatoryAttribute(se, "id");
		} catch(ParseException pe) {
			Assert.fail("Failed to obtain mandatory element");
		}
		
		// The id attribute's value is also "id", so the expected value matches the attribute name.
		Assert.assertEquals(value, "id");
	}

	@Test
	public void testGetMandatoryAttribute_notExisting() {

		SimpleElement se = getTestElement();
		
		try {
			getMandatoryAttribute(se, "not-existing");
			// Reached only if no exception was thrown; the empty catch below is the passing path.
			Assert.fail("Must throw ParseException if attribute is not found");
		} catch(ParseException pe) { }
	}
	
	@Test
	public void testIntArrayParsing_validInput() throws ParseException {
		SimpleElement se = getTestElement();
		
		String posStr = getMandatoryAttribute(se, "pos");
		int[] result = toIntArray(posStr);
		Assert.assertEquals(result.length, 2);
		Assert.assertEquals(result[0], 10);
		Assert.assertEquals(result[1], 20);
	}

	@Test
	public void testIntArrayParsing_extraSeparator() throws ParseException {
		SimpleElement se = getTestElement();
		
		String posStr = getMandatoryAttribute(se, "pos_extra-separator");
		// "10,20," ends with a separator, yet the result must still have two entries, 10 and 20,
		// not three.
		int[] result = toIntArray(posStr);
		Assert.assertEquals(result.length, 2);
		Assert.assertEquals(result[0], 10);
		Assert.assertEquals(result[1], 20);
	}

	/**
	 * Builds a new emm:entity element with just the attributes id, pos and pos_extra-separator, so
	 * any other name counts as missing.
	 */
	private SimpleElement getTestElement() {
		SimpleElement se = new SimpleElement("emm:entity");
		se.addAttribute("id", "id");
		se.addAttribute("pos", "10,20");
		se.addAttribute("pos_extra-separator", "10,20,");
		return se;
	}

}
