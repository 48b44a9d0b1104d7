package it.jrc.osint.workspace.ui.views;

import it.jrc.osint.util.ui.TableLabelProviderAdapter;
import it.jrc.osint.workspace.WorkspaceService.IndexEntry;
import it.jrc.osint.workspace.ui.WorkspaceUIPlugin;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.part.ViewPart;

/**
 * View it.jrc.osint.ui.views.fileIndex: the entries of the workspace file index (resource id,
 * workspace path and resource type), sorted by path. It shows the index as read at creation or
 * at the last {@link #refresh()}.
 */
public class FileIndexView extends ViewPart {

	private TableViewer tableViewer;

	private static class IndexEntryLabelProvider extends TableLabelProviderAdapter {

		@Override
		public String getColumnText(Object element, int columnIndex) {
			IndexEntry entry = (IndexEntry) element;
			switch (columnIndex) {
			case 0:
				return entry.getId().toString();
			case 1:
				return entry.getPath().toString();
			case 2:
				return getTypeLabel(entry.getType());
			default:
				return null;
			}
		}

		/** The type is an IResource type constant. */
		private String getTypeLabel(int type) {
			switch (type) {
			case IResource.FILE:
				return "File";
			case IResource.FOLDER:
				return "Folder";
			case IResource.PROJECT:
				return "Project";
			case IResource.ROOT:
				return "Root";
			default:
				return Integer.toString(type);
			}
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		tableViewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		addColumn(table, "Id", 280);
		addColumn(table, "Path", 420);
		addColumn(table, "Type", 80);

		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.setLabelProvider(new IndexEntryLabelProvider());
		tableViewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				return ((IndexEntry) e1).getPath().toString().compareTo(((IndexEntry) e2).getPath().toString());
			}
		});
		refresh();
	}

	private void addColumn(Table table, String text, int width) {
		TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setText(text);
		column.setWidth(width);
	}

	/**
	 * Reads the index entries again and redraws the table. Must be called on the UI thread.
	 */
	public void refresh() {
		tableViewer.setInput(WorkspaceUIPlugin.getWorkspaceService().getIndexEntries());
	}

	@Override
	public void setFocus() {
		tableViewer.getControl().setFocus();
	}

}
