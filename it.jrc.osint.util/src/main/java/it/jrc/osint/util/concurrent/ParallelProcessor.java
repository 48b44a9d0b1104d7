package it.jrc.osint.util.concurrent;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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
 *
 * ParallelProcessor is a concurrent implementation of {@link Processor}
 * interface based on Java concurrency.
 * 
 * ParallelProcessor uses Producer-Consumer pattern, using Java BlockingQueues
 * to decouple producer, task and consumer activities on separate threads.
 * 
 * The input of processor is obtained by a separate producer thread from an
 * external source provided as a class implementing {@link Producer} interface.
 * 
 * Produced items to be processed are then placed to the BlockingQueue prodQ,
 * from which they are picked up by worker threads from a configurable sized pool
 * that run the {@link Task} defined by the client code. Resulting items from the task 
 * are then placed to the consQ from which they
 * are picked up by a consumer thread and passed to the {@link Consumer}.
 * Input items whose processing failed are collected in the failed input list.
 *  
 *  When the producer has no more items, or processing has been cancelled,
 *  terminal tokens are used to signal the end of processing: the consumer
 *  stops after receiving a number of terminal tokens equal 
 *  to the {@link ProcessorParameters#getThreadPoolSize()} parameter.
 *  
 *  The output order of items is not guaranteed to match the input order.
 * 
 * @param <I> type of items on input
 */
public class ParallelProcessor<I> implements Processor<I> {


	private final Logger log = LogManager.getLogger(
			ParallelProcessor.class.getName());
	
    /**
     * Consumer executor service 
     */
    private ExecutorService consumerExecutorService;


    /**
     * Producer executor service 
     */
    private ExecutorService producerExecutorService;
    /**
     * Task executor service.
     */
    private ExecutorService taskExecutorService;

	/**
	 * Parameters for this processor (see {@link #setParameters(ProcessorParameters)}
	 * 
	 */
	private ProcessorParameters params;
	

	private Producer<I> producer;
	
	/**
	 * Task-Consumer BlockingQueue
	 * the length of this queue determines how many items from the task
	 * ready to be consumed can be buffered.
	 */
	private BlockingQueue<TaskToken<I>>  consQ;
	/**
	 * Producer-Task BlockingQueue
	 * the length of this queue determines how many items can be read from the producer  
	 * and wait to be processed by the task at the same time.
	 */
	private BlockingQueue<TaskToken<I>> prodQ;
	
	/**
	 * List of input items that couldn't be processed
	 * successfully.
	 */
	private List<I> failedInputList;
	
	/**
	 * Processing task
	 */
	private Task<I> processingTask;

	private Consumer<I> consumer;
	private ProcessingContext context;
	/**
	 * Descriptor of processing task: used by monitors/progress bars etc. 
	 */
	private String taskDescriptor = "Processing";
	/**
	 * Descriptor of items being processed (for use in monitor sub-task messages)
	 */
	private String itemsDescriptor = "Items";
	/**
	 * On true it means the processor is done
	 */
	private volatile boolean done = false;

	/**
	 * On true it means the Producer has finished
	 */
	private volatile boolean producerFinished = false;

	/**
	 * On true it means the processor has been cancelled
	 */
	private volatile boolean cancelled = false;
	
	/**
	 * Progress monitor instance (may be null)
	 */
	private IProgressMonitor monitor;

	/**
	 * Name of processor
	 */
	private String name = "parallel-processor";
	private String taskName = "taskName";
	
	/**
	 * Simple ProcessorFuture implementation provided by ParallelProcessor
	 */
	protected class ProcessorFuture implements Future<Consumer<I>> {
		 private Future<Consumer<I>> consumerFuture;

		 public ProcessorFuture( Future<Consumer<I>> consumerFuture ) {
			this.consumerFuture=consumerFuture; 
		 }
		 
		@Override
		public boolean cancel(boolean immediately) {
			log.debug("Cancellation request received");
			// Only sets the cancel flag; the argument is ignored and true is always returned.
			// Threads stop when they next check the flag.
			ParallelProcessor.this.cancel();
			return true;			
		}

		@Override
		public Consumer<I> get() throws InterruptedException, ExecutionException {
			try {
				// Once done or cancelled, the consumer is returned at once without waiting on the
				// consumer thread.
				if (isCancelled() || isDone()) {
					return consumer;
				}
				
				Consumer<I> finishedConsumer = consumerFuture.get();
				
				done = true;
				return finishedConsumer;
			} finally {
				// All executors are shut down after get() returns or throws, so a new start() is
				// needed to process again.
				shutdown();
			}
		}

		@Override
		public Consumer<I> get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException {
			// Unlike get(), this early return comes before the try, so it does not shut the
			// executors down.
			if ( isCancelled() || isDone() ) {
				return consumer;
			}
			
			try {
				Consumer<I> finishedConsumer = consumerFuture.get( timeout, unit );
				done = true;
				return finishedConsumer;
				
			} catch( TimeoutException e ) {
				log.debug("ProcessorFuture: timeout waiting for consumer to finish: " +
						"shutting down and returning consumer");
				// On timeout processing is cancelled and the consumer is returned as it stands,
				// possibly with only part of the items.
				ParallelProcessor.this.cancel();
				return consumer;
				
			} finally {
				shutdown();
			}
		}

		@Override
		public boolean isCancelled() {
			// Also true when the progress monitor has been cancelled.
			return ParallelProcessor.this.isCanceled();
		}

		@Override
		public boolean isDone() {
			return ParallelProcessor.this.isDone();
		}			
	}
	
	/**
	 * ConsumerRunner is responsible for running the consumer
	 * that processes task output.
	 * <br>    
	 * It keeps pulling out items from consQ and passing them
	 * to the consumer until a terminal token has been received
	 * from every task thread.
	 * <br>
	 * When finished, it calls finish() on the consumer and
	 * marks the progress monitor as done.
	 * 
	 */
	protected class ConsumerRunner implements Runnable {
		private Consumer<I> consumerToRun;
		/**
		 * counter of consumed items (for progress monitoring)
		 */
		private int itemsConsumed;
		private int terminalTokensConsumed;
		private int expectedItemCount;
		
		public ConsumerRunner( Consumer<I> consumerToRun, int expectedItemCount) {
			this.consumerToRun = consumerToRun;
			// Used only in progress messages; it may be -1 when the producer does not know its
			// size.
			this.expectedItemCount = expectedItemCount;
		}

		@Override
		public void run() {
			// reset consumedItem counter
			itemsConsumed = 0;
			terminalTokensConsumed = 0;
			
			boolean terminated = false;
			try {
				while(! terminated ) {
						// Each worker puts its outputs before its own terminal token on the FIFO
						// consQ, so after one token per worker every output has been taken.
						if (terminalTokensConsumed>=params.getThreadPoolSize()) {
							log.debug("Terminal Tokens for all threads received, exiting");
							terminated = true;
							continue;
						}
						// read from output queue next item to be consumed
						TaskToken<I> nextItem = nextOutput();	
						// if item is null, we timed-out. Let's try with next item fetching
						if (nextItem == null) {
							// Null means the poll timed out or was interrupted, not that input ended.
							if (Thread.currentThread().isInterrupted()) {
								terminated = true;
							}
							continue;
						}
						
						if ( nextItem.isTerminalToken() ) {
							terminalTokensConsumed++;
							continue;
						}
						
						consumerToRun.consume( nextItem.getItem() );
						monitorItemWorked();
						itemsConsumed++;
						
						// log progress
						monitorSubTask( " - finished " + itemsConsumed   
								+ " of " + expectedItemCount + " "  
								+ itemsDescriptor);
						
				} // while
				
			} finally {
				// In finally, so the consumer gets finish() and the monitor done() even if
				// consume() throws.
				consumerToRun.finish();
				monitorDone();
			}
		}

		/**
		 * Return next output item.
		 * 
		 * Returns NULL if poll to consQ has timed-out, to be ignored from caller
		 * 
		 * @return the next output token
		 */	
		private TaskToken<I> nextOutput() {	
			TaskToken<I> nextOutputToken = null;
			try {
				nextOutputToken = consQ.poll(
						params.getPollConsumerQueueTimeoutMs(), 
						TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				// Interruption is logged, the interrupt status is kept and null is returned, so
				// the caller's loop stops.
				log.debug("Polling of next input item interrupted",e);
				Thread.currentThread().interrupt();
			}
			return nextOutputToken;
		}	
	}

	/**
	 * TaskRunner is responsible to run on a worker thread, performing
	 * internal logic expressed by {@link Task} injected by calling code
	 * 
	 *
	 */
	protected class TaskRunner implements Runnable {
		private Task<I> taskToRun;
		
		public TaskRunner( Task<I> taskToRun) {
			this.taskToRun = taskToRun;
		}
			
		@Override
		public void run() {
			try {
		 		boolean terminated = false;
		 		while( ! terminated ) {
		 			TaskToken<I> inputToken = null;
					I outputItem = null;

					// #1 get Input item
					inputToken = prodQ.poll( 
							params.getPollProducerQueueTimeoutMs(), 
							TimeUnit.MILLISECONDS);
					
					// A timeout is not end of input; only a terminal token ends this loop.
					if (inputToken == null) {
	 					log.debug("[TaskRunner]: Poll to producerQueue timed out");
	 					// loop if null, then let outer while loop 
	 					continue;
					}
					
					// we have an finished token
					if (inputToken.isTerminalToken()) {
						terminated = true;
						// The token is passed on so the consumer can count finished workers; put()
						// blocks while consQ is full.
						consQ.put(inputToken);
						continue;
					}	
					
					// if cancelled, generate finish token and exit
					// to feed consumer
					if ( isCanceled() ) {
							terminated = true;
							consQ.put(new TerminalTaskToken<I>());
							continue;
					}
					
					try {
	 					// All runners share one Task instance, so process() is called from several
	 					// threads at once.
	 					outputItem = taskToRun.process(inputToken.getItem());
	 					// A null result is still wrapped and handed to the consumer.
	 					consQ.put(
	 							new TaskToken<I>(outputItem)
	 							);
	 					
					} catch (OutOfMemoryError e) {
						// Out of memory stops this worker: the input is recorded as failed and the
						// loop is left.
						log.error("[TaskRunner]: Out of memory error received, " + 
	 			    			"shutting down task runner", e);
						handleFailedInput(inputToken.getItem());
						consQ.put(new TerminalTaskToken<I>());
						break;
					} catch (ProcessingException e) {
 						// An expected per-item failure: logged at debug level, recorded, and the
 						// worker moves to the next item.
 						log.debug( "[TaskRunner]: Processing failed on input item",  e );	 
 						handleFailedInput(inputToken.getItem());
 						continue;
					} catch (InterruptedException e) {
						throw e;
					} catch (Throwable t) {
 						// Any other failure is logged as an error but, like a ProcessingException,
 						// does not stop the worker.
 						log.error( "[TaskRunner]: Processing failed on input item",  t );
 						handleFailedInput(inputToken.getItem());
 						continue;
					}
						
					
				}
		 		
		 		if (log.isDebugEnabled()) {
		 			if (isCanceled()) {
						log.debug("[TaskRunner]: Processor has been cancelled, exiting");
		 			}
					if (prodQ.isEmpty()) {
						log.debug("[TaskRunner]: Producer queue is empty");
					}
					if (isProducerFinished()) {
						log.debug("[TaskRunner]: Producer is finished");
					}
	 				log.debug("[TaskRunner]: Exiting");
				}
			} catch (InterruptedException e) {
 				// Interruption, for example from shutdownNow() in shutdown(), ends the worker.
 				log.debug("[TaskRunner]: TaskRunner interrupted, exiting",e);
			}

		}
	}


	/**
	 * TimerTask that interrupts a given thread when run.
	 *
	 */
	protected class InterruptThreadTimerTask extends TimerTask {
		private Thread threadToInterrupt;
		
		public InterruptThreadTimerTask(Thread threadToInterrupt) {
			this.threadToInterrupt = threadToInterrupt;
		}
		public void run() {
			log.debug("Interrupting thread " + threadToInterrupt.getName());
			// Blocking poll() or put() calls in that thread then throw InterruptedException.
			threadToInterrupt.interrupt();
		}
	}
	
	/**
	 * Producer runner. 
	 * 
	 * Implements the producer part of the Producer-Consumer pattern
	 * of Processor implementation.
	 * Pulls data out of the provided {@link Producer} implementation
	 * and feeds it to concurrent producer blocking queue
	 * 
	 */
	protected class ProducerRunner implements Runnable {
		private Producer<I> producerToRun;
		
		public ProducerRunner( Producer<I> producerToRun ) {
			this.producerToRun = producerToRun;
		}
			
		@Override
		public void run() {
			boolean terminated = false;
			// loop until
			// the producer is finished
			// or
			// processing has been cancelled
			while( ! terminated ) {

				// Exhaustion and cancellation both end the loop; terminal tokens are sent below in
				// either case.
				if ( ! producerToRun.hasNext() ) {
					terminated = true;
				} else if ( isCanceled() ) {
					terminated = true;
				} else {	
					I anItem = producerToRun.next();
					// check null
					if (anItem == null) {
						// Null items are skipped and never queued; they are not counted as failed.
						continue;
					}
					
					try {
						// put() blocks while prodQ is full, so the producer can run ahead of the
						// workers by at most getProducerQueueCapacity() items.
						prodQ.put(new TaskToken<I>( anItem ) );					
					} catch (InterruptedException e) {
						// Interruption ends production, but terminal tokens are still attempted
						// below.
						break;
					}
				}
			}

			try {
				// signal task runners of end of input.
				for(int i = 0; i < params.getThreadPoolSize(); i++) {
					prodQ.put(new TerminalTaskToken<I>());
				}
			} catch (InterruptedException e) {
				log.error("Terminating interrupted", e);
			}
		}
	}
	
	/**
	 * 
	 * Create a ParallelProcessor instance
	 * @param aProducer the producer instance
	 * @param aConsumer the consumer 
	 * @param task the Task instance 
	 */
	public ParallelProcessor(Producer<I> aProducer, Consumer<I> aConsumer, Task<I> task) {
		// Must come first: it creates the queues and failed-input list that start() relies on.
		setParameters(new ProcessorParameters());
		setProducer(aProducer);
		setConsumer(aConsumer);
		setTask(task);
	}
	
	/**
	 * Configure processor run-time parameters
	 * 
	 * @param params the ProcessorParameters to use for setting configuration of ParallelProcessor
	 */
	public void setParameters( ProcessorParameters params ) {
		this.params = params;
		// Any failed inputs from an earlier run are discarded here.
		this.failedInputList = Collections.synchronizedList(new ArrayList<I>());
		this.consQ = new LinkedBlockingQueue<TaskToken<I>>(params.getConsumerQueueCapacity());
		this.prodQ = new LinkedBlockingQueue<TaskToken<I>>(params.getProducerQueueCapacity());
	}

	/**
	 * Reset number of concurrent threads
	 * 
	 * @param concurrentThreads corresponds semantically to
	 *        {@link ProcessorParameters#setThreadPoolSize(int)}
	 */
	public void setThreadPoolSize(int concurrentThreads) {
		// Read by startTasks(), ProducerRunner and ConsumerRunner to match terminal tokens to
		// workers, so it must not change during a run.
		getParameters().setThreadPoolSize( concurrentThreads );
	}
	
	/**
	 * Get processor parameters
	 * 
	 * @return the ProcessorParameters currently being used by this instance.
	 */
	public ProcessorParameters getParameters() {
		return this.params;
	}
	
	public void setConsumer(Consumer<I> consumer) {
		this.consumer = consumer;
	}

	public void setContext(ProcessingContext context) {
		this.context = context;
	}


	/**
	 * Set Producer to be used by this {@link Processor}
	 * implementation.
	 * 
	 * @param producer an instance of sub-class of Producer (see {@link Producer})
	 */
	public void setProducer(Producer<I> producer) {
		this.producer = producer;
	}

	/**
	 * Set the task to be run to process items
	 * coming from {@link Producer} instance.
	 * 
	 * The same task object is run by every
	 * TaskRunner (each on its own worker thread)
	 * 
	 * 
	 * @param task instance of Task
	 */
	public void setTask(Task<I> task) {
		this.processingTask = task;
		// A null name keeps the previous taskName (default "taskName").
		if(task.getName() != null) {
			this.taskName = task.getName();
		}
	}
	
	/**
	 * Start processing task
	 * 
	 * @throws ProcessingException
	 *   in case of initialization errors
	 */
	private void startTasks() throws ProcessingException {
		// A task must have been added before
		// calling start()
		
		Task<I> task = this.processingTask;		
		if (task == null) {
			throw new IllegalStateException("No task instance has been defined");
		}
		
		// run task init() if context is defined
		if(context != null) {
			// In start() the context is already set, so init() runs there once on the shared task,
			// before any runner is submitted.
			task.init(context);
		}
		
		// submit one task runner per pool thread
		TaskRunner taskRunner = new TaskRunner(task);
		// The same runner is submitted pool-size times; the cached pool gives each one its own
		// thread, so there are exactly that many workers.
		for(int i = 0; i < params.getThreadPoolSize(); i++) {
			taskExecutorService.submit(taskRunner);
		}
	}

	
	/**
	 * Start processing service
	 * 
	 * @throws ProcessingException in case of initialization problems
	 */
	@Override
	public Future<Consumer<I>> start(IProgressMonitor monitor) 
		throws ProcessingException {

		// setup monitor
		this.monitor = monitor;
		
		// reset processor.
		// clear failed input collection and 
		// re-initialize internal queues representing
		// internal processing pipeline.
		failedInputList.clear();
		done = false;
		cancelled = false;
		// Fresh queues each run, so tokens left over from an earlier run cannot reach the new
		// workers.
		this.prodQ = new LinkedBlockingQueue<TaskToken<I>>(params.getProducerQueueCapacity());
		this.consQ = new LinkedBlockingQueue<TaskToken<I>>(params.getConsumerQueueCapacity());
		
		// calculate input size so that progress can be reported
		int expectedItemCount = producer.expectedItemCount();

		// New executors on every start(), because shutdown() discards the previous ones after
		// get().
		producerExecutorService =
			Executors.newSingleThreadExecutor(
				DaemonThreadFactory.getThreadFactory(name + "_producer"));
		consumerExecutorService =
		 Executors.newSingleThreadExecutor(
			  DaemonThreadFactory.getThreadFactory(name + "_consumer"));
		taskExecutorService =
			Executors.newCachedThreadPool(
				DaemonThreadFactory.getThreadFactory(taskName + "_task"));
		
		
		// Initialise context: if null use and init a default one
		if ( context == null ) {
			// A default context is created once and then kept for later runs.
			context = new DefaultProcessingContext();
		}
		context.init();
		// pass context to producer and consumer 
		producer.setContext(context);
		consumer.setContext(context);
		
		// reset producer and consumer state
		producer.reset();
		// Reset after receiving the context and before any runner starts, so a CollectionProducer
		// restarts from its first element.
		consumer.reset();
		
		// submit producer code to 1-threaded execution service
 		producerExecutorService.submit( new ProducerRunner( producer ));

 		// initialise progress monitoring
		monitorStart( expectedItemCount );
		
		// The producer is already running; it blocks on a full prodQ until the workers start.
		startTasks();
				
		// submit consumer runnable, returning the consumer object as result
		Future<Consumer<I>> consumerFuture = consumerExecutorService.submit(
				new ConsumerRunner(consumer, producer.expectedItemCount()          
								),	consumer);
	
 		// The consumer future's result is the consumer object itself, passed as the submit()
 		// result.
 		return new ProcessorFuture(consumerFuture);
	}


	private void handleFailedInput( I failedInput ) {
		this.failedInputList.add( failedInput );
	}

	
	public List<I> getFailedInput() {
		return this.failedInputList;
	}


	/**
	 * Set name of the processing instance (default parallel-processor)
	 * that is used as prefix in the names of the producer and consumer
	 * threads created by this ParallelProcessor instance
	 * 
	 * @param nameOfProcessor the name of processor
	 */
	public void setName(String nameOfProcessor) {
		this.name = nameOfProcessor;
	}
	
	/**
	 * Set processing descriptor for details on progress status in IProgressMonitor
	 * 
	 * @param taskDescriptor the descriptor of this task that will be
	 *        concatenated to subtask created for the monitor
	 *        
	 */
	public void setTaskDescriptor(String taskDescriptor) {
		this.taskDescriptor = taskDescriptor;
	}

	public void setItemsDescriptor(String itemDescriptor) {
		this.itemsDescriptor  = itemDescriptor;
	}

	
	/**
	 * Cancel processing
	 */
	private synchronized void cancel() {
		log.debug("Cancel request received");
		// Only sets the flag; no thread is interrupted here.
		cancelled = true;
	}	
	
	private void shutdown() {
		// Shutdown all executor services
		if ( producerExecutorService != null ) {
			// shutdownNow() interrupts running threads; fields are nulled so a repeated shutdown
			// does nothing.
			producerExecutorService.shutdownNow();
			producerExecutorService = null;
		}
		if ( taskExecutorService != null ) {
			taskExecutorService.shutdownNow();
			taskExecutorService = null;
		}
		if ( consumerExecutorService != null ) {
			consumerExecutorService.shutdownNow();
			consumerExecutorService = null;
		}
	}

	
	/**
	 * Return true if processor has been cancelled
	 * 
	 * @return true when processor has received a cancel signal
	 *   or the progress monitor has been cancelled
	 */
	public synchronized boolean isCanceled() {
		if (cancelled) {
			return true;
		}
		else if ( monitor != null ) {
			// A cancelled progress monitor counts as cancellation of the processor.
			return monitor.isCanceled();
		}
		return false;
	}
	
	/**
	 * Return true if processor has finished.
	 * 
	 */
	public boolean isDone() {
		return done;

	}
	
	
	/**
	 * Return true when Producer has finished producing data.
	 * 
	 * @return true if producer is finished.
	 */
	private boolean isProducerFinished() {
		return this.producerFinished;
	}
	
	private void monitorStart(int expectedItemCount) {
		if ( monitor != null ) {
			// An expected count of -1 is IProgressMonitor.UNKNOWN, giving an indeterminate total.
			monitor.beginTask(taskDescriptor, expectedItemCount);
		}
	}
	
	private void monitorSubTask( String message ) {
		// a SubProgressMonitor gets the task descriptor
		// prepended to the message
		if ( monitor != null ) {
			if (monitor instanceof SubProgressMonitor) {
				monitor.subTask( taskDescriptor + message );
			}
			else {
				monitor.subTask(message);
			}
		}
	}
	
	private synchronized void monitorItemWorked() {
		// do nothing if cancelled
		if (isCanceled()) {
			// After cancellation, items may still be consumed but are no longer reported as
			// worked.
			return;
		}
		
		if (monitor != null) {
			monitor.worked(1);
		}
	}
	
	private void monitorDone() {
		if (monitor != null) {
			monitor.done();
		}
	}
}
