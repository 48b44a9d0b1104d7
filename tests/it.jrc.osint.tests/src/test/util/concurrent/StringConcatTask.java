/*
 * Processing task that prefixes each input with "processed-" and then pauses about waitTimeMs on
 * its own monitor, making each item slow enough for timing tests.
 */
package test.util.concurrent;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.concurrent.AbstractProcessingTask;
import it.jrc.osint.util.concurrent.ProcessingException;

/**
 * Dummy processing task which returns the passed-in string prefixed
 * with 'processed-'
 */
public class StringConcatTask extends AbstractProcessingTask<String> {

	private static final Logger log = LogManager.getLogger(StringConcatTask.class.getName());
	
	/**
	 * Pause per item in milliseconds; at 200, ten items take about 2 s on one thread.
	 */
	private int waitTimeMs = 200;
	
	
	@Override
	public String process(String inputItem) throws ProcessingException {
		
		log.debug("Processing inputItem: " + inputItem);
		// For input "7" the result is "processed-7".
		String processedStr = "processed-" + inputItem;
		
		synchronized (this) {
			try {
				wait(waitTimeMs);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return processedStr;
	}

}
