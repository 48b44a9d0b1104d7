/*
 * Forwards Velocity's log calls to the application logger, mapping each of Velocity's five level
 * ids to the logger method of the same level. Unknown level ids report as disabled, and their
 * messages are dropped.
 */
package it.jrc.osint.report.internal;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogChute;

/**
 * Adapt Velocity logging to SLF4J. 
 */
public class VelocitySLF4Jlogger implements LogChute {

	private static final Logger log = LogManager.getLogger(VelocitySLF4Jlogger.class.getName());
	
	/**
	 * Velocity calls this once at startup; no setup is needed.
	 */
	public void init(RuntimeServices rs) throws Exception {
		//do not care
	}

	public boolean isLevelEnabled(int level) {
		switch (level) {
			case LogChute.TRACE_ID:
					return log.isTraceEnabled();
			case LogChute.DEBUG_ID:
					return log.isDebugEnabled();
			case LogChute.INFO_ID:
					return log.isInfoEnabled();
			case LogChute.WARN_ID:
					return log.isWarnEnabled();
			case LogChute.ERROR_ID:
					return log.isErrorEnabled();
		}
		return false;
	}

	public void log(int level, String msg) {
		switch (level) {
		case LogChute.TRACE_ID:
				log.trace(msg);
				break;
		case LogChute.DEBUG_ID:
				log.debug(msg);
				break;
		case LogChute.INFO_ID:
				log.info(msg);
				break;
		case LogChute.WARN_ID:
				log.warn(msg);
				break;
		case LogChute.ERROR_ID:
				log.error(msg);
				break;
	    }
	}

	public void log(int level, String msg, Throwable t) {
		switch (level) {
		case LogChute.TRACE_ID:
				log.trace(msg, t);
				break;
		case LogChute.DEBUG_ID:
				log.debug(msg, t);
				break;
		case LogChute.INFO_ID:
				log.info(msg, t);
				break;
		case LogChute.WARN_ID:
				log.warn(msg, t);
				break;
		case LogChute.ERROR_ID:
				log.error(msg, t);
				break;
		}
	}

}
