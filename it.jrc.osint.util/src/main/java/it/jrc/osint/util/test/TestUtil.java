package it.jrc.osint.util.test;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class TestUtil {

	private static final Logger log = LogManager.getLogger(TestUtil.class.getName());
	
	/**
	 * Replace this stub implementation with actual code which initialises
	 * your preferred logging mechanism from configuration files 
	 */
	public static void setupLogging() {
		// Do-Nothing
	}
	
	/**
	 * Replace this stub implementation with actual code which cleans-up 
	 * your preferred logging mechanism after testing has finished
	 */
	public static void tearDownLogging() {
		// Do-Nothing
	}

	/**
	 * Return the base test directory. The test directory path can be specified
	 * by adding -Dtest.base=... as a command line parameter to the test suite. 
	 *
	 * If no such parameter is found the test directory is assumed to be
	 * located under the working directory in ${USER.DIR}/test
	 * @return The base test directory
	 */
	public static String getTestBaseDir() {
		
		// The test.base property wins and is returned as given, with no check that the directory
		// exists.
		String testDirPath = System.getProperty("test.base");
		if (testDirPath != null) {
			return testDirPath;
		} else {
			// The fallback is the test folder under the working directory, e.g. a user.dir of
			// "/work" gives "/work/test" where the separator is '/'.
			String testDirName = System.getProperty("user.dir") + File.separator + "test";
			File testDirFile = new File(testDirName);
			// Only the fallback path is checked. A missing directory raises IllegalStateException
			// instead of returning a path that is not there.
			if (!testDirFile.exists()) {
				throw new IllegalStateException("test.prepare to create test working dir");
			}
			return testDirName;
		}
		
	}

	/**
	 * Return a child directory of the base test directory
	 * @param subDir The name of the child dir
	 * @return Base test directory with the given child director
	 */
	public static String getTestBaseDir(String subDir) {
		// subDir is appended as is, with no check that the child directory exists.
		return getTestBaseDir() + File.separator + subDir;
	}
	
	/**
	 * Dumps the given text content into a file (UTF-8 encoded)
	 * @param fileName	The name of the file to write to
	 * @param content	The content of the file 
	 */
	public static void dumpToFile(String fileName, String content) {
		// Declared outside the try so the finally block can close it, which also closes the
		// underlying FileOutputStream.
		OutputStreamWriter writer = null;
		try {
			FileOutputStream dump = new FileOutputStream(fileName);
			writer = new OutputStreamWriter(dump, "utf-8");
			writer.write(content);
		} catch (Exception e) {
			// Any failure, such as null content or an unwritable path, is logged and swallowed, so
			// callers never see an exception.
			log.error("Debug code yielded exception", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					log.error("Could not close OutputStreamWriter for " + fileName + " properly", e);
				}				
			}
		}
		
	}

	
}
