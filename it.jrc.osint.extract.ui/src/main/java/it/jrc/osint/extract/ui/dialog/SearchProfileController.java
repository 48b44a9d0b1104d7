/*
 * Mediates between the profile search dialog, its SearchProfileModel and the name variant
 * database. The view calls back into it. A search loads matching variants on a separate thread.
 * Selecting a variant loads its profile into the profile table and enables the Edit, Delete and OK
 * buttons, and deselecting disables them again. Edits to an existing or new profile happen in a
 * child edit dialog; its changes are queued in an operation context and executed on the database
 * only when that dialog returns OK.
 */
package it.jrc.osint.extract.ui.dialog;

import it.jrc.osint.console.Console;
import it.jrc.osint.extract.ExtractionService;
import it.jrc.osint.extract.NameVariant;
import it.jrc.osint.extract.NameVariantDatabase;
import it.jrc.osint.extract.NameVariantProfile;
import it.jrc.osint.extract.entities.EntityType;
import it.jrc.osint.extract.ui.ExtractUIPlugin;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.operations.OperationContext;
import it.jrc.osint.operations.OperationStatus;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SearchProfileController {

    private static final Logger log = LogManager.getLogger(SearchProfileController.class.getName());

    private NameVariantDatabase nvdb;

    private Console console;

    private SearchProfileDialog view;

    private SearchProfileModel model;

    public SearchProfileController(final NameVariantDatabase em, final Console console) {
        this.nvdb = em;
        this.console = console;
        model = new SearchProfileModel();
    }

    /**
     * The dialog is built on the first call and reused afterwards, so parent shells passed on
     * later calls are ignored.
     */
    public int openView(final Shell parentShell) {
        if (view == null) {
            view = new SearchProfileDialog(parentShell, this);
        }
        return view.open();
    }

    protected SearchProfileDialog getView() {
        return view;
    }

    protected SearchProfileModel getModel() {
        return model;
    }

    /**
     * Puts the view into a loading state first: search disabled, a placeholder string in the
     * variants table, an empty profile table, and the selection buttons disabled until a variant
     * is picked again.
     */
    synchronized void performSearch() {
        view.disableSearchButton();
        view.setVariantsTableInput("Loading name variants...");
        view.setNameVariantProfileTableInput(new Object[0]);
        view.disableEditButton();
        view.disableDeleteButton();
        view.disableOkButton();

        // A new single-thread executor runs the lookup. Calling shutdown right after execute still
        // lets that task finish, and the thread then ends. Because the work runs on that thread,
        // synchronized only serialises the setup and submission, not the searches themselves.
        final ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(new Runnable() {

            @Override
            public void run() {
                // Uses the plugin's database for the lookup rather than the nvdb field given to
                // the constructor.
                final NameVariantDatabase em = ExtractUIPlugin.getNameVariantDatabase();
                final List<NameVariant> foundNameVariants = em.findNameVariantsByPattern(model.getSearchPattern());
                model.setNameVariants(foundNameVariants);
                view.setVariantsTableInput(foundNameVariants);
                // An empty result still replaces the placeholder with the empty list before the
                // notice appears. The search button is re-enabled in both cases.
                if (foundNameVariants.isEmpty()) {
                    view.showEmptyResultDialog();
                }
                view.enableSearchButton();
            }

        });
        executor.shutdown();

    }

    void selectNameVariant(final NameVariant selectedVariant) {
        model.setSelectedNameVariant(selectedVariant);
        // Looks up the whole profile through the variant's profile id, so the profile table shows
        // every variant belonging to the selected one's profile.
        final long profileId = model.getSelectedNameVariant()
                        .getProfileId();
        final NameVariantProfile nvp = nvdb.findNameVariantProfile(profileId);
        view.setNameVariantProfileTableInput(nvp);
        view.enableOkButton();
        view.enableEditButton();
        view.enableDeleteButton();
    }

    NameVariant getSelectedNameVariant() {
        return model.getSelectedNameVariant();
    }

    public void setSearchPattern(final String pattern) {
        model.setSearchPattern(pattern);
    }

    public String getSearchPattern() {
        return model.getSearchPattern();
    }

    List<EntityType> getEntityTypes() {
        // Fetched from the extraction service on first use and cached in the model. Only a null
        // value in the model triggers another fetch, so an empty list stays cached.
        if (model.getEntityTypes() == null) {
            final ExtractionService es = ExtractUIPlugin.getExtractionService();
            final List<EntityType> types = es.getEntityTypes();
            model.setEntityTypes(types);
        }
        return model.getEntityTypes();
    }

    public void setFilterEntityType(final EntityType entityType) {
        model.setFilterEntityType(entityType);
        view.applyEntityTypeFilter(entityType);
    }

    public EntityType getFilterEntityType() {
        return model.getFilterEntityType();
    }

    void onCancelDialog() {
        // nothing to do on cancel
    }

    void deselectNameVariant() {
        view.disableDeleteButton();
        view.disableEditButton();
        view.disableOkButton();

    }

    void onViewCreation() {
        view.disableOkButton();
        view.disableDeleteButton();
        view.disableEditButton();

        // The selection buttons start disabled until a variant is selected, and the type filter
        // starts at NULL_TYPE.
        view.setEntityTypeFilter(EntityType.NULL_TYPE);
    }

    void openEditExistingProfileDialog() {
        final NameVariant selectedVariant = model.getSelectedNameVariant();
        final NameVariantProfile nvp = nvdb.findNameVariantProfile(selectedVariant.getProfileId());
        final OperationContext operationContext = nvdb.createOperationContext();
        final EditProfileController editProfileController = new EditProfileController(nvdb);
        editProfileController.editExistingProfile(nvp, operationContext);
        final Shell parentShell = view.getShell();
        final int result = editProfileController.openView(parentShell);

        // Operations queued by the edit dialog are executed only on OK; on any other result they
        // are never executed. The tables are refreshed only after the changes are applied.
        if (result == Window.OK) {
            nvdb.executeOperations(operationContext);
            view.refreshVariantsTableViewer();
            view.refreshProfileTableViewer();
        }
    }

    void openEditNewProfileDialog() {
        final OperationContext operationContext = nvdb.createOperationContext();
        final EditProfileController editProfileController = new EditProfileController(nvdb);
        editProfileController.editNewProfile(operationContext);
        final Shell parentShell = view.getShell();
        final int result = editProfileController.openView(parentShell);

        if (result == Window.OK) {
            nvdb.executeOperations(operationContext);
            view.refreshVariantsTableViewer();
            view.refreshProfileTableViewer();
            // Unlike the existing-profile path, this also enables OK after the new profile is
            // saved.
            view.enableOkButton();
        }
    }

    void deleteProfile() {
        final NameVariant nv = model.getSelectedNameVariant();
        final NameVariantProfile profile = nvdb.findNameVariantProfile(nv.getProfileId());
        // Deletion needs the user's confirmation. The outcome is reported on the console, with the
        // status exception included on failure.
        final boolean delete = view.showConfirmationDialog(
                "Do you want to delete profile " + profile.getName() + " and all its variants?");
        if (delete) {
            final OperationStatus status = nvdb.deleteNameVariantProfile(profile);
            if (status.isOK()) {
                console.info("Deleted Name Variant Profile " + profile.getName() + " from name variants");
            } else {
                console.error(
                        "Failed to delete Name Variant Profile " + profile.getName() + " Cause: " + status.getException());
            }
        }
    }

}
