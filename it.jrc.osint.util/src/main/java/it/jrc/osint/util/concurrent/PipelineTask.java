package it.jrc.osint.util.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Class that defines an entity that processes items in a pipe,
 * defined by input and output queues.
 * The generic type I defines the type of the items processed as well.
 * 
 */
public class PipelineTask<I> {
	/**
	 * A stage of the pipeline: the task plus the queue it reads and the queue it writes.
	 */
	protected BlockingQueue<TaskToken<I>> inputQueue = null;
	protected BlockingQueue<TaskToken<I>> outputQueue = null;
	protected Task<I> task = null;

	public PipelineTask(Task<I> task, BlockingQueue<TaskToken<I>> inputQueue,
			BlockingQueue<TaskToken<I>> outputQueue) {
		this.task = task;
		this.inputQueue = inputQueue;
		this.outputQueue = outputQueue;
	}

	/**
	 * Creates its own bounded output queue, which the next stage then uses as its input.
	 */
	public PipelineTask(Task<I> task, BlockingQueue<TaskToken<I>> inputQueue,
			int queueCapacity) {
		this.task = task;
		this.inputQueue = inputQueue;
		this.outputQueue = new LinkedBlockingQueue<TaskToken<I>>(queueCapacity);
	}

	public BlockingQueue<TaskToken<I>> getInputQueue() {
		return inputQueue;
	}

	public void setInputQueue(BlockingQueue<TaskToken<I>> inputQueue) {
		this.inputQueue = inputQueue;
	}

	public BlockingQueue<TaskToken<I>> getOutputQueue() {
		return outputQueue;
	}

	public void setOutputQueue(BlockingQueue<TaskToken<I>> outputQueue) {
		this.outputQueue = outputQueue;
	}

	public boolean isInputQueueEmpty() {
		return this.inputQueue.isEmpty();
	}

	/**
	 * Any Throwable from the task, Errors included, comes out as ProcessingException; a null
	 * result is passed through unchanged.
	 */
	public I process(I target) throws ProcessingException {
		I retVal = null;
		try {
			retVal = task.process(target);
		} catch (Throwable t) {
			// Wrap Throwable in ProcessingException
			throw new ProcessingException("Failed to process item", t);
		}
		return retVal;
	}

	public void init(ProcessingContext context) throws ProcessingException {
		task.init(context);
	}

	public void cancel() {
		task.cancel();
	}
}
