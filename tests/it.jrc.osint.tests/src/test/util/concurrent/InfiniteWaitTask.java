/*
 * Processing task that blocks in process on its own monitor and returns an empty string only once
 * that wait ends, such as by an interrupt, which is caught and printed.
 */
package test.util.concurrent;

import it.jrc.osint.util.concurrent.AbstractProcessingTask;
import it.jrc.osint.util.concurrent.ProcessingException;

public class InfiniteWaitTask extends AbstractProcessingTask<String> {
	
	@Override
	public String process(String inputItem) throws ProcessingException {
		synchronized (this) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return "";
	}

}
