package de.dfki.crone.rdf;

import junit.framework.TestCase;

/**
 * The command-line match tools on the reference profiles, with the default configuration.
 */
public class MatchToolsTest extends TestCase {

    private static final String DIR = "resource/RDFFiles/reference/";

    public void testGetMatchSimilarity() throws Exception {
        // A profile matched against itself must give exactly "1.0", compared as a string.
        String strSimilarity = GetMatchSimilarity.getMatchSimilarity(DIR + "reference_1.n3.rdf", "N3",
                DIR + "reference_1.n3.rdf", "N3", DIR + "reference.n3.rdfs", "N3");
        assertEquals("1.0", strSimilarity);
    }

    public void testGetMatchResult() throws Exception {
        String strResult = GetMatchResult.getMatchResult(DIR + "reference_1.n3.rdf", "N3",
                DIR + "reference_2.n3.rdf", "N3", DIR + "reference.n3.rdfs", "N3");
        String[] straLines = strResult.split("\n");
        // The first line holds the overall similarity, which starts with "0." and so stays below
        // 1.
        assertTrue(straLines[0].startsWith("Overall Similarity: 0."));
        // a line per annotated query node: the top instance and its three related instances
        assertEquals(5, straLines.length);
        assertTrue(strResult.contains("Instance 'http://crone#Instance_0' of Class 'http://crone#SubClass_root2_1' =>NodeAnnotation: "));
    }
}
