package it.jrc.osint.grabber.internal;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.concurrent.ProcessorParameters;

/**
 * Plain holder with unchecked setters, so values are stored as given, including zero or negative
 * ones.
 */
public class GrabberParameters extends ProcessorParameters {

    private static final Logger log = LogManager.getLogger(GrabberParameters.class.getName());

    /**
     * Default values used by the engine
     */
    private static final int DEFAULT_THREADPOOL_SIZE = 20;

    private static final int DEFAULT_MINIMUM_TEXT_SIZE = 200;

    /**
     * 2097152 is 2 × 1024 × 1024.
     */
    private static final int DEFAULT_MAXIMUM_TEXT_SIZE = 2097152;

    private static final int DEFAULT_HTTP_TIMEOUT_MILLIS = 30000;

    // minimum random delay in millisecond. Delay is used for calling the repetitive execution of a HTTP calls.
    // if MINIMUM_RANDOM_DELAY_MS is set, a random delay between 0 and MINIMUM_RANDOM_DELAY_MS milliseconds is
    // added to the default pause of 3 seconds.
    private static final int DEFAULT_MIMNUM_RANDOM_DELAY = 0;

    private int threadPoolSize = DEFAULT_THREADPOOL_SIZE;

    private int minTextSize = DEFAULT_MINIMUM_TEXT_SIZE;

    private int maxTextSize = DEFAULT_MAXIMUM_TEXT_SIZE;

    /**
     * Held as a long although the default constant is an int; the value is in milliseconds.
     */
    private long httpTimeOut = DEFAULT_HTTP_TIMEOUT_MILLIS;

    /**
     * Zero by default. GrabItemTask skips its whole pause, including the fixed 3 seconds, when its
     * delay is zero.
     */
    private int minimumRandomDelayMs = DEFAULT_MIMNUM_RANDOM_DELAY;

    public GrabberParameters() {
    }

    public long getHttpTimeOutMillis() {
        return httpTimeOut;
    }

    public void setHttpTimeOutMillis(long httpTimeOutMillis) {
        this.httpTimeOut = httpTimeOutMillis;
    }

    public void setMaxTextSize(int maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    public int getMaxTextSize() {
        return maxTextSize;
    }

    public void setMinTextSize(int minimumTextSize) {
        this.minTextSize = minimumTextSize;
    }

    public int getMinTextSize() {
        return minTextSize;
    }

    public void setMinimumRandomDelayMs(int delay) {
        this.minimumRandomDelayMs = delay;
    }

    public int getMinimumRandomDelayMs() {
        return minimumRandomDelayMs;
    }

    public int getThreadPoolSize() {
        return this.threadPoolSize;
    }

    public void setThreadPoolSize(int numberOfThreads) {
        this.threadPoolSize = numberOfThreads;
    }
}
