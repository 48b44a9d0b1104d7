/*
 * Carries an event topic together with a set of entities, a project id and a document id. Each
 * constructor fills only some of these fields. The entity constructors set the entities and the
 * project. The document constructor sets only the document id. Fields left unset keep their
 * defaults: an empty set, a null project and ResourceId.NULL_ID.
 */
package it.jrc.osint.analysis.ui;

import it.jrc.osint.ResourceId;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.util.event.SystemEventImpl;

import java.util.HashSet;
import java.util.Set;

public class AnalysisUIEventImpl extends SystemEventImpl implements AnalysisUIEvent {

	
	private Set<Entity> entities = new HashSet<Entity>();
	private ResourceId projectId;
	/**
	 * Defaults to NULL_ID, so events built from entities report that id from getDocumentId rather
	 * than null.
	 */
	private ResourceId docId = ResourceId.NULL_ID;

	public AnalysisUIEventImpl(String topic) {
		super(topic);
	}

	
	/**
	 * Construct with a single Entity
	 * @param topic
	 * @param entity
	 */
	public AnalysisUIEventImpl( String topic, Entity entity, ResourceId project ) {
		super(topic);
		entities.add(entity);
		this.projectId = project;
	}
	
	/**
	 * Construct with a set of entities
	 * @param topic
	 * @param entities
	 */
	public AnalysisUIEventImpl( String topic, Set<Entity> entities, ResourceId projectId) {
		super(topic);
		// The caller's set is stored as given, so later changes to it show through getEntities.
		this.entities = entities;
		this.projectId = projectId;
	}

	/**
	 * Construct given the document Id.
	 * @param topic 
	 */
	public AnalysisUIEventImpl( String topic, ResourceId docId ) {
		super(topic);
		this.docId = docId;
	}
	
	public void setDocumentId(ResourceId id) {
		this.docId = id;
	}

	/** 
	 * {@inheritDoc}
	 */
	public ResourceId getDocumentId() {
		return this.docId;
	}
	
	public void setProjectId(ResourceId projectId) {
		this.projectId = projectId;
	}
	
	@Override
	public Set<Entity> getEntities() {
		return entities;
	}

	@Override
	public ResourceId getProjectId() {
		return projectId;
	}

}
