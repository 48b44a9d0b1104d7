package it.jrc.osint.util;

import java.beans.PropertyChangeListener;

/**
 * Dirty state is published through property change events rather than polled.
 */
public interface WorkspaceFileEditorModel {
    
    /**
     * Fired with boolean old and new values, and only when the dirty state flips.
     */
    public static final String PROP_DIRTY = "dirty";
    
    /**
     * Add the given listener, which will be notified if the workspace file changes.
     *  
     * @param listener the listener to be notified
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);
    
    /**
     * Remove the given listener from the notification lists.
     * 
     * @param listener the listener to be removed
     */
    public void removePropertyChangeListener(PropertyChangeListener listener);
    
    /** 
     * Is the model in a dirty state (i.e. has changed since it was last checkpointed OR, if
     * currently writing it to storage, have some modifications not yet been written out?)
     * 
     * @return whether we're dirty
     */
    public boolean isDirty();
    
    /**
     * Called after the file has been saved to file storage. 
     */
    public void afterSave();

    /**
     * Called after the persisted state of the object was made. 
     */
    public void checkpoint();
    
}
