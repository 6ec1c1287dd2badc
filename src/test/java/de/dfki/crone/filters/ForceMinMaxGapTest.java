/*
 * Loads the reference profiles under the global match configuration and adds an out-of-range value
 * to one case instance. It then runs the ForceMinMaxGap filter on the match metadata and checks
 * that the attribute values of both trees are clamped in place, keeping their order.
 */
package de.dfki.crone.filters;

import de.dfki.crone.Crone;
import de.dfki.crone.CroneProperties;
import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.core.TransitiveTreeFactory;

import java.util.Arrays;

import junit.framework.TestCase;

/**
 * Clamping to the range [-1, 1] of DoubleAttribute_root2 of the reference match configuration.
 */
public class ForceMinMaxGapTest extends TestCase {

    public void testProcess() throws Exception {
        String strDir = "resource/RDFFiles/reference/";
        TransitiveTree baseTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF(
                "baseOntology", strDir + "reference.n3.rdfs", 1, null).getFirst();
        // process takes only the metadata, so the range it clamps to comes from this static
        // configuration, which has to be set before the filter runs.
        CroneProperties.setConfiguration("config/matchProperties.rdf", baseTree);
        Crone.MatchMetadata matchMetaData = new Crone.MatchMetadata();
        matchMetaData.queryTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF("query", strDir + "reference_1.n3.rdf", 1, baseTree).getFirst();
        matchMetaData.caseTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF("case", strDir + "reference_2.n3.rdf", 1, baseTree).getFirst();
        String strAtt = "http://crone#DoubleAttribute_root2";
        // getAttributeValues returns the tree's own collection, so adding to it changes the case
        // tree. The added -4.0 lies below the range.
        matchMetaData.caseTree.getInstanceNode("http://crone#Instance_3").getAttributeValues(strAtt).add(new Double(-4.0));

        assertTrue(new ForceMinMaxGap().process(matchMetaData));

        // -1.0 stays, 1.2 becomes the upper bound
        assertEquals(Arrays.asList(new Object[] {new Double(-1.0), new Double(1.0)}),
                matchMetaData.queryTree.getInstanceNode("http://crone#Instance_0").getAttributeValues(strAtt));
        // 0.0 stays, -4.0 becomes the lower bound
        assertEquals(Arrays.asList(new Object[] {new Double(0.0), new Double(-1.0)}),
                matchMetaData.caseTree.getInstanceNode("http://crone#Instance_3").getAttributeValues(strAtt));
    }
}
