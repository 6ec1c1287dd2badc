package de.dfki.crone.similarity.attributes;

import de.dfki.crone.Crone;
import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.similarity.Configurable;

/**
 * Abstract class for the implementation of an attribute-specific
 * similarity function <i>sim<sub>A</sub></i> within the composite attribute similarity
 * function <i>sim<sub>D</sub></i>. Derived classes provide concrete intra- and
 * inter-hierarchical similarity functions.
 * <p>
 * Intra-hierarchical similarity measures are for example:
 * IdenticalNumber, IdenticalString, MaxNumber, MinNumber and NumberDistance.
 * <p>
 * Inter-hierarchical similarity measures internally instantiate <i>sim<sub>D</sub></i> with a specific
 * {@linkplain de.dfki.crone.similarity.relationships.AttributeRelationshipComparator AttributeRelationshipComparator sim<sub>R</sub>},
 * and the end user can switch between them like between intra-hierarchical measures.
 * <p>
 * The abstract class <tt>AttributeComparator</tt> is accompanied by another one, named
 * {@linkplain AttributeSetComparator AttributeSetComparator sim<sub>S</sub>}, to be able to instantiate the set similarity function
 * <i>sim<sub>S</sub></i> for intra-hierarchical operation as well as for both local and global inter-hierarchical comparison.
 * The purpose of <i>sim<sub>S</sub></i> is to compute similarities of sets of values - arising by algorithmic
 * restructuring - of an attribute without knowing the type of values of the restructured set. In case of global
 * inter-hierarchical examination the purpose changes slightly - instead of atomic attribute values',
 * instance nodes' set similarities are to be computed.
 *
 */
public abstract class AttributeComparator implements Configurable {
  /**
   * Reference to concrete base ontology that supplies relationships between hierarchical class nodes
   * which are to be compared within individual attributes.
   */
  protected static TransitiveTree m_baseOntology = null;

  /**
   * The name of the attribute that is constructed and operated by the specific class that is derived
   * from <tt>AttributeComparator</tt>.
   */
  protected String m_strAttributeName2Compare = null;

  /**
   * Constructor for the classes derived from {@linkplain AttributeComparator AttributeComparator},
   * to be called by derived classes only.
   *
   * @param baseOntology the ontology that gets assigned to class variable <i>m_baseOntology</i>
   * @param strAttributeName2Compare the name of the attribute that gets assigned to variable <i>m_strAttributeName2Compare</i>
   *
   */
  public AttributeComparator(TransitiveTree baseOntology, String strAttributeName2Compare) {
    // The ontology field is static, so every constructor call replaces it for all comparators of
    // every subclass; the last comparator built decides which ontology all of them see.
    m_baseOntology = baseOntology;
    // The attribute name is per instance and is read by subclasses, for example to look up
    // attribute-specific ranges in the CRONE properties.
    m_strAttributeName2Compare = strAttributeName2Compare;
  }

  /**
   * Abstract class method as frame for all local attribute value comparison functions
   * that are to be implemented.
   *
   * @param queryValue the query value to be compared
   * @param caseValue the case value to be compared with the query value
   * @param matchMetaData a container for meta data to be collected during the similarity computation process
   * @return the <i>sim<SUB>A</SUB></i> similarity value of query and case attribute value, a double value within [0,1]
   * @exception Exception if <i>queryValue</i> or <i>caseValue</i> is not of an expected data type
   *
   */
  public abstract Double getSimilarity(
      Object queryValue,
      Object caseValue,
      Crone.MatchMetadata matchMetaData
      ) throws Exception;
}
