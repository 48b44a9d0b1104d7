/*
 * Writes the workspace service's file index whenever the platform saves, for full saves, project
 * saves and snapshots alike; the other save phases do nothing.
 */
package it.jrc.osint.workspace.internal;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import org.eclipse.core.resources.ISaveContext;
import org.eclipse.core.resources.ISaveParticipant;
import org.eclipse.core.runtime.CoreException;

public class WorkspaceSaveParticipant implements ISaveParticipant {
	/**
	 * Logger
	 */
	private static final Logger log = LogManager.getLogger(WorkspaceSaveParticipant.class.getName());

	/**
	 * The service whose file index is written on each save.
	 */
	private WorkspaceServiceImpl wksSvc;

	public WorkspaceSaveParticipant(WorkspaceServiceImpl wksSvc) {
		this.wksSvc = wksSvc;
	}

	@Override
	public void doneSaving(ISaveContext context) {
	}

	@Override
	public void prepareToSave(ISaveContext context) throws CoreException {
	}

	@Override
	public void rollback(ISaveContext context) {
	}

	@Override
	public void saving(ISaveContext context) throws CoreException {
		switch (context.getKind()) {
		case ISaveContext.FULL_SAVE:
			// full workspace save.
			log.debug("Full save requested");
			wksSvc.saveFileIndex();
			break;
		case ISaveContext.PROJECT_SAVE:
			// A project save writes the same whole index as the other kinds; nothing is saved per
			// project.
			wksSvc.saveFileIndex();
			break;
		case ISaveContext.SNAPSHOT:
			log.debug("Snapshot requested");
			wksSvc.saveFileIndex();
			break;
		}
	}

}
