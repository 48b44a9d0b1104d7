package it.jrc.osint.util.concurrent;

import it.jrc.osint.logging.Logger;

/**
 * A Runnable implementation that logs any failure
 * thrown by the execution logic.
 * 
 * should be used by applications requiring logging
 * capabilities when executed in multithreaded environment.
 *
 */
public class LoggingRunnable implements Runnable {

	private final Logger outerClassLogger;
	
	public LoggingRunnable(Logger javaClassLogger) {
		this.outerClassLogger = javaClassLogger;
	}
	
	@Override
	public void run() {
		// Every Throwable, Errors included, is logged here and not rethrown.
		try {
			runWithLogging();
		} catch (Throwable t) {
			outerClassLogger.error("Failed to execute Runnable", t);
		}		
	}

	/**
	 * subclasses should define execution logic in this method
	 */
	protected void runWithLogging() {
	}

}
