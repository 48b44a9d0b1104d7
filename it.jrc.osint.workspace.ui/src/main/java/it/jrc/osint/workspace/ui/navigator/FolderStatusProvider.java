/*
 * Builds the navigator's description text for a resource. A project shows its local file system
 * location, or its name when it has none. A folder shows its workspace path followed by counts of
 * its direct files and subfolders. A null element yields an empty string, and other elements yield
 * null.
 */
package it.jrc.osint.workspace.ui.navigator;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.ui.LabelProviderAdapter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.navigator.IDescriptionProvider;

/**
 * Returns status information on a folder
 * 
 */
public class FolderStatusProvider extends LabelProviderAdapter implements IDescriptionProvider {

	private static final Logger log = LogManager.getLogger ( FolderStatusProvider.class.getName () );

	public String getDescription ( Object anElement ) {

		if ( anElement == null ) return "";
		
		if ( anElement instanceof IProject ) {
			
			IProject prj = (IProject) anElement;			
			// getLocation returns null when no local location can be determined, so the project
			// name is the fallback.
			IPath path = prj.getLocation ();
			if ( path != null )
				return path.toString ();
			else
				return prj.getName ();
		}
		
		// Add file/folder numbers to folder description
		
		// must be a folder
		if ( anElement instanceof IFolder ) {
			try {
				IFolder folder = (IFolder) anElement;				
				IResource[] members = folder.members ();
				if ( members == null ) {
					return null;
				}
				// Example: a folder /case/docs holding three files and one subfolder gives
				// "/case/docs  (3 files  1 folders)".
				StringBuffer strBuf = new StringBuffer ( folder.getFullPath().toString () );
				strBuf.append ( "  (" );
				strBuf.append ( numFiles ( members ) );
				strBuf.append ( " files  " );
				strBuf.append ( numFolders ( members ) );
				strBuf.append ( " folders)" );
				return strBuf.toString ();
			} catch (CoreException e) {
				// members throws a CoreException for a folder that does not exist or is closed,
				// and the description is then null.
				log.error ( "Failed to retrieve number of contained files" , e );
				return null;
			}
		}
		
		return null;
	}


	/* returns the number of files held in the list, not counting subfolders */
	private int numFiles ( IResource[] members ) {
		int numFiles = 0;		
		for ( IResource res : members ) {
			if ( res instanceof IFile )
				numFiles++;
		}		
		return numFiles;
	}


	/* returns the number of subfolders held in the list, not counting sub-subfolders */
	private int numFolders ( IResource[] members ) {
		int numFolders = 0;
		for ( IResource res : members ) {
			if ( res instanceof IFolder )
				numFolders++;
		}		
		return numFolders;
	}
}
