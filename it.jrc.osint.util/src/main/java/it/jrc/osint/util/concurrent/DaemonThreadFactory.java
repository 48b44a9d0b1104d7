package it.jrc.osint.util.concurrent;

import java.util.concurrent.ThreadFactory;

/**
 * A ThreadFactory implement to provide threads
 * for the Processor implementation.
 * The implementation sets thread daemon flag
 * to true, in order to prevent leaving
 * non-used threads in application.
 * 
 *
 */
public class DaemonThreadFactory implements ThreadFactory {

	private String name;
	private int threadsCreated = 0; 
	
	@Override
	public synchronized Thread newThread(Runnable aRunnable) {
		// Threads are named "<name>-0", "<name>-1" and so on, in creation order.
		final Thread processingThread = new Thread(aRunnable, name +"-" + threadsCreated++);
		// Daemon threads do not keep the JVM alive, so an unfinished processor cannot block exit.
		processingThread.setDaemon(true);
		return processingThread;
	}

	/**
	 * Private constructor; instances come only from getThreadFactory().
	 */
	private DaemonThreadFactory(String name) {
			this.name = name;
	}

	public static ThreadFactory getThreadFactory() {
		return new DaemonThreadFactory("unnamed");
	}
	
	public static ThreadFactory getThreadFactory(String name) {
		return new DaemonThreadFactory(name);
	}


}
