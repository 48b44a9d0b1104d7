package it.jrc.osint.crawler.ui.handler;

import it.jrc.osint.crawler.CrawlerConfiguration;
import it.jrc.osint.crawler.CrawlerService;
import it.jrc.osint.crawler.ui.CrawlerUIPlugin;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.DateUtil;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspaceService;

import java.util.Date;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This handler is launched when the analyst selects to start an Open Crawl workflow with the selected Crawler Configuration file.
 * This method will launch the crawl process.
 * 
 */
public class PerformCrawlHandler extends AbstractHandler implements IHandler {

	private static final Logger log = LogManager.getLogger(PerformCrawlHandler.class.getName());

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try{

			IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
			// The selection comes from the window's selection service, not from the event. It must
			// be a TreeSelection, or the cast below fails and ends in the catch block.
			ISelection selection = window.getSelectionService().getSelection();


			// Get the OCC file
			// The first segment of the TreePath is the IProject, the last one the IFile
			TreeSelection treeSelection = (TreeSelection) selection;
			TreePath[] paths = treeSelection.getPaths();
			if (paths == null) return null;

			// Only the first selected path is used. Its first segment is taken as the project and
			// its last segment as the configuration file.
			IProject project = (IProject) paths[0].getFirstSegment();
			if (!project.isAccessible()) {
				log.warn("Handler called on closed or non-existing project");
				return null;
			}

			// Projects that are not registered as case projects end the command quietly, without a
			// warning.
			CaseProject cp = getWorkspaceService().getCaseProjectByName( project.getName());
			if( cp ==null) return null;

			IFile crawlerConfigFile = (IFile) paths[0].getLastSegment();

			// Load the crawler configuration
			CrawlerService crawlerService = CrawlerUIPlugin.getCrawlerService();
			CrawlerConfiguration config = crawlerService.loadConfiguration( crawlerConfigFile.getContents());


			// Get an operation name from the OCC file name
			String fileName = crawlerConfigFile.getName();
			// The base name is everything before the first ".occ", so "news.occ" gives "news". A
			// name without ".occ" makes indexOf return -1, and substring then throws.
			int index = fileName.indexOf(".occ");
			fileName = fileName.substring(0, index);
			String operationName = fileName+"_"+DateUtil.getFormattedFileSuffixDate(new Date());

			// Start the crawl
			crawlerService.crawl(config, operationName, cp);
		}
		catch( Throwable t){
			// Every Throwable, including failed casts, is printed and then rethrown wrapped in an
			// ExecutionException.
			t.printStackTrace();
			throw new ExecutionException( "Failed to perform crawl operation", t);
		}
		return null;
	}

	/**
	 * @return an instance of the {@link WorkspaceService}
	 */
	private WorkspaceService getWorkspaceService() {
		return CrawlerUIPlugin.getWorkspaceService();
	}

}
