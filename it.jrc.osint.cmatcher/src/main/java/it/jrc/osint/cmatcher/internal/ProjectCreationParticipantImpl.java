/*
 * When created is called for a project that is not a case project, it prepares that project's
 * Category Matching system folder. It then fills the folder with a copy of the configuration
 * shipped in the cmatcher bundle under config/Category Matching. Folder-creation and copy failures
 * are logged rather than thrown, so created returns normally.
 */
package it.jrc.osint.cmatcher.internal;

import it.jrc.osint.cmatcher.CmatcherPlugin;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.workspace.BaseProject;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.ProjectCreationParticipant;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFolder;

public class ProjectCreationParticipantImpl implements
		ProjectCreationParticipant {
	private static final Logger log = LogManager
			.getLogger(ProjectCreationParticipantImpl.class.getName());

	public void created(BaseProject baseProject) {

		if (baseProject instanceof CaseProject) return; // not used for cases
		IFolder cMatcherConfigFolder = baseProject
				.getSystemFolder("Category Matching"); // config
																	// folder in
																	// the
																	// project
		ensureExists(cMatcherConfigFolder);
		File targetFolderCMatcherConfig = cMatcherConfigFolder.getLocation().toFile();
		File sourceFolderBundleConfig = new File(CmatcherPlugin.getPlugin()
				.getBundleInstallationPath("config"
						+ File.separator
						+ "Category Matching"));

		try {
			// copyDirectory copies the whole bundle tree and overwrites files of the same name
			// already in the project folder.
			FileUtils.copyDirectory(sourceFolderBundleConfig,  targetFolderCMatcherConfig);
		} catch (Throwable t) {
			log.error("Failed to set up Category Matching configuration data", t);

		}
	}

	/**
	 * Does nothing for a null or already existing folder; creation is forced and local, with no
	 * progress monitor.
	 */
	private void ensureExists(IFolder folder){
		if(folder==null) return;
		if (folder.exists()) return;

		try {
			folder.create(true, true, null);
		} catch (Throwable t) {
			log.error("Failed to create folder " + folder.getName(),t);	
		}

	}

	public void _created(BaseProject baseProject) {
		if (baseProject instanceof CaseProject) return; // not used for cases

	}


}
