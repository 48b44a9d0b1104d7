/*
 * Runs numbered strings through two tasks with PipelineProcessor2, which takes no consumer and
 * returns an iterator of results from start, and repeats the progress-monitor cancel and
 * single-task cases with PipelineProcessor and a ListConsumer. Both tasks log each item they
 * process through the outer class's static logger, so the log shows how far items got before a
 * cancel. Only cancelProgressMonitor asserts; the PipelineProcessor2 tests pass as long as
 * iteration ends without an exception, and shortPipeline fails on an execution error.
 */
package test.util.concurrent;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.concurrent.AbstractProcessingTask;
import it.jrc.osint.util.concurrent.AbstractProducer;
import it.jrc.osint.util.concurrent.Consumer;
import it.jrc.osint.util.concurrent.PipelineProcessor;
import it.jrc.osint.util.concurrent.PipelineProcessor2;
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

public class TestPipelineProcessor2 {
	/**
	 * setContext rewinds i to 0, and iterator() calls setContext(null), so every new iteration
	 * restarts the sequence at "0".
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

		/**
		 * No bounds check; it relies on callers checking hasNext() and otherwise keeps counting
		 * past itemsToProduce.
		 */
		public String next() {
			String numberStr = new StringBuilder().append(i++).toString();
			return numberStr;
		}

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
	 * Appends "+1" after an up-to-one-second wait on a fresh string's monitor that nothing here
	 * notifies; an interrupt ends the wait early, the exception is swallowed, and the item is
	 * still logged and returned.
	 */
	private static class TestTask1 extends AbstractProcessingTask<String> {

		public String process(String inputItem) throws ProcessingException {
			String outputItem = inputItem + "+1";
			synchronized (outputItem) {
				try {
					// waiting to verify task has been interrupted by cancel
					outputItem.wait(1000);
				} catch (InterruptedException e) {
				}
			}
			log.debug(new StringBuilder("Task1: processed ").append(outputItem).toString());
			return outputItem;
		}

	}

	/**
	 * Appends "+2" with no delay and logs the result.
	 */
	private static class TestTask2 extends AbstractProcessingTask<String> {

		public String process(String inputItem) throws ProcessingException {
			String outputItem = inputItem + "+2";
			log.debug(new StringBuilder("Task2: processed ").append(outputItem).toString());
			return outputItem;
		}

	}

	private static final Logger log = LogManager.getLogger(TestPipelineProcessor2.class.getName());

	@Before
	public void setup() {
		TestUtil.setupLogging();
	}

	@Test
	public void processStringsPipelined() throws ProcessingException {
		Producer<String> stringProducer = new StringProducer();
		List<Task<String>> tasks = new ArrayList<Task<String>>();
		tasks.add(new TestTask1());
		tasks.add(new TestTask2());
		PipelineProcessor2<String> processor =new PipelineProcessor2<String>(stringProducer, tasks);

		// A null result from the iterator is logged as an error rather than failing the test; the
		// run has no assertion on count or content.
		Iterator<String> resultIterator = processor.start(null);
		while (resultIterator.hasNext()) {
			String nextResult = resultIterator.next();
			if(nextResult!=null) {
				log.debug(new StringBuilder("Result item: ").append(nextResult).toString());
			} else {
				log.error("Result item is null");
			}
		}
	}

	@Test
	public void cancelProcessor() throws ProcessingException {
		Producer<String> stringProducer = new StringProducer(10);
		List<Task<String>> tasks = new ArrayList<Task<String>>();
		tasks.add(new TestTask1());
		tasks.add(new TestTask2());
		PipelineProcessor2<String> processor = new PipelineProcessor2<String>(stringProducer,tasks);

		Iterator<String> resultIterator = processor.start(null);
		while (resultIterator.hasNext()) {
			String nextResult = resultIterator.next();
			if(nextResult!=null) {
				log.debug(nextResult);
			}
			// cancel() is called after every result, first after the first one; the loop still
			// relies on hasNext() turning false, so the test checks only that iteration ends after
			// a cancel without an exception.
			processor.cancel();
		}
	}

	@Test
	public void cancelProgressMonitor() throws ProcessingException {
		Producer<String> stringProducer = new StringProducer(10);
		ListConsumer<String> stringConsumer = new ListConsumer<String>();
		List<Task<String>> tasks = new ArrayList<Task<String>>();
		tasks.add(new TestTask1());
		tasks.add(new TestTask2());
		// This test uses PipelineProcessor with a ListConsumer and a Future rather than
		// PipelineProcessor2, and passes a NullProgressMonitor whose canceled flag is set after
		// three seconds.
		PipelineProcessor<String> processor = new PipelineProcessor<String>(stringProducer, stringConsumer, tasks);
		processor.setProducerQueueCapacity(1);
		IProgressMonitor progressMonitor = new NullProgressMonitor();
		Future<Consumer<String>> processorFuture = processor.start(progressMonitor);

		// The waits on this object's monitor, which nothing notifies, serve as timed pauses of 3 s
		// and 10 s around setting the cancel flag.
		synchronized (this) {
			try {
				wait(3000);
				progressMonitor.setCanceled(true);
				wait(10000);
				// The bound is expectedItemCount(), which is 10 for this producer, so the check
				// needs at least one of the ten items to be missing from the consumer.
				Assert.assertTrue("Cancel failed, all items were processed", stringConsumer.consumedItemCount() < stringProducer.expectedItemCount());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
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
			// The failure message is the exception's own text, so the report shows the cause; an
			// InterruptedException below is logged but does not fail the test.
			Assert.fail(e.toString());
		} catch (InterruptedException e) {
			log.error("Failure", e);
		}

		for (String str : stringConsumer.getList()) {
			log.debug(str);
		}
	}

}
