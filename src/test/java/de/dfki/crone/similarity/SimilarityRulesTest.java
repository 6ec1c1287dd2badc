package de.dfki.crone.similarity;

import de.dfki.crone.Crone;
import de.dfki.crone.CroneProperties;
import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.core.TransitiveTreeFactory;
import de.dfki.crone.similarity.attributes.AttributeComparator;
import de.dfki.crone.similarity.attributes.sets.BestMatchAverage;
import de.dfki.crone.similarity.attributes.singles.IdenticalString;
import de.dfki.crone.similarity.attributes.singles.NumberDistance;
import de.dfki.crone.similarity.merge.GeometricAvgSimilarityMerger;
import de.dfki.crone.similarity.relationships.UniformDistributedRelationshipComparator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * The rules that matching rests on, on the reference ontology and its match configuration.
 */
public class SimilarityRulesTest extends TestCase {

    private TransitiveTree baseTree;

    protected void setUp() throws Exception {
        baseTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF(
                "baseOntology", "resource/RDFFiles/reference/reference.n3.rdfs", 1, null).getFirst();
        CroneProperties.setConfiguration("config/matchProperties.rdf", baseTree);
    }

    public void testGeometricAvgSimilarityMerger() {
        // Worked numbers: the attribute average is (0.4 + 0.88) / 2 = 0.64, and sqrt(1.0 * 0.64) =
        // 0.8. With boost factor 1.0, sqrt(0.64 * 1.0) = 0.8 and 0.5 + 0.8 * 0.5 = 0.9. A boost
        // factor of -1 means no boost.
        GeometricAvgSimilarityMerger merger = new GeometricAvgSimilarityMerger();
        // without a boost factor: the geometric mean of the attribute average and the relationship
        assertEquals(0.8, merger.mergeSimilarities(1.0, Arrays.asList(new Double[] {new Double(0.4), new Double(0.88)}), -1).doubleValue(), 1e-9);
        // Returns the attribute average of the most recent call, (0.4 + 0.88) / 2.
        assertEquals(0.64, merger.getLastMergedAttSimilarity().doubleValue(), 1e-9);
        // with a boost factor: 0.5 + s * (b - 0.5)
        assertEquals(0.9, merger.mergeSimilarities(0.64, Collections.singletonList(new Double(1.0)), 1.0).doubleValue(), 1e-9);
        // without attributes the relationship degree alone
        assertEquals(0.3, merger.mergeSimilarities(0.3, Collections.EMPTY_LIST, -1).doubleValue(), 1e-9);
    }

    public void testNumberDistance() {
        // the configured range [-1, 1] is the range to force and to normalise with
        NumberDistance comparator = new NumberDistance(baseTree, "http://crone#DoubleAttribute_root2");
        // The range width is 2: |0.0 - 0.5| = 0.5, and 1 - 0.5 / 2 = 0.75.
        assertEquals(0.75, comparator.getSimilarity(new Double(0.0), new Double(0.5), null).doubleValue(), 1e-9);
        // 3.0 is forced to 1.0, which equals the case value and gives 1.0.
        assertEquals(1.0, comparator.getSimilarity(new Double(3.0), new Double(1.0), null).doubleValue(), 1e-9);
        // -7.0 is forced to -1.0. Against the Integer 1 the distance is 2 over a width of 2, which
        // gives 0.0, so Double and Integer values mix.
        assertEquals(0.0, comparator.getSimilarity(new Double(-7.0), new Integer(1), null).doubleValue(), 1e-9);

        // options widen the range to normalise with, but the configured range is still forced
        Properties options = new Properties();
        options.setProperty("RangeLowerBound", "-2");
        options.setProperty("RangeUpperBound", "2");
        comparator.setOptions(options);
        // Both values are forced into [-1, 1] first, giving 1.0 and -1.0. A distance of 2 over the
        // widened width of 4 gives 1 - 0.5 = 0.5.
        assertEquals(0.5, comparator.getSimilarity(new Double(1.5), new Double(-1.5), null).doubleValue(), 1e-9);
    }

    public void testBestMatchAverage() throws Exception {
        // no score for the query value "none"
        AttributeComparator comparator = new IdenticalString(baseTree, "http://crone#LiteralAttribute_root1_1") {
            public Double getSimilarity(Object queryValue, Object caseValue, Crone.MatchMetadata matchMetaData) {
                // Returning null means "no score", not a score of 0.
                return "none".equals(queryValue) ? null : super.getSimilarity(queryValue, caseValue, matchMetaData);
            }
        };
        BestMatchAverage setComparator = new BestMatchAverage(baseTree, CroneProperties.getAttributeRelationshipComparator());
        // "a" scores 1 and "b" scores 0. "none" adds no score but still counts toward the 3 query
        // values, so the result is (1 + 0) / 3.
        Crone.MatchMetadata matchMetaData = new Crone.MatchMetadata();
        // the best score of each query value, divided by all query values: (1 + 0 + nothing) / 3
        assertEquals(1.0 / 3, setComparator.getSimilarity(Arrays.asList(new String[] {"a", "b", "none"}),
                Arrays.asList(new String[] {"c", "a"}), comparator, matchMetaData).doubleValue(), 1e-9);
        // When no query value gets a score, the result is null rather than 0.
        assertNull(setComparator.getSimilarity(Collections.singletonList("none"),
                Collections.singletonList("a"), comparator, matchMetaData));
    }

    public void testBestRelationshipAverage() throws Exception {
        // Both profiles share this top instance. Each one appends its own related instances as
        // objects of RelAttribute_root1_2.
        String strTopInstance = "@prefix crone: <http://crone#> . crone:Instance_root1 a crone:Root1 ; crone:RelAttribute_root1_2 ";
        TransitiveTree queryTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF("query", strTopInstance
                + "crone:Instance_0 . crone:Instance_0 a crone:SubClass_root2_2_3LLroot1_1 ; crone:DoubleAttribute_root2 1.0 .",
                TransitiveTreeFactory.RDFTurtleString, baseTree).getFirst();
        // Instance_1, a sibling class, has the same value; Instance_2, of a subclass, a far one
        TransitiveTree caseTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF("case", strTopInstance
                + "crone:Instance_1, crone:Instance_2 . crone:Instance_1 a crone:SubClass_root2_2_1 ; crone:DoubleAttribute_root2 1.0 ."
                + " crone:Instance_2 a crone:SubClass_root2_2_3LLroot1_1__1 ; crone:DoubleAttribute_root2 -0.8 .",
                TransitiveTreeFactory.RDFTurtleString, baseTree).getFirst();
        Crone crone = new Crone(baseTree);

        // only the subclass has the best relationship, 1, whichever case node comes first:
        // sqrt(0.1 * 1)
        List caseValues = (List) caseTree.getInstanceNode("http://crone#Instance_root1").getAttributeValues("http://crone#RelAttribute_root1_2");
        // Instance_2 scores 1 - |1.0 - (-0.8)| / 2 = 0.1 on the value, and the subclass
        // relationship of 1 gives sqrt(0.1 * 1).
        assertEquals(Math.sqrt(0.1), crone.matchInstances(queryTree, caseTree).getSimilarity(), 1e-6);
        // Reverses the case tree's own value list, so the second match sees the related instances
        // in the opposite order.
        Collections.reverse(caseValues);
        assertEquals(Math.sqrt(0.1), crone.matchInstances(queryTree, caseTree).getSimilarity(), 1e-6);
    }

    public void testUniformDistributedRelationshipComparator() throws Exception {
        UniformDistributedRelationshipComparator comparator = new UniformDistributedRelationshipComparator(baseTree);
        Properties options = new Properties();
        // The option key is a class URI and its value, 0.4, is that class's generalisation value.
        options.setProperty("http://crone#SubClass_root2_2", "0.4");
        comparator.setOptions(options);
        // init runs after setOptions. The checks below depend on the 0.4 set above.
        comparator.init();

        // a query class above the case class matches fully
        assertEquals(1.0f, comparator.getRelationshipSimilarity(baseTree.getClassNode("http://crone#Root2"),
                baseTree.getClassNode("http://crone#SubClass_root2_2_1"), null), 1e-6f);
        // a query class below the case class gets the generalisation value of the case class
        assertEquals(0.4f, comparator.getRelationshipSimilarity(baseTree.getClassNode("http://crone#SubClass_root2_2_1"),
                baseTree.getClassNode("http://crone#SubClass_root2_2"), null), 1e-6f);
        // siblings get the value of their common parent, classes under a root only the root's 0
        assertEquals(0.4f, comparator.getRelationshipSimilarity(baseTree.getClassNode("http://crone#SubClass_root2_2_1"),
                baseTree.getClassNode("http://crone#SubClass_root2_2_2"), null), 1e-6f);
        assertEquals(0.0f, comparator.getRelationshipSimilarity(baseTree.getClassNode("http://crone#SubClass_root2_1"),
                baseTree.getClassNode("http://crone#SubClass_root2_2"), null), 1e-6f);
    }
}
