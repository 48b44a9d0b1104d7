package it.jrc.osint.extract.internal;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.SystemUtil;

import java.lang.ref.SoftReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Utility class that encapsulates the logic for safely loading an extract tool in the 
 * background, by using {@link SoftReference}.
 */
public abstract class BackgroundToolLoader<T> {
	
	//---==| STATIC MEMBERS |==---

	private static final Logger log = LogManager.getLogger(BackgroundToolLoader.class.getName());
	
	//---==| INSTANCE MEMBERS |==---

	protected SoftReference<T> toolReference;
	
	/**
	 * Null until the first background run starts. get() and cancelLoad() treat null as "no load
	 * started".
	 */
	protected CountDownLatch loadingFinished; // this is used mainly to let callers wait for a
											// running background load to finish
	
	// Event tracking members
	private long lastLoadingTimeMicroSeconds;
	
	protected abstract void shutdownTool(T aTool);
	
	protected abstract T initializeTool();
	
	protected abstract String getName();
	
	// How long callers should at most wait for a running background load to finish. 
	private int loadDelaySeconds = 40;
	
	/**
	 * Volatile because caller threads set it and the loader thread reads it.
	 */
	private volatile boolean cancelBackgroundLoad;
	
	private class BackgroundLoader implements Runnable {

		@Override
		public void run() {
			
			// Loading has been cancelled
			if (cancelBackgroundLoad) {
				// A cancel consumes the flag, so only one run is skipped.
				cancelBackgroundLoad = false;
				return;
			}
			
			// -- We'll permit one tool loading at a time
			CountDownLatch finished = new CountDownLatch(1);
			loadingFinished = finished;
			long startTime =  System.nanoTime();
			try {
				
				// free the reference and have the original tool be GC'd
				T loadedTool = null;
				
				log.debug("Loading " + getName() + " tool");

				// try to free reference
				if (null != toolReference) {
					
					loadedTool = toolReference.get();
										
					if (null != loadedTool) {
						try {
							// The old tool is shut down before the new one is built, so only one
							// instance is held during a reload. A shutdown failure is logged and
							// the reload continues.
							shutdownTool(loadedTool);
						} catch (Throwable t) {
							log.error("Failed to shutdown " + getName() + " tool properly", t);
						}
					}
					
					// Reset values
					loadedTool = null;
					toolReference.clear();
				}
				
				// Try to instantiate the tool 
				loadedTool = initializeTool();
				
				// tool loaded successfully
				if (null != loadedTool) {
					
					// --- activate soft reference ---
					toolReference = new SoftReference<T>(loadedTool);
					
					long endTime = System.nanoTime();
					// Nanoseconds to microseconds, e.g. 2,500,000,000 ns becomes 2,500,000 µs.
					lastLoadingTimeMicroSeconds = (endTime - startTime) / 1000;
					log.debug("Loaded " + getName() +" tool successfully in " 
							+ lastLoadingTimeMicroSeconds + " micro seconds");
				}
				
				
			} catch (Throwable t) {
				
				log.error("Failed to initialise " + getName() + " tool", t);
			
			} finally {
				// Runs even when initialisation throws, so callers waiting in get() or
				// cancelLoad() are released.
				finished.countDown();
			}
		}
	}
	
	private static class LoaderThreadFactory implements ThreadFactory {

		@Override
		public Thread newThread(Runnable aRunnable) {
			
			Thread loaderThread = new Thread(aRunnable, "BackgroundToolLoader");
			// As a daemon, a pending load does not keep the JVM alive. Minimum priority lets
			// foreground work go first.
			loaderThread.setDaemon(true);
			loaderThread.setPriority(Thread.MIN_PRIORITY);
			
			return loaderThread;
		}
		
	}
	
	/**
	 * Loads the tool in a background thread, which should prevent the need of loading it 
	 * in the foreground if and when this is requested first time by an external component 
	 * @param delaySeconds The delay after which the loader tries to really load the tool
	 */
	public synchronized void load(int delaySeconds) {

		// Background loading is only attempted on 64 bit platforms
		if (SystemUtil.isX86_64()) {
			// On other platforms nothing is scheduled, and get() loads the tool directly.
			// Clearing the flag lets this scheduled run proceed.
			cancelBackgroundLoad = false;
			ScheduledExecutorService loadScheduler = Executors.newSingleThreadScheduledExecutor(new LoaderThreadFactory());
			BackgroundLoader loader = new BackgroundLoader();
			loadScheduler.schedule(loader, delaySeconds, TimeUnit.SECONDS);
			// The scheduled run still executes; the thread ends once it has completed.
			loadScheduler.shutdown();
		}
	}
	
	/**
	 * Removes the reference to the tool; it is re-instantiated with the next call to {@link #get()}
	 */
	public synchronized void unload() {
		if (toolReference != null) {
			toolReference.clear();
		}
	}
	
	public void cancelLoad() {
		if (loadingFinished != null) {
			try {
				// Once a run has started, this waits up to loadDelaySeconds instead of cancelling.
				// The flag is set only when no run has started yet.
				loadingFinished.await(this.loadDelaySeconds, TimeUnit.SECONDS);
			} catch (InterruptedException t) {
				log.error("Interrupted exception occurred when waiting for loading to finish", t);
			}
		} else {
			cancelBackgroundLoad = true;
		}
	}
	
	public T get() {
		
		// --- Try to wait for loading during loadDelaySeconds ---
		
		try {

			log.debug("Waiting for loading of " + getName() + " tool to complete");
			
			if (loadingFinished != null) {
				// Returns after at most loadDelaySeconds even if loading has not finished. A
				// missing tool then falls through to a direct load.
				loadingFinished.await(loadDelaySeconds, TimeUnit.SECONDS);
			} else {
				cancelBackgroundLoad = true;
			}
			
		} catch (Throwable t) {
			log.error("Waiting for loading of " + getName() + " tool timed out, or error occurred", t);
			cancelBackgroundLoad = true;
		}
		
		// --- Load tool only if the soft reference has gone ---
					
		T loadedTool = null;
		if (toolReference != null) {
			loadedTool = toolReference.get();
		}
			
		// The reference is empty when no load ran, loading failed, unload() cleared it, or the GC
		// reclaimed it.
		if (loadedTool == null) {
			
			// Background loading has failed for some reason, try loading the tool now directly
			log.debug("Background loading of " + getName() + " tool not successful, initiate direct load");

			loadedTool = initializeTool();
			if (SystemUtil.isX86_64()) {
				// Off 64-bit the tool is not cached, so every get() initializes a new one.
				toolReference = new SoftReference<>(loadedTool);
			}
			
			// Release the latch to allow GC
			loadingFinished = null;
			
			return loadedTool;

		} else {
			
			return loadedTool;
		}
		
	}
	
}
