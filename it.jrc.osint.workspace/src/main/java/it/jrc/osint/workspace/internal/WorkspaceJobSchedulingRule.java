package it.jrc.osint.workspace.internal;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * The rule of WorkspaceService.getSchedulingRule(). It conflicts with and contains only itself, so
 * jobs that use it run one after the other without blocking other workspace jobs.
 */
class WorkspaceJobSchedulingRule implements ISchedulingRule {

	@Override
	public boolean contains(ISchedulingRule rule) {
		return rule == this;
	}

	@Override
	public boolean isConflicting(ISchedulingRule rule) {
		return rule == this;
	}
}
