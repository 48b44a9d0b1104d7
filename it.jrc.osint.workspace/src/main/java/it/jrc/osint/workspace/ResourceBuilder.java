package it.jrc.osint.workspace;

import it.jrc.osint.ResourceId;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Contributed through the extension point it.jrc.osint.workspace.resourceBuilder (attributes class
 * and priority). The case project builder calls the builders in priority order, highest first;
 * kind is IncrementalProjectBuilder.INCREMENTAL_BUILD or FULL_BUILD.
 */
public interface ResourceBuilder {

	/**
	 * The parameters of one build run.
	 */
	public interface BuildParameters {

		/**
		 * True when the build was requested by the user.
		 */
		public boolean isUserTriggered();

		/**
		 * True when automatic extraction is enabled in the workspace service.
		 */
		public boolean isAutomaticBuildEnabled();

		/**
		 * The folder the build covers: the partialBuildPath argument, else the Documents folder
		 * of the case project. Null only when the builder was given no arguments at all.
		 */
		public IFolder getParentResource();

		/**
		 * The file events of an incremental build; empty otherwise.
		 */
		public List<ResourceEvent> getResourceEvents();
	}

	/**
	 * Prepares the build, for example by marking changed documents, and returns the number of work
	 * items the build will take.
	 */
	public int prepareBuild(int kind, BuildParameters params, CaseProject project);

	/**
	 * Builds and returns the ids of the documents whose data changed.
	 */
	public Set<ResourceId> build(int kind, BuildParameters params, CaseProject project, IProgressMonitor monitor);

	/**
	 * Removes the data this builder produced for the project's documents.
	 */
	public void clean(CaseProject project, IProgressMonitor monitor);
}
