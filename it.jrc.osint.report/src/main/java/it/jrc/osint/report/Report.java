package it.jrc.osint.report;

/** Represents a generated report and its file name.
 * 
 *
 */
public class Report {
	/**
	 * Shared empty sentinel. Its setters are public, so any change to it is seen by every holder.
	 */
	public final static Report NULL_REPORT= new Report("", "");

	private String report;
	private String fileName;
	/**
	 * @param report
	 * @param fileName
	 */
	public Report(String report, String fileName) {
		this.report = report;
		this.fileName = fileName;
	}
	/**
	 * @return the trimmed fileName
	 */
	public String getFileName() {
		// The name is trimmed on every read. A null fileName throws NullPointerException here.
		return fileName.trim();
	}
	/**
	 * @return the report
	 */
	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}
	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}


}
