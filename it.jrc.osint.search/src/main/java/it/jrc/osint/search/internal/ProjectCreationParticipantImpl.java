package it.jrc.osint.search.internal;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.LinkExtractorDescription;
import it.jrc.osint.search.SearchPlugin;
import it.jrc.osint.workspace.BaseProject;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.ProjectCreationParticipant;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

/**
 * This {@link ProjectCreationParticipant} writes the built-in link extractor descriptions into new projects (except
 * for {@link CaseProject CaseProjects}).
 */
public class ProjectCreationParticipantImpl implements ProjectCreationParticipant
{
    private static final Logger log = LogManager.getLogger(ProjectCreationParticipantImpl.class.getName());

    @Override
    public void created(BaseProject baseProject)
    {
        // CaseProjects do not get the default link extractor descriptions
        if(baseProject instanceof CaseProject)
            return;

        IFolder configFolder = baseProject.getSystemFolder("Search Tools");

        // Save each built-in link extractor description as a file in the project
        SearchServiceImpl ss = (SearchServiceImpl) SearchPlugin.getSearchService();
        List<LinkExtractorDescription> builtInExtractors = DefaultLinkExtractorDescriptions
                .getLinkExtractorDescriptions(ss);
        for(LinkExtractorDescription led : builtInExtractors)
        {
            // The file name is the description name plus ".led", so two descriptions with the same
            // name map to one file.
            IFile ledFile = configFolder.getFile(led.getName() + "." + "led");
            try
            {
                // If a file cannot be created, for example because it already exists, the error is
                // only logged and the remaining descriptions are still written.
                ledFile.create(ss.saveLinkExtractorDescription(led), true, null);
            }
            catch(CoreException e)
            {
                log.error("Failed to create default link extractor description", e);
            }
        }
        // Listeners are notified once, after the loop, even when some files failed.
        ss.fireLinkExtractorDescriptionsChanged();

    }
}
