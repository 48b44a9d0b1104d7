/*
 * Prepares a newly created non-case project for entity extraction: it makes sure the Entity
 * Extraction and Custom Entities system folders exist, then copies the bundled Custom Entities
 * configuration into the latter, logging any failure instead of throwing.
 */
package it.jrc.osint.extract.internal;

import it.jrc.osint.extract.ExtractPlugin;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.workspace.BaseProject;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.ProjectCreationParticipant;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFolder;

/**
 * The {@link ProjectCreationParticipantImpl} sets up the entity extraction
 * folders of a new project and copies the Custom Entities configuration data
 * into it.
 * 
 */
public class ProjectCreationParticipantImpl implements ProjectCreationParticipant {

	/** Logger for ProjectCreationParticipantImpl */
	private static final Logger log = LogManager.getLogger(ProjectCreationParticipantImpl.class
			.getName());

	@Override
	public void created(BaseProject baseProject) {
		// Case projects get no extraction folders and no configuration.
		if (baseProject instanceof CaseProject) {
			//silently ignore for case projects
			return;
		}
		IFolder extractionConfigFolder = baseProject.getSystemFolder("Entity Extraction");
		ensureExists(extractionConfigFolder);
		
		IFolder customExtractionFolder = baseProject.getSystemFolder("Custom Entities");
		ensureExists(customExtractionFolder);
		
		File targetFolderConfigEntityExtraction = customExtractionFolder.getLocation().toFile();
		
		// Copy failures, including a missing bundle directory, are only logged, so the project is
		// still created but without the custom data.
		File sourceFolderBundleConfig = new File(ExtractPlugin.getPlugin().getBundleInstallationPath("config" + File.separator + "Entity Extraction" + File.separator + "Custom Entities"));
		try {
			FileUtils.copyDirectory(sourceFolderBundleConfig, targetFolderConfigEntityExtraction);
		} catch (Throwable t) {
			log.error("Failed to set up Custom Entities configuration data", t);
		}
	}

	/**
	 * Skips null and existing folders; a creation failure is logged, so project setup carries on.
	 */
	private void ensureExists(IFolder folder) {
		if (folder == null) {
			return;
		}
		if (folder.exists()) {
			return;
		}
		try {
			folder.create(true, true, null);
		} catch (Throwable t) {
			log.error("Failed to create folder " + folder.getName(), t);
		}
	}

}
