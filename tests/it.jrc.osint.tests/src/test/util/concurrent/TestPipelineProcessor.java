/*
 * Exercises PipelineProcessor, which is given a producer, a ListConsumer and an ordered task list,
 * and whose start returns a Future of the consumer. processStringsPipelined and shortPipeline
 * block on that future and fail on errors. The two cancel tests stop a ten-item run, one by
 * cancelling the future with interruption and one by setting the flag on a NullProgressMonitor,
 * and then assert that the consumer received fewer than ten items. Both rely on TestTask1 spending
 * about one second per item so that work is still in progress when the three-second pause ends.
 */
package test.util.concurrent;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.concurrent.AbstractProcessingTask;
import it.jrc.osint.util.concurrent.AbstractProducer;
import it.jrc.osint.util.concurrent.Consumer;
import it.jrc.osint.util.concurrent.PipelineProcessor;
import it.jrc.osint.util.concurrent.ProcessingContext;
import it.jrc.osint.util.concurrent.ProcessingException;
import it.jrc.osint.util.concurrent.Producer;
import it.jrc.osint.util.concurrent.Task;
import it.jrc.osint.util.test.TestUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TestPipelineProcessor {
	/**
	 * Yields "0" to itemsToProduce - 1 as strings; it rewinds i in setContext, so each call to
	 * iterator() or setContext restarts the count at "0".
	 */
	private static class StringProducer extends AbstractProducer<String> {
		private int itemsToProduce;
		private int i;

		public StringProducer() {
			this(100);
		}

		public StringProducer(int itemsToProduce) {
			this.itemsToProduce = itemsToProduce;
		}

		@Override
		public int expectedItemCount() {
			return this.itemsToProduce;
		}

		@Override
		public void setContext(ProcessingContext context) {
			super.setContext(context);
			this.i = 0;
		}

		public boolean hasNext() {
			if (this.i < this.itemsToProduce) {
				return true;
			} else {
				return false;
			}
		}

		public String next() {
			String numberStr = new StringBuilder().append(i++).toString();
			return numberStr;
		}

		/**
		 * A Throwable thrown while setting the null context is printed and ignored, and the
		 * producer is returned as its own iterator.
		 */
		public Iterator<String> iterator() {
			try {
				setContext(null);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return this;
		}
	}

	/**
	 * Appends "+1" and then blocks for up to 1000 ms on the new string's monitor; no code here
	 * notifies it, so the wait acts as a one-second delay that only an interrupt cuts short.
	 */
	private static class TestTask1 extends AbstractProcessingTask<String> {

		public String process(String inputItem) throws ProcessingException {
			String outputItem = inputItem + "+1";
			synchronized (outputItem) {
				// The InterruptedException is swallowed, and Object.wait clears the thread's
				// interrupt status when it throws, so an interrupted item still returns its "+1"
				// string normally.
				try {
					// waiting to verify task has been interrupted by cancel
					outputItem.wait(1000);
				} catch (InterruptedException e) {
				}
			}
			return outputItem;
		}

	}

	private static class TestTask2 extends AbstractProcessingTask<String> {

		public String process(String inputItem) throws ProcessingException {
			String outputItem = inputItem + "+2";
			return outputItem;
		}

	}

	private static final Logger log = LogManager.getLogger(TestPipelineProcessor.class.getName());

	@Before
	public void setup() {
		TestUtil.setupLogging();
	}

	@Test
	public void processStringsPipelined() throws ProcessingException {
		Producer<String> stringProducer = new StringProducer();
		ListConsumer<String> stringConsumer = new ListConsumer<String>();
		List<Task<String>> tasks = new ArrayList<Task<String>>();
		tasks.add(new TestTask1());
		tasks.add(new TestTask2());
		PipelineProcessor<String> processor = new PipelineProcessor<String>(stringProducer, stringConsumer, tasks);

		// Passing null gives the processor no progress monitor; get() below blocks until the whole
		// run ends, and any exception from it fails the test.
		Future<Consumer<String>> processorFuture = processor.start(null);

		try {
			processorFuture.get();
		} catch (Exception e) {
			Assert.fail("Processing was aborted");
		}
		for (String str : stringConsumer.getList()) {
			log.debug(str);
		}
	}

	@Test
	public void cancelProcessorFuture() throws ProcessingException {
		Producer<String> stringProducer = new StringProducer(10);
		ListConsumer<String> stringConsumer = new ListConsumer<String>();
		List<Task<String>> tasks = new ArrayList<Task<String>>();
		tasks.add(new TestTask1());
		tasks.add(new TestTask2());
		PipelineProcessor<String> processor = new PipelineProcessor<String>(stringProducer, stringConsumer, tasks);

		Future<Consumer<String>> processorFuture = processor.start(null);

		// Both waits are on the test's own monitor, which nothing notifies, so they act as timed
		// pauses: 3 s of processing, then cancel(true) requests interruption of the running task,
		// then 10 s for the pipeline to wind down before the count is checked.
		synchronized (this) {
			try {
				wait(3000);
				processorFuture.cancel(true);
				wait(10000);
				Assert.assertTrue("Cancel failed, all items were processed", stringConsumer.consumedItemCount() < 10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		for (String str : stringConsumer.getList()) {
			log.debug(str);
		}
	}

	@Test
	public void cancelProgressMonitor() throws ProcessingException {
		Producer<String> stringProducer = new StringProducer(10);
		ListConsumer<String> stringConsumer = new ListConsumer<String>();
		List<Task<String>> tasks = new ArrayList<Task<String>>();
		tasks.add(new TestTask1());
		tasks.add(new TestTask2());
		PipelineProcessor<String> processor = new PipelineProcessor<String>(stringProducer, stringConsumer, tasks);
		processor.setProducerQueueCapacity(1);
		IProgressMonitor progressMonitor = new NullProgressMonitor();
		Future<Consumer<String>> processorFuture = processor.start(progressMonitor);

		synchronized (this) {
			try {
				wait(3000);
				// Unlike cancelProcessorFuture, this cancels by setting the flag on the monitor
				// given to start, not through the future.
				progressMonitor.setCanceled(true);
				wait(10000);
				Assert.assertTrue("Cancel failed, all items were processed", stringConsumer.consumedItemCount() < 10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// get() is still called after cancelling so the run has ended before the consumer list is
		// logged; an InterruptedException or ExecutionException here is only printed and does not
		// fail the test.
		try {
			processorFuture.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		for (String str : stringConsumer.getList()) {
			log.debug(str);
		}
	}
	
	

	@Test
	public void shortPipeline() throws ProcessingException {
		// Two items through TestTask2 alone give "0+2" and "1+2". An execution failure is logged
		// and fails the test.
		Producer<String> stringProducer = new StringProducer(2);
		ListConsumer<String> stringConsumer = new ListConsumer<String>();
		List<Task<String>> tasks = new ArrayList<Task<String>>();
		tasks.add(new TestTask2());
		PipelineProcessor<String> processor = new PipelineProcessor<String>(stringProducer, stringConsumer, tasks);

		Future<Consumer<String>> processorFuture = processor.start(null);

		try {
			processorFuture.get();
		} catch (ExecutionException e) {
			log.error("Failure", e);
			Assert.fail("Processing failed");
		} catch (InterruptedException e) {
			// An interrupt while waiting is only logged, so unlike an ExecutionException it leaves
			// the test passing.
			log.error("Failure", e);
		}

		for (String str : stringConsumer.getList()) {
			log.debug(str);
		}
	}

}
