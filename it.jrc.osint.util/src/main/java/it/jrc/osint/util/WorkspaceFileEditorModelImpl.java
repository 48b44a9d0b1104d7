package it.jrc.osint.util;

import it.jrc.osint.util.io.IOUtil;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * The base implementation of the content model for editors of workspace files.
 * 
 *
 */
public abstract class WorkspaceFileEditorModelImpl implements WorkspaceFileEditorModel, Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Same string as the interface constant; listeners match on this value.
     */
    public static final String PROP_DIRTY = "dirty";
    
    /**
     * Not serialized, so registered listeners are not carried across serialization. The
     * constructor creates it, and readObject creates it again after deserialization.
     */
    private transient PropertyChangeSupport propertyChangeSupport;

    protected boolean dirty;

    /**
     * Serialized form of the last checkpoint; null until the first checkpoint.
     */
    private String checkPointStateStr;
    
    public WorkspaceFileEditorModelImpl(){
        this.propertyChangeSupport = new PropertyChangeSupport(this);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.propertyChangeSupport = new PropertyChangeSupport(this);
    }

    /** Returns the object that is to be persisted to file storage. */        
    protected abstract Serializable getPersistenceObject();

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.propertyChangeSupport.removePropertyChangeListener(listener);
    }    

    public boolean isDirty(){
        return dirty;
    }

    public void afterSave(){
        // do nothing unless it's interesting to know
    }
    
    /**
     * Called after the persisted state of the object was made. 
     */
    public void checkpoint(){
        // The snapshot is stored before dirty is cleared, so listeners told of the change see a
        // model that already matches the checkpoint.
        this.checkPointStateStr = IOUtil.serialize(getPersistenceObject());
        if(dirty){
            dirty = false;
            this.propertyChangeSupport.firePropertyChange(PROP_DIRTY, true, false);
        }               
    }
    
    /**
     * Called before the check if the model has changed is done. Subclasses can use this opportunity
     * to set up things prior to the actual comparison. 
     */
    protected void prepareChangedModelCheck() {
        // do nothing unless there's a reason for something here ...
    }
    
    /** 
     * Returns whether the model has modifications compared to the last checkpointed state or not.
     * @return whether the model differs from the last checkpoint
     */
    protected boolean hasModelChanged() {
        prepareChangedModelCheck();
        // A null persistence object counts as changed only if a checkpoint string exists.
        if(getPersistenceObject() == null){
            return this.checkPointStateStr != null;
        }
        String currentStateStr = IOUtil.serialize(getPersistenceObject());
        if(this.checkPointStateStr == null){
            return true; // no checkpoint stored earlier
        }
        // Compares serialized forms, so undoing an edit makes the model clean again.
        return !this.checkPointStateStr.equals(currentStateStr); 
        
    }
    
    // this should be called from inside subclasses when any modification is made. Otherwise we do not know that modifications are there.
    protected void modelChanged() {
        // Subclasses must call this after every change, or dirty is never set.
        boolean modelChanged = hasModelChanged();   
        if(dirty != modelChanged){
            dirty = modelChanged;
            // Fired only on a flip, so the old value is always the negation of the new one.
            this.propertyChangeSupport.firePropertyChange(PROP_DIRTY, !modelChanged, modelChanged);
        }
    }
    
  
    
}
