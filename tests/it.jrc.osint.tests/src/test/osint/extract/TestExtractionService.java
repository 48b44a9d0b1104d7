/*
 * Declares only an empty setup method, which JUnit runs before each test.
 */
package test.osint.extract;

import org.junit.Before;

public class TestExtractionService {

	@Before
	public void setup() {
	}
	
}
