/*
 * Runs category matching as an Eclipse background job. It walks every case project in the
 * workspace, pulls each document meta item from that project's producer, and scores the item's RSS
 * text against the alert filters of the cmatcher service. Alerts that pass their score threshold
 * or their combination rule become category elements. These are attached to the RSS item and
 * gathered into a DocumentCategoryRelation, which is added to the CategoryDatamodel given at
 * construction. Progress gives one unit to each project and one tick to each item, and
 * cancellation is checked between projects and between items.
 */
package it.jrc.osint.cmatcher.internal;

import it.jrc.alert.Alert;
import it.jrc.alert.AlertManager;
import it.jrc.alert.AlertResult;
import it.jrc.emmutils.Utils;
import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.cmatcher.CategoryDatamodel;
import it.jrc.osint.cmatcher.CmatcherPlugin;
import it.jrc.osint.cmatcher.DocumentCategoryRelation;
import it.jrc.osint.console.Console;
import it.jrc.osint.console.OSINTConsolePlugin;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.metadata.RepositoryMetaData;
import it.jrc.osint.util.concurrent.Producer;
import it.jrc.osint.util.concurrent.ProgressMonitor;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.rss.RSSItem;
import it.jrc.rss.SimpleElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class CategoryDatamodelJob
extends Job {
    private static final Logger log = LogManager.getLogger(CmatcherPlugin.class.getName());
    /**
     * This datamodel is filled as the job runs; getCategoryDatamodel hands the same instance back,
     * so callers can read the results after the job ends.
     */
    private CategoryDatamodel cd;

    public CategoryDatamodelJob(String name, CategoryDatamodel cd) {
        super(name);
        this.cd = cd;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        this.performGetCategoryDatamodel(this.cd, monitor);
        // Matching stops early on cancellation, which is reported here.
        if (monitor.isCanceled()) {
            return Status.CANCEL_STATUS;
        }
        return Status.OK_STATUS;
    }

    public CategoryDatamodel getCategoryDatamodel() {
        return this.cd;
    }

    private void performGetCategoryDatamodel(CategoryDatamodel cd, IProgressMonitor monitor) {
        List<CaseProject> listCaseProjects = CmatcherPlugin.getWorkspaceService().getCaseProjects();
        // The monitor gets one beginTask and one done in total, with one unit per case project;
        // each project reports through its own sub-monitor.
        monitor.beginTask("Performing category matching ", listCaseProjects.size());
        try {
            for (CaseProject cp : listCaseProjects) {
                // A cancel stops before the next project; the remaining projects are skipped and
                // run then returns CANCEL_STATUS.
                if (monitor.isCanceled()) break;
                Producer<DocumentMetaItem> itemProducer = cp.getMetaItemProducer();
                // Each sub-monitor uses up exactly one unit of the parent's total when it
                // finishes.
                this.matchCategories(itemProducer, cd, new SubProgressMonitor(monitor, 1));
            }
        }
        finally {
            monitor.done();
        }
    }

    /**
     * Matches every item the producer yields, one at a time, until it runs out or m is cancelled;
     * cancellation is checked only when m is not null.
     */
    public void matchCategories(Producer<DocumentMetaItem> itemProducer, CategoryDatamodel categoryDatamodel, IProgressMonitor m) {
        ProgressMonitor monitor = new ProgressMonitor(m);
        // The producer's expected count sets the total, so progress is only as accurate as that
        // estimate.
        monitor.beginTask("Matching categories ", itemProducer.expectedItemCount());
        try {
            while (itemProducer.hasNext()) {
                if (m != null && m.isCanceled()) break;
                DocumentMetaItem item = itemProducer.next();
                this.matchItemCategories(item, categoryDatamodel);
                if (monitor == null) continue;
                monitor.worked(1);
            }
            return;
        }
        finally {
            // Called in finally so the monitor is closed even if matching an item throws.
            monitor.done();
        }
    }

    /**
     * A null item is skipped with a warning. If the cmatcher service is missing, the error goes to
     * the log and the console and the item is skipped; this repeats for every item.
     */
    private void matchItemCategories(DocumentMetaItem metaItem, CategoryDatamodel datamodel) {
        if (metaItem == null) {
            log.warn("Cannot match categories from null metaItem");
            return;
        }
        if (CmatcherPlugin.getCmatcherService() == null) {
            log.error("CMatcher service not available");
            Console c = OSINTConsolePlugin.getConsole();
            c.error("Failed to start Category Matcher service");
            return;
        }
        RepositoryMetaData rmd = new RepositoryMetaData(metaItem);
        ResourceId resourceId = rmd.getResourceId();
        DocumentCategoryRelation dcr = new DocumentCategoryRelationImpl(resourceId);
        ArrayList<SimpleElement> categories = new ArrayList<SimpleElement>();
        Set<SimpleElement> categoriesMatched = this.matchCategory(metaItem.getItem());
        // A relation is added only when at least one category matched; a null result (no
        // AlertManager or a filter error) counts as no match.
        if (categoriesMatched != null && categoriesMatched.size() > 0) {
            for (SimpleElement se : categoriesMatched) {
                categories.add(se);
                dcr.addCategory(se);
            }
            datamodel.addCategoryRelation(dcr);
        }
    }

    /**
     * Returns the matched category elements and also adds each one to the item itself, or returns
     * null when filtering cannot run.
     */
    public Set<SimpleElement> matchCategory(RSSItem item) {
        AlertManager am = CmatcherPlugin.getCmatcherService().getAlertManager();
        if (am == null) {
            log.error("AlertManager is null");
            return null;
        }
        HashMap<Alert, AlertResult> alertScore = new HashMap<Alert, AlertResult>();
        try {
            // The filtered text is the title as returned by Utils.checkCase, then ". ", then the
            // body, e.g. "Flood" and "Rain fell" give "Flood. Rain fell".
            alertScore = am.filter(String.valueOf(Utils.checkCase(item.getTitle())) + ". " + item.getText());
        }
        catch (Throwable t) {
            log.error("Error filtering the alerts for the item '" + item.getTitle(), t);
            return null;
        }
        StringBuilder sb = new StringBuilder();
        HashSet<SimpleElement> result = new HashSet<SimpleElement>();
        for (Alert alert : alertScore.keySet()) {
            AlertResult alertResult = alertScore.get(alert);
            // Both checks return a rank, and a negative rank means that test did not match.
            int nScoreRank = alert.exceedsThreshold(alertResult.getScore());
            int nComboRank = alert.containsCombi(alertResult.getPatterns(), alertResult.getNumerator());
            // For example, a score rank of 2 and a combo rank of 0 give 0; a score rank of -1 and
            // a combo rank of 3 give 3.
            int nRank = -1;
            if (nScoreRank < 0 && nComboRank < 0) continue;
            // the better (lower) of the matching ranks wins
            if (nScoreRank >= 0 && nComboRank >= 0) {
                nRank = Math.min(nScoreRank, nComboRank);
            } else if (nScoreRank >= 0) {
                nRank = nScoreRank;
            } else {
                nRank = nComboRank;
            }
            SimpleElement category = new SimpleElement("category", alert.getID());
            category.addAttribute("emm:rank", Integer.toString(nRank));
            category.addAttribute("emm:score", Integer.toString(alertResult.getSimpleScore()));
            StringBuilder triggers = new StringBuilder(32);
            HashMap<String, Integer> words = alertResult.getWords();
            for (String word : words.keySet()) {
                // Triggers are built as "word[value]; " for each word, e.g. "flood[3]; rain[1]; ",
                // then XML-encoded before being stored.
                triggers.append(word).append("[").append(words.get(word)).append("]; ");
            }
            category.addAttribute("emm:trigger", Utils.encodeXML(triggers.toString()));
            item.addCategory(category);
            sb.append(alert.getID()).append("; ");
            result.add(category);
        }
        return result;
    }
}
