package it.jrc.osint.workspace;

/**
 * Contributed through the extension point it.jrc.osint.workspace.projectCreationParticipant
 * (attribute class). Each participant is called once a new case or configuration project has its
 * default folders, so it can add its own default content.
 */
public interface ProjectCreationParticipant {

	public void created(BaseProject project);
}
