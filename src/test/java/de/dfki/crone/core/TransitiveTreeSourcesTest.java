package de.dfki.crone.core;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import junit.framework.TestCase;

/**
 * Loading trees from a string, a directory and a sources file (the readers beside the file reader
 * that TransitiveTreeFactoryTest covers).
 */
public class TransitiveTreeSourcesTest extends TestCase {

    public void testLoadStringDirectoryAndSourcesFile() throws Exception {
        TransitiveTreeFactory.setRDFBackend(TransitiveTreeFactory.JENA_ModelFactory);
        TransitiveTree baseTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF(
                "baseOntology", "resource/RDFFiles/reference/reference.n3.rdfs", 1, null).getFirst();

        // a Turtle string
        String strTurtle = "<http://crone#Instance_0> a <http://crone#SubClass_root2_1> ;"
                + " <http://crone#DoubleAttribute_root2> \"0.5\" .";
        TransitiveTree stringTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF(
                "string", strTurtle, TransitiveTreeFactory.RDFTurtleString, baseTree).getFirst();
        TransitiveTreeInstanceNode instanceNode = stringTree.getInstanceNode("http://crone#Instance_0");
        assertEquals("http://crone#SubClass_root2_1", instanceNode.getDirectClassNode().getStringID());
        assertEquals(new Double(0.5), instanceNode.getAttributeValueFirst("http://crone#DoubleAttribute_root2"));

        // a directory: one tree per .rdf/.rdfs file, named by the given id and the file path
        TransitiveTreeFactory.setRDFBackend(TransitiveTreeFactory.SESAME_ModelFactory);
        String strDir = "resource/RDFFiles/reference_hardcoreMultipleInheritence";
        LinkedList llDirTrees = TransitiveTreeFactory.getTransitiveTreeFromRDF("dir:", strDir, 1, null);
        HashSet hsTreeNames = new HashSet();
        for (Iterator itTrees = llDirTrees.iterator(); itTrees.hasNext();) {
            hsTreeNames.add(((TransitiveTree) itTrees.next()).getTreeName());
        }
        HashSet hsExpected = new HashSet();
        hsExpected.add("dir:" + strDir + "/reference.n3.rdfs");
        hsExpected.add("dir:" + strDir + "/reference_1.n3.rdf");
        assertEquals(hsExpected, hsTreeNames);

        // a sources file: its RDFSource lines, comments skipped
        LinkedList llSourceTrees = TransitiveTreeFactory.getTransitiveTreesFromSourceProperties(
                "config/cacheSources_reference.properties", baseTree);
        assertEquals(4, llSourceTrees.size());
        TransitiveTree sourceTree = (TransitiveTree) llSourceTrees.getFirst();
        assertEquals("resource/RDFFiles/reference/reference_1.n3.rdf", sourceTree.getTreeName());
        assertEquals(4, sourceTree.getInstanceNodeCount());
    }
}
