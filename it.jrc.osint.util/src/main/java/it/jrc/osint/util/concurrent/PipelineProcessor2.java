package it.jrc.osint.util.concurrent;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Processor implementation that reads items from a producer and hands them
 * over to each task. When a task is finished with the item, it is put into the
 * task's output queue which is subsequently consumed by a consumer. As this
 * takes place each task runs as a separate thread.
 * 
 * Concurrency is achieved by means of blocking queues between the processes.
 * 
 */
public class PipelineProcessor2<I>
		implements Processor2<I> {

	/**
	 * Future view over a run: cancelling it always cancels the whole processor and reports
	 * success, whatever the consumer thread is doing.
	 */
	protected class ProcessorFuture implements Future<Consumer<I>> {
		private PipelineProcessor2<I> processor;
		private Future<Consumer<I>> consumerFuture;
		private Consumer<I> consumer;

		public ProcessorFuture(PipelineProcessor2<I> processor,
				Future<Consumer<I>> consumerFuture, Consumer<I> consumer) {
			this.processor = processor;
			this.consumerFuture = consumerFuture;
			this.consumer = consumer;
		}

		@Override
		public boolean cancel(boolean immediately) {
			log.debug("Cancellation request received");
			processor.cancel();
			return true;
		}

		@Override
		public Consumer<I> get() throws InterruptedException,
				ExecutionException {
			// Once the run is cancelled or marked done this returns the consumer at once without
			// waiting; otherwise it blocks until the consumer thread ends and then marks the run
			// done.
			if (!PipelineProcessor2.this.isCanceled() && !isDone()) {
				Consumer<I> finishedConsumer = consumerFuture.get();
				PipelineProcessor2.this.done = true;
				return finishedConsumer;
			} else {
				return consumer;
			}
		}

		@Override
		public Consumer<I> get(long timeout, TimeUnit unit)
				throws InterruptedException, ExecutionException {
			// A timeout does not reach the caller as TimeoutException: it cancels the processor
			// and returns the consumer as it stands.
			if (!isCancelled() && !isDone()) {
				try {
					Consumer<I> finishedConsumer = consumerFuture.get(timeout,
							unit);
					PipelineProcessor2.this.done = true;
					return finishedConsumer;
				} catch (TimeoutException e) {
					log.debug("ProcessorFuture: timeout waiting for consumer to finish: shutting down and returning consumer");
					processor.cancel();
					return consumer;
				}
			} else {
				return consumer;
			}
		}

		@Override
		public boolean isCancelled() {
			return processor.isCanceled();
		}

		@Override
		public boolean isDone() {
			return processor.isDone();
		}
	}

	private static final Logger log = LogManager
			.getLogger(PipelineProcessor2.class.getName());

	private ExecutorService consumerExecutor;
	private ExecutorService producerExecutor;
	private ExecutorService[] taskExecutors;

	private IProgressMonitor monitor;
	private ProcessingContext context;

	/**
	 * Both flags are written and read from different threads (caller, producer, consumer), so they
	 * must stay volatile.
	 */
	private volatile boolean done;
	private volatile boolean cancelled;

	// Descriptions to use for progress tracking
	private String name = "unnamed";
	private String taskDescriptor = "Processing";
	private String itemsDescriptor = "Documents";
	private List<Task<I>> tasks;
	private Producer<I> producer;
	private BlockingIteratorConsumer<I> consumer;

	/**
	 * Control channel into the producer thread: cancel() leaves a single terminal token here,
	 * which the producer checks before taking each item.
	 */
	private Queue<TaskToken<I>> systemProdQ = new LinkedBlockingQueue<TaskToken<I>>();
	private BlockingQueue<TaskToken<I>> prodQ = null;
	/**
	 * Also the capacity of every intermediate task output queue. It is read only in start(), so it
	 * must be set before then.
	 */
	private int prodQCapacity = Integer.MAX_VALUE; // default to unbounded
	/**
	 * Output of the last task; unbounded, so the last stage never blocks on the consumer.
	 */
	private BlockingQueue<TaskToken<I>> consQ = null;

	/**
	 * Filled from the task threads with each input whose processing threw.
	 */
	private List<I> failedInputList = new LinkedList<I>();

	public PipelineProcessor2(Producer<I> producer, List<Task<I>> tasks) {
		this.producer = producer;
		this.consumer = new BlockingIteratorConsumer<I>();
		this.tasks = tasks;
	}

	public void setTaskDescriptor(String taskDescriptor) {
		this.taskDescriptor = taskDescriptor;
	}

	public void setItemsDescriptor(String itemsDescriptor) {
		this.itemsDescriptor = itemsDescriptor;
	}

	public void setProducer(Producer<I> producer) {
		this.producer = producer;
	}

	/**
	 * Returns a list of runnable task runners of which an executor will be able
	 * to run the tasks in a concurrent manner, set up the producer and consumer
	 * queues in between and assigning these to the first and last task
	 * respectively
	 * 
	 * @return List<PipelineTaskRunner>
	 */
	private List<PipelineTaskRunner> initializeTasks()
			throws ProcessingException {
		// Chains the tasks through queues, e.g. with three tasks: prodQ -> T0 -> q0 -> T1 -> q1 ->
		// T2 -> consQ. Each init counts as one unit of monitor work, even when it fails. prodQ and
		// consQ must already exist, so this runs only from start().
		PipelineTaskRunner taskRunner = null;
		List<PipelineTaskRunner> taskRunners = new LinkedList<PipelineTaskRunner>();
		// If this is a single task then we will need to set
		// both the producer queue and the consumer queue
		PipelineTask<I> precedingTask = null;
		for (int i = 0; i < tasks.size(); i++) {
			Task<I> task = tasks.get(i);
			if (task == null) {
				throw new IllegalStateException("No task instance has been defined");
			}
			try {
				// init initializes the task so that it is ready for processing
				monitorSubTask("Initialising " + task.getName());
				task.init(context);
			} catch (Throwable t) {
				log.error("Failed to initialize task " + task.getName(), t);
				throw new ProcessingException("Task initialization failed", t);
			} finally {
				monitorItemWorked();
			}

			taskRunner = null;
			// A single task reads prodQ and writes straight into consQ.
			if (i == 0 && i == tasks.size() - 1) {
				taskRunner = new PipelineTaskRunner(new PipelineTask<I>(task,
						this.prodQ, consQ));
			} else if (i == 0) {
				log.debug("Producer queue size:" + prodQ.size());
				PipelineTask<I> t = new PipelineTask<I>(task, this.prodQ,
						prodQCapacity);
				taskRunner = new PipelineTaskRunner(t);
				precedingTask = t;
			} else if (i == tasks.size() - 1) {
				// The last task reuses the preceding task's output queue as its input, so the loop
				// must keep precedingTask current.
				taskRunner = new PipelineTaskRunner(new PipelineTask<I>(task,
						precedingTask.getOutputQueue(), consQ));

			} else {
				PipelineTask<I> t = new PipelineTask<I>(task,
						precedingTask.getOutputQueue(),
						prodQCapacity);
				taskRunner = new PipelineTaskRunner(t);
				precedingTask = t;
			}
			taskRunners.add(taskRunner);
		}
		return taskRunners;
	}

	@Override
	public Iterator<I> start(IProgressMonitor monitor)
			throws ProcessingException {
		// Set a new progress monitor
		this.monitor = monitor;
		// Initialise queues and threads
		prodQ = new LinkedBlockingQueue<TaskToken<I>>(prodQCapacity);
		// Queues are created here rather than in the constructor, so each start() gets fresh
		// queues.
		consQ = new LinkedBlockingQueue<TaskToken<I>>();

		producerExecutor = getProducerExecutor();
		consumerExecutor = getConsumerExecutor();
		taskExecutors = createTaskExecutors();
		// Initialise the processing context
		if (context == null)
			context = new DefaultProcessingContext();
		context.init();

		// Set the context on the producer and consumer
		producer.setContext(context);
		consumer.setContext(context);

		// Reset the producer and consumer
		producer.reset();
		consumer.reset();

		int expectedItemCount = producer.expectedItemCount();
		// One work unit per expected item plus one per task init, e.g. 100 items and 3 tasks give
		// 103.
		int expectedWorkItemCount = expectedItemCount + tasks.size();

		monitorStart(expectedWorkItemCount);

		// A failing task init surfaces from start() as ProcessingException before the producer or
		// any runner is submitted.
		List<PipelineTaskRunner> taskRunners = initializeTasks();

		if (monitor != null)
			monitor.subTask("Processing Documents");

		// Kick off the producer and the task runners.
		producerExecutor.submit(new ProducerRunner(producer));
		for (int i = 0; i < taskRunners.size(); i++) {
			getTaskExecutor(i).submit(taskRunners.get(i));
		}
		// The consumer is returned to the caller as the iterator over results while this thread
		// fills it.
		consumerExecutor.submit(
		// Kick off the consumer
				new ConsumerRunner(consumer, expectedItemCount),
				consumer/*
						 * the future return from get() is the consumer itself
						 */);

		producerExecutor.shutdown();
		consumerExecutor.shutdown();
		for (ExecutorService taskExecutor : this.taskExecutors) {
			taskExecutor.shutdown();
		}

		return consumer;
	}

	@Override
	public void cancel() {
		log.debug("Cancel request received");
		// Keeps only one terminal token in the control queue, so the producer forwards exactly one
		// stop signal.
		this.cancelled = true;

		systemProdQ.clear();
		systemProdQ.add(new TerminalTaskToken<I>());
	}

	/**
	 * Timertask that interrupt another thread.
	 * 
	 */
	protected class InterruptThreadTimerTask extends TimerTask {
		private Thread threadToInterrupt;

		public InterruptThreadTimerTask(Thread threadToInterrupt) {
			this.threadToInterrupt = threadToInterrupt;
		}

		@Override
		public void run() {
			log.debug("Interrupting thread "
					+ threadToInterrupt.getName());
			threadToInterrupt.interrupt();
		}
	}

	/**
	 * Runnable that runs a Producer.
	 * 
	 */
	protected class ProducerRunner implements Runnable {
		private Producer<I> producerToRun;

		public ProducerRunner(Producer<I> producerToRun) {
			this.producerToRun = producerToRun;
		}

		@Override
		public void run() {
			boolean terminated = false;
			try {

				// Stops when the producer is exhausted or a terminal token has been forwarded.
				while (producerToRun.hasNext() && !terminated) {
					if (isMonitorCancelled()) {
						// cancel() queues a terminal token that the poll below picks up in this
						// same pass, so it still reaches prodQ.
						cancel();
						terminated = true;
					}

					// Check the control queue for control messages
					TaskToken<I> token = PipelineProcessor2.this.systemProdQ
							.poll();
					if (token == null) {
						// shift onto the next item on the producer
						I anItem = producerToRun.next();
						// Null items from the producer are skipped and never enter the pipeline.
						if (anItem != null)
							PipelineProcessor2.this.prodQ.put(new TaskToken<I>(
									anItem));
					} else {
						// Control token received, forward it onto the
						// producer queue and proceed with shutdown
						log.debug("Terminal Token received, forwarding to prodQ");
						// Pending items are dropped so the first task sees the terminal token
						// next; after the clear, put cannot block.
						PipelineProcessor2.this.prodQ.clear();
						PipelineProcessor2.this.prodQ.put(token);

						terminated = true;
					}
				}
				// Normal exhaustion ends with a terminal token that every stage forwards in turn.
				if (!terminated)
					// Terminate token, contains a null
					PipelineProcessor2.this.prodQ.put(new TerminalTaskToken<I>());
			} catch (Throwable t) {
				log.debug("ProducerRunner catched exception, exiting", t);
				// Terminate token, contains a null
				try {
					PipelineProcessor2.this.prodQ.put(new TerminalTaskToken<I>());
				} catch (InterruptedException e) {
					log.debug("Interrupted while sending terminal token", e);
				}
			} finally {
				log.debug("Exiting");
			}
		}
	}

	/**
	 * Runnable that runs a consumer.
	 * 
	 */
	protected class ConsumerRunner implements Runnable {
		private Consumer<I> consumerToRun;
		private int itemsConsumed;
		private int expectedItemCount;

		public ConsumerRunner(Consumer<I> consumerToRun, int expectedItemCount) {
			this.consumerToRun = consumerToRun;
			this.expectedItemCount = expectedItemCount;
		}

		@Override
		public void run() {
			itemsConsumed = 0;
			boolean terminated = false;
			try {
				// Return if this process has been canceled
				while (!terminated && hasNextOutput()) {

					TaskToken<I> nextItem = nextOutput();
					// Null means the poll timed out, was interrupted or the run was cancelled; the
					// loop simply checks again.
					if (nextItem != null) {
						if (nextItem.isTerminalToken()) {
							terminated = true;
							log.debug("Terminal Token received, exiting");
						} else {
							consumerToRun.consume(nextItem.getItem());
							monitorItemWorked();
							itemsConsumed++;
							monitorSubTask(taskDescriptor + " - finished "
									+ itemsConsumed + " of "
									+ expectedItemCount + " " + itemsDescriptor);
						}
					}
				}
			} finally {
				// finish() and monitorDone() run on every exit path, including cancellation and a
				// consume() failure.
				consumerToRun.finish();
				monitorDone();
				log.debug("Exiting");
			}
		}

		private boolean hasNextOutput() {
			if (isCanceled()) {
				return false;
			}

			if (PipelineProcessor2.this.consQ.isEmpty()
					&& PipelineProcessor2.this.isDone()) {
				return false;
			}

			return true;
		}

		private TaskToken<I> nextOutput() {
			if (PipelineProcessor2.this.isCanceled())
				return null;

			TaskToken<I> nextOutputToken = null;
			try {
				// The timed poll lets the cancel flag be rechecked about once a second even when
				// no output arrives.
				nextOutputToken = PipelineProcessor2.this.consQ
						.poll(1000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				// The interrupt is swallowed and the poll returns null, so only cancellation, a
				// terminal token or done ends the loop.
				log.debug("Polling of next input item interrupted", e);
			}

			return nextOutputToken;
		}
	}

	/**
	 * Runnable that runs a Task.
	 * 
	 */
	protected class PipelineTaskRunner implements Runnable {
		/**
		 * This logger shadows the processor's static log inside the runner.
		 */
		private Logger log = LogManager
				.getLogger(PipelineTaskRunner.class.getName());

		private PipelineTask<I> taskToRun;

		public PipelineTaskRunner(PipelineTask<I> task) {
			this.taskToRun = task;
		}

		@Override
		public void run() {
			try {
				boolean terminated = false;
				while (!terminated) {
					I inputItem = null;
					I outputItem = null;

					// Obtain a new input item from the input queue
					TaskToken<I> token = taskToRun.getInputQueue().take();
					// and process
					if (token.isTerminalToken()) {
						log.debug("Terminal Token received - exiting");
						terminated = true;
						// Forward the terminal token downstream and exit
						if (isCanceled())
							taskToRun.getOutputQueue().clear();
						// Passing the terminal token on stops every later stage and finally the
						// consumer.
						taskToRun.getOutputQueue().put(token);
						continue;
					} else {
						inputItem = token.getItem();
					}
					try {
						// Process the input item, the result of which will be
						// inserted into the output queue of the task.
						outputItem = taskToRun.process(inputItem);
						// A null result drops the item from the pipeline without recording it as
						// failed.
						if (outputItem == null) {
							log.debug("[ProcessingTaskRunne]: OutputItem of task was null, ignored");
							continue;
						} else {
							taskToRun.getOutputQueue().put(
									new TaskToken<I>(outputItem));
						}
					} catch (ProcessingException e) {
						// The failed input is recorded and not passed downstream, so later stages
						// never see it.
						log.debug(
								"Processing failed on input item", e);
						// Handle the failed input
						outputItem = handleFailedInput(inputItem);
					} catch (OutOfMemoryError e) {
						log.error(
								"Out of memory error received, shutting down task runner",
								e);
						terminated = true;
						taskToRun.getOutputQueue().put(new TerminalTaskToken<I>());
					} catch (Throwable t) {
						log.error(
								"Processing failed on input item", t);
						// Handle the failed input
						outputItem = handleFailedInput(inputItem);
					}
				}

				if (log.isDebugEnabled()) {
					if (isCanceled())
						log.debug("[ProcessingTaskRunner]: Processor has been cancelled, exiting");
					if (taskToRun.isInputQueueEmpty())
						log.debug("[ProcessingTaskRunner]: Task input queue is empty");
					log.debug("[ProcessingTaskRunner]: Exiting");
				}
			} catch (InterruptedException e1) {
				log.debug("TaskRunner interrupted, exiting", e1);
			}
		}

		public PipelineTask<I> getTask() {
			return this.taskToRun;
		}
	}

	/**
	 * Each stage (producer, consumer, every task) gets its own single thread, so items keep their
	 * order within a stage.
	 */
	private ExecutorService getProducerExecutor() {
		return Executors.newSingleThreadExecutor(DaemonThreadFactory
				.getThreadFactory(name + "_producer"));
	}

	private ExecutorService getConsumerExecutor() {
		return Executors.newSingleThreadExecutor(DaemonThreadFactory
				.getThreadFactory(name + "_consumer"));
	}

	private ExecutorService[] createTaskExecutors() {
		ExecutorService[] retVal = new ExecutorService[this.tasks.size()];
		for (int i = 0; i < tasks.size(); i++) {
			// Thread names are the task name plus its index, e.g. "parse0".
			retVal[i] = Executors.newSingleThreadExecutor(DaemonThreadFactory
					.getThreadFactory(tasks.get(i).getName() + i));
		}
		return retVal;
	}

	private ExecutorService getTaskExecutor(int index) {
		return taskExecutors[index];
	}

	private boolean isMonitorCancelled() {
		if (monitor != null)
			return monitor.isCanceled();
		return false;
	}

	/**
	 * Records the item as it was handed to the failing task, not any partial result.
	 */
	private synchronized I handleFailedInput(I failedInput) {
		this.failedInputList.add(failedInput);
		return failedInput;
	}

	public boolean isDone() {
		return done;
	}

	@Override
	public boolean isCanceled() {
		return cancelled;
	}

	public void setContext(ProcessingContext context) {
		this.context = context;
	}

	private void monitorStart(int expectedItemCount) {
		if (monitor != null)
			monitor.beginTask(taskDescriptor, expectedItemCount);
	}

	/**
	 * Synchronized because both the starting thread (task inits) and the consumer thread report
	 * work. Updates stop once the run is cancelled.
	 */
	synchronized private void monitorItemWorked() {
		// on cancellation do not continue
		if (isCanceled())
			return;
		if (monitor != null) {
			monitor.worked(1);
		}
	}

	private void monitorDone() {
		if (monitor != null)
			monitor.done();
	}

	private void monitorSubTask(String message) {
		if (monitor != null) {
			// With a SubProgressMonitor the descriptor is prefixed without a separator, e.g.
			// "Processing" + "Initialising X" gives "ProcessingInitialising X".
			if (monitor instanceof SubProgressMonitor) {
				monitor.subTask(taskDescriptor + message);
			} else {
				monitor.subTask(message);
			}
		}
	}

	@Override
	public List<I> getFailedInput() {
		// Returns the live list; task threads may still append to it while a run is active.
		return failedInputList;
	}

	/**
	 * Set the capacity of the producer queue. The effect of this is that
	 * producer, which places input items in the producer queue, will block when
	 * receiving an item if the queue is full. The default setting is
	 * Integer.MAX_VALUE, which means the queue is unbounded and the producer
	 * will (in principle) do as much work as it can.
	 * 
	 * @param capacity
	 */
	public void setProducerQueueCapacity(int capacity) {
		// Applies to the queues created by the next start(); LinkedBlockingQueue rejects values
		// below 1 with IllegalArgumentException at that point.
		this.prodQCapacity = capacity;
	}

}
