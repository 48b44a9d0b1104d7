/*
 * Callbacks through which an import reports status text, progress and its final outcome.
 */
package it.jrc.osint.extract;

import it.jrc.osint.operations.OperationStatus;

public interface ImportProgressListener {
	public void statusMessage(String message);
	public void monitorProgress(Double progress);
	public void finished(OperationStatus status);
}
