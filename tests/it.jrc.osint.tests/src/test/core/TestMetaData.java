/*
 * Checks SimpleElement attribute rules: setAttribute overwrites, addAttribute keeps the first
 * value.
 */
package test.core;

import it.jrc.rss.SimpleElement;

import junit.framework.Assert;

import org.junit.Test;

public class TestMetaData {
	
	@Test
	public void testSimpleElement() {
		SimpleElement se = new SimpleElement("test");
		se.setAttribute("a1", "value-a1");
		se.setAttribute("a1", "new value-a1");
		Assert.assertEquals(se.getAttributeValue("a1"), "new value-a1");
		
		// A second addAttribute on "a2" leaves "value-a2" in place, unlike setAttribute on "a1".
		se.addAttribute("a2", "value-a2");
		se.addAttribute("a2", "new value-a2");
		System.out.println(se.getAttributeValue("a2"));
		Assert.assertEquals(se.getAttributeValue("a2"), "value-a2");
		
		// Setting null makes getAttributeValue return null.
		se.setAttribute("a1", null);
		Assert.assertNull(se.getAttributeValue("a1"));
	}

}
