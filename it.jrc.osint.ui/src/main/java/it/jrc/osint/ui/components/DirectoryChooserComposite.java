/*
 * SWT composite holding a label, an editable combo of past directories and a Browse button. A
 * directory can be picked by typing, by choosing a history entry, or through a DirectoryDialog.
 * Each route ends in directoryChosen, which checks the path on disk. A valid path not yet in the
 * combo is put at the front of the history and the combo is rebuilt, which calls directoryChosen
 * again for that now-known item, and that second call notifies the FileChooserListeners. Invalid
 * paths raise invalidDirectoryChosen instead.
 */
package it.jrc.osint.ui.components;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;

public class DirectoryChooserComposite extends Composite {
	
	/**
	 * Opens the dialog at the combo's selected item. When the dialog is cancelled, open returns
	 * null and nothing happens.
	 */
	private class ButtonSelectionListenerImpl implements SelectionListener {

		public void widgetDefaultSelected(SelectionEvent event) {
			log.debug("ButtonSelectionListener: widgetDefaultSelected");
		}
		
		public void widgetSelected(SelectionEvent event) {
			log.debug("ButtonSelectionListener: widgetSelected");
			DirectoryDialog directoryDialog =
				new DirectoryDialog(DirectoryChooserComposite.this.getShell());				
			directoryDialog.setMessage(directoryDialogMessage);
			
			int selectionIndex = dirCombo.getSelectionIndex();
			if (-1 != selectionIndex) {
				String selectedDir = dirCombo.getItem(selectionIndex);
				directoryDialog.setFilterPath(selectedDir);
			}
			
			String dir = directoryDialog.open();
			if (dir != null) {
				directoryChosen(dir);
			}			
		}		
	}
	
	/**
	 * widgetDefaultSelected (Enter in the text field) acts only when no list item is selected, so
	 * it handles typed text. widgetSelected handles picks from the list.
	 */
	private class ComboSelectionListenerImpl implements SelectionListener {

		public void widgetDefaultSelected(SelectionEvent event) {
			log.debug(
				"widgetDefaultSelected index:" + 
				dirCombo.getSelectionIndex());

			int selectionIndex = dirCombo.getSelectionIndex();
			if (-1 == selectionIndex) {
				String dirPath = dirCombo.getText();
				directoryChosen(dirPath);
			}
		}
		
		public void widgetSelected(SelectionEvent event) {
			log.debug(
				"widgetSelected index:" + 
				dirCombo.getSelectionIndex());
			
			int selectionIndex = dirCombo.getSelectionIndex();			
			if (-1 != selectionIndex) {				
				String dirPath = dirCombo.getItem(selectionIndex);
				directoryChosen(dirPath);
			}
		}		
	}

	private static final Logger log =
		LogManager.getLogger(
			DirectoryChooserComposite.class.getName());

	private Label chooseDocumentSetLabel = null;
	private Combo dirCombo = null;
	private Button browseButton = null;
	
	/**
	 * Most recent first, and index 0 is what the combo shows. getSelectionHistory returns this
	 * same list, so changes a caller makes to it reach the composite.
	 */
	private List<String> selectionHistory = new ArrayList<String>();

	/**
	 * Notified in registration order. A listener added twice is called twice.
	 */
	private List<FileChooserListener> listeners = 
		new ArrayList<FileChooserListener>();
	
	private String directoryDialogMessage = 
		"Please select a directory and click OK";

	public DirectoryChooserComposite(Composite parent, int style) {
		super(parent, style);
		initialize();
	}	

	private void initialize() {
		this.setSize(new Point(401, 223));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		this.setLayout(gridLayout);
		chooseDocumentSetLabel = new Label(this, SWT.NONE);
		chooseDocumentSetLabel.setText("Choose RSS for import:");
		createDirCombo();		
		browseButton = new Button(this, SWT.NONE);
		browseButton.setText("Browse...");
		
		browseButton.addSelectionListener(new ButtonSelectionListenerImpl());		
	}
	
	public void addListener(FileChooserListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Prefers the selected list item. Otherwise it returns the raw typed text, which has not been
	 * checked on disk.
	 */
	public String getSelectedDirectory() {
		int selectionIndex = dirCombo.getSelectionIndex();
		if (-1 == selectionIndex) {
			return dirCombo.getText();
		}
		return dirCombo.getItem(selectionIndex);
	}

	public List<String> getSelectionHistory() {
		return selectionHistory;
	}
	
	public void setDefaultFocus() {
		browseButton.setFocus();
	}

	public void setDirectoryDialogMessage(String newMessage) {
		directoryDialogMessage = newMessage;
	}
	
	public void setDirectoryLabel(String newText) {
		chooseDocumentSetLabel.setText(newText);
	}

	public void setSelectionHistory(List<String> previouslyChosenDirectories) {
		// An empty list is ignored and the combo is left as it was. This also keeps select(0) and
		// getItem(0) below from running on an empty combo.
		if (previouslyChosenDirectories.size() == 0) return;
		// directoryChosen passes the field itself. Clearing it first would also empty the source,
		// so the copy is skipped.
		if (previouslyChosenDirectories != selectionHistory) {
			selectionHistory.clear();
			selectionHistory.addAll(previouslyChosenDirectories);
		}

		// Rebuilds the items in list order without removing duplicates, then reports item 0. That
		// item is now in the combo, so the nested directoryChosen fires the event instead of
		// recursing again.
		dirCombo.removeAll();
		for (String dir : previouslyChosenDirectories) {
			dirCombo.add(dir);
		}
		dirCombo.select(0);
		directoryChosen(dirCombo.getItem(0));
	}

	private void createDirCombo() {
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.horizontalAlignment = GridData.FILL;
		dirCombo = new Combo(this, SWT.NONE);
		dirCombo.setLayoutData(gridData);
		dirCombo.setEnabled(true);
		dirCombo.addSelectionListener(new ComboSelectionListenerImpl());		
	}
	
	private void directoryChosen(String dirPath) {
		boolean previousSelected = false;
		// Uses exact string equality, so "/data" and "/data/" count as different entries.
		for (int i = 0; i < dirCombo.getItemCount(); i++) {
			if (dirCombo.getItem(i).equals(dirPath)) {
				dirCombo.select(i);
				previousSelected = true;
				break;
			}
		}
		File dir = new File(dirPath);
		// The matching item is selected before this check, so an invalid history entry stays
		// selected while the invalid event fires.
		if (dir.exists() && dir.isDirectory()) {
			if (!previousSelected) {
				// Example: with history [/a], browsing to an existing /b gives history [/b, /a].
				// The rebuild selects /b and the nested call fires the event once. The return
				// stops a second notification.
				selectionHistory.add(0, dirPath);
				setSelectionHistory(selectionHistory);
				return;
			}
			fireDirectoryChosenEvent(dirPath);
		} else {
			fireInvalidDirectoryChosenEvent(dirPath);
		}
	}
	
	private void fireDirectoryChosenEvent(String dirPath) {
		log.debug(
				"Directory chosen event " +
				"dir: " + 
				dirPath);		
		// Listeners run synchronously on the caller's thread. An exception in one skips the
		// remaining ones.
		for (FileChooserListener listener : listeners) {
			listener.directoryChosen(dirPath);
		}		
	}
	
	private void fireInvalidDirectoryChosenEvent(String dirPath) {
		log.debug(
				"Invalid directory chosen event " +
				"dir: " + 
				dirPath);		
		for (FileChooserListener listener : listeners) {
			listener.invalidDirectoryChosen(dirPath);
		}		
	}
		
}
