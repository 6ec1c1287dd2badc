package de.dfki.crone.similarity.attributes;

import de.dfki.crone.Crone;
import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.similarity.Configurable;
import de.dfki.crone.similarity.relationships.AttributeRelationshipComparator;

import java.util.Collection;

/**
 * Abstract class for the implementation of an attribute-specific
 * <b>set resp. restructuring</b> similarity function <i>sim<sub>S</sub></i>. <p>
 * Its purpose is to compute similarities of sets of values of an attribute independently of
 * the operated layer (intra-hierarchical level, local inter-hierarchical level or
 * global inter-hierarchical level) and the algorithmic restructuring operation type
 * (attribute multiplication by recursive/non-recursive decomposition or reduction into single class occurrence).
 * <p>
 * The attribute set-specific derived classes have to determine the similarity measure used for comparing
 * each possible query-case value pair by using the framework's local sim<sub>A</sub> functions
 * {@linkplain de.dfki.crone.similarity.attributes.AttributeComparator AttributeComparator sim<sub>A</sub>}.
 * For determining the similarity degrees of atomic query and case values, the set-specific comparator has to implement
 * the determination of the aggregated query and case value sets. In case of inter-hierarchical object retrieval
 * the resulting instance-to-instance sim degrees have to be internally aggregated into a single sim degree,
 * which is the similarity value of the relationship between the two hierarchically structured attribute argument sets.
 *
 */
public abstract class AttributeSetComparator implements Configurable {
  /**
   * Reference to concrete base ontology that supplies the transitive composition of class relationships
   * which are to be inferred leading to a relationship similarity degree.
   */
  protected static TransitiveTree m_baseOntology = null;
  /**
   * Like the ontology, this comparator is static and shared by all set comparators, so
   * constructing any subclass replaces it for every other instance.
   */
  protected static AttributeRelationshipComparator m_attributeRelationshipComparator = null;

  /**
   * Both static fields are overwritten on every construction, so the most recently built set
   * comparator determines the ontology and relationship comparator used by all of them.
   */
  public AttributeSetComparator(TransitiveTree baseOntology, AttributeRelationshipComparator attributeRelationshipComparator) {
    m_baseOntology = baseOntology;
    m_attributeRelationshipComparator = attributeRelationshipComparator;
  }

  /**
   * Implementations may return null when no query value obtained any sim<sub>A</sub> value, so
   * callers must handle null as well as a value in [0,1].
   */
  public abstract Double getSimilarity(
      Collection queryValueList,
      Collection caseValueList,
      AttributeComparator attComparator,
      Crone.MatchMetadata matchMetaData)
      throws Exception;
}
