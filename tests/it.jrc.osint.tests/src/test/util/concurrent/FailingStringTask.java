/*
 * Processing task whose process call throws a ProcessingException with a null cause for every
 * input, so each item fails; init ignores its context.
 */
package test.util.concurrent;

import it.jrc.osint.util.concurrent.AbstractProcessingTask;
import it.jrc.osint.util.concurrent.ProcessingContext;
import it.jrc.osint.util.concurrent.ProcessingException;

public class FailingStringTask extends AbstractProcessingTask<String> {

	@Override
	public void init(ProcessingContext context) {
		// Do nothing
	}
	
	@Override
	public String process(String inputItem) throws ProcessingException {
		throw new ProcessingException("Failed for testing purposes", null);
	}

}
