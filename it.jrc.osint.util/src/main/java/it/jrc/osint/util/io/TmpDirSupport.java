/*
 * Manages one scratch directory named "tmp" under a given base directory. init creates and empties
 * it, cleanup empties it again, and per-job subfolders are made under it on demand. init must run
 * first, or the getters throw IllegalStateException.
 */
package it.jrc.osint.util.io;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class TmpDirSupport {

	private static final Logger log = LogManager.getLogger(TmpDirSupport.class.getName());
	public static final String TMP_DIR_NAME = "tmp";
	private File tmpDir;

	public TmpDirSupport() {
		super();
	}
	
	public void init(File pluginStateLocation) {
		try {
			this.tmpDir = new File(pluginStateLocation, TmpDirSupport.TMP_DIR_NAME);
			FileUtils.forceMkdir(this.tmpDir);
			// Leftovers from earlier runs are deleted, but the directory itself is kept.
			FileUtils.cleanDirectory(this.tmpDir);
		}
		catch( Throwable t ) {
			throw new IllegalStateException("Failed to create tmp folder for crawler plugin", t);
		}

	}
	
	public void cleanup() {
		if( this.tmpDir == null ) {
			return;
		}
		try {
			FileUtils.cleanDirectory(this.tmpDir);
		}
		catch( Throwable t ) {
			TmpDirSupport.log.error("Failed to clean temp dir", t);
		}
	}
	
	public File getTmpDir() {
		if( this.tmpDir == null ) {
			throw new IllegalStateException("tmp dir must first be created by call to init");
		}
		return this.tmpDir;
	}
	
	public File getSubTmpDir(String subFolderName) {
		if( this.tmpDir == null ) {
			throw new IllegalStateException("tmp dir must first be created by call to init");
		}
		try {
			File jobTempFolder = new File(this.tmpDir, subFolderName);
			FileUtils.forceMkdir(jobTempFolder);
			return jobTempFolder;
		}
		catch( Throwable t ) {
			TmpDirSupport.log.error("Failed to create sub tmp folder", t);
			// On failure the shared system temp directory is returned instead of a subfolder, so
			// callers never receive null.
			return new File(System.getProperty("java.io.tmpdir"));
		}
	}
	
}
