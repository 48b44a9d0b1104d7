/*
 * Token marking end of stream; its item is always null.
 */
package it.jrc.osint.util.concurrent;

public class TerminalTaskToken<I> extends TaskToken<I> {
	public TerminalTaskToken() {
		super(null);
	}
	@Override
	public boolean isTerminalToken() {
		return true;
	}
}
