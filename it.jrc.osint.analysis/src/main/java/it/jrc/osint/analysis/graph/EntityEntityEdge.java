/*
 * Weighted link between two entities that behaves as unordered: equality and hash ignore which
 * entity is source and which is target. The weight starts at 1 and is raised by one per repeat.
 */
package it.jrc.osint.analysis.graph;

import it.jrc.osint.extract.entities.Entity;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class EntityEntityEdge implements GraphEdge<Entity> {
    private Entity sourceVertex;
    private Entity targetVertex;
    private int weight = 1;

    private final int hashCode;

    public EntityEntityEdge(Entity sourceVertex, Entity targetVertex) {
        this.sourceVertex = sourceVertex;
        this.targetVertex = targetVertex;

        // Summing the two per-id hashes makes (a, b) and (b, a) hash alike, as equals below
        // requires.
        this.hashCode = new HashCodeBuilder(13, 37).append(this.sourceVertex.getId()).hashCode() + new HashCodeBuilder(13, 37).append(this.targetVertex.getId()).hashCode();
    }

    @Override
    public Entity[] getVertices() {
        return new Entity[] { this.sourceVertex, this.targetVertex };
    }

    public Entity getSourceVertex() {
        return this.sourceVertex;
    }

    public Entity getTargetVertex() {
        return this.targetVertex;
    }

    @Override
    public Entity getOtherVertex(Entity ent) {
        // Returns the target when given the source, and the source for any other argument,
        // including an entity not on this edge.
        if (this.sourceVertex.equals(ent)) {
            return this.targetVertex;
        }
        else {
            return this.sourceVertex;
        }
    }

    @Override
    public int getWeight() {
        return this.weight;
    }

    public void increaseWeight() {
        this.weight++;
    }

    @Override
    public int hashCode() {
        return this.hashCode;
    }

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null) {
            return false;
        }
        if (otherObject == this) {
            return true;
        }

        if (otherObject instanceof EntityEntityEdge) {
            EntityEntityEdge otherEdge = (EntityEntityEdge) otherObject;

            if (this.sourceVertex.equals(otherEdge.sourceVertex) && this.targetVertex.equals(otherEdge.targetVertex)) {
                return true;
            }

            // Reversed order still counts as equal, so a graph treats (a, b) and (b, a) as the
            // same edge.
            if (this.sourceVertex.equals(otherEdge.targetVertex) && this.targetVertex.equals(otherEdge.sourceVertex)) {
                return true;
            }

            return false;
        }
        else
            return false;
    }

    @Override
    public String toString() {
        // Renders as the two entities' strings joined by " -- ".
        return new StringBuilder(this.sourceVertex.toString()).append(" -- ").append(this.targetVertex.toString()).toString();
    }
}
