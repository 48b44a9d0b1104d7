/*
 * Keeps the case project builder in the build spec of a project with this nature. configure
 * appends one command for CaseProjectBuilder.ID unless one is already there, and deconfigure
 * removes every such command. Both work on the project passed to setProject.
 */
package it.jrc.osint.workspace.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * Nature it.jrc.osint.workspace.caseProjectNature. The workspace service treats projects with it
 * as case projects; configure adds the case project builder to the build spec, deconfigure removes
 * it.
 */
public class CaseProjectNature implements IProjectNature {

	private IProject project;

	@Override
	public void configure() throws CoreException {
		IProjectDescription description = project.getDescription();
		// The build spec array is copied into a modifiable list so a command can be appended.
		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
		// Returning on a match means a second configure call adds no second builder.
		for (ICommand command : commands) {
			if (CaseProjectBuilder.ID.equals(command.getBuilderName())) {
				return;
			}
		}
		ICommand command = description.newCommand();
		command.setBuilderName(CaseProjectBuilder.ID);
		commands.add(command);
		description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		// The edited description has no effect until it is set back on the project.
		project.setDescription(description, null);
	}

	@Override
	public void deconfigure() throws CoreException {
		IProjectDescription description = project.getDescription();
		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
		// The description is written back only when a command was removed, so a project without
		// the builder is left untouched.
		if (commands.removeIf(command -> CaseProjectBuilder.ID.equals(command.getBuilderName()))) {
			description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
			project.setDescription(description, null);
		}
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
