/*
 * Merges the two reference profiles in two ways. The MergeInstances tool writes a merged file that
 * is loaded back, and InstancesMerger is called directly with a weight per tree. setUp reads a
 * fresh base tree before each test. Both ways must collapse the two top instances into one Root1
 * instance. The direct merge must also average each weight over all trees, counting a tree without
 * the instance as nothing.
 */
package de.dfki.crone.merging;

import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.core.TransitiveTreeClassNode;
import de.dfki.crone.core.TransitiveTreeFactory;
import de.dfki.crone.core.TransitiveTreeInstanceNode;
import de.dfki.crone.rdf.MergeInstances;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import junit.framework.TestCase;

import org.ontoware.rdf2go.model.Syntax;

/**
 * Merging the reference profiles with the default merge configuration.
 */
public class InstancesMergerReferenceTest extends TestCase {

    private static final String DIR = "resource/RDFFiles/reference/";
    private static final String DOUBLE_ATT = "http://crone#DoubleAttribute_root2";

    private TransitiveTree baseTree;

    protected void setUp() throws Exception {
        baseTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF(
                "baseOntology", DIR + "reference.n3.rdfs", 1, null).getFirst();
    }

    /**
     * Asserts that the merged tree has exactly one direct Root1 instance and returns it, so a
     * caller can also use it only as a check.
     */
    private TransitiveTreeInstanceNode mergedRoot1(TransitiveTree mergedTree) {
        TransitiveTreeClassNode root1 = mergedTree.getClassNode("http://crone#Root1");
        assertEquals(1, mergedTree.getDirectInstances(root1).size());
        return (TransitiveTreeInstanceNode) mergedTree.getDirectInstances(root1).iterator().next();
    }

    public void testMergeInstancesWritesMergedProfile() throws Exception {
        // The output goes into a new temporary directory, so each run writes a fresh file.
        String strOutput = new File(Files.createTempDirectory("merge").toFile(), "merged.n3.rdf").getPath();
        MergeInstances.mergeInstances(DIR + "reference.n3.rdfs", Syntax.Turtle, strOutput, Syntax.Turtle,
                new ArrayList(Arrays.asList(new String[] {DIR + "reference_1.n3.rdf", DIR + "reference_2.n3.rdf"})));

        // The merged file is read against the same base tree, like any other profile.
        TransitiveTree mergedTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF(
                "merged", strOutput, 1, baseTree).getFirst();
        TransitiveTreeInstanceNode root1Instance = mergedRoot1(mergedTree);
        // Instance_0 and Instance_1 of both inputs, Instance_2 of the first and Instance_3 of the second
        assertEquals(4, root1Instance.getAttributeValues("http://crone#RelAttribute_root1_2").size());
        assertEquals(2, root1Instance.getAttributeValues("http://crone#LiteralAttribute_root1_1").size());
    }

    public void testBoostFactorsSetPerTreeAreAveraged() throws Exception {
        TransitiveTree tree1 = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF(
                "reference_1", DIR + "reference_1.n3.rdf", 1, baseTree).getFirst();
        TransitiveTree tree2 = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF(
                "reference_2", DIR + "reference_2.n3.rdf", 1, baseTree).getFirst();

        InstancesMerger merger = new InstancesMerger();
        // The first tree and the list of the other trees are followed by one weight per tree in
        // the same order: 0.2 for tree1 and 0.6 for tree2.
        TransitiveTree mergedTree = merger.mergeInstances(tree1, Arrays.asList(new Object[] {tree2}),
                Arrays.asList(new Object[] {new Double(0.2), new Double(0.6)}));

        mergedRoot1(mergedTree);
        // in both inputs: (0.2 + 0.6) / 2; only in the first: 0.2 / 2
        assertEquals(0.4, ((Double) mergedTree.getInstanceNode("http://crone#Instance_0").getAttributeValueFirst(DOUBLE_ATT)).doubleValue(), 1e-9);
        assertEquals(0.1, ((Double) mergedTree.getInstanceNode("http://crone#Instance_2").getAttributeValueFirst(DOUBLE_ATT)).doubleValue(), 1e-9);
        // the given trees keep their own values
        assertEquals(new Double(-1.0), tree1.getInstanceNode("http://crone#Instance_0").getAttributeValueFirst(DOUBLE_ATT));
    }
}
