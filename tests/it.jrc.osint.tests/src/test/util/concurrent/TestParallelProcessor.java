/*
 * Drives ParallelProcessor end to end with a counting StringProducer, a ListConsumer and the slow
 * or failing test tasks. Each test builds a fresh producer, consumer and processor, optionally
 * sets thread pool and queue sizes, calls start(null) and works with the returned Future. The
 * timing tests rely on StringConcatTask pausing about 200 ms per item, and they use timed waits on
 * the test's own monitor as pauses.
 */
package test.util.concurrent;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.concurrent.AbstractProducer;
import it.jrc.osint.util.concurrent.Consumer;
import it.jrc.osint.util.concurrent.ParallelProcessor;
import it.jrc.osint.util.concurrent.ProcessingException;
import it.jrc.osint.util.concurrent.ProcessorParameters;
import it.jrc.osint.util.concurrent.Producer;
import it.jrc.osint.util.test.TestUtil;

import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Test cases for the ParallelProcessor Utility class
 *
 */
public class TestParallelProcessor {

	/**
	 * Produces the decimal strings "0", "1", ... up to itemsToProduce minus one; the counter i is
	 * its only progress state.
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
			// Reports the configured total, however many items have already been handed out.
			return itemsToProduce;
		}

		
		@Override
		public boolean hasNext() {

			// With itemsToProduce 3, this holds for i = 0, 1 and 2, so three items are produced.
			if (i < itemsToProduce) {
				return true;
			} else {
				return false;
			}			
		}

		@Override
		public String next() {
			// Post-increment returns the current count, then advances it: the first call yields
			// "0" and leaves i at 1.
			String numberStr = (i++) + "";
			return numberStr;
		}

		@Override
		public Iterator<String> iterator() {
			// setContext(null) runs on each iterator call, and a failure is printed rather than
			// thrown; the producer returns itself, so iterating advances the same counter.
			try {
				setContext(null);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return this;
		}

		@Override
		public void reset() {
			i = 0;
		}
		
	};
	

	
	private static final Logger log = LogManager.getLogger(TestParallelProcessor.class.getName());

	@Before public void setup() {
		TestUtil.setupLogging();
	}
	
	@Test public void processStringsSerial() throws ProcessingException {
		
		Producer<String> stringProducer = new StringProducer();
		Consumer<String> stringConsumer = new ListConsumer<String>();

		ParallelProcessor<String> stringProcessor = new ParallelProcessor<String>(stringProducer, stringConsumer, new StringConcatTask());
		// With a single worker thread at about 200 ms per item, the 100 items take roughly 20 s if
		// handled one after another.
		stringProcessor.setThreadPoolSize(1);
		
		Future<Consumer<String>> processorFuture = stringProcessor.start(null);
		try {
			// Blocks until processing ends; any exception from get fails the test.
			processorFuture.get();
		} catch (Exception e) {
			Assert.fail("Processing was aborted");
		}
	}	
	
	@Test public void processMonitored() throws ProcessingException {
		
		Producer<String> stringProducer = new StringProducer();
		Consumer<String> stringConsumer = new ListConsumer<String>();

		ParallelProcessor<String> stringProcessor = new ParallelProcessor<String>(stringProducer, stringConsumer, new StringConcatTask());
		Future<Consumer<String>> processorFuture = stringProcessor.start(null);
		try {
			processorFuture.get();
		} catch (Exception e) {
			Assert.fail("Processing was aborted");
		}
	}
	
	
	@Test public void processStringParallel() throws ProcessingException, InterruptedException, ExecutionException {
		
		ParallelProcessor<String> stringProcessor = new ParallelProcessor<String>(new StringProducer(100), new ListConsumer<String>(), new StringConcatTask());
		Future<Consumer<String>> processorFuture = stringProcessor.start(null);
		
		// The cast assumes the future yields the ListConsumer created above, whose list must hold
		// all 100 produced items.
		ListConsumer<String> finishedConsumer = (ListConsumer<String>)processorFuture.get();
		Assert.assertEquals("Consumer did not receive all processed items", 100, finishedConsumer.getList().size());
	}

	@Test public void processFailingTask() throws ProcessingException {

		Producer<String> stringProducer = new StringProducer();
		Consumer<String> stringConsumer = new ListConsumer<String>();

		ProcessorParameters processorParams = new ProcessorParameters();
		processorParams.setConsumerQueueCapacity(100);
		processorParams.setProducerQueueCapacity(100);
		processorParams.setThreadPoolSize(10);
		
		// Every item fails in FailingStringTask, so the test checks that get() still completes
		// normally and that failures show up in getFailedInput.
		ParallelProcessor<String> stringProcessor = new ParallelProcessor<String>(stringProducer, stringConsumer, new FailingStringTask());
		stringProcessor.setParameters(processorParams);
		Future<Consumer<String>> processorFuture = stringProcessor.start(null);
		try {
			processorFuture.get();
		} catch (Exception e) {
			Assert.fail("Processing was aborted");
		}
		Assert.assertTrue("Failed items not in failed items list", stringProcessor.getFailedInput().size() > 0);
	}
	
	@Test public void cancelProcessing() throws ProcessingException {
		
		Producer<String> stringProducer = new StringProducer(100);
		Consumer<String> stringConsumer = new ListConsumer<String>();
		
		ProcessorParameters processorParams = new ProcessorParameters();
		processorParams.setConsumerQueueCapacity(10);	// force slow down on producer
		processorParams.setProducerQueueCapacity(10);
		// One thread at about 200 ms per item needs around 20 s for 100 items, so a cancel at 3 s
		// should land partway, after roughly 15 items.
		processorParams.setThreadPoolSize(1);
		
		ParallelProcessor<String> stringProcessor = new ParallelProcessor<String>(stringProducer, stringConsumer, new StringConcatTask());
		stringProcessor.setParameters(processorParams);
		

		
		// TODO: Find better thread synchronisation point so that this test can be made
		// more reliable....
		Future<Consumer<String>> processorFuture = stringProcessor.start(null);
		
		// Holding the test instance's monitor is required to call wait, used here only as a timed
		// pause.
		synchronized (this) {
			try {
				wait(3000);
				// Half way throught processing => cancelling now
				processorFuture.cancel(false);
				// The second pause gives the processor time to stop before the consumed count is
				// checked.
				wait(10000);
				
				// Now check whether we really exited prematurely
				Assert.assertTrue("Cancel failed, all items were processed", stringConsumer.consumedItemCount() < 100);
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
	
	
	@Test public void futureTimeout() throws ProcessingException {
	
		// 1000 items at about 200 ms each on one thread need around 200 s, far longer than the
		// timed get below.
		Producer<String> stringProducer = new StringProducer(1000);
		Consumer<String> stringConsumer = new ListConsumer<String>();
		
		ProcessorParameters processorParams = new ProcessorParameters();
		processorParams.setConsumerQueueCapacity(10);	// force slow down on producer
		processorParams.setProducerQueueCapacity(10);
		processorParams.setThreadPoolSize(1);
		
		ParallelProcessor<String> stringProcessor = new ParallelProcessor<String>(stringProducer, stringConsumer, new StringConcatTask());
		stringProcessor.setParameters(processorParams);
		
		// TODO: Find better thread synchronisation point so that this test can be made
		// more reliable....
		Future<Consumer<String>> processorFuture = stringProcessor.start(null);
		
		synchronized (this) {
			try {
				// After this pause the timed get is expected to throw TimeoutException, caught
				// below, so the isCancelled check and the later pause run only if get returns
				// within 1 s.
				wait(1000);
				// Processing still running => waiting on the result times out
				processorFuture.get(1000, TimeUnit.MILLISECONDS);
				// A timed-out get() cancels processing and returns the consumer as it stands.
				Assert.assertTrue("Waiting on the result did not time out", processorFuture.isCancelled());
				wait(10000);

			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
				// An ExecutionException means processing ended with an error instead of still
				// running, which fails the test.
				Assert.fail("Waiting on the result did not time out");
			} catch (TimeoutException e) {
				// A timeout is the outcome expected here and is only printed.
				e.printStackTrace();
			}
		}
	}
	
	@Test public void cancelProcessingImmediately() throws ProcessingException {
		
		Producer<String> stringProducer = new StringProducer(100);
		Consumer<String> stringConsumer = new ListConsumer<String>();
		
		ProcessorParameters processorParams = new ProcessorParameters();
		processorParams.setConsumerQueueCapacity(10);	// force slow down on producer
		processorParams.setProducerQueueCapacity(10);
		processorParams.setThreadPoolSize(1);
		
		ParallelProcessor<String> stringProcessor = new ParallelProcessor<String>(stringProducer, stringConsumer, new StringConcatTask());
		stringProcessor.setParameters(processorParams);
		

		
		// TODO: Find better thread synchronisation point so that this test can be made
		// more reliable....
		Future<Consumer<String>> processorFuture = stringProcessor.start(null);
		
		synchronized (this) {
			try {
				// Same schedule as cancelProcessing, but the cancel below passes true, which under
				// the Future contract may interrupt the running worker; StringConcatTask catches
				// that interrupt, prints it and still returns its result.
				wait(3000);
				// Half way throught processing => cancelling now
				processorFuture.cancel(true);
				wait(10000);
				
				// Now check whether we really exited prematurely
				Assert.assertTrue("Cancel failed, all items were processed", stringConsumer.consumedItemCount() < 100);
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}	
}
