/*
 * Weighted edge between one entity and one document id, built from a DocumentEntityRelation whose
 * weight it copies and can later raise one step at a time. Identity is the entity plus the
 * document id.
 */
package it.jrc.osint.analysis.graph;

import it.jrc.osint.analysis.relation.DocumentEntityRelation;
import it.jrc.osint.extract.entities.Entity;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DocumentEntityEdge implements GraphEdge<Object> {
    private Entity entityVertex;
    private String docVertex;
    private int weight;
    private final int hashCode;

    public DocumentEntityEdge(Entity entVertex, String docVertex, DocumentEntityRelation aRelation) {
        this.entityVertex = entVertex;
        this.docVertex = docVertex;
        // The weight is a copied int, so later changes to the relation do not reach this edge.
        this.weight = aRelation.getWeight();

        // Hash combines the entity's id with the document id; equals below compares the entity
        // itself and the document id.
        this.hashCode = new HashCodeBuilder(13, 31).append(this.entityVertex.getId()).append(this.docVertex).toHashCode();
    }

    public Entity getEntity() {
        return entityVertex;
    }

    public String getDocumentId() {
        return docVertex;
    }

    @Override
    public Object getOtherVertex(Object ent) {
        // Accepts either endpoint type and returns the opposite one, or null when the argument is
        // neither.
        if (entityVertex.equals(ent)) {
            return docVertex;
        }
        else if (docVertex.equals(ent)) {
            return entityVertex;
        }
        else return null;
    }

    public Entity getEntityVertex() {
        return entityVertex;
    }

    public String getDocumentVertex() {
        return docVertex;
    }

    @Override
    public Object[] getVertices() {
        // The document comes first in this array, the entity second.
        return new Object []{docVertex, entityVertex};
    }

    public String getLabel() {
        return "";
    }

    @Override
    public int getWeight() {
        return this.weight;
    }

    public void increaseWeight() {
        weight++;
    }

    @Override
    public int hashCode() {
        return this.hashCode;
    }

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null)
            return false;
        if (otherObject == this)
            return true;

        if (otherObject instanceof DocumentEntityEdge) {
            DocumentEntityEdge otherEdge = (DocumentEntityEdge) otherObject;

            if (this.entityVertex.equals(otherEdge.entityVertex) && this.docVertex.equals(otherEdge.docVertex))
                return true;

            return false;
        }
        else return false;
    }
}
