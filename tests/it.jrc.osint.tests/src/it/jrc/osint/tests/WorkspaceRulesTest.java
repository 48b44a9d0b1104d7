/*
 * Checks the rules the workspace jobs rely on: builder order, where a case project may save files,
 * the index after a move, marker handling, the default text colours and warnings reaching the
 * platform error log. It reuses WorkspaceJobsTest's helpers statically, so it needs the same
 * running workbench. LowBuilder and HighBuilder do nothing; the ordering test expects the plugin's
 * builder list to hold HighBuilder once, then LowBuilder twice.
 */
package it.jrc.osint.tests;

import static it.jrc.osint.tests.WorkspaceJobsTest.addDocument;
import static it.jrc.osint.tests.WorkspaceJobsTest.newProject;
import static it.jrc.osint.tests.WorkspaceJobsTest.ui;
import static it.jrc.osint.tests.WorkspaceJobsTest.waitFor;
import static it.jrc.osint.tests.WorkspaceJobsTest.ws;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.jrc.osint.ResourceId;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.util.ui.TextStyleRegistry;
import it.jrc.osint.workspace.BaseProject;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.ErrorConditions;
import it.jrc.osint.workspace.MarkerUtil;
import it.jrc.osint.workspace.ResourceBuilder;
import it.jrc.osint.workspace.WorkspacePlugin;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * The rules the workspace jobs rest on.
 */
public class WorkspaceRulesTest {

	/**
	 * prepareBuild returns 0, build reports no changed ids and clean does nothing, so these
	 * builders leave projects untouched.
	 */
	public static class LowBuilder implements ResourceBuilder {
		public int prepareBuild(int kind, BuildParameters params, CaseProject project) { return 0; }
		public Set<ResourceId> build(int kind, BuildParameters params, CaseProject project, IProgressMonitor monitor) {
			return Collections.emptySet();
		}
		public void clean(CaseProject project, IProgressMonitor monitor) { }
	}

	/**
	 * Extends LowBuilder so the instanceof check below picks up both classes.
	 */
	public static class HighBuilder extends LowBuilder {
	}

	@Test
	public void buildersRunHighestPriorityFirstAndEqualPrioritiesAreAllKept() {
		List<ResourceBuilder> builders = WorkspacePlugin.getPlugin().getResourceBuilders();
		List<Object> ours = new CopyOnWriteArrayList<>();
		for (ResourceBuilder b : builders) {
			if (b instanceof LowBuilder) {
				// Classes rather than instances are recorded, so the two equal-priority LowBuilder
				// entries compare equal and both stay visible in the list.
				ours.add(b.getClass());
			}
		}
		assertEquals(List.of(HighBuilder.class, LowBuilder.class, LowBuilder.class), ours);
	}

	@Test
	public void filesAreSavedOnlyInsideTheProjectOutsideDocuments() throws Exception {
		IProject project = newProject("it.jrc.osint.workspace.caseProjectNature", "Documents", "Analysis");
		CaseProject cp = ws().getCaseProjectByName(project.getName());
		// A save into Documents is refused with the INVALID_PATH code; the same save into Analysis
		// succeeds and writes the file.
		OperationStatus inDocuments = cp.saveFile(project.getFile("Documents/x.txt").getFullPath(),
				new ByteArrayInputStream("x".getBytes()), true);
		assertEquals(ErrorConditions.get(ErrorConditions.INVALID_PATH).getCode(), inDocuments.getErrorCode());
		assertTrue(cp.saveFile(project.getFile("Analysis/x.txt").getFullPath(), new ByteArrayInputStream("x".getBytes()),
				true).isOK());
		assertTrue(project.getFile("Analysis/x.txt").exists());
		// a file that can't be written is reported as not saved
		OperationStatus noFolder = cp.saveFile(project.getFile("Missing/x.txt").getFullPath(),
				new ByteArrayInputStream("x".getBytes()), true);
		assertFalse(noFolder.isOK());
		assertEquals(ErrorConditions.get(ErrorConditions.FILE_SAVE_FAILED).getCode(), noFolder.getErrorCode());
	}

	@Test
	public void theIndexFollowsAMoveMadeInTheSameChangeAsAMetaFile() throws Exception {
		IProject project = newProject("it.jrc.osint.workspace.caseProjectNature", "Documents");
		IFile file = addDocument(project, "moved.html");
		ResourceId id = ws().getId(file.getFullPath());
		IFile target = project.getFile("Documents/after.html");
		// workspace.run batches both changes into one resource change, so the move is reported
		// together with a new file under ".osint/meta"; the index must still map the id to the
		// file's new path.
		ResourcesPlugin.getWorkspace().run(monitor -> {
			project.getFile(".osint/meta/touched.txt").create(new ByteArrayInputStream(new byte[0]), true, null);
			file.move(target.getFullPath(), true, null);
		}, null);
		waitFor(() -> id.equals(ws().getId(target.getFullPath())));
	}

	@Test
	public void markersAreSetOnceFoundBelowTheProjectAndCleaned() throws Exception {
		IProject project = newProject("it.jrc.osint.workspace.caseProjectNature", "Documents");
		IFile file = addDocument(project, "marked.html");
		String type = "it.jrc.osint.workspace.entityExtractionMarker";
		// Cleans first so markers left from earlier runs do not affect the counts.
		MarkerUtil.clean(project, type);
		MarkerUtil.mark(file, type);
		// Marking twice must leave a single marker; findMarkers with depth 0 and no subtypes
		// counts only this type on the file itself.
		MarkerUtil.mark(file, type);
		assertEquals(1, file.findMarkers(type, false, 0).length);
		assertTrue(MarkerUtil.isMarked(project, type));
		// Searching from the Documents folder must return just the marked file's id.
		assertEquals(Set.of(ws().getId(file.getFullPath())), MarkerUtil.getMarkedDocuments(project.getFolder("Documents"), type));
		MarkerUtil.clean(project, type);
		assertFalse(MarkerUtil.isMarked(file, type));
	}

	@Test
	public void unregisteredTextStylesUseTheWidgetColours() {
		ui(() -> {
			Display display = Display.getCurrent();
			TextStyleRegistry registry = new TextStyleRegistry();
			// For the unregistered style "none", index 0 is the widget foreground colour and index
			// 1 the widget background colour.
			assertEquals(display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND), registry.getColors("none")[0]);
			assertEquals(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND), registry.getColors("none")[1]);
			return null;
		});
	}

	@Test
	public void warningsReachTheErrorLog() throws Exception {
		List<IStatus> logged = new CopyOnWriteArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		try {
			// The warning is logged again in each poll, so the check holds even if the listener
			// sees an early message late; the listener is removed in finally so it does not
			// outlive the test.
			waitFor(() -> {
				LogManager.getLogger(getClass().getName()).warn("warning check");
				return logged.stream().anyMatch(s -> s.getSeverity() == IStatus.WARNING && "warning check".equals(s.getMessage()));
			});
		} finally {
			Platform.removeLogListener(listener);
		}
	}
}
