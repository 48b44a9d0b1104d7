/*
 * Checks that a CollectionProducer over an empty list reports no next item once its context has
 * been set.
 */
package test.util.concurrent;

import it.jrc.osint.util.concurrent.CollectionProducer;
import it.jrc.osint.util.concurrent.Producer;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.junit.Test;

public class TestCollectionProducer {

	@Test public void testEmptyCollection() {
		List<String> strList = new ArrayList<String>();
		Producer<String> strProducer = new CollectionProducer<String>(strList);
		// setContext is called before hasNext, the same order StringProducer's iterator follows.
		strProducer.setContext(null);
		Assert.assertFalse(strProducer.hasNext());
		
	}
	
}
