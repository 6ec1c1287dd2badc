/*
 * Each test reads the reference schema into a base tree, builds a Crone matcher on it and checks
 * scores from matchInstances. Profiles are either loaded as trees against the base tree and
 * matched directly, or passed as file paths. With paths, Crone looks them up in its instance cache
 * and must fail for one that was removed. One test writes a temporary match configuration that
 * names a boost factor attribute and expects the score 0.
 */
package de.dfki.crone;

import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.core.TransitiveTreeFactory;
import de.dfki.crone.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.NoSuchElementException;

import junit.framework.TestCase;

/**
 * Configuration and matching of the reference profiles, directly and through Crone's cache.
 */
public class CroneMatchTest extends TestCase {

    private static final String REFERENCE_1 = "resource/RDFFiles/reference/reference_1.n3.rdf";
    private static final String REFERENCE_2 = "resource/RDFFiles/reference/reference_2.n3.rdf";

    /**
     * Reads the schema without a base tree and takes the first tree of the returned list. Each
     * call gives a new tree, which testCachedMatching relies on when it swaps the ontology.
     */
    private TransitiveTree readBaseOntology() throws Exception {
        return (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF(
                "baseOntology", "resource/RDFFiles/reference/reference.n3.rdfs", 1, null).getFirst();
    }

    public void testMatchReferenceProfiles() throws Exception {
        TransitiveTree baseOntology = readBaseOntology();
        Crone crone = new Crone(baseOntology);
        TransitiveTree queryTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF(
                "query", REFERENCE_1, 1, baseOntology).getFirst();
        TransitiveTree caseTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF(
                "case", REFERENCE_2, 1, baseOntology).getFirst();

        // Matching a tree with itself must score exactly 1.0.
        Crone.MatchResult identical = crone.matchInstances(queryTree, queryTree);
        assertEquals(1.0, identical.getSimilarity(), 1e-9);
        // the top instance and its three related instances
        assertEquals(4, identical.getNodeAnnotations().size());

        double dSimilarity = crone.matchInstances(queryTree, caseTree).getSimilarity();
        // Two different profiles must score strictly between 0 and 1, so neither a full match nor
        // none.
        assertTrue(dSimilarity > 0.0 && dSimilarity < 1.0);
    }

    public void testBoostFactorOfACaseWithoutIt() throws Exception {
        File fConfig = File.createTempFile("matchProperties_boost", ".rdf");
        fConfig.deleteOnExit();
        // The temporary configuration is the reference configuration's text with one Turtle
        // statement appended, so the cc: prefix that statement uses must already be declared in
        // that file.
        FileUtils.string2File(FileUtils.fileToString("config/matchProperties_reference.rdf")
                + "cc:referenceConfiguration cc:boostFactorAttributeName \"http://crone#DoubleAttribute_root2\" .\n", fConfig.getPath());
        TransitiveTree baseOntology = readBaseOntology();
        Crone crone = new Crone(baseOntology, fConfig.getPath());

        // The shared profile stops after the label. The query appends the boost attribute with
        // -1.0 and its closing dot, while the case only closes the statement.
        String strProfile = "@prefix rdfs: <http://www.w3.org/2000/01/rdf-schema#> . @prefix crone: <http://crone#> ."
                + " crone:Instance_root1 a crone:Root1 ; crone:RelAttribute_root1_2 crone:Instance_0 ."
                + " crone:Instance_0 a crone:SubClass_root2_1 ; rdfs:label \"Instance_0_label\" ";
        TransitiveTree queryTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF(
                "query", strProfile + "; crone:DoubleAttribute_root2 -1.0 .", TransitiveTreeFactory.RDFTurtleString, baseOntology).getFirst();
        TransitiveTree caseTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF(
                "case", strProfile + ".", TransitiveTreeFactory.RDFTurtleString, baseOntology).getFirst();

        // the case instance has fewer attributes and no boost value, which counts as the upper
        // bound 1.0: the query's -1.0 gives the boost 0 and the node 0.5 + 1.0 * (0 - 0.5)
        assertEquals(0.0, crone.matchInstances(queryTree, caseTree).getSimilarity(), 1e-9);
    }

    public void testCachedMatching() throws Exception {
        Crone crone = new Crone(readBaseOntology(), "config/matchProperties_reference.rdf");

        // REFERENCE_1 is passed second, yet its self-match of 1.0 is expected at index 0, so the
        // results are expected best first.
        ArrayList alResults = crone.matchInstances(REFERENCE_1, Arrays.asList(new String[] {REFERENCE_2, REFERENCE_1}));
        double dBest = ((Crone.MatchResult) alResults.get(0)).getSimilarity();
        double dSecond = ((Crone.MatchResult) alResults.get(1)).getSimilarity();
        assertEquals(1.0, dBest, 1e-9);
        assertTrue(dSecond < dBest);

        // a fresh copy of the base ontology under the cached trees gives the same score
        crone.setOntology(readBaseOntology());
        assertEquals(dSecond, crone.matchInstances(REFERENCE_1, REFERENCE_2).getSimilarity(), 1e-9);

        // After removal, matching by that path must throw NoSuchElementException.
        crone.removeTreeFromInstancesCache(REFERENCE_2);
        try {
            crone.matchInstances(REFERENCE_1, REFERENCE_2);
            fail("a tree that is not cached must not be matched");
        } catch (NoSuchElementException e) {
            // expected
        }
    }
}
