package de.dfki.crone.similarity.relationships;

import de.dfki.crone.Crone;
import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.core.TransitiveTreeClassNode;
import de.dfki.crone.similarity.Configurable;

/**
 * The AttributeRelationshipComparator provides a method to get a similarity value for two different attributes.
 *
 */
public abstract class AttributeRelationshipComparator implements Configurable {
    
    /**
     * Shared with subclasses and used for all node lookups.
     */
    TransitiveTree m_baseOntology;
    
    /**
     * Constructor
     *
     * @param baseOntology the base ontology
     */
    public AttributeRelationshipComparator(TransitiveTree baseOntology) {
        m_baseOntology=baseOntology;
    }
    
    /**
     * Returns the similarity of a query node to a case node in the base ontology.
     */
    public abstract float getRelationshipSimilarity(TransitiveTreeClassNode queryNode,TransitiveTreeClassNode caseNode,Crone.MatchMetadata matchMetaData);
    /**
     * Must run after configuration and before any similarity is asked for.
     */
    public abstract void init() throws Exception;
    
}
