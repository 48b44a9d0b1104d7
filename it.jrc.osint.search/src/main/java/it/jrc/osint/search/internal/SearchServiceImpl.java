/*
 * Implements the search service as the single entry point for bookmark files, link extractor
 * descriptions and link extraction. start() registers one event listener and, on a one-shot
 * thread, loads the extractor descriptions and prepares a BookmarkIndex for each existing case
 * project. Workspace events then keep those indices and the extractor set current. A
 * finished-extraction event turns the extracted bookmarks into .obm files in the target project.
 * Bookmarks and descriptions are read and written as PersistentMap streams keyed by a content type
 * id, and the methods that touch the shared index map or extractor set are synchronized on this
 * object.
 */
package it.jrc.osint.search.internal;

import it.jrc.osint.ResourceId;
import it.jrc.osint.console.Console;
import it.jrc.osint.console.OSINTConsolePlugin;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.search.BookmarkExporter;
import it.jrc.osint.search.BookmarkImporter;
import it.jrc.osint.search.ErrorConditions;
import it.jrc.osint.search.LinkExtractionPreferences;
import it.jrc.osint.search.LinkExtractorDescription;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.SearchServiceEvent;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.search.URLBookmarkFolder;
import it.jrc.osint.search.URLBookmarkFolderItem;
import it.jrc.osint.util.URLFilter;
import it.jrc.osint.util.URLUtil;
import it.jrc.osint.util.cache.Cache;
import it.jrc.osint.util.cache.SoftReferenceCache;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.TopicEventListener;
import it.jrc.osint.util.event.TopicEventListenerAdapter;
import it.jrc.osint.util.io.FileUtil;
import it.jrc.osint.util.io.PersistentMap;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.ConfigProject;
import it.jrc.osint.workspace.WorkspaceService;
import it.jrc.osint.workspace.WorkspaceServiceEvent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.swt.browser.Browser;

/**
 * Serves as a facade for all search-related component operations. Expects a
 * EventBroker implementation as parameter.
 */
public class SearchServiceImpl implements SearchService {
  
  private static final Logger log = LogManager.getLogger(SearchServiceImpl.class.getName());
  
  /**
   * Content type id used both to find description files in the config project's Search Tools
   * folder and to create their PersistentMap, so finding and reading use the same key.
   */
  static final String LINK_EXTRACTOR_DESCRIPTION_CONTENT_ID =
      "it.jrc.osint.contenttype.LinkExtractorDescription";

  // Filled on the start-up thread and by events, read from the UI: the methods using it are
  // synchronized.
  private Set<LinkExtractorDescription> linkExtractors = new HashSet<LinkExtractorDescription>();

  /**
   * Titles keyed by full workspace path and filled by getBookmarkTitle. saveBookmark clears the
   * whole cache, so a title read before any save is not served after it.
   */
  private Cache<IPath, String> bookmarkTitleCache = new SoftReferenceCache();

  /**
   * One index per case project, created lazily by getBookmarkIndex and never removed in this
   * class. Read it only through that synchronized method.
   */
  private Map<CaseProject, BookmarkIndex> bookmarkIndices =
      new HashMap<CaseProject, BookmarkIndex>();

  private Console console;

  private WorkspaceService workspaceService;

  private EventBroker eventBroker;

  /**
   * A single listener instance, so stop() unregisters the same object that performStart
   * registered.
   */
  private TopicEventListener topicEventListener = new TopicEventListenerImpl();

  /**
   * Only stores the collaborators. Nothing is registered or loaded until start() is called.
   */
  public SearchServiceImpl(Console console, WorkspaceService ws, EventBroker eventBroker) {
    this.console = console;
    this.workspaceService = ws;
    this.eventBroker = eventBroker;
  }

  /**
   * Runs the start-up work on a fresh single-thread executor so the caller returns at once.
   * Calling shutdown() right after execute lets the queued task finish and the thread end, without
   * waiting for it. Events and calls may arrive before performStart has run; the lazy
   * getBookmarkIndex and getLinkExtractorDescriptions cover that.
   */
  public void start() {
    ExecutorService startExecutor = Executors.newSingleThreadExecutor();
    startExecutor.execute(new Runnable() {
      @Override
      public void run() {
        performStart();
      }
    });
    startExecutor.shutdown();
  }

  /**
   * Registers for the topics before loading, so changes made during loading still reach the
   * listener. Descriptions are only loaded here if the set is still empty. After that, every
   * existing case project gets its index built if absent and its markers refreshed.
   */
  private void performStart() {
    eventBroker.register(new String[] {"osint/workspace/resourceDeleted", "osint/workspace/resourceAdded",
        "osint/workspace/activeConfigProjectContentChanged", "osint/workspace/activeConfigProjectChanged",
        "osint/search/linkExtractionFinished", "osint/search/bookmarksChanged"}, topicEventListener);
    getLinkExtractorDescriptions();
    List<CaseProject> caseProjects = workspaceService.getCaseProjects();
    for (CaseProject cp : caseProjects) {
      // An index that an event has already built is kept.
      getBookmarkIndex(cp).refreshMarker();
    }
  }

  public void stop() {
    eventBroker.unregister(topicEventListener);
  }

  /**
   * Dispatches on the topic string. Each handled add or delete ends with a marker refresh and a
   * bookmarksChanged post, which this same listener receives and answers with a UI refresh.
   */
  private class TopicEventListenerImpl extends TopicEventListenerAdapter {

    public void handleEvent(SystemEvent event) {
      if ("osint/workspace/resourceAdded".equals(event.getTopic())) {
        WorkspaceServiceEvent wsEvent = (WorkspaceServiceEvent) event;
        Set<ResourceId> ids = wsEvent.getResourceIds();
        // Events for projects that are not case projects, or that carry no resource ids, are
        // ignored entirely, with no refresh and no event.
        if (workspaceService.hasCaseProject(wsEvent.getProjectId()) && !ids.isEmpty()) {
          for (ResourceId id : ids) {
            resourceAdded(id);
          }
          // The event's project is looked up only after the loop, for the marker refresh;
          // resourceAdded resolves each id's project on its own from the document id.
          CaseProject cp = workspaceService.getCaseProjectByProjectId(wsEvent.getProjectId());
          getBookmarkIndex(cp).refreshMarker();
          fireBookmarksChangedEvent();
        }
        return;
      }
      if ("osint/workspace/resourceDeleted".equals(event.getTopic())) {
        WorkspaceServiceEvent wsEvent = (WorkspaceServiceEvent) event;
        Set<ResourceId> ids = wsEvent.getResourceIds();
        if (workspaceService.hasCaseProject(wsEvent.getProjectId()) && !ids.isEmpty()) {
          // isBookmark needs the file to exist, so deleted ids cannot be filtered. They go to the
          // index unfiltered, with the project taken from the event.
          CaseProject cp = workspaceService.getCaseProjectByProjectId(wsEvent.getProjectId());
          for (ResourceId id : ids) {
            resourceDeleted(id, cp);
          }
          getBookmarkIndex(cp).refreshMarker();
          fireBookmarksChangedEvent();
        }
        return;
      }
      // Both config topics reload the whole extractor set from the now active config project and
      // announce the change. There is no return, but none of the topic checks below can match
      // these topics.
      if ("osint/workspace/activeConfigProjectContentChanged".equals(event.getTopic())
          || "osint/workspace/activeConfigProjectChanged".equals(event.getTopic())) {
        loadLinkExtractorDescriptions();
        fireLinkExtractorDescriptionsChanged();
      }
      if ("osint/search/linkExtractionFinished".equals(event.getTopic())) {
        SearchServiceEvent ssEvent = (SearchServiceEvent) event;
        // On success the bookmarks are stored in a new folder named after the operation. On
        // failure only the console is told, with the status exception's message.
        if (ssEvent.getExtractionResultStatus().isOK()) {
          importBookmarks(ssEvent.getOperationName(), ssEvent.getTargetProject(),
              ssEvent.getExtractedBookmarks());
        } else {
          OSINTConsolePlugin.getConsole().error(
              "Link extraction failed. Reason: "
                  + ssEvent.getExtractionResultStatus().getException().getLocalizedMessage()
                  + ". Check error log.");
        }
        return;
      }
      // This topic is posted by this class itself after adds, deletes and imports.
      if ("osint/search/bookmarksChanged".equals(event.getTopic())) {
        workspaceService.refreshUI();
      }
    }

    /**
     * Non-bookmark resources are skipped, and the project comes from the id itself rather than
     * from the event.
     */
    private void resourceAdded(ResourceId id) {
      if (isBookmark(id)) {
        CaseProject cp = workspaceService.getCaseProjectByDocumentId(id);
        BookmarkIndex bi = getBookmarkIndex(cp);
        bi.bookmarkAdded(id);
      }
    }

    private void resourceDeleted(ResourceId id, CaseProject cp) {
      BookmarkIndex bi = getBookmarkIndex(cp);
      bi.bookmarkDeleted(id);
    }
  }

  /**
   * The index is fully rebuilt before it is put into the map. Because the method is synchronized,
   * concurrent callers for one project get a single index built once.
   */
  private synchronized BookmarkIndex getBookmarkIndex(CaseProject cp) {
    BookmarkIndex bi = bookmarkIndices.get(cp);
    if (bi == null) {
      bi = new BookmarkIndex(cp, this, workspaceService);
      bi.rebuildIndex();
      bookmarkIndices.put(cp, bi);
    }
    return bi;
  }

  @Override
  public LinkExtractorDescription createLinkExtractorDescription() {
    return new DefaultLinkExtractorDescriptionImpl();
  }

  @Override
  public LinkExtractorDescription loadLinkExtractorDescription(InputStream in) {
    try {
      PersistentMap map = new PersistentMap(LINK_EXTRACTOR_DESCRIPTION_CONTENT_ID);
      boolean loadsuccess = map.load(in);
      if (!loadsuccess) {
        return null;
      }
      return new DefaultLinkExtractorDescriptionImpl(map);
    } catch (Throwable t) {
      log.error("Failed to load link extractor description", t);
      return null;
    } finally {
      FileUtil.close(in);
    }
  }

  @Override
  public InputStream saveLinkExtractorDescription(LinkExtractorDescription led) {
    try {
      DefaultLinkExtractorDescriptionImpl ledi = (DefaultLinkExtractorDescriptionImpl) led;
      PersistentMap map = ledi.getPersistentMap();
      return map.save();
    } catch (Throwable t) {
      log.error("Failed to save link extractor description", t);
      return null;
    }
  }

  @Override
  public URLBookmark createBookmark(String url) {
    URLBookmark bookmark = new URLBookmarkImpl(new Date());
    bookmark.setURL(url);
    return bookmark;
  }

  /**
   * Resolves the id through the workspace. Folders, projects and unknown ids are never bookmarks.
   */
  public boolean isBookmark(ResourceId id) {
    IResource resource = workspaceService.getResource(id);
    if (resource == null) {
      return false;
    }
    if (resource instanceof IFile) {
      return isBookmark((IFile) resource);
    }
    return false;
  }

  @Override
  public boolean isBookmark(IFile aFile) {
    if (aFile == null || !aFile.exists()) {
      return false;
    }
    if (!"obm".equals(aFile.getFileExtension())) {
      return false;
    } else {
      return true;
    }
  }

  public boolean isDocument(ResourceId id) {
    IResource resource = workspaceService.getResource(id);
    if (resource == null) {
      return false;
    }
    if (resource instanceof IFile) {
      return isDocument((IFile) resource);
    }
    return false;
  }

  @Override
  public boolean isDocument(IFile aFile) {
    if (aFile == null || !aFile.exists()) {
      return false;
    }
    if (!"obm".equals(aFile.getFileExtension())) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean isDuplicateBookmark(ResourceId id) {
    try {
      CaseProject cp = workspaceService.getCaseProjectByDocumentId(id);
      BookmarkIndex bi = getBookmarkIndex(cp);
      return bi.isDuplicate(id);
    } catch (Throwable t) {
      return false;
    }
  }

  @Override
  public IPath getOriginalOfDuplicateBookmark(ResourceId id) {
    try {
      CaseProject cp = workspaceService.getCaseProjectByDocumentId(id);
      BookmarkIndex bi = getBookmarkIndex(cp);
      ResourceId originalFileId = bi.getOriginal(id);
      return workspaceService.getPath(originalFileId);
    } catch (Throwable t) {
      log.error("Failed to find path of original bookmark", t);
      return null;
    }
  }

  @Override
  public List<URLBookmark> loadBookmarks(IFolder folder) {
    List<URLBookmark> resultList = new ArrayList<URLBookmark>();
    if (folder == null || !folder.isAccessible()) {
      return resultList;
    }
    try {
      IResource[] childResources = folder.members();
      for (IResource childResource : childResources) {
        if (childResource instanceof IFolder) {
          List<URLBookmark> nestedBookmarks = loadBookmarks((IFolder) childResource);
          resultList.addAll(nestedBookmarks);
        }
        if (childResource instanceof IFile) {
          URLBookmark childBookmark = loadURLBookmark((IFile) childResource);
          if (childBookmark != null) {
            resultList.add(childBookmark);
          }
        }
      }
    } catch (Throwable t) {
      log.error("Failed to load bookmark files from folder " + folder.getName(), t);
    }
    return resultList;
  }

  @Override
  public URLBookmark loadBookmark(ResourceId id) {
    IFile bookmarkFile = workspaceService.getFile(id);
    return loadURLBookmark(bookmarkFile);
  }

  /**
   * Unlike isBookmark, this decides by the content type Eclipse assigns, so a .obm file not
   * recognized as that type yields null. Every failure path returns null; only a missing content
   * type and thrown errors are logged.
   */
  URLBookmark loadURLBookmark(IFile aFile) {
    if (aFile != null && aFile.exists() && aFile.isAccessible()) {
      String filePath = aFile.getFullPath().toString();
      try {
        IContentDescription contentDesc = aFile.getContentDescription();
        if (contentDesc == null) {
          return null;
        }
        IContentType contentType = contentDesc.getContentType();
        if (contentType == null) {
          log.warn("Could not determin content type of file: " + filePath);
          return null;
        }
        if (contentType.getId().equals("it.jrc.osint.contenttype.URLBookmark")) {
          // The stream opened by getContents is closed inside loadBookmark.
          return loadBookmark(aFile.getContents());
        } else {
          return null;
        }
      } catch (Throwable t) {
        log.error("Failed to load bookmark from file: " + filePath, t);
        return null;
      }
    } else {
      return null;
    }
  }

  @Override
  public URLBookmark loadBookmark(InputStream in) {
    try {
      PersistentMap map = new PersistentMap("it.jrc.osint.contenttype.URLBookmark");
      boolean loadsuccess = map.load(in);
      if (!loadsuccess) {
        return null;
      }
      return new URLBookmarkImpl(map);
    } catch (Throwable t) {
      log.error("Failed to load bookmark file", t);
      return null;
    } finally {
      FileUtil.close(in);
    }
  }

  @Override
  public InputStream saveBookmark(URLBookmark bookmark) {
    if (bookmark == null) {
      return null;
    }
    try {
      URLBookmarkImpl bm = (URLBookmarkImpl) bookmark;
      PersistentMap map = bm.toPersistentMap();
      bookmarkTitleCache.clear();
      return map.save();
    } catch (Throwable t) {
      log.error("Failed to save bookmark file", t);
      return null;
    }
  }

  /**
   * Builds a new LinkExtractionJob for each description, in HashSet iteration order, and returns
   * the first that accepts the URL, or null if none does. When several accept, which one wins
   * depends on that unordered iteration.
   */
  private synchronized LinkExtractor getLinkExtractor(String url) {
    for (LinkExtractorDescription led : linkExtractors) {
      LinkExtractor le = new LinkExtractionJob(led, eventBroker, console);
      if (le.canExtract(url)) {
        return le;
      }
    }
    return null;
  }

  @Override
  public String extractResultLinks(String url, CaseProject targetProject, Browser browser) {
    LinkExtractor le = getLinkExtractor(url);
    return le.extractLinks(url, getLinkExtractionPreferences(), targetProject, browser);
  }

  @Override
  public LinkExtractionPreferences getLinkExtractionPreferences() {
    // A new preferences object on each call, scoped to the search plug-in id.
    return new LinkExtractionPreferences("it.jrc.osint.search");
  }

  @Override
  public synchronized boolean canExtractResultLinks(String url) {
    for (LinkExtractorDescription led : linkExtractors) {
      LinkExtractor le = new LinkExtractionJob(led, eventBroker, console);
      if (le.canExtract(url)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Posted events carry only their topic and no payload.
   */
  private void fireURLLoadedEvent() {
    SearchServiceEvent event = new SearchServiceEventImpl("osint/search/urlChanged");
    eventBroker.postEvent(event);
  }

  void fireLinkExtractorDescriptionsChanged() {
    SearchServiceEvent event =
        new SearchServiceEventImpl("osint/search/linkExtractorDefinitionsChanged");
    eventBroker.postEvent(event);
  }

  void fireBookmarksChangedEvent() {
    SearchServiceEvent event = new SearchServiceEventImpl("osint/search/bookmarksChanged");
    eventBroker.postEvent(event);
  }

  @Override
  public void signalURLLoaded() {
    fireURLLoadedEvent();
  }

  /**
   * Clears and refills the set. With no active config project, the built-in defaults are used.
   * Otherwise only the description files in the config project's Search Tools folder count, and
   * the defaults are left out. Files that cannot be read are logged and skipped, and if none loads
   * the set stays empty.
   */
  private synchronized void loadLinkExtractorDescriptions() {
    ConfigProject cp = workspaceService.getActiveConfigProject();
    linkExtractors.clear();
    if (cp == null) {
      List<LinkExtractorDescription> leds =
          DefaultLinkExtractorDescriptions.getLinkExtractorDescriptions(this);
      for (LinkExtractorDescription led : leds) {
        linkExtractors.add(led);
      }
      return;
    }
    Set<ResourceId> descriptionFileIds =
        cp.getFilesByContentType(cp.getSystemFolder("Search Tools"),
            LINK_EXTRACTOR_DESCRIPTION_CONTENT_ID);
    for (ResourceId id : descriptionFileIds) {
      IFile descriptionFile = cp.getFile(id);
      InputStream in = null;
      try {
        in = descriptionFile.getContents();
        LinkExtractorDescription led = loadLinkExtractorDescription(in);
        if (led != null) {
          linkExtractors.add(led);
        }
      } catch (CoreException e) {
        log.error("Failed to load link extractor description", e);
      } finally {
        FileUtil.close(in);
      }
    }
  }

  @Override
  public synchronized List<LinkExtractorDescription> getLinkExtractorDescriptions() {
    if (linkExtractors.isEmpty()) {
      loadLinkExtractorDescriptions();
    }
    return Arrays.asList(linkExtractors.toArray(new LinkExtractorDescription[0]));
  }

  @Override
  public OperationStatus deleteDuplicateBookmarks(IFolder folder) {
    IProject project = folder.getProject();
    if (project == null || !project.isAccessible()) {
      return OperationStatus.CANCEL_STATUS;
    }
    try {
      CaseProject cp = workspaceService.getCaseProjectByName(project.getName());
      BookmarkIndex bi = getBookmarkIndex(cp);
      Set<ResourceId> duplicates = bi.getDuplicates(folder);
      for (ResourceId duplicateId : duplicates) {
        IPath resourcePath = cp.deleteFile(duplicateId);
        console.info("Deleted duplicate bookmark " + resourcePath);
      }
      return OperationStatus.OK_STATUS;
    } catch (Throwable t) {
      log.error("Failed to delete duplicate bookmarks", t);
      console.error(ErrorConditions.getErrorConditions().getErrorCondition(
          ErrorConditions.DUPLICATE_BOOKMARK_DELETION_FAILED));
      OperationStatus errorStatus =
          new OperationStatus(ErrorConditions.getErrorConditions().getErrorCondition(
              ErrorConditions.DUPLICATE_BOOKMARK_DELETION_FAILED, t));
      return errorStatus;
    }
  }

  @Override
  public void findDuplicateBookmarks(CaseProject cp) {
    getBookmarkIndex(cp).rebuildIndex();
    getBookmarkIndex(cp).refreshMarker();
  }

  /**
   * Mirrors the imported tree under targetParentFolder and posts a single bookmarksChanged event
   * after the whole import. A null target returns with nothing done and no event.
   */
  void addBookmarksFromImport(IFolder targetParentFolder,
      URLBookmarkFolder importedBookmarkFolder) {
    if (targetParentFolder == null) {
      return;
    }
    CaseProject cp =
        workspaceService.getCaseProjectByName(targetParentFolder.getProject().getName());
    for (URLBookmarkFolderItem item : importedBookmarkFolder.getItems()) {
      addImportedItem(targetParentFolder, item, cp);
    }
    fireBookmarksChangedEvent();
  }

  /**
   * Items that are neither a bookmark nor a folder are dropped.
   */
  private void addImportedItem(IFolder targetParentFolder, URLBookmarkFolderItem item, CaseProject cp) {
    if (item.isBookmark()) {
      addImportedBookmark(targetParentFolder, item.getBookmark(), cp);
    } else if (item.isFolder()) {
      addImportedBookmarkFolder(targetParentFolder, item.getFolder(), cp);
    }
  }

  /**
   * Recursion continues inside whichever folder addUniqueFolder returns, so nested items follow
   * the name it chose.
   */
  private void addImportedBookmarkFolder(IFolder targetParentFolder,
      URLBookmarkFolder importedBookmarkFolder, CaseProject cp) {
    IFolder importedFolder = cp.addUniqueFolder(targetParentFolder, importedBookmarkFolder.getName(), null);
    for (URLBookmarkFolderItem item : importedBookmarkFolder.getItems()) {
      addImportedItem(importedFolder, item, cp);
    }
  }
  
  /**
   * The name is the URL-derived file name plus .obm, made valid by FileUtil. Unlike
   * importBookmarks, the workspace is not asked to validate it, so there is no aFile fallback
   * here.
   */
  private void addImportedBookmark(IFolder targetParentFolder, URLBookmark bookmark, CaseProject cp) {
    InputStream in = saveBookmark(bookmark);
    String bookmarkFileName = FileUtil.createFilenameFromURL(bookmark.getURL())
        + ".obm";
    String validBookmarkFileName = FileUtil.createValidFilename(bookmarkFileName);
    IFile bookmarkFile = targetParentFolder.getFile(validBookmarkFileName);
    cp.addFile(bookmarkFile, in, true, null);
    console.info("Imported bookmark: " + bookmark.getURL());
  }

  @Override
  public String getBookmarkTitle(IFile bookmarkFile) {
    if (bookmarkFile == null) {
      return "<no title found>";
    }
    IPath filePath = bookmarkFile.getFullPath();
    String cachedTitle = bookmarkTitleCache.get(filePath);
    if (cachedTitle != null) {
      return cachedTitle;
    }
    URLBookmark bookmark = loadURLBookmark(bookmarkFile);
    if (bookmark != null) {
      String title = bookmark.getTitle();
      bookmarkTitleCache.put(filePath, title);
      return title;
    } else {
      return bookmarkFile.getName();
    }
  }

  /**
   * Writes each extracted bookmark as an .obm file in a new results folder named after the
   * operation. The folder goes under the project's Bookmarks system folder, or the project root if
   * that folder is missing or inaccessible. Only filtered-out URLs are subtracted in the summary,
   * so write failures are logged but still counted: 10 bookmarks with 3 filtered and 1 failed
   * write report 7.
   */
  void importBookmarks(String operationName, CaseProject targetProject,
      List<URLBookmark> bookmarks) {
    Object systemFolder = targetProject.getSystemFolder("Bookmarks");
    if (systemFolder == null || !((IContainer) systemFolder).isAccessible()) {
      OSINTConsolePlugin.getConsole().warn(
          "Link Extraction: Bookmarks folder not found, storing results in main project folder");
      log.debug("Bookmarks folder does not exist or is not accessible");
      systemFolder = targetProject.getProject();
    }
    String resultsFolderName = operationName;
    IFolder resultsFolder =
        targetProject.addUniqueFolder((IContainer) systemFolder, resultsFolderName, null);
    if (resultsFolder == null) {
      log.error("Failed to create results folder " + resultsFolderName);
      OSINTConsolePlugin.getConsole().error(
          "Link Extraction: Failed to create folder " + resultsFolderName);
      return;
    }
    // The filter is built once from the current preferences' filter-out patterns and applies to
    // every bookmark in this batch.
    int filteredOutCount = 0;
    URLFilter urlFilter =
        URLUtil.createFilter(getLinkExtractionPreferences().getFilterOutPatterns());
    for (URLBookmark aBookmark : bookmarks) {
      if (urlFilter.matches(aBookmark.getURL())) {
        OSINTConsolePlugin.getConsole().info(
            "Link Extraction: Bookmark with URL " + aBookmark.getURL()
                + " filtered out and not added to project");
        filteredOutCount++;
        continue;
      }
      // Goes through createValidResourceName, so any name the workspace rejects becomes aFile.
      String bookmarkFilename =
          createValidResourceName(FileUtil.createFilenameFromURL(aBookmark.getURL()) + "."
              + "obm");
      IFile bookmarkFile = resultsFolder.getFile(bookmarkFilename);
      InputStream in = null;
      try {
        in = saveBookmark(aBookmark);
        targetProject.addFile(bookmarkFile, in, false, null);
      } catch (Throwable t) {
        log.error("Failed to write bookmark file", t);
      } finally {
        FileUtil.close(in);
      }
    }
    OSINTConsolePlugin.getConsole().info(
        "Link Extraction: Extracted " + (bookmarks.size() - filteredOutCount)
            + " bookmarks and stored in project " + targetProject.getName());
  }

  /**
   * Cleans the name with FileUtil, then asks the workspace whether it is valid as a file, folder
   * or project name. If it is rejected, every such bookmark gets the same name.
   */
  private String createValidResourceName(String filename) {
    String validName = FileUtil.createValidFilename(filename);
    IStatus result =
        ResourcesPlugin.getWorkspace().validateName(validName,
            IResource.FILE | IResource.FOLDER | IResource.PROJECT);
    if (result.isOK()) {
      return validName;
    }
    // fallback name when the generated one is not a valid resource name
    return "aFile";
  }

  @Override
  public BookmarkExporter getExporter() {
    return new BookmarkExporterImpl(console, this, workspaceService);
  }

  @Override
  public BookmarkImporter getImporter() {
    return new BookmarkImporterImpl(console, this);
  }
}
