package it.jrc.osint.console;

/**
 * MESSAGE_RECEIVED is nested under CONSOLE_TOPIC, so prefix checks on CONSOLE_TOPIC also match it.
 */
public class ConsoleEventTopics {
  /**
   * Topic for the console messages
   */
  public static final String CONSOLE_TOPIC = "osint/console";

  /**
   * Broadcasted when the console receives a message from the system
   */
  public static final String MESSAGE_RECEIVED = ConsoleEventTopics.CONSOLE_TOPIC
		+ "/messageReceived";
}
