/*
 * Declares one test whose body is empty, so it passes whenever run.
 */
package test.osint.extract;

import org.junit.Test;

public class TestNameProfileVariant {

	@Test
	public void testNameVariantProfile() {
	}
}
