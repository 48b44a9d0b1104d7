/*
 * Stores the outcome of fetching a page in the grabber meta tag: fetch status, its description,
 * the raw content path and a timestamp. All values are kept as strings, the status as the
 * FetchStatus constant name and the time as epoch milliseconds, and each getter parses them back.
 * dump formats the timestamp only for logging.
 */
package it.jrc.osint.metadata;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.operations.FetchStatus;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Grabber specific meta data.
 * 
 */
public class GrabberMetaData {

	public static final String NAME = "grabber";

	/** Attribute for the status of the fetch operation. */
	private static final String FETCH_STATUS = "fetch-status";

	private static final String FETCH_STATUS_DESCRIPTION = "fetch-status-description";

	private static final String RAW_CONTENT_PATH = "raw-content-path";

	private static final String TIMESTAMP = "timestamp";

	private MetaTag mt;

	public GrabberMetaData(MetaTag mt) {
		this.mt = mt;
	}

	public GrabberMetaData(DocumentMetaItem item) {
		this.mt = item.getTag(NAME);
	}

	public FetchStatus getFetchStatus() {
		String fetchStatusName = mt.getAttribute(FETCH_STATUS);
		// A missing attribute reads as UNKNOWN; a name matching no constant makes valueOf throw
		// IllegalArgumentException, so the value is expected to come from setFetchStatus.
		if (fetchStatusName == null)
			return FetchStatus.UNKNOWN;
		else
			return FetchStatus.valueOf(fetchStatusName);
	}

	public void setFetchStatus(FetchStatus status) {
		mt.setAttribute(FETCH_STATUS, status.name());
	}

	public String getFetchStatusDescription() {
		return mt.getAttribute(FETCH_STATUS_DESCRIPTION);
	}

	public void setFetchStatusDescription(String desc) {
		mt.setAttribute(FETCH_STATUS_DESCRIPTION, desc);
	}

	public String getRawContentPath() {
		return mt.getAttribute(RAW_CONTENT_PATH);
	}

	public void setRawContentPath(String rawContentPath) {
		mt.setAttribute(RAW_CONTENT_PATH, rawContentPath);
	}

	public Date getTimeStamp() {
		String dateStr = mt.getAttribute(TIMESTAMP);
		if (dateStr != null) {
			// The attribute holds milliseconds since the epoch as written by setTimeStamp, so "0"
			// gives the epoch itself; non-numeric text throws NumberFormatException.
			long timestamp = Long.parseLong(dateStr);
			return new Date(timestamp);
		}
		return null;
	}

	public void setTimeStamp(Date timeStamp) {
		mt.setAttribute(TIMESTAMP, Long.toString(timeStamp.getTime()));
	}

	/**
	 * Dump current state to the logging system.
	 * 
	 * @param log
	 */
	public void dump(Logger log) {
		log.debug("---Grabber Meta Data ---");
		log.debug("FetchStatus: \t\t" + getFetchStatus());
		log.debug("FetchStatusDescription: \t\t"
				+ getFetchStatusDescription());
		log.debug("RawContentPath: \t\t" + getRawContentPath());
		// Formats as day.month.year hours:minutes in the default time zone; a missing timestamp is
		// logged as null instead of being formatted.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		Date timeStamp = getTimeStamp();
		log.debug("TimeStamp: \t\t" + (timeStamp == null ? null : dateFormat.format(timeStamp)));
	}

}
