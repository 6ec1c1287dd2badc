/*
 * Loads a base ontology through TransitiveTreeFactory, builds a Crone matcher from it and a
 * match-property configuration, and logs how similar query profiles are to case profiles. The
 * static matcher is built once when the class loads and is used by the profile-path test. The
 * second test builds its own matcher from a different ontology file and reads its profiles into
 * trees before matching. explainMovieResult turns a match result's per-node annotations into
 * readable text. The RDF backend setting is static factory state, so each loading step sets it
 * before reading files.
 */
package de.dfki.crone;

import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.core.TransitiveTreeFactory;
import de.dfki.crone.core.TransitiveTreeInstanceNode;

import java.util.Iterator;
import java.util.Map;

import junit.framework.TestCase;

public class CroneMovieTest extends TestCase
{
  /** The CRoNE instance for all tests */
  private static Crone m_matcher;

  /** Initiliaze the matcher */
  static
  {
    // java.util.logging reads this property only when its LogManager first starts, so it has to be
    // set before any logger is created by the getLogger call below.
    System.setProperty("java.util.logging.config.file", "config/DebugLogging.properties");
    try
    {
      CroneProperties.getLogger().info("read base Ontology");
      String strBaseOntologyPath = "resource/RDFFiles/contigo_phase3_V0.1/Contigo_Ontology_Phase3_V0.1.n3.rdfs";
      TransitiveTreeFactory.setRDFBackend(1);
      // getTransitiveTreeFromRDF returns a collection whose first element is taken as the tree.
      // Here the last argument is null, while the profile loads in the second test pass the base
      // ontology tree there.
      TransitiveTree baseOntology = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF("baseOntology", strBaseOntologyPath, 1, null).getFirst();


      String strRefConfigurationPath = "config/matchProperties_Contigo_Phase3.rdf";
      // The matcher is static, so every test that uses m_matcher shares this one instance and the
      // ontology loaded above. Any exception while loading ends up as the cause of the
      // ExceptionInInitializerError.
      m_matcher = new Crone(baseOntology, strRefConfigurationPath);
    }
    catch(Exception e)
    {
      // A failed load fails the class load with this cause.
      throw new ExceptionInInitializerError(e);
    }
  }

  /**
   * Test method for (@link de.dfki.crone.Crone#matchInstances(String,String)}.
   * @throws Exception thrown from the ontology construction
   */
  public void testMatchInstances_Underworld() throws Exception
  {
    // The two case profiles stay fixed while the query path is reassigned to four variants below.
    // Each variant is matched against both cases, which gives eight matches in all.
    String caseProfileName1 = "resource/RDFFiles/contigo_phase3_V0.1/Contigo_Ontology_Phase3_V0.1_SleepyHollow.n3.rdf";
    String caseProfileName2 = "resource/RDFFiles/contigo_phase3_V0.1/Contigo_Ontology_Phase3_V0.1_Underworld.n3.rdf";
    String queryProfileName = "resource/RDFFiles/contigo_phase3_V0.1/Contigo_Ontology_Phase3_V0.1_MYUnderworld_negative.n3.rdf";

    Crone.MatchResult result;

      // negative
      System.err.println();
      CroneProperties.getLogger().info(new StringBuffer().append("Will match '").append(queryProfileName).append("' <--> '").append(caseProfileName1).append("'").toString());
      // This overload of matchInstances takes file paths rather than trees. Only the overall
      // similarity is logged and nothing is asserted, so the test fails only when an exception is
      // thrown.
      result = m_matcher.matchInstances(queryProfileName, caseProfileName1);
      CroneProperties.getLogger().info(new StringBuffer().append("Annotated result:\n").append(result.getSimilarity()).toString());

      System.err.println();
      CroneProperties.getLogger().info(new StringBuffer().append("Will match '").append(queryProfileName).append("' <--> '").append(caseProfileName2).append("'").toString());
      result = m_matcher.matchInstances(queryProfileName, caseProfileName2);
      CroneProperties.getLogger().info(new StringBuffer().append("Annotated result:\n").append(result.getSimilarity()).toString());


      // 0.5
    queryProfileName = "resource/RDFFiles/contigo_phase3_V0.1/Contigo_Ontology_Phase3_V0.1_MYUnderworld_0.5.n3.rdf";

      System.err.println();
      CroneProperties.getLogger().info(new StringBuffer().append("Will match '").append(queryProfileName).append("' <--> '").append(caseProfileName1).append("'").toString());
      result = m_matcher.matchInstances(queryProfileName, caseProfileName1);
      CroneProperties.getLogger().info(new StringBuffer().append("Annotated result:\n").append(result.getSimilarity()).toString());

      System.err.println();
      CroneProperties.getLogger().info(new StringBuffer().append("Will match '").append(queryProfileName).append("' <--> '").append(caseProfileName2).append("'").toString());
      result = m_matcher.matchInstances(queryProfileName, caseProfileName2);
      CroneProperties.getLogger().info(new StringBuffer().append("Annotated result:\n").append(result.getSimilarity()).toString());


      // 1.0
      queryProfileName = "resource/RDFFiles/contigo_phase3_V0.1/Contigo_Ontology_Phase3_V0.1_MYUnderworld_1.0.n3.rdf";

      System.err.println();
      CroneProperties.getLogger().info(new StringBuffer().append("Will match '").append(queryProfileName).append("' <--> '").append(caseProfileName1).append("'").toString());
      result = m_matcher.matchInstances(queryProfileName, caseProfileName1);
      CroneProperties.getLogger().info(new StringBuffer().append("Annotated result:\n").append(result.getSimilarity()).toString());

      System.err.println();
      CroneProperties.getLogger().info(new StringBuffer().append("Will match '").append(queryProfileName).append("' <--> '").append(caseProfileName2).append("'").toString());
      result = m_matcher.matchInstances(queryProfileName, caseProfileName2);
      CroneProperties.getLogger().info(new StringBuffer().append("Annotated result:\n").append(result.getSimilarity()).toString());

      // 0.0
      queryProfileName = "resource/RDFFiles/contigo_phase3_V0.1/Contigo_Ontology_Phase3_V0.1_MYUnderworld_0.0.n3.rdf";

      System.err.println();
      CroneProperties.getLogger().info(new StringBuffer().append("Will match '").append(queryProfileName).append("' <--> '").append(caseProfileName1).append("'").toString());
      result = m_matcher.matchInstances(queryProfileName, caseProfileName1);
      CroneProperties.getLogger().info(new StringBuffer().append("Annotated result:\n").append(result.getSimilarity()).toString());

      System.err.println();
      CroneProperties.getLogger().info(new StringBuffer().append("Will match '").append(queryProfileName).append("' <--> '").append(caseProfileName2).append("'").toString());
      result = m_matcher.matchInstances(queryProfileName, caseProfileName2);
      CroneProperties.getLogger().info(new StringBuffer().append("Annotated result:\n").append(result.getSimilarity()).toString());

  }

  /**
   * Returns a String explaining the match result: the overall similarity, followed by the node annotation
   * of each annotated instance and its class.
   *
   * @param result
   *         the result of the matching (between the both profiles)
   * @return a String explaining this match result
   */
  String explainMovieResult(Crone.MatchResult result)
  {
    // The node annotations are used as a raw Map, so each key and value is cast below. A key that
    // is not a TransitiveTreeInstanceNode, or a value that is not a Double, throws
    // ClassCastException. Lines come out in the map's iteration order.
    Iterator itresultSet = result.getNodeAnnotations().entrySet().iterator();
    Map.Entry resultEntry;
    TransitiveTreeInstanceNode instanceNode;
    Double dNodeAnnotation;
    StringBuffer strbResult = new StringBuffer();

    // The header line is written even when there are no annotations, so an empty map yields only
    // the overall similarity line.
    strbResult.append(new StringBuffer().append("Overall Similarity: ").append(result.getSimilarity()).toString()).append("\n");
    while(itresultSet.hasNext())
    {
      resultEntry = (Map.Entry) itresultSet.next();
      instanceNode = (TransitiveTreeInstanceNode) resultEntry.getKey();
      dNodeAnnotation = (Double) resultEntry.getValue();

      strbResult.append("Instance '").append(instanceNode.getStringID());

      if(instanceNode.getDirectClassNode().getStringID().equals("http://contigo#WeightedString"))
        strbResult.append("(").append(instanceNode.getAttributeValueFirst("http://contigo#StringValue")).append(")");

      strbResult.append("' of Class '").append(instanceNode.getDirectClassNode().getStringID()).append("' =>NodeAnnotation: ").append(dNodeAnnotation).append("\n");
    }

    return strbResult.toString();
  }



  /**
   * Test method for (@link de.dfki.crone.Crone#matchInstances(TransitiveTree,TransitiveTree)}.
   * @throws Exception thrown from the ontology construction
   */
  public void testMatchInstances_ChristopheFirstTest() throws Exception
  {
      String strBaseOntologyRDFSPath = "resource/RDFFiles/chris++_firstTest/Contigo_Ontology_Phase3_V2.1.xml.rdfs";

      // This test uses backend 0 and its own ontology file, so it builds a separate matcher
      // instead of reusing the static one.
      TransitiveTreeFactory.setRDFBackend(0);
      TransitiveTree baseOntologyTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF("baseOntology", strBaseOntologyRDFSPath, 0, null).getFirst();


      String strRefConfigurationPath = "config/matchProperties_Contigo_Phase3.rdf";
      Crone matcher = new Crone(baseOntologyTree, strRefConfigurationPath);

     String queryProfilePath = "resource/RDFFiles/chris++_firstTest/1.n3.rdf";
    String caseProfilePath = "resource/RDFFiles/chris++_firstTest/2.n3.rdf";

    // The backend is set again right before the profiles are read because it is static factory
    // state shared with other loads.
    TransitiveTreeFactory.setRDFBackend(0);
      // Profiles are read into trees with baseOntologyTree as the last argument, and the tree
      // overload of matchInstances is then used instead of the path overload.
      TransitiveTree queryProfile = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF("query", queryProfilePath, 1, baseOntologyTree).getFirst();
      TransitiveTree caseProfile = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF("case", caseProfilePath, 1, baseOntologyTree).getFirst();

    Crone.MatchResult result;

      System.err.println();
      CroneProperties.getLogger().info(new StringBuffer().append("Will match '").append(queryProfilePath).append("' <--> '").append(caseProfilePath).append("'").toString());
      // The result is logged twice: first the bare similarity, then the per-node breakdown built
      // by explainMovieResult.
      result = matcher.matchInstances(queryProfile, caseProfile);
      CroneProperties.getLogger().info(new StringBuffer().append("Annotated result:\n").append(result.getSimilarity()).toString());
      System.err.println();
      CroneProperties.getLogger().info(new StringBuffer().append("Annotated result:\n").append(explainMovieResult(result)).toString());
  }



}
