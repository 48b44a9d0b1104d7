package it.jrc.osint.util.io;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

public class IOUtil {

	/**
	 * Package visible: FileUtil's close helpers log through it.
	 */
	static final Logger log = LogManager.getLogger(IOUtil.class.getName());

	private IOUtil() {
	}

	/**
	 * Java serialization of the object, Base64 encoded, so equal object states give equal strings.
	 * Returns null for a null object, and logs and returns null if the object cannot be
	 * serialized.
	 */
	public static String serialize(Serializable obj) {
		if (obj == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			out.close();
		} catch (IOException e) {
			log.error("Failed to serialize object of " + obj.getClass().getName(), e);
			return null;
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}
}
