package it.jrc.osint.workspace.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * Nature it.jrc.osint.workspace.configProjectNature. It only tags the project: the workspace
 * service treats projects with it as configuration projects. No builder is attached.
 */
public class ConfigProjectNature implements IProjectNature {

	private IProject project;

	@Override
	public void configure() {
	}

	@Override
	public void deconfigure() {
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
