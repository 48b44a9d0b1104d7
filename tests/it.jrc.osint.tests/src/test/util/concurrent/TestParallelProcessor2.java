/*
 * Checks that ParallelProcessor2 drains a counting string producer through a StringConcatTask with
 * one worker thread, with the default pool, and when cancelled during iteration. Each test builds
 * a fresh StringProducer, calls start(null) and pulls results from the returned iterator until
 * hasNext() is false. Only the parallel and cancel tests assert anything; the serial test passes
 * as long as iteration ends without an exception.
 */
package test.util.concurrent;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.concurrent.AbstractProducer;
import it.jrc.osint.util.concurrent.ParallelProcessor2;
import it.jrc.osint.util.concurrent.ProcessingException;
import it.jrc.osint.util.concurrent.ProcessorParameters;
import it.jrc.osint.util.concurrent.Producer;
import it.jrc.osint.util.test.TestUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TestParallelProcessor2 {
	/**
	 * Emits the decimal strings "0", "1", ... up to itemsToProduce - 1, so the default of 100
	 * yields "0" through "99"; the counter i is rewound only by reset(), since setContext is not
	 * overridden here.
	 */
	private static class StringProducer extends AbstractProducer<String> {
		private int itemsToProduce;
		private int i;

		public StringProducer() {
			this(100);
		}

		public StringProducer(int itemsToProduce) {
			this.itemsToProduce = itemsToProduce;
			this.i = 0;
		}

		@Override
		public int expectedItemCount() {
			return this.itemsToProduce;
		}

		public boolean hasNext() {
			if (this.i < this.itemsToProduce) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Has no bounds check of its own; callers must consult hasNext() first, or the counter
		 * keeps going past itemsToProduce.
		 */
		public String next() {
			String numberStr = new StringBuilder().append(i++).toString();
			return numberStr;
		}

		/**
		 * Any Throwable from setContext(null) is printed and swallowed, and the producer is
		 * returned as its own iterator without rewinding i.
		 */
		public Iterator<String> iterator() {
			try {
				setContext(null);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return this;
		}

		@Override
		public void reset() {
			this.i = 0;
		}
	}

	private static final Logger log = LogManager.getLogger(TestParallelProcessor2.class.getName());

	@Before
	public void setup() {
		TestUtil.setupLogging();
	}

	@Test
	public void processStringsSerial() throws ProcessingException {
		Producer<String> stringProducer = new StringProducer();
		ParallelProcessor2<String> stringProcessor = new ParallelProcessor2<String>(stringProducer, new StringConcatTask());
		// set one thread
		stringProcessor.setThreadPoolSize(1);

		Iterator<String> resultIterator = stringProcessor.start(null);
		while (resultIterator.hasNext()) {
			String nextResult = resultIterator.next();
			log.debug(new StringBuilder("Next Result: ").append(nextResult).toString());
		}
		log.debug("Processing finished");
	}

	@Test
	public void processStringParallel() throws ProcessingException, InterruptedException, ExecutionException {
		// uses default thread pool size
		ParallelProcessor2<String> stringProcessor = new ParallelProcessor2<String>(new StringProducer(100), new StringConcatTask());

		Iterator<String> resultIterator = stringProcessor.start(null);
		List<String> resultList = new LinkedList<String>();
		while (resultIterator.hasNext()) {
			String nextItem = resultIterator.next();
			if (nextItem != null) {
				resultList.add(nextItem);
			} else {
				log.error("Result item is null");
			}
		}
		log.debug(new StringBuilder("Result list has ").append(resultList.size()).append(" items").toString());

		// All 100 produced strings must come back non-null; a null result is logged but not
		// counted, so it makes this assertion fail.
		Assert.assertEquals("Consumer did not receive all processed items", 100, resultList.size());
	}

	/**
	 * Apply cancel during iteration
	 * 
	 * @throws ProcessingException
	 */
	@Test
	public void cancelProcessingImmediately() throws ProcessingException {
		Producer<String> stringProducer = new StringProducer(100);
		ProcessorParameters processorParams = new ProcessorParameters();
		processorParams.setConsumerQueueCapacity(10);
		processorParams.setProducerQueueCapacity(10);
		processorParams.setThreadPoolSize(1);
		ParallelProcessor2<String> stringProcessor = new ParallelProcessor2<String>(stringProducer, new StringConcatTask());
		stringProcessor.setParameters(processorParams);

		List<String> resultList = new LinkedList<String>();
		Iterator<String> resultIterator = stringProcessor.start(null);
		while (resultIterator.hasNext()) {
			// cancel() runs on every loop pass, starting right after the first result, and the
			// test only requires fewer than all 100 items, not that iteration stops at once.
			String nextItem = resultIterator.next();
			// cancel processing
			stringProcessor.cancel();
			if (nextItem != null) {
				resultList.add(nextItem);
			} else {
				log.error("Result item is null");
			}
		}

		Assert.assertTrue("Cancel failed, all items were processed", resultList.size() < 100);
	}
}
