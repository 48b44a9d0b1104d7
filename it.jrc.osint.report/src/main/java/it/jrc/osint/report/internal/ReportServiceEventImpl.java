/*
 * Report service event for a given topic carrying an operation status, the report and the project;
 * its setters are package-private, so only code in this internal package fills it in.
 */
package it.jrc.osint.report.internal;

import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.report.Report;
import it.jrc.osint.report.ReportServiceEvent;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.SystemEventImpl;
import it.jrc.osint.workspace.CaseProject;

public class ReportServiceEventImpl extends SystemEventImpl implements SystemEvent, ReportServiceEvent {
	
		/**
		 * Defaults to OK_STATUS, so an event whose status is never set reads as successful.
		 */
		private OperationStatus status = OperationStatus.OK_STATUS;
		private Report report;
		private CaseProject project;
		
		public ReportServiceEventImpl(String topic) {
			super(topic);
		}

		@Override
		public OperationStatus getStatus() {
			return status;
		}

		void setStatus(OperationStatus status) {
			this.status = status;
		}

		@Override
		public Report getReport() {
			return report;
		}

		void setReport(Report report) {
			this.report = report;
		}

		@Override
		public CaseProject getProject() {
			return project;
		}

		void setProject(CaseProject project) {
			this.project = project;
		}

	}
