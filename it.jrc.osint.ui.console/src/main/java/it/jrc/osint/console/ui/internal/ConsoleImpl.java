/*
 * An Eclipse message console named "OSINT Console" that writes console events as styled lines.
 * print picks a printer by the event's message type, and events with a null or other type print
 * nothing. Each printer queues work on the SWT display thread. That work brings the Console view
 * forward, opens a fresh stream styled for the message kind, then writes one line and closes the
 * stream.
 */
package it.jrc.osint.console.ui.internal;

import java.io.IOException;

import it.jrc.osint.console.ConsoleEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class ConsoleImpl extends MessageConsole {

	/**
	 * These internal kinds only select the color and font in getNewMessageConsoleStream.
	 */
	private static final int MSG_INFORMATION = 1;
	private static final int MSG_WARNING = 2;
	private static final int MSG_ERROR = 3;

	public ConsoleImpl() {
		super("OSINT Console", null);
	}

	void print(ConsoleEvent msg) {
		ConsoleEvent.MessageType type = msg.getType();
		if (type == null) {
			return;
		}
		if (type.equals(ConsoleEvent.MessageType.INFO)) {
			printInfo(msg.getMessage());
		}
		else if (type.equals(ConsoleEvent.MessageType.WARN)) {
			printWarning(msg.getMessage());
		}
		else if (type.equals(ConsoleEvent.MessageType.ERROR)) {
			printError(msg.getMessage());
		}
	}

	void printInfo(final String msg) {
		// asyncExec queues the runnable on the UI thread and returns at once, so callers on any
		// thread can print; the view and stream styling calls must run on the UI thread.
		Display.getDefault().asyncExec(new Runnable(){
			@SuppressWarnings("synthetic-access")
			public void run() {
				displayConsoleView();
				MessageConsoleStream msgConsoleStream  = getNewMessageConsoleStream(MSG_INFORMATION);
				printAndClose(msgConsoleStream, msg);
			}
		});
	}

	void printError(final String msg) {
		Display.getDefault().asyncExec(new Runnable(){
			@SuppressWarnings("synthetic-access")
			public void run() {
				displayConsoleView();
				MessageConsoleStream msgConsoleStream  = getNewMessageConsoleStream(MSG_ERROR);
				printAndClose(msgConsoleStream, msg);
			}
		});
	}

	void printWarning(final String msg) {
		Display.getDefault().asyncExec(new Runnable(){
			@SuppressWarnings("synthetic-access")
			public void run() {
				displayConsoleView();
				MessageConsoleStream msgConsoleStream = getNewMessageConsoleStream(MSG_WARNING);
				printAndClose(msgConsoleStream, msg);
			}
		});
	}

	/**
	 * Each message gets its own stream, closed after a single line; an IOException from writing or
	 * closing is dropped so nothing escapes the UI runnable.
	 */
	private void printAndClose(MessageConsoleStream stream, String msg) {
		try {
			stream.println(msg);
			stream.close();
		}
		catch (IOException ioEx) {
			// The stream could not be closed; nothing more can be done here.
		}
	}

	/**
	 * Returns false only when showView throws PartInitException; with no active window or page
	 * nothing is shown and it returns true.
	 */
	private boolean displayConsoleView(){
		try {
			IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (activeWorkbenchWindow != null) {
				IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
				if (activePage != null) {
					// VIEW_VISIBLE makes the view visible without activating it, so focus stays
					// where the user left it.
					activePage.showView("org.eclipse.ui.console.ConsoleView", null, IWorkbenchPage.VIEW_VISIBLE);
				}
			}
		}
		catch (PartInitException partEx) {
			return false;
		}
		return true;
	}

	private MessageConsoleStream getNewMessageConsoleStream(int msgKind) {

		// These defaults, dark green and normal, apply only to an unknown kind; for example
		// MSG_WARNING (2) gives dark blue italic, MSG_ERROR gives dark magenta, MSG_INFORMATION
		// gives black.
		int swtColorId = SWT.COLOR_DARK_GREEN;
		int fontStyleId = SWT.NORMAL;

		switch (msgKind) {
		case MSG_ERROR:
			swtColorId = SWT.COLOR_DARK_MAGENTA;
			break;
		case MSG_WARNING:
			swtColorId = SWT.COLOR_DARK_BLUE;
			fontStyleId = SWT.ITALIC;
			break;
		case MSG_INFORMATION:
			swtColorId = SWT.COLOR_BLACK;
			break;
		}

		MessageConsoleStream msgConsoleStream = this.newMessageStream();
		// System colors belong to the display, so the stream does not have to dispose this one.
		msgConsoleStream.setColor(Display.getDefault().getSystemColor(swtColorId));
		msgConsoleStream.setFontStyle(fontStyleId);
		return msgConsoleStream;
	}
}
