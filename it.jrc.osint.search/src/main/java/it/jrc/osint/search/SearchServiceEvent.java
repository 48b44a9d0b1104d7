/*
 * Describes a system event about a search operation: the operation name, a read-only extraction
 * result status, the target case project and the list of extracted bookmarks.
 */
package it.jrc.osint.search;

import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.workspace.CaseProject;

import java.util.List;

public interface SearchServiceEvent extends SystemEvent {

	String getOperationName();

	void setOperationName(String operationName);

	OperationStatus getExtractionResultStatus();

	CaseProject getTargetProject();

	void setTargetProject(CaseProject targetProject);

	List<URLBookmark> getExtractedBookmarks();

	void setExtractedBookmarks(List<URLBookmark> extractedBookmarks);
}
