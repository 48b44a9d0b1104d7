package it.jrc.osint.util.concurrent;

/**
* Special class to be used in order to signal that the processing has 
* come to an end ({@link TerminalTaskToken}) or any other special scenario
* that requires one of the service threads to terminate.
* The class encapsulates a "real" item of type I.
* 
*/

public class TaskToken<I> {
	/**
	 * Null for terminal tokens.
	 */
	private I item;
	public TaskToken(I item) {
		this.item = item;
	}
	public I getItem() {
		return item;
	}
	/**
	 * Only TerminalTaskToken overrides this; all other tokens carry a real item.
	 */
	public boolean isTerminalToken() {
		return false;
	}
}
