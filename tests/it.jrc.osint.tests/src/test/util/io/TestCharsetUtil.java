/*
 * Verifies that CharsetUtil.guessEncoding identifies the encoding of two fixture files in the
 * "charset" test directory. The result's canonical name is compared with the expected one.
 */
package test.util.io;

import it.jrc.osint.util.io.CharsetUtil;
import it.jrc.osint.util.test.TestUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

public class TestCharsetUtil {

	private String baseDir = TestUtil.getTestBaseDir("charset");

	@Before
	public void setup() {
		TestUtil.setupLogging();
	}

	@Test
	public void testUtf8() {
		String testFilePath = baseDir + File.separator + "utf-8.txt";
		File utf8File = new File(testFilePath);

		try {
			// The second argument is 1 << 12, which is 4096; both tests pass the same value.
			Charset guessedCharset = CharsetUtil.guessEncoding(utf8File, 1 << 12);
			Assert.assertEquals(guessedCharset.name(), "UTF-8");
		} catch (IOException e) {
			// An IOException is reported as a test failure rather than propagating as an error.
			Assert.fail("IOException occurred");
		}
	}

	@Test
	public void testWindows1252() {
		String testFilePath = baseDir + File.separator + "windows-1252.txt";
		File cp1252File = new File(testFilePath);

		try {
			Charset guessedCharset = CharsetUtil.guessEncoding(cp1252File, 1 << 12);
			// Charset.name() returns the canonical name, so this compares against "windows-1252"
			// and not an alias such as "Cp1252".
			Assert.assertEquals(guessedCharset.name(), "windows-1252");
		} catch (IOException e) {
			Assert.fail("IOException occurred");
		}
	}
	
}
