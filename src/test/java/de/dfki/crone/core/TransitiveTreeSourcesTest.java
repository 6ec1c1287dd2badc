/*
 * Covers three further ways the factory loads trees: from a Turtle string, from a directory with
 * one tree per file, and from a properties file of RDFSource lines, including a TriX file. The RDF
 * backend is static state of the factory, so each test sets it before loading and it stays in
 * effect for later calls. The last test counts the process's open file descriptors under
 * /proc/self/fd, which exists on Linux. It checks that repeated loads, including a failing one, do
 * not leave files open.
 */
package de.dfki.crone.core;

import de.dfki.crone.rdf.ConvertRdfFile;
import de.dfki.crone.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import junit.framework.TestCase;

import org.ontoware.rdf2go.model.Syntax;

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
        // The plain literal "0.5" is expected back as a Double, taken from the attribute's type in
        // the base tree. A property without a range keeps its literal as a String, as the next
        // test shows.
        assertEquals(new Double(0.5), instanceNode.getAttributeValueFirst("http://crone#DoubleAttribute_root2"));

        // a directory: one tree per .rdf/.rdfs file, named by the given id and the file path
        TransitiveTreeFactory.setRDFBackend(TransitiveTreeFactory.SESAME_ModelFactory);
        String strDir = "resource/RDFFiles/reference_hardcoreMultipleInheritence";
        // With a null base tree, each file in the directory becomes its own tree, named by the
        // given prefix followed by the file path.
        LinkedList llDirTrees = TransitiveTreeFactory.getTransitiveTreeFromRDF("dir:", strDir, 1, null);
        HashSet hsTreeNames = new HashSet();
        for (Iterator itTrees = llDirTrees.iterator(); itTrees.hasNext();) {
            hsTreeNames.add(((TransitiveTree) itTrees.next()).getTreeName());
        }
        HashSet hsExpected = new HashSet();
        hsExpected.add("dir:" + strDir + "/reference.n3.rdfs");
        hsExpected.add("dir:" + strDir + "/reference_1.n3.rdf");
        // The set comparison ignores the order of the files, but any further file read from the
        // directory would add a name and fail it.
        assertEquals(hsExpected, hsTreeNames);

        // a sources file: its RDFSource lines, comments skipped
        LinkedList llSourceTrees = TransitiveTreeFactory.getTransitiveTreesFromSourceProperties(
                "config/cacheSources_reference.properties", baseTree);
        assertEquals(4, llSourceTrees.size());
        TransitiveTree sourceTree = (TransitiveTree) llSourceTrees.getFirst();
        assertEquals("resource/RDFFiles/reference/reference_1.n3.rdf", sourceTree.getTreeName());
        // The first tree is named by its file path and holds the four instances of reference_1.
        assertEquals(4, sourceTree.getInstanceNodeCount());
    }

    public void testTrixSourceAndPropertyWithoutRange() throws Exception {
        TransitiveTreeFactory.setRDFBackend(TransitiveTreeFactory.SESAME_ModelFactory);
        // a property without a range: its literal values are read as String
        String strTurtle = "@prefix rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> . @prefix rdfs: <http://www.w3.org/2000/01/rdf-schema#> ."
                + " <http://x#p> a rdf:Property . <http://x#C> a rdfs:Class . <http://x#i> a <http://x#C> ; <http://x#p> \"v\" .";
        // No base tree is given, so the string declares its own class and property.
        TransitiveTree tree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF(
                "noRange", strTurtle, TransitiveTreeFactory.RDFTurtleString, null).getFirst();
        assertEquals("v", tree.getInstanceNode("http://x#i").getAttributeValueFirst("http://x#p"));

        // a sources file line of a TriX file, which the Sesame backend reads
        File fTrix = File.createTempFile("reference_1", ".trix");
        fTrix.deleteOnExit();
        ConvertRdfFile.convertRdfFile("resource/RDFFiles/reference/reference_1.n3.rdf", Syntax.Turtle, fTrix.getPath(), Syntax.Trix);
        File fSources = File.createTempFile("sources", ".properties");
        fSources.deleteOnExit();
        // Each sources line is RDFSource followed by three comma-separated fields, with the path
        // to read in the middle.
        FileUtils.string2File("RDFSource = trix, " + fTrix.getPath() + ", RDFTrixFileOrDirectoryPath\n", fSources.getPath());
        TransitiveTree baseTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF(
                "baseOntology", "resource/RDFFiles/reference/reference.n3.rdfs", 1, null).getFirst();
        TransitiveTree trixTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreesFromSourceProperties(
                fSources.getPath(), baseTree).getFirst();
        // The TriX copy must yield the same four instances as the Turtle file it was converted
        // from.
        assertEquals(4, trixTree.getInstanceNodeCount());
    }

    public void testFilesAreClosed() throws Exception {
        File fSources = File.createTempFile("sources", ".properties");
        fSources.deleteOnExit();
        FileUtils.string2File("RDFSource = missing, resource/missing.rdf, RDFTurtleFileOrDirectoryPath\n", fSources.getPath());
        File fOpenFiles = new File("/proc/self/fd");
        int iOpenFiles = 0;
        for (int i = 0; i < 3; i++) {
            TransitiveTreeFactory.getTransitiveTreeFromRDF("file", "resource/RDFFiles/reference/reference.n3.rdfs", 1, null);
            TransitiveTreeFactory.getTransitiveTreeFromRDF("dir:", "resource/RDFFiles/reference_hardcoreMultipleInheritence", 1, null);
            try {
                // A source whose file is missing must end in FileNotFoundException, and the failed
                // read must not keep a file open either.
                TransitiveTreeFactory.getTransitiveTreesFromSourceProperties(fSources.getPath(), null);
                fail("a missing source must not be read");
            } catch (FileNotFoundException e) {
                // expected
            }
            // counted after the first round, which loads what the readers need once
            if (i == 0) {
                iOpenFiles = fOpenFiles.list().length;
            }
        }
        // Two more rounds of the same loads must not add descriptors. A higher count means some
        // reader leaves a stream open on every call.
        assertTrue(fOpenFiles.list().length <= iOpenFiles);
    }
}
