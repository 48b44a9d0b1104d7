package it.jrc.osint.util.concurrent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Context used by the processors when none is given: a thread-safe map of named objects plus
 * overridable settings. The defaults set no text size limits, a 30000 ms HTTP timeout and no
 * random delay.
 */
public class DefaultProcessingContext implements ProcessingContext {

	private static final int DEFAULT_MAX_TEXT_SIZE = Integer.MAX_VALUE;

	private static final int DEFAULT_MIN_TEXT_SIZE = 0;

	private static final long DEFAULT_HTTP_TIMEOUT_MILLIS = 30000;

	private static final int DEFAULT_MINIMUM_RANDOM_DELAY_MS = 0;

	/**
	 * Shared by the producer, the consumer and the task threads, hence synchronized.
	 */
	private final Map<String, Object> objects = Collections.synchronizedMap(new HashMap<String, Object>());

	public DefaultProcessingContext() {
	}

	/**
	 * Nothing to prepare.
	 */
	@Override
	public void init() throws ProcessingException {
	}

	@Override
	public void put(String name, Object obj) {
		objects.put(name, obj);
	}

	@Override
	public Object get(String name) {
		return objects.get(name);
	}

	public int getMaxTextSize() {
		return DEFAULT_MAX_TEXT_SIZE;
	}

	public int getMinTextSize() {
		return DEFAULT_MIN_TEXT_SIZE;
	}

	public long getHttpTimeoutMillis() {
		return DEFAULT_HTTP_TIMEOUT_MILLIS;
	}

	/**
	 * The spelling is the one its callers use.
	 */
	public int getMiniumRandomDelayMs() {
		return DEFAULT_MINIMUM_RANDOM_DELAY_MS;
	}
}
