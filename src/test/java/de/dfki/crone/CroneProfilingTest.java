/*
 * Measures how long the Crone matcher takes. It loads a base ontology and configuration, gets the
 * query and case trees once, and runs untimed warm-up matches. It then logs the wall-clock time of
 * 10,000 further matches together with the last result. A main method runs the class through the
 * JUnit text runner, and a second timing method repeats the steps for other files but is not
 * picked up by JUnit.
 */
package de.dfki.crone;

import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.core.TransitiveTreeFactory;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class CroneProfilingTest extends TestCase
{
  static
  {
    // This runs when the class loads, before the tests obtain any logger, so the debug logging
    // configuration can take effect.
    System.setProperty("java.util.logging.config.file", "config/DebugLogging.properties");
  }

  /** The main program of this test class. Indirectly calls the JUnit TestRunner to execute the test cases */
  public static void main(String[] args)
  {
    String[] straArgs = new String[1];

    straArgs[0] = "de.dfki.crone.CroneProfilingTest";

    // Passing the class name makes the text runner load this class and run its test methods.
    TestRunner.main(straArgs);
  }


  /**
   * Test method for (@link de.dfki.crone.Crone#matchInstances(TransitiveTree,TransitiveTree)}.
   * @throws Exception thrown from the ontology construction
   */
  public void testMatchInstancesStringString() throws Exception
  {
    TransitiveTree baseOntology;
    String strRefConfigurationPath;

    CroneProperties.getLogger().info("read baseOntology");

    TransitiveTreeFactory.setRDFBackend(1);
    String strBaseOntologyPath = "resource/RDFFiles/reference/reference.n3.rdfs";
    baseOntology = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF("baseOntology", strBaseOntologyPath, 1, null).getFirst();

    CroneProperties.getLogger().info("..finished");

    strRefConfigurationPath = "config/matchProperties_reference.rdf";
    Crone crone = new Crone(baseOntology, strRefConfigurationPath);
    // Both trees are obtained before timing starts, so the measured loop covers only
    // matchInstances calls.
    TransitiveTree queryTree = crone.getTreeFromInstancesCache("resource/RDFFiles/reference/reference_1.n3.rdf");
    TransitiveTree caseTree = crone.getTreeFromInstancesCache("resource/RDFFiles/reference/reference_2.n3.rdf");

    // warm up
    for (int i = 0; i < 100; i++)
    {
      // The 100 untimed runs let the JVM load and compile the matching code first, so that
      // start-up cost stays out of the measurement.
      crone.matchInstances(queryTree, caseTree);
    }

    long lStart = System.currentTimeMillis();
    Crone.MatchResult result = null;

    for (int i = 0; i < 10000; i++)
    {
      // Only the last result is kept. It is logged after timing ends, so the logging stays outside
      // the measured interval.
      result = crone.matchInstances(queryTree, caseTree);
    }

    // This is the total for all 10,000 matches in milliseconds. Divide by 10,000 for one match,
    // e.g. 2500 ms gives 0.25 ms per match.
    long lMatchTime = System.currentTimeMillis() - lStart;

    CroneProperties.getLogger().info(new StringBuffer().append("Matching time:  ").append(lMatchTime).append("millis for 10 000 matches").toString());
    CroneProperties.getLogger().info(result.toString());
  }

  /**
   * JUnit 3 runs only public methods whose names begin with test, so the leading underscore keeps
   * this method out of the run. It uses the one-argument Crone constructor and does not set the
   * RDF backend.
   */
  public void _test2() throws Exception
  {
    TransitiveTree baseOntology;
    Crone crone;

    CroneProperties.getLogger().info("read baseOntology");

    String strBaseOntologyPath = "/home/user/Projectz/ContigoPME/resource/RDFFiles/contigo_V0.41/Contigo_Profile_V0.45.rdfs";
    baseOntology = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF("baseOntology", strBaseOntologyPath, 0, null).getFirst();

    CroneProperties.getLogger().info("..finished");

    crone = new Crone(baseOntology);
    TransitiveTree queryTree = crone.getTreeFromInstancesCache("resource/RDFFiles/contigo_V0.41/Contigo_Profile_V0.41_user___Pizza_WuerstchenCocktailsWeinPils_.rdf");
    TransitiveTree caseTree = crone.getTreeFromInstancesCache("resource/RDFFiles/contigo_V0.41/Contigo_Profile_V0.41_pub__PizzaAlkoholisch.rdf");

    // warm up
    for (int i = 0; i < 100; i++)
    {
      crone.matchInstances(queryTree, caseTree);
    }

    long lStart = System.currentTimeMillis();

    for (int i = 0; i < 10000; i++)
    {
      crone.matchInstances(queryTree, caseTree);
    }

    long lMatchTime = System.currentTimeMillis() - lStart;

    CroneProperties.getLogger().info(new StringBuffer().append("Matching time:  ").append(lMatchTime).append("millis for 10 000 matches").toString());
  }
}
