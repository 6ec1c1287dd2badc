/*
 * Measures how long matching two instance trees takes. It loads a base ontology from a Turtle RDF
 * file under the working directory and builds a Crone matcher from it and a reference
 * configuration. It then loads a query tree and a case tree through the matcher's instance cache,
 * runs a warm-up and a timed batch of matches, and logs the elapsed time and the last result.
 */
package de.dfki.crone.util;

import de.dfki.crone.Crone;
import de.dfki.crone.CroneProperties;
import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.core.TransitiveTreeFactory;

public class ProfilingTester {
    public static void main(String[] args) throws Exception {
        ProfilingTester tester = new ProfilingTester();
        tester.testMatchInstancesStringString();
    }


    private void testMatchInstancesStringString() throws Exception {
        CroneProperties.getLogger().info("read baseOntology");
        String strBaseOntologyPath = CroneProperties.getWorkingDirectory() + "/resource/RDFFiles/reference/reference.n3.rdfs";
        TransitiveTree baseOntology =
            (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF("baseOntology", strBaseOntologyPath, TransitiveTreeFactory.RDFTurtleFileOrDirectoryPath, null).getFirst();
        CroneProperties.getLogger().info("..finished");

        String strRefConfigurationPath = CroneProperties.getWorkingDirectory() + "/config/matchProperties_reference.rdf";
        Crone crone = new Crone(baseOntology, strRefConfigurationPath);
        TransitiveTree queryTree = crone.getTreeFromInstancesCache(CroneProperties.getWorkingDirectory() + "/resource/RDFFiles/reference/reference_1.n3.rdf");
        TransitiveTree caseTree = crone.getTreeFromInstancesCache(CroneProperties.getWorkingDirectory() + "/resource/RDFFiles/reference/reference_2.n3.rdf");
        // warm-up runs before timing
        for (int i = 0; i < 100; i++) {
            crone.matchInstances(queryTree, caseTree);
        }
        long lStart = System.currentTimeMillis();
        // Keeps the last match so it can be logged once timing is over.
        Crone.MatchResult result = null;
        // Only this loop is timed; the logged total divided by 10000 gives the cost of one match,
        // so 2500 ms means 0.25 ms per match.
        for (int i = 0; i < 10000; i++) {
            result = crone.matchInstances(queryTree, caseTree);
        }
        long lMatchTime = System.currentTimeMillis() - lStart;
        CroneProperties.getLogger().info(new StringBuffer("Matching time:  ").append(lMatchTime).append("millis for 10 000 matches").toString());
        CroneProperties.getLogger().info(result.toString());
    }
}
