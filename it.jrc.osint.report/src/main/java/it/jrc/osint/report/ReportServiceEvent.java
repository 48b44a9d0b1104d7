package it.jrc.osint.report;

import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.workspace.CaseProject;

/** Represents an event in the context of the ReportService.
 * 
 *
 */
public interface ReportServiceEvent extends SystemEvent {

	/**
	 * Implementations default this to OK_STATUS when it is not set.
	 */
	OperationStatus getStatus();
	
	Report getReport();
	
	CaseProject getProject();
}
