package de.dfki.crone.filters;

import de.dfki.crone.Crone;
import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.core.TransitiveTreeFactory;

import java.util.List;

import junit.framework.TestCase;

/**
 * The Killer filter as Crone runs it before matching, on the reference profiles with the range
 * [-1, 1] of DoubleAttribute_root2. Instance_1 is of the same class in both profiles.
 */
public class KillerTest extends TestCase {

    private static final String DIR = "resource/RDFFiles/reference/";

    private Crone crone;
    private TransitiveTree queryTree;
    private TransitiveTree caseTree;

    protected void setUp() throws Exception {
        TransitiveTree baseTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF(
                "baseOntology", DIR + "reference.n3.rdfs", 1, null).getFirst();
        crone = new Crone(baseTree);
        queryTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF("query", DIR + "reference_1.n3.rdf", 1, baseTree).getFirst();
        caseTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF("case", DIR + "reference_2.n3.rdf", 1, baseTree).getFirst();
    }

    private static void setValue(TransitiveTree tree, double dValue) {
        List values = (List) tree.getInstanceNode("http://crone#Instance_1").getAttributeValues("http://crone#DoubleAttribute_root2");
        values.set(0, new Double(dValue));
    }

    private void assertRejected() throws Exception {
        Crone.MatchResult result = crone.matchInstances(queryTree, caseTree);
        assertEquals(0.0, result.getSimilarity(), 0.0);
        assertEquals(new Double(0.0), result.getNodeAnnotations().get(queryTree.getInstanceNode("http://crone#Instance_1")));
    }

    public void testProcess() throws Exception {
        // above the range against a case value below the upper bound
        setValue(queryTree, 2.0);
        assertRejected();

        // below the range against a case value at the upper bound
        setValue(queryTree, -2.0);
        setValue(caseTree, 1.0);
        assertRejected();

        // below the range against a case value below the upper bound: no contradiction
        setValue(caseTree, 0.5);
        assertTrue(crone.matchInstances(queryTree, caseTree).getSimilarity() > 0.0);
    }
}
