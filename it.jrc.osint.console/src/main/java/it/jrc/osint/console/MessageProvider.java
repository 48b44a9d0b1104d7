/*
 * Hands callers a blocking queue from which console Message objects are taken.
 */
package it.jrc.osint.console;

import java.util.concurrent.BlockingQueue;

public interface MessageProvider {

	public BlockingQueue<Message> getMessageQueue();

}
