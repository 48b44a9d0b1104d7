/*
 * Runs a staged pipeline on separate threads. A producer thread pulls items and wraps them as
 * tokens on the producer queue, each task runs on its own single-thread executor taking tokens
 * from the queue before it and putting results on the queue after it, and a consumer thread drains
 * the last queue into the consumer. A terminal token handed from stage to stage tells each stage
 * to stop once the producer runs out or fails. Each call to start builds new queues and executors,
 * initializes the context and tasks, submits every runner and returns a future that waits for the
 * consumer. Cancellation sets a shared volatile flag and injects a terminal token through a side
 * queue that the producer polls; inputs whose processing throws are collected in a shared list
 * instead of moving on.
 */
package it.jrc.osint.util.concurrent;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class PipelineProcessor<I> implements Processor<I> {

	/**
	 * Wraps the consumer's future so that waiting, cancelling and the done state go through the
	 * enclosing processor's flags.
	 */
	protected class ProcessorFuture implements java.util.concurrent.Future<Consumer<I>> {

		private PipelineProcessor<I> processor;
		private Future<Consumer<I>> consumerFuture;
		private Consumer<I> consumer;

		public ProcessorFuture(
			PipelineProcessor<I> aProcessor,
			Future<Consumer<I>> consumerFuture,
			Consumer<I> consumer) {
		
			processor = aProcessor;
			this.consumerFuture = consumerFuture;
			this.consumer = consumer;
		}

		/**
		 * The argument is ignored and true is returned every time. Cancelling only sets the
		 * processor flag and queues a terminal token for the producer, so running stages stop at
		 * their next check rather than by interruption.
		 */
		public boolean cancel(boolean immediately) {
			
			log.debug("Cancellation request received");
			processor.cancel();
			
			return true;
		}

		public Consumer<I> get() throws InterruptedException, ExecutionException {

			// Once cancelled or marked done, this returns the consumer at once without waiting for
			// the consumer thread.
			if (isCanceled() || isDone()) {
				return consumer;
			}

			// Blocks until ConsumerRunner ends; the future was submitted with the consumer as its
			// result.
			Consumer<I> finishedConsumer = consumerFuture.get(); 
			
			//mark the processor as done once the consumer has finished
			done = true;
			
			return finishedConsumer;
		}

		/**
		 * A timeout raises no TimeoutException here: it cancels the whole pipeline and returns the
		 * consumer as it stands, possibly with only part of the items consumed.
		 */
		public Consumer<I> get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException {

			if (isCancelled() || isDone()) {
				return consumer;
			}
			
			try {
				Consumer<I> finishedConsumer = consumerFuture.get(timeout, unit); 
				
				//mark the processor as done once the consumer has finished
				done = true;

				return finishedConsumer;
				
			} catch (TimeoutException e) {
				
				log.debug("ProcessorFuture: timeout waiting for consumer to finish: shutting down and returning consumer");
				
				processor.cancel();
				
				return consumer;
			}

		}

		public boolean isCancelled() {
			return processor.isCanceled();
		}

		public boolean isDone() {
			return processor.isDone();
		}

	}

	private static final Logger log = LogManager.getLogger(PipelineProcessor.class.getName());
	
	private ExecutorService consumerExecutor;
	private ExecutorService producerExecutor;
	private ExecutorService[] taskExecutors;
	private IProgressMonitor monitor;
	private ProcessingContext context;

	/**
	 * Both flags are written and read on different threads. done is set only by
	 * ProcessorFuture.get after the consumer future completes, and cancelled only by cancel().
	 */
	private volatile boolean done;
	private volatile boolean cancelled;
	
	private String name = "unnamed";
	private String taskDescriptor = "Processing";
	private String itemsDescriptor = "Documents";
	
	private List<Task<I>> tasks;
	private Producer<I> producer;
	private Consumer<I> consumer;

	/**
	 * Control channel from cancel() to the producer thread. The producer polls it before fetching
	 * each item, so a token placed here overtakes the remaining input.
	 */
	private Queue<TaskToken<I>> systemProdQ = new ConcurrentLinkedQueue<TaskToken<I>>();
	/**
	 * Created in start with prodQCapacity; with the default Integer.MAX_VALUE it is effectively
	 * unbounded, while a smaller value makes the producer block on put when the first task lags.
	 */
	private BlockingQueue<TaskToken<I>> prodQ = null;
	private int prodQCapacity = Integer.MAX_VALUE;
	
	/**
	 * Unbounded; written by the last task and read only by ConsumerRunner.
	 */
	private BlockingQueue<TaskToken<I>> consQ = null;
	/**
	 * Synchronized because several task threads can add failed inputs at the same time.
	 */
	private List<I> failedInputList = Collections.synchronizedList( new LinkedList<I>() ); 

	public PipelineProcessor(
			Producer<I> aProducer,
			Consumer<I> aConsumer,
			List<Task<I>> tasks) {

		this.producer = aProducer;
		this.consumer = aConsumer;
		this.tasks = tasks;
	}

	public void setTaskDescriptor( String taskDescriptor ) {
		this.taskDescriptor = taskDescriptor;
	}
	
	public void setItemsDescriptor( String itemsDescriptor ) {
		this.itemsDescriptor = itemsDescriptor;
	}

	public void setProducer(Producer<I> aProducer) {
		this.producer = aProducer;
	}

	public void setConsumer(Consumer<I> aConsumer) {
		this.consumer = aConsumer;
	}
	
	/**
	 * Initializes every task with the context and chains them through queues: the first task reads
	 * prodQ, each later task reads the output queue of the one before, and the last writes consQ.
	 * Relies on start having created prodQ and consQ first.
	 */
	private List<PipelineTaskRunner> initializeTasks() throws ProcessingException {
		
		List<PipelineTaskRunner> taskRunners = new LinkedList<PipelineTaskRunner>();
		
		//Each task reads from the output queue of the task immediately before it;
		//precedingTask remembers that task
		PipelineTask<I> precedingTask = null;
		
		for (int i = 0; i < this.tasks.size(); i++) {

			Task<I> task = tasks.get(i);
			
			if (task == null) {
				throw new IllegalStateException("No task instance has been defined");
			}

			try {
				//Initialize the task
				this.monitorSubTask( "Initialising " + task.getName() );
				task.init( this.context );
				
			} catch (Throwable t) {
				
				log.error( "Failed to initialize task " + task.getName(), t );
				throw new ProcessingException( "Task initialization failed", t );
				
			} finally {

				// Runs even when init fails, so the monitor counts exactly one unit per task
				// attempted.
				this.monitorItemWorked();
			}

			PipelineTaskRunner taskRunner = null;

			// With a single task, one stage reads prodQ and writes consQ directly.
			if (i == 0 && i == this.tasks.size() - 1) {
				
				// the only element -- reads from prodQ and writes to consQ
				taskRunner = new PipelineTaskRunner(
								new PipelineTask<I>(task, this.prodQ, this.consQ));
			}
			else if (i == 0) {
				// first element -- reads from prodQ
				log.debug("Producer queue size:" + prodQ.size());
				// Built with a capacity instead of an output queue; its getOutputQueue is what the
				// next task is wired to read.
				PipelineTask<I> t = new PipelineTask<I>( task,this.prodQ, prodQCapacity ); 
				taskRunner = new PipelineTaskRunner(t);
				precedingTask = t;
			}
			else if (i == this.tasks.size() - 1) {
				// the last element -- writes to consQ
				taskRunner = new PipelineTaskRunner(
					new PipelineTask<I>( task, precedingTask.getOutputQueue(), this.consQ ) );
			}
			else {
				// a mid element -- reads from the preceding task's output queue
				PipelineTask<I> t = new PipelineTask<I>( task, precedingTask.getOutputQueue(), prodQCapacity );
				taskRunner = new PipelineTaskRunner(t);
				precedingTask = t;

			}

			taskRunners.add( taskRunner );
			
		}

		return taskRunners;
	}

	/**
	 * Order matters: the queues exist before the tasks capture them, the context is initialized
	 * before the producer, consumer and tasks receive it, and the producer is reset before it is
	 * asked for its expected count.
	 */
	public Future<Consumer<I>> start(IProgressMonitor monitor) throws ProcessingException {
		
		this.monitor = monitor;

		this.prodQ = new LinkedBlockingQueue<TaskToken<I>>( prodQCapacity );
		consQ = new LinkedBlockingQueue<TaskToken<I>>();

		// 1.a instantiate Executor for producer
		this.producerExecutor = getProducerExecutor();

		// 1.b instantiate Executor for consumer
		this.consumerExecutor = getConsumerExecutor();

		// 1.c instantiate executors for all tasks in the pipeline
		this.taskExecutors = createTaskExecutors();

		// 2. Initialize context
		if (context == null) {
			context = new DefaultProcessingContext();
		}
		context.init();
		
		this.producer.setContext( context );
		this.consumer.setContext( context );
		this.producer.reset();
		this.consumer.reset();

		// 5.b notify in monitor how much work has been defined
		int expectedItemCount = this.producer.expectedItemCount();		
		// Monitor units are one per consumed item plus one per task initialized; for example 100
		// items and 3 tasks give 103.
		int expectedWorkItemCount = expectedItemCount + this.tasks.size() ;
		this.monitorStart( expectedWorkItemCount );
	
		//3. Initialize tasks, passing produced context to each of them

		List<PipelineTaskRunner> taskRunners = initializeTasks();
		
		if (this.monitor != null) {

			monitor.subTask( "Processing Documents" );
		}

        producerExecutor.submit(new ProducerRunner(producer));

        for (int i = 0; i < taskRunners.size(); i++) {
        	//4. kick off tasks executors;
        	PipelineTaskRunner tr = taskRunners.get( i );
        	getTaskExecutor( i ).submit( tr );
        }

        // submit with a result makes the returned future yield this consumer once ConsumerRunner
        // finishes.
        Future<Consumer<I>> consumerFuture = consumerExecutor.submit( new ConsumerRunner( this.consumer, expectedItemCount ), this.consumer );

        // shutdown lets the submitted runners finish but accepts no new work; nothing is joined
        // here, so start returns while the pipeline is still running.
        producerExecutor.shutdown();
        consumerExecutor.shutdown();
        for (ExecutorService taskExecutor : this.taskExecutors) {
        	taskExecutor.shutdown();
        }
        
        Future<Consumer<I>> processorFuture = new ProcessorFuture( this, consumerFuture, this.consumer );
        
        return processorFuture;
	}

	/**
	 * Sets the flag that the consumer and task runners check, then leaves a single terminal token
	 * for the producer to forward.
	 */
	private void cancel() {
		
		log.debug( "Cancel request received" );
		this.cancelled = true;
		
		// Clearing first means repeated calls still leave just one token waiting.
		this.systemProdQ.clear(); //clean the system queue to remove everything that is waiting
		this.systemProdQ.add(new TerminalTaskToken<I>());//add the terminal token to the system queue 

	}

	/**
	 * When scheduled on a Timer, interrupts the given thread once the delay expires.
	 */
	protected class InterruptThreadTimerTask extends TimerTask {

		private Thread threadToInterrupt;

		public InterruptThreadTimerTask(Thread threadToInterrupt) {
			this.threadToInterrupt = threadToInterrupt;
		}

		public void run() {
			log.debug( "Interrupting thread " + threadToInterrupt.getName() );
			threadToInterrupt.interrupt();
		}
	}

	protected class ProducerRunner implements Runnable {

		private Producer<I> producerToRun;

		public ProducerRunner(Producer<I> producerToRun) {
			this.producerToRun = producerToRun;
		}

		/**
		 * Moves items from the producer into prodQ until the producer is exhausted or a terminal
		 * token arrives, and ends by sending a terminal token downstream in every shown exit path
		 * except an interrupted send.
		 */
		public void run() {
			
			boolean terminated = false;
			try {
				while (this.producerToRun.hasNext() && !terminated) {

					// cancel() places a terminal token in systemProdQ, which the poll below picks
					// up in this same iteration, so it is forwarded before the loop ends.
					if ( isMonitorCancelled() ) {
						cancel();
						terminated = true;
					}

					//FIRST CHECK FOR INCOMING ITEMS IN THE SYSTEM PRODUCER QUEUE
					//IF SOMETHING IS THERE TAKE IT AND PUT IT IN PRODQ
					//IT COULD BE THE POISON PILL
					TaskToken<I> token = systemProdQ.poll();

					//If there's no token in the systemProdQ i can proceed
					//fetching the item from the producer
					if (token == null) {
						I anItem = this.producerToRun.next();
						// Null items are skipped, so they never reach the tasks or count toward
						// consumed items.
						if ( anItem != null ) {
							prodQ.put( new TaskToken<I>( anItem ) );
						}
					}
					//otherwise forward to prodq;
					else {
						log.debug( "Terminal Token received, forwarding to prodQ" );
						//almost sure that the queue is probably empty, but to be sure:
						prodQ.clear();
						prodQ.put( token );
						terminated = true;
					}
				}

				//Producer is done, put in queue a terminator item so that
				//consumer can halt
				if (!terminated) {
					prodQ.put( new TerminalTaskToken<I>() );
				}

			} catch (Throwable t) {
				log.debug( "ProducerRunner catched exception, exiting", t );
				//send the terminal token in case there's something was left out
				try {
					// Sends a terminal token after any failure so the downstream stages do not
					// wait forever on take; this put can itself block if prodQ is full.
					prodQ.put( new TerminalTaskToken<I>() );
				} catch (InterruptedException e) {
					log.debug( "Interrupted while sending terminal token", e );
				}
			}
			finally {
				log.debug( "Exiting" );
			}
		}
	}

	/**
	 * Drains consQ into the consumer on its own thread, advancing the monitor once per item, until
	 * a terminal token arrives or the processor is cancelled.
	 */
	protected class ConsumerRunner implements Runnable {

		private Consumer<I> consumerToRun;
		private int itemsConsumed;
		private int expectedItemCount;

		public ConsumerRunner(Consumer<I> consumerToRun, int expectedItemCount) {
			this.consumerToRun = consumerToRun;
			this.expectedItemCount = expectedItemCount;
		}

		public void run() {

			itemsConsumed = 0;

			boolean terminated = false;

			try {
				while ( !terminated && hasNextOutput() ) {

					TaskToken<I> nextItem = nextOutput();

					// null means the poll timed out, was interrupted or the processor is
					// cancelled; the loop then rechecks hasNextOutput.
					if (nextItem != null) {

						if (nextItem.isTerminalToken()) {

							terminated = true;
							log.debug( "Terminal Token received, exiting" );
							continue;
						}

						this.consumerToRun.consume( nextItem.getItem() );

						monitorItemWorked();
						itemsConsumed++;
						// With the default descriptors and 100 expected items, the fifth item
						// shows "Processing - finished 5 of 100 Documents".
						monitorSubTask( taskDescriptor + " - " + "finished " + this.itemsConsumed + " of " + this.expectedItemCount + " " + itemsDescriptor );
					}
				}
			} finally {

				// finish and monitorDone run even when consume throws or cancellation ends the
				// loop.
				this.consumerToRun.finish();

				monitorDone();
				log.debug( "Exiting" );
			}
		}

		/**
		 * Stops on cancellation, or when consQ is empty and the processor is marked done;
		 * otherwise it keeps polling.
		 */
		private boolean hasNextOutput() {

			if (isCanceled()) {

				return false;
			}
			else {

				if ( consQ.isEmpty() && isDone() ) {
					return false;
				}
				else {
					return true;
				}
			}
		}

		private TaskToken<I> nextOutput() {

			if (PipelineProcessor.this.isCanceled()) {

				return null;
			}

			TaskToken<I> nextOutputToken = null;

			try {
				//restituisce subito il prossimo token dalla coda di output del task finale
				//se non c'è l'attesa è fissata a 1000 msec
				nextOutputToken = consQ.poll( 1000, TimeUnit.MILLISECONDS );

			} catch (InterruptedException e) {

				log.debug( "Polling of next input item interrupted", e );
			}

			return nextOutputToken;
		}
	}

	/**
	 * Runs one pipeline stage: takes tokens from the stage's input queue, processes items and
	 * forwards results, and passes the terminal token on so each later stage also stops.
	 */
	protected class PipelineTaskRunner implements Runnable {

		private Logger log = LogManager.getLogger(PipelineTaskRunner.class.getName());
		
		private PipelineTask<I> taskToRun;

		public PipelineTaskRunner(PipelineTask<I> taskToRun) {
			this.taskToRun = taskToRun;
		}

		public void run() {

			try {

				boolean terminated = false;

				while ( !terminated ) {

					I inputItem = null;
					I outputItem = null;

					//Prende il prossimo token dalla coda di input
					TaskToken<I> token = taskToRun.getInputQueue().take();

					if ( token.isTerminalToken() ) {
						log.debug( "Terminal Token received - exiting" );
						
						terminated = true;
						//pass the terminal token to output queue then exit:
						//de facto this will reach the "last" processor too
						if ( PipelineProcessor.this.isCanceled() ) {
							// On cancellation, items still queued downstream are dropped so the
							// next stage sees the terminal token at once.
							taskToRun.getOutputQueue().clear();
						}
						taskToRun.getOutputQueue().put( token );
						continue;
					}

					inputItem = token.getItem();
					
					try {
						//processa l'item con il processore corrente
						outputItem = taskToRun.process( inputItem );

						// A null result filters the item out of the pipeline.
						if( outputItem == null ) {
							log.debug( "[ProcessingTaskRunne]: OutputItem of task was null, ignored" );
						} else{
							//inserisce il nuovo item nella coda di output
							taskToRun.getOutputQueue().put( new TaskToken<I>( outputItem ) );
							
						}

					} catch (OutOfMemoryError e) {
						
						log.error( "Out of memory error received, shutting down task runner", e );
						// Sends a new terminal token downstream and stops this stage, leaving its
						// input queue unread.
						taskToRun.getOutputQueue().put( new TerminalTaskToken<I>() );
						break;
						
					} catch ( ProcessingException e ) {
						
						log.debug( "Processing failed on input item", e );
						// The failed input is recorded, but the returned value is never put on the
						// output queue, so a failed item reaches neither later tasks nor the
						// consumer.
						outputItem = handleFailedInput( inputItem );

					} catch ( Throwable t ) {
						
						log.error( "Processing failed on input item", t );
						outputItem = handleFailedInput( inputItem );
					}
				}

				if ( log.isDebugEnabled() ) {

					if ( PipelineProcessor.this.isCanceled() ) {

						log.debug( "[ProcessingTaskRunner]: Processor has been cancelled, exiting" );
					}

					if ( taskToRun.isInputQueueEmpty() ) {

						log.debug( "[ProcessingTaskRunner]: Task input queue is empty" );
					}

					log.debug( "[ProcessingTaskRunner]: Exiting" );
				}

			} catch (InterruptedException e) {

				// An interrupt while taking or putting ends this stage without passing a terminal
				// token on.
				log.debug( "TaskRunner interrupted, exiting", e );

			}
		}
		
		public PipelineTask<I> getTask() {
			return taskToRun;
		}
	}
	
	private ExecutorService getProducerExecutor() {

		// Thread names derive from name, which stays "unnamed" since no setter for it appears
		// here.
		return Executors.newSingleThreadExecutor( DaemonThreadFactory.getThreadFactory( name + "_producer" ) );
	}

	private ExecutorService getConsumerExecutor() {

		return Executors.newSingleThreadExecutor( DaemonThreadFactory.getThreadFactory( name + "_consumer" ) );
	}

	private ExecutorService[] createTaskExecutors() {

		ExecutorService[] retVal = new ExecutorService[this.tasks.size()];
		
        for( int i=0; i < this.tasks.size(); i++ ) {
        	// Each stage thread is named after its task plus its index, so a task named "x" at
        	// index 2 runs on a thread named "x2".
        	retVal[i] = Executors.newSingleThreadExecutor(DaemonThreadFactory.getThreadFactory(this.tasks.get( i ).getName() + i ));
        }
		
		return retVal;
	}

	private ExecutorService getTaskExecutor(int index) {
		
		return this.taskExecutors[index];
	}
	
	private boolean isMonitorCancelled() {
		
		// With no monitor, monitor cancellation can never trigger.
		if (monitor != null) { 
			return monitor.isCanceled();
		}
		
		return false;
	}

	private I handleFailedInput(I failedInput) {

		// Called from several task threads; safe to share because failedInputList is synchronized.
		this.failedInputList.add( failedInput );
		//TODO could implement different behaviors, e.g. retry, dump etc.
		
		return failedInput;
	}
	
	public boolean isDone() {
		
		return done;
	}
	
	public boolean isCanceled() {
		
		return cancelled;
	}

	public void setContext(ProcessingContext context) {
		
		this.context = context;
	}

	private void monitorStart(int expectedItemCount) {
		
		if (monitor != null) {
			
			monitor.beginTask( this.taskDescriptor, expectedItemCount );
		}
	}

	/**
	 * Synchronized because both the starting thread (during task init) and the consumer thread
	 * call it; it does nothing once cancelled.
	 */
	private synchronized void monitorItemWorked() {
		
		if (isCanceled()) {
			return;
		}
			
		if (monitor != null) {
			monitor.worked( 1 );
		}
	}

	private void monitorDone() {
		
		if (monitor != null) {
			monitor.done();
		}
	}

	private void monitorSubTask(String message) {
			
		if (this.monitor != null) {
			if (this.monitor instanceof SubProgressMonitor) {
				// The descriptor is prefixed with no separator, so "Processing" and "Initialising
				// t" give "ProcessingInitialising t".
				monitor.subTask( this.taskDescriptor + message );
			}
			else {
				monitor.subTask( message );
			}
		}
	}


	@Override
	public List<I> getFailedInput() {
		
		// Returns the live synchronized list rather than a snapshot, so callers iterating it must
		// synchronize on it.
		return this.failedInputList;
	}

	public void setProducerQueueCapacity( int aCapacity ) {
		
		// Read only by start and initializeTasks, so it must be set before start;
		// LinkedBlockingQueue rejects a capacity of zero or less.
		this.prodQCapacity = aCapacity;
	}
}
