/*
 * Tests two date regexes together with a strict calendar check. For each match, matchDate passes
 * the whole match and its three groups to isValidDate. An order array names which group holds the
 * year, month and day. The test then asserts whether the result is a real calendar date.
 */
package test.osint.extract;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assert;
import org.junit.Test;

public class TestDateRegex {

	private static final String YYYMMDD_PATTERN = "([0-9]{4})[\\-/\\.]([0-9]{2})[\\-/\\.]([0-9]{2})";
	private static final String DDMMYYYY_PATERN = "([0-9]{2})[\\-/\\.]([0-9]{2})[\\-/\\.]([0-9]{4})";

	@Test
	public void testMatchDates() {

		matchDate(YYYMMDD_PATTERN, "2014.12.13", new int[] { 1, 2, 3 }, true);
		matchDate(YYYMMDD_PATTERN, "2014.13.13", new int[] { 1, 2, 3 }, false);
		matchDate(DDMMYYYY_PATERN, "13.12.2014", new int[] { 3, 2, 1 }, true);
		matchDate(DDMMYYYY_PATERN, "12-12-2014", new int[] { 3, 2, 1 }, true);
		matchDate(DDMMYYYY_PATERN, "12.13.2014", new int[] { 3, 2, 1 }, false);
	}

	private void matchDate(String aPattern, String text, int[] order,
			boolean valid) {
		
		Pattern pattern = Pattern.compile(aPattern);
		Matcher matcher = pattern.matcher(text);

		// If the pattern finds no match, no assertion runs and the case passes silently.
		while (matcher.find()) {
			Assert.assertTrue(matcher.groupCount() == 3);
			String[] groups = new String[] { matcher.group(0), matcher.group(1),
					matcher.group(2), matcher.group(3) };
			if (valid) {
				Assert.assertTrue(isValidDate(groups, order));
			} else {
				Assert.assertFalse(isValidDate(groups, order));
			}
		}
	}

	private boolean isValidDate(String[] groups, int[] order) {
		if (groups == null || (groups.length < 4))
			return false;

		try {
			int year = Integer.parseInt(groups[order[0]]);
			int month = Integer.parseInt(groups[order[1]]);
			int day = Integer.parseInt(groups[order[2]]);

			Calendar c = Calendar.getInstance();
			c.setLenient(false);
			// With leniency off, getTimeInMillis throws for out-of-range fields. For example,
			// 12.13.2014 with order {3,2,1} gives month 13, set as 12, which is rejected, so the
			// result is false.
			c.set(year, month - 1, day);
			c.getTimeInMillis();

			return true;
		} catch (Throwable t) {
			return false;
		}
	}
}
