package it.jrc.osint.util.io;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Guesses the encoding of files with juniversalchardet.
 */
public class CharsetUtil {

	private static final Logger log = LogManager.getLogger(CharsetUtil.class.getName());

	private CharsetUtil() {
	}

	/**
	 * Guesses the encoding of a file from at most its first maxBytes bytes. The platform default
	 * charset is returned when the detector cannot decide or names a charset Java does not know.
	 */
	public static Charset guessEncoding(File file, int maxBytes) throws IOException {
		UniversalDetector detector = new UniversalDetector(null);
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int total = 0;
			while (total < maxBytes && !detector.isDone()) {
				int read = in.read(buffer, 0, Math.min(buffer.length, maxBytes - total));
				if (read < 0) {
					break;
				}
				detector.handleData(buffer, 0, read);
				total += read;
			}
		} finally {
			in.close();
		}
		detector.dataEnd();
		String encoding = detector.getDetectedCharset();
		detector.reset();

		if (encoding != null) {
			try {
				return Charset.forName(encoding);
			} catch (IllegalArgumentException e) {
				log.warn("Detected charset " + encoding + " of file " + file + " is not supported", e);
			}
		}
		return Charset.defaultCharset();
	}
}
