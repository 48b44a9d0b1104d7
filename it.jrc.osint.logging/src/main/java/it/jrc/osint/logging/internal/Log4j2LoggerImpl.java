/*
 * Adapts the program's Logger interface to log4j2. Each level has an is-enabled check, a message
 * form and a message-with-throwable form, and each forwards to the log4j2 method of the same
 * level. Which messages are kept, how they are formatted and where they go is set by log4j2's
 * configuration for the logger's name.
 */
package it.jrc.osint.logging.internal;

import it.jrc.osint.logging.Logger;

/**
 * Logger backed by the log4j2 logger of the same name; every call is passed on as is.
 */
public class Log4j2LoggerImpl implements Logger {

	/**
	 * Set once in the constructor. Every method calls through it.
	 */
	private final org.apache.logging.log4j.Logger logger;

	public Log4j2LoggerImpl(String name) {

		// log4j2 returns the logger registered under that name, so instances built with the same
		// name write through the same logger and configuration.
		this.logger = org.apache.logging.log4j.LogManager.getLogger(name);
	}

	@Override
	public boolean isTraceEnabled() {
		return logger.isTraceEnabled();
	}

	@Override
	public void trace(String msg) {
		logger.trace(msg);
	}

	@Override
	public void trace(String msg, Throwable t) {
		logger.trace(msg, t);
	}

	@Override
	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	@Override
	public void debug(String msg) {
		logger.debug(msg);
	}

	@Override
	public void debug(String msg, Throwable t) {
		logger.debug(msg, t);
	}

	@Override
	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	@Override
	public void info(String msg) {
		logger.info(msg);
	}

	@Override
	public void info(String msg, Throwable t) {
		logger.info(msg, t);
	}

	@Override
	public boolean isWarnEnabled() {
		return logger.isWarnEnabled();
	}

	@Override
	public void warn(String msg) {
		logger.warn(msg);
	}

	@Override
	public void warn(String msg, Throwable t) {
		logger.warn(msg, t);
	}

	@Override
	public boolean isErrorEnabled() {
		return logger.isErrorEnabled();
	}

	@Override
	public void error(String msg) {
		logger.error(msg);
	}

	@Override
	public void error(String msg, Throwable t) {
		logger.error(msg, t);
	}

}
