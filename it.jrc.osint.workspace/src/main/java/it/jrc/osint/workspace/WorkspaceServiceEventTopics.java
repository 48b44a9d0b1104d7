/*
 * Topic strings for workspace events, each built by appending a segment to WORKSPACE_TOPIC. For
 * example, RESOURCE_ADDED is "osint/workspace/resourceAdded", and publishers and subscribers must
 * use the same constant.
 */
package it.jrc.osint.workspace;

public class WorkspaceServiceEventTopics {

	public static final String WORKSPACE_TOPIC = "osint/workspace";

	public static final String SERVICE_STARTED = WORKSPACE_TOPIC + "/serviceStarted";

	public static final String REFRESH_UI = WORKSPACE_TOPIC + "/refreshUI";

	public static final String META_DATA_CHANGED = WORKSPACE_TOPIC + "/metaDataChanged";

	public static final String PROJECT_ADDED = WORKSPACE_TOPIC + "/projectAdded";

	public static final String PROJECT_DELETED = WORKSPACE_TOPIC + "/projectDeleted";

	public static final String PROJECT_MOVED = WORKSPACE_TOPIC + "/projectMoved";

	public static final String ACTIVE_CONFIG_PROJECT_CHANGED = WORKSPACE_TOPIC + "/activeConfigProjectChanged";

	public static final String ACTIVE_CONFIG_PROJECT_CONTENT_CHANGED = WORKSPACE_TOPIC + "/activeConfigProjectContentChanged";

	public static final String RESOURCE_ADDED = WORKSPACE_TOPIC + "/resourceAdded";

	public static final String RESOURCE_DELETED = WORKSPACE_TOPIC + "/resourceDeleted";

	public static final String RESOURCE_MOVED = WORKSPACE_TOPIC + "/resourceMoved";

	public static final String RESOURCE_CHANGED = WORKSPACE_TOPIC + "/resourceChanged";

	/**
	 * The value ends in "projectBuildRequested", not in the constant's name, and subscribers match
	 * on the value.
	 */
	public static final String BUILD_PROJECT = WORKSPACE_TOPIC + "/projectBuildRequested";

	/**
	 * The value's segment is "projectCleanBuildRequested", which differs from the constant name.
	 */
	public static final String CLEAN_PROJECT_REQUESTED = WORKSPACE_TOPIC + "/projectCleanBuildRequested";

	public static final String CLEAN_PROJECT_FINISHED = WORKSPACE_TOPIC + "/projectCleanBuildFinished";

}
