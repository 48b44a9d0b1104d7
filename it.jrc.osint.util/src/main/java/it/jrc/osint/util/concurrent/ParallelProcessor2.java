package it.jrc.osint.util.concurrent;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * <code>Processor</code> implementation with a fixed number of worker threads.
 * All the threads of the pool are active and ready to pickup the work as long
 * as there are inputs to be processed.
 * 
 */
public class ParallelProcessor2<I> implements Processor2<I> {
    private final Logger log = LogManager.getLogger(ParallelProcessor2.class.getName());

    private ExecutorService consumerExecutorService;
    private ExecutorService producerExecutorService;
    private ExecutorService taskExecutorService;
    private ProcessorParameters params;
    private Producer<I> producer;
    private BlockingQueue<TaskToken<I>> consQ;
    private BlockingQueue<TaskToken<I>> prodQ;
    private List<I> failedInputList;
    private Task<I> processingTask;
    private BlockingIteratorConsumer<I> consumer;

    private ProcessingContext context;

    private String taskDescriptor = "Processing";
    private String itemsDescriptor = "Items";

    private volatile boolean done = false;
    private volatile boolean producerFinished = false;
    private volatile boolean cancelled = false;

    private IProgressMonitor monitor;

    private String name = "parallel-processor";

    private String taskName = "taskName";

    /*
     * Interrupt a thread if it's still not completed before a certain time
     * elapses.
     */
    protected class InterruptThreadTimerTask extends TimerTask {

	private Thread threadToInterrupt;

	public InterruptThreadTimerTask(Thread threadToInterrupt) {
	    this.threadToInterrupt = threadToInterrupt;
	}

	public void run() {
	    log.debug(new StringBuilder("Interrupting thread ").append(
		    threadToInterrupt.getName()).toString());

	    threadToInterrupt.interrupt();
	}

    }

    /*
     * Scans the input loaded and enqueues items for processing.
     */
    protected class ProducerRunner implements Runnable {

	private Producer<I> producerToRun;

	public ProducerRunner(Producer<I> producerToRun) {
	    this.producerToRun = producerToRun;
	}

	public void run() {

	    boolean terminated = false;

	    while (!terminated) {

		try {
		    // Exhaustion is checked before cancellation, so an exhausted producer ends without
		    // calling next() again.
		    if (!producerToRun.hasNext()) {
			terminated = true;
			continue;
		    }

		    if (isCanceled()) {
			terminated = true;
			continue;
		    }

		    I anItem = producerToRun.next();

		    // Null items are dropped and never reach the workers.
		    if (anItem == null)
			continue;

		    try {
			prodQ.put(new TaskToken<I>(anItem));
		    } catch (InterruptedException ie) {
			// The thread was interrupted while blocked on a full prodQ. The loop ends, but
			// terminal tokens are still enqueued below.
			break;
		    }

		} catch (Throwable t) {
		    log.error("Failed to produce input for processing", t);
		    // Any failure in the producer ends production rather than skipping the item. Items
		    // already queued are still processed.
		    break;
		}
	    }

	    // enqueue one terminal token per worker thread so that each one exits
	    try {
		// One terminal token per worker. Each worker stops on the first one it takes and passes it
		// on to consQ, so the consumer sees exactly threadPoolSize tokens. This runs even after a
		// break, so workers still end when production fails or is interrupted.
		for (int i = 0; i < params.getThreadPoolSize(); i++)
		    prodQ.put(new TerminalTaskToken<I>());
	    } catch (InterruptedException e) {
		log.error("Terminating interrupted", e);
	    }

	}
    }

    /*
     * Consumes the produced items.
     */
    protected class ConsumerRunner implements Runnable {

	private Consumer<I> consumerToRun;

	private int itemsConsumed;

	private int terminalTokensConsumed;

	private int expectedItemCount;

	public ConsumerRunner(Consumer<I> consumerToRun, int expectedItemCount) {

	    this.consumerToRun = consumerToRun;

	    this.expectedItemCount = expectedItemCount;

	}

	public void run() {

	    itemsConsumed = 0;

	    terminalTokensConsumed = 0;

	    boolean terminated = false;

	    try {

		while (!terminated) {

		    // The consumer leaves only after one terminal token from every worker, not when prodQ
		    // drains. Items queued behind an early token are still consumed.
		    if (terminalTokensConsumed >= params.getThreadPoolSize()) {

			log
				.debug("Terminal Tokens for all threads received, exiting");

			terminated = true;
			continue;
		    }

		    TaskToken<I> nextItem = nextOutput();

		    // Null means the poll timed out or was interrupted: polling retries, unless processing
		    // was cancelled, when a worker stopped by the shutdown may never send its token.
		    if (nextItem == null) {
			terminated = isCanceled();
			continue;
		    }

		    if (nextItem.isTerminalToken()) {
			terminalTokensConsumed++;
			continue;
		    }

		    consumerToRun.consume(nextItem.getItem());

		    monitorItemWorked();

		    itemsConsumed++;

		    // With 10 expected items and the default descriptor, the message after the third item
		    // is " - finished 3 of 10 Items".
		    monitorSubTask(new StringBuilder(" - finished ").append(
			    itemsConsumed).append(" of ").append(
			    expectedItemCount).append(" ").append(
			    itemsDescriptor).toString());

		}

	    } finally {
		// Runs even when consume() throws, so the iterator side and the monitor are always
		// finalized.
		consumerToRun.finish();

		monitorDone();

		done = true;

		releaseExecutors();
	    }

	}

	/*
	 * Get the next available output item.
	 */
	private TaskToken<I> nextOutput() {

	    TaskToken<I> nextOutputToken = null;

	    try {

		nextOutputToken = consQ.poll(params
			.getPollConsumerQueueTimeoutMs(),
			TimeUnit.MILLISECONDS);

	    } catch (InterruptedException ie) {

		log.debug("Polling of next input item interrupted", ie);

	    }

	    return nextOutputToken;
	}

    }

    /*
     * Process items.
     */
    protected class TaskRunner implements Runnable {

	private Task<I> taskToRun;

	public TaskRunner(Task<I> taskToRun) {
	    this.taskToRun = taskToRun;
	}

	public void run() {

	    try {
		boolean terminated = false;

		while (!terminated) {

		    TaskToken<I> inputToken = null;
		    I outputItem = null;

		    inputToken = prodQ.poll(params
			    .getPollProducerQueueTimeoutMs(),
			    TimeUnit.MILLISECONDS);

		    if (inputToken == null) {

			log
				.debug("[TaskRunner]: Poll to producerQueue timed out");

			continue;
		    }

		    // The token is forwarded rather than dropped, because the consumer counts these tokens
		    // to decide when to exit.
		    if (inputToken.isTerminalToken()) {
			terminated = true;
			consQ.put(inputToken);
			continue;
		    }

		    if (isCanceled()) {
			terminated = true;
			// A cancelled worker sends its own terminal token, which keeps the consumer's count
			// reaching threadPoolSize. The input it holds is neither processed nor recorded as
			// failed.
			consQ.put(new TerminalTaskToken<I>());
			continue;
		    }

		    try {

			outputItem = taskToRun.process(inputToken.getItem());
			consQ.put(new TaskToken<I>(outputItem));

		    } catch (OutOfMemoryError oom) {
			log
				.error(
					"[TaskRunner]: Out of memory error received, shutting down task runner",
					oom);

			handleFailedInput(inputToken.getItem());

			consQ.put(new TerminalTaskToken<I>());

			// The item is recorded as failed, then only this worker stops. Other workers keep
			// polling.
			break;
		    } catch (ProcessingException pe) {
			log
				.debug("[TaskRunner]: Processing failed on input item",
					pe);

			// A failed item is recorded and the worker moves on to the next input. No output token
			// is produced for it.
			handleFailedInput(inputToken.getItem());

		    } catch (InterruptedException ie) {
			throw ie;
		    } catch (Throwable t) {
			log
				.error("[TaskRunner]: Processing failed on input item",
					t);

			handleFailedInput(inputToken.getItem());

		    }

		}

		if (log.isDebugEnabled()) {

		    if (isCanceled())
			log
				.debug("[TaskRunner]: Processor has been cancelled, exiting");

		    if (prodQ.isEmpty())
			log.debug("[TaskRunner]: Producer queue is empty");

		    if (isProducerFinished())
			log.debug("[TaskRunner]: Producer is finished");

		    log.debug("[TaskRunner]: Exiting");
		}

	    } catch (InterruptedException e) {
		log.debug("[TaskRunner]: TaskRunner interrupted, exiting", e);
	    }

	}
    }

    /**
     * Initialize a new instance with the default parameters.
     * 
     * @param aProducer
     */
    public ParallelProcessor2(Producer<I> aProducer, Task<I> task) {

	setParameters(new ProcessorParameters());

	setProducer(aProducer);

	this.consumer = new BlockingIteratorConsumer<I>();

	setTask(task);

    }

    /**
     * Configure the processor with a specific set of parameters.
     * 
     * @param params
     */
    public void setParameters(ProcessorParameters params) {
	this.params = params;
	this.failedInputList = Collections.synchronizedList(new ArrayList<I>());
	// Both queues are bounded, so put() blocks when a queue is full. This holds back the producer
	// when workers fall behind, and holds back workers when the consumer falls behind.
	this.consQ = new LinkedBlockingQueue<TaskToken<I>>(params.getConsumerQueueCapacity());
	this.prodQ = new LinkedBlockingQueue<TaskToken<I>>(params.getProducerQueueCapacity());
    }

    /**
     * Set the number of worker threads used to process items.
     * 
     * @param concurrentThreads
     *            number of worker threads
     */
    public void setThreadPoolSize(int concurrentThreads) {
	getParameters().setThreadPoolSize(concurrentThreads);
    }

    /**
     * Get parameters that configure the processor.
     * 
     * @return current processing parameters
     */
    public ProcessorParameters getParameters() {
	return params;
    }

    /**
     * Set the runtime context for the producer, the task and the consumer.
     * 
     * @param context
     */
    public void setContext(ProcessingContext context) {
	this.context = context;
    }

    /**
     * Set the producer that will enumerate items for processing.
     * 
     * @param producer
     */
    public void setProducer(Producer<I> producer) {
	this.producer = producer;
    }

    /**
     * Set the task that will process input items and generate output.
     * 
     * @param task
     */
    public void setTask(Task<I> task) {

	this.processingTask = task;

	// A null task name keeps the previous or default name used for worker thread names.
	if (task.getName() != null)
	    this.taskName = task.getName();
    }

    /*
     * Helper method that starts the task concurrently
     */
    private void startTasks() throws ProcessingException {

	Task<I> task = processingTask;

	if (task == null)
	    throw new IllegalStateException("No task instance has been defined");

	// When called from start(), a context is always set by this point.
	if (context != null)
	    task.init(context);

	/*
	 * Task runner threads code being shared by all the task threads.
	 */
	final TaskRunner taskRunner = new TaskRunner(task);

	// The same TaskRunner is shared by all workers. The cached pool starts one thread per
	// submission, so all threadPoolSize workers run at once.
	for (int i = 0; i < params.getThreadPoolSize(); i++)
	    taskExecutorService.submit(taskRunner);

    }

    /**
     * Initiate concurrent processing. The method is asynchronous and the
     * processing goes on in background. It returns an iterator that will
     * eventually provide access to the output of the processing as long as the
     * processing threads produce outputs.
     * 
     * @return the iterator to access processing output
     * 
     * @throws ProcessingException
     */
    public Iterator<I> start(IProgressMonitor monitor) throws ProcessingException {

	this.monitor = monitor;

	done = false;

	failedInputList.clear();

	// Fresh queues on every start, so tokens left by an earlier run, including terminal ones,
	// cannot end this run early.
	prodQ = new LinkedBlockingQueue<TaskToken<I>>(params.getProducerQueueCapacity());
	consQ = new LinkedBlockingQueue<TaskToken<I>>(params.getConsumerQueueCapacity());

	int expectedItemCount = producer.expectedItemCount();

	producerExecutorService = Executors
		.newSingleThreadExecutor(DaemonThreadFactory
			.getThreadFactory(new StringBuilder(String.valueOf(name))
				.append("_producer").toString()));

	consumerExecutorService = Executors
		.newSingleThreadExecutor(DaemonThreadFactory
			.getThreadFactory(new StringBuilder(String.valueOf(name))
				.append("_consumer").toString()));

	taskExecutorService = Executors.newCachedThreadPool(DaemonThreadFactory.getThreadFactory(new StringBuilder(
	    String.valueOf(taskName)).append("_task").toString()));

	// With no context supplied, a default one is created and kept for later runs.
	if (this.context == null)
	    this.context = new DefaultProcessingContext();

	this.context.init();

	producer.setContext(this.context);

	consumer.setContext(this.context);

	producer.reset();

	consumer.reset();

	// The producer may start before the workers. It only blocks once prodQ is full.
	producerExecutorService.submit(new ProducerRunner(producer));

	monitorStart(expectedItemCount);

	startTasks();

	// The consumer is both the runnable target and the Future's result, and it is the iterator
	// returned to the caller.
	consumerExecutorService.submit(new ConsumerRunner(consumer, producer
		.expectedItemCount()), consumer);

	return consumer;
    }

    /*
     * Add an input item to a queue of failed processing items.
     */
    private void handleFailedInput(I failedInput) {
	failedInputList.add(failedInput);
    }

    /**
     * Get a list of items for which processing failed. The result is not
     * guaranteed to be complete until the processing is completed.
     * 
     * @return the list of failed inputs.
     */
    public List<I> getFailedInput() {
	// This is the live list, filled while workers run and cleared by start().
	return failedInputList;
    }

    public void setName(String nameOfProcessor) {
	this.name = nameOfProcessor;
    }

    /**
     * Set the descriptor used to describe the progress monitor task.
     * 
     * @param taskDescriptor
     */
    public void setTaskDescriptor(String taskDescriptor) {
	this.taskDescriptor = taskDescriptor;
    }

    /**
     * Set the name of the items being processed.
     * 
     * @param itemDescriptor
     */
    public void setItemsDescriptor(String itemDescriptor) {
	this.itemsDescriptor = itemDescriptor;
    }

    /**
     * Cancel the execution of the processor.
     */
    public synchronized void cancel() {
	log.debug("Cancel request received");
	cancelled = true;

	shutdown();
    }

    /*
     * Let the executors end once their submitted work has completed.
     */
    private synchronized void releaseExecutors() {
	if (producerExecutorService != null)
	    producerExecutorService.shutdown();

	if (taskExecutorService != null)
	    taskExecutorService.shutdown();

	if (consumerExecutorService != null)
	    consumerExecutorService.shutdown();
    }

    /*
     * Stop processing immediately.
     */
    private void shutdown() {
	// shutdownNow interrupts running threads. The fields are nulled, so a repeated cancel does
	// nothing more.
	if (producerExecutorService != null) {
	    producerExecutorService.shutdownNow();
	    producerExecutorService = null;
	}

	if (taskExecutorService != null) {
	    taskExecutorService.shutdownNow();
	    taskExecutorService = null;
	}

	if (consumerExecutorService != null) {
	    consumerExecutorService.shutdownNow();
	    consumerExecutorService = null;
	}
    }

    /**
     * Check whether cancellation has been requested.
     * 
     * @return <code>true</code> if cancellation has been requested
     */
    public synchronized boolean isCanceled() {

	// Cancellation comes either from cancel() or from the progress monitor.
	if (cancelled)
	    return true;

	if (monitor != null)
	    return monitor.isCanceled();

	return false;
    }

    /**
     * Check whether the processing has been completed.
     * 
     * @return <code>true</code> if processing is complete
     */
    public boolean isDone() {
	return done;
    }

    /*
     * Check whether the production has terminated.
     */
    private boolean isProducerFinished() {
	return producerFinished;
    }

    private void monitorStart(int expectedItemCount) {
	if (monitor != null)
	    monitor.beginTask(taskDescriptor, expectedItemCount);
    }

    private void monitorSubTask(String message) {

	if (monitor != null) {

	    // A sub-monitor shows the message prefixed with the task descriptor, for example
	    // "Processing - finished 3 of 10 Items".
	    if (monitor instanceof SubProgressMonitor)
		monitor.subTask(new StringBuilder(String.valueOf(taskDescriptor)).append(
			message).toString());
	    else
		monitor.subTask(message);
	}
    }

    private synchronized void monitorItemWorked() {

	// After cancellation, progress is no longer reported.
	if (isCanceled())
	    return;

	if (monitor != null)
	    monitor.worked(1);

    }

    private void monitorDone() {
	if (monitor != null)
	    monitor.done();
    }

}
