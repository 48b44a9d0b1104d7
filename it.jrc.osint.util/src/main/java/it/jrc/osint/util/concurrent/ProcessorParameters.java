package it.jrc.osint.util.concurrent;

/**
 * Processing parameters configuration instance to manage processor setup. 
 * Members of this class and sub-classes define various parameters that
 * can be set per-instance to 
 * fine-tune the processing task.
 * Sub-classes can define more specific parameters that pertain to their domain.
 * 
 */
public class ProcessorParameters {
	// The maximum number of milliseconds to wait for the
	// task thread to complete and finish after having interrupted it
	private long taskInterruptTimeoutMs = 300000;	// wait max 5 min for the task to shutdown
	
	// Timeout in milliseconds for polling the consumer queue
	private long pollConsumerQueueTimeoutMs = 1000;
	// Timeout in milliseconds for polling the producer queue
	private long pollProducerQueueTimeoutMs = 1000;
	
	// Number of milliseconds to wait for worker threads when cancelling
	private long cancellationTimeoutMs = 5000; 
	
	/**
	 * Defaults: unbounded consumer queue, producer queue of 20.
	 */
	private int consumerQueueCapacity = Integer.MAX_VALUE;	// max queue capacity by default, i.e. unbounded size
	private int producerQueueCapacity = 20;	
	private int threadPoolSize = 1;
	
	/**
	 * Pool size defaults to the available processor count, e.g. 8 on an 8-core machine.
	 */
	public ProcessorParameters() {
		// Set the thread pool default size to CPU count
		int cpuCount = Runtime.getRuntime().availableProcessors();
		this.threadPoolSize = cpuCount;
	}
	
	/**
	 * Unlike setThreadPoolSize, this stores the value unchecked, so 0 or a negative size is kept.
	 */
	public ProcessorParameters(int threadPoolsize) {
		this.threadPoolSize = threadPoolsize;
	}
	
	public int getConsumerQueueCapacity() {
		return consumerQueueCapacity;
	}
	public void setConsumerQueueCapacity(int consumerQueueCapacity) {
		// Values below 1 are raised to 1, e.g. 0 or -5 become 1; the same clamp applies to the
		// producer queue and pool size.
		if (consumerQueueCapacity < 1)
			this.consumerQueueCapacity = 1;
		else
			this.consumerQueueCapacity = consumerQueueCapacity;
	}
	public int getProducerQueueCapacity() {
		return producerQueueCapacity;
	}
	public void setProducerQueueCapacity(int producerQueueCapacity) {
		if (producerQueueCapacity < 1)
			this.producerQueueCapacity = 1;
		else
			this.producerQueueCapacity = producerQueueCapacity;
	}

	/**
	 * Timeouts are stored as given, with no lower bound.
	 */
	public void setPollConsumerQueueTimeoutMs(long pollConsumerTimeoutMs) {
		this.pollConsumerQueueTimeoutMs = pollConsumerTimeoutMs;
	}
	public long getPollConsumerQueueTimeoutMs() {
		return pollConsumerQueueTimeoutMs;
	}

	public int getThreadPoolSize() {
		return threadPoolSize;
	}

	public void setThreadPoolSize(int threadPoolSize) {
		if (threadPoolSize < 1)
			this.threadPoolSize = 1;
		else
			this.threadPoolSize = threadPoolSize;
	}

	public long getCancellationTimeoutMs() {
		return cancellationTimeoutMs;
	}

	public void setCancellationTimeoutMs(long cancellationTimeoutMs) {
		this.cancellationTimeoutMs = cancellationTimeoutMs;
	}

	public long getPollProducerQueueTimeoutMs() {
		return pollProducerQueueTimeoutMs;
	}

	public void setPollProducerQueueTimeoutMs(long pollProducerQueueTimeoutMs) {
		this.pollProducerQueueTimeoutMs = pollProducerQueueTimeoutMs;
	}

	public long getTaskInterruptTimeoutMs() {
		return taskInterruptTimeoutMs;
	}

	public void setTaskInterruptTimeoutMs(long taskInterruptTimeoutMs) {
		this.taskInterruptTimeoutMs = taskInterruptTimeoutMs;
	}

}
