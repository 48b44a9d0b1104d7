package it.jrc.osint.console.internal;

import it.jrc.osint.console.Message;
import it.jrc.osint.console.MessageProvider;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageProviderImpl implements MessageProvider {

	/**
	 * Capacity is fixed at 256 messages. Beyond that, add fails instead of waiting.
	 */
	private BlockingQueue<Message> msgQueue = new LinkedBlockingQueue<Message>(
																																					256);

	/*
	 * (non-Javadoc)
	 * 
	 * @see it.jrc.osint.console.MessageProvider#getMessageQueue()
	 */
	@Override
	public BlockingQueue<Message> getMessageQueue() {
		return this.msgQueue;
	}
	
	
	/**
	 * Method that adds a message to the queue of messages that can be managed
	 * by the console implementation
	 * @param msg The message to add to the message queue
	 */
	public void add(Message msg) {
		// On a full queue, BlockingQueue.add throws IllegalStateException rather than blocking or
		// dropping the message.
		msgQueue.add(msg);
	}

}
