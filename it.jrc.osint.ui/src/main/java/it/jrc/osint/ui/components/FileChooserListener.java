/*
 * Callbacks a chooser raises for a picked file, a valid directory or an invalid directory.
 */
package it.jrc.osint.ui.components;

public interface FileChooserListener {
	void fileChosen(String filePath);
	void directoryChosen(String dirPath);
	void invalidDirectoryChosen(String dirPath);
}
