/*
 * Filters workspace paths through regex exclude patterns, and tests that an included path
 * survives.
 */
package test.workspace.internal;

import org.junit.Assert;
import org.junit.Test;

public class TestFileIndex {

	private static String[] EXCLUDE_PATTERNS = new String[] { ".*\\.osint.*", ".*\\.osint_workspace.*", ".*\\.project",
			".*\\.settings.*", ".*\\.metadata.*" };

	public boolean isIncludedInIndex(String path) {

		for (String pattern : EXCLUDE_PATTERNS) {
			// String.matches must match the whole path, so ".*\\.project" excludes only paths
			// ending in ".project".
			if (path.matches(pattern)) {
				return false;
			}
		}

		return true;
	}

	@Test
	public void testExcludePatterns() {
		// This path contains ".project." mid-name but does not end with it, so no pattern matches.
		String pattern1 = "project1/Documents/Bing_2018-09-27_15-58/www.acts.project.eu.P42A0C184S145.Eurochambres_3.htm";
		Assert.assertTrue(isIncludedInIndex(pattern1));
	}

}
