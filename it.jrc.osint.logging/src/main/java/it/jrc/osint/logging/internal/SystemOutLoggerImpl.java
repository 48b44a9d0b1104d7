/*
 * Implements the Logger facade by printing every message to standard output, and is what
 * LogManager returns when the log4j2-backed logger cannot be created. Nothing is filtered: each
 * is-enabled check returns true, and each line has the form name::LEVEL::message, so warn("x") on
 * a logger named a.B prints a.B::WARN::x.
 */
package it.jrc.osint.logging.internal;

import it.jrc.osint.logging.Logger;

public class SystemOutLoggerImpl implements Logger {
	
	/**
	 * Prefix of every printed line; stored as given, so a null name prints as null.
	 */
	private String loggerName;
	
	public SystemOutLoggerImpl(String loggerName) {
		
		this.loggerName = loggerName;
	}

	@Override
	public boolean isTraceEnabled() {
		
		return true;
	}

	@Override
	public void trace(String msg) {
		System.out.println(loggerName + "::TRACE::" + msg);
		
	}

	@Override
	public void trace(String msg, Throwable t) {
		System.out.println(loggerName + "::TRACE::" + msg);
		if (t != null) {
			// Stack traces go to System.out, not System.err, so they stay in order with the
			// message line; a null throwable prints the message alone.
			t.printStackTrace(System.out);
		}
	}

	@Override
	public boolean isDebugEnabled() {
		
		return true;
	}

	@Override
	public void debug(String msg) {
		System.out.println(loggerName + "::DEBUG::" + msg);
		
	}

	@Override
	public void debug(String msg, Throwable t) {
		System.out.println(loggerName + "::DEBUG::" + msg);
		if (t != null) {
			t.printStackTrace(System.out);
		}
		
	}

	@Override
	public boolean isInfoEnabled() {
		
		return true;
	}

	@Override
	public void info(String msg) {
		System.out.println(loggerName + "::INFO::" + msg);
		
	}

	@Override
	public void info(String msg, Throwable t) {
		System.out.println(loggerName + "::INFO::" + msg);
		if (t != null) {
			t.printStackTrace(System.out);
		}
	}

	@Override
	public boolean isWarnEnabled() {
		
		return true;
	}

	@Override
	public void warn(String msg) {
		System.out.println(loggerName + "::WARN::" + msg);
	}

	@Override
	public void warn(String msg, Throwable t) {
		System.out.println(loggerName + "::WARN::" + msg);
		if (t != null) {
			t.printStackTrace(System.out);
		}
	}

	@Override
	public boolean isErrorEnabled() {
		
		return true;
	}

	@Override
	public void error(String msg) {
		System.out.println(loggerName + "::ERROR::" + msg);
		
	}

	@Override
	public void error(String msg, Throwable t) {
		System.out.println(loggerName + "::ERROR::" + msg);
		if (t != null) {
			t.printStackTrace(System.out);
		}
		
	}

}
