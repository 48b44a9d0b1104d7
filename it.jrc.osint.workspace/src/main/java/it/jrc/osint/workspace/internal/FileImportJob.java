/*
 * Imports each file into the case project's document repository inside a workspace job.
 * files.get(i) is paired with metaItems.get(i) by position, so metaItems needs at least as many
 * entries as files. A failure on one file is logged and the loop moves on to the next.
 */
package it.jrc.osint.workspace.internal;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Eclipse-based job that imports a set of files in the repository.
 */

public class FileImportJob extends WorkspaceJob {

	private static final Logger log = LogManager.getLogger(FileImportJob.class.getName());

	private CaseProjectImpl cp;
	private List<File> files;
	private List<DocumentMetaItem> metaItems; // parallel array for dest meta
											  // items; one per file

	private IFolder parentFolder;

	public FileImportJob(CaseProjectImpl cp, List<File> files, List<DocumentMetaItem> metaItems,
			IFolder parentFolder) {
		super("Importing Files");
		this.cp = cp;
		this.files = files;
		this.metaItems = metaItems;
		this.parentFolder = parentFolder;

	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
		for (int i = 0; i < files.size(); i++) {
			File aFile = null;
			try {
				aFile = files.get(i);
				// aFile is already set here, so if metaItems is shorter and get(i) throws, the log
				// still names the file.
				DocumentMetaItem metaItem = metaItems.get(i);
				cp.getDocumentRepository().importFile_rm(aFile, metaItem, parentFolder);
			} catch (Throwable t) {
				log.error(new StringBuilder("Failed to import file: ").append(aFile).toString(), t);
			}
		}
		// OK is returned even if every import failed; failures show only in the log.
		return Status.OK_STATUS;
	}
}
