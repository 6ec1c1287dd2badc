/*
 * Writes a Turtle schema whose property carries a Protege range of "float", converts it to RDF/XML
 * with ConvertRdfFile and checks that the output has xsd:double as its only rdfs:range. The second
 * test converts a whole directory and expects each file, including one in a subdirectory, at the
 * same relative path under the output directory.
 */
package de.dfki.crone.rdf;

import de.dfki.crone.util.FileUtils;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;

import junit.framework.TestCase;

import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.Statement;
import org.ontoware.rdf2go.model.Syntax;
import org.ontoware.rdf2go.model.node.Variable;
import org.ontoware.rdf2go.vocabulary.RDFS;
import org.ontoware.rdf2go.vocabulary.XSD;

/**
 * Conversion of a file with a Protege range and of a directory.
 */
public class ConvertRdfFileConversionTest extends TestCase {

    /**
     * The property has two ranges, rdfs:Literal and the Protege one, so a single range in the
     * output shows that the Literal range was replaced.
     */
    private static final String PROTEGE_SCHEMA =
        "@prefix rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> .\n"
        + "@prefix rdfs: <http://www.w3.org/2000/01/rdf-schema#> .\n"
        + "<http://t#weight> a rdf:Property ; rdfs:range rdfs:Literal ;\n"
        + "    <http://protege.stanford.edu/system#range> \"float\" .\n";

    public void testProtegeFloatRangeBecomesDouble() throws Exception {
        File fDir = Files.createTempDirectory("convert").toFile();
        String strInput = new File(fDir, "in.rdfs").getPath();
        String strOutput = new File(fDir, "out.rdfs").getPath();
        FileUtils.string2File(PROTEGE_SCHEMA, strInput);

        ConvertRdfFile.convertRdfFile(strInput, Syntax.Turtle, strOutput, Syntax.RdfXml);

        Model model = RDF2Go.getModelFactory().createModel();
        model.open();
        model.readFrom(new FileReader(strOutput), Syntax.RdfXml);
        ClosableIterator itRanges = model.findStatements(model.createURI("http://t#weight"), RDFS.range, Variable.ANY);
        assertEquals(XSD._double, ((Statement) itRanges.next()).getObject());
        assertFalse(itRanges.hasNext());
        // The iterator is closed before the model it reads from.
        itRanges.close();
        model.close();
    }

    public void testDirectoryIsConvertedFileByFile() throws Exception {
        File fDir = Files.createTempDirectory("convertDir").toFile();
        String strInputDir = new File(fDir, "in").getPath();
        String strOutputDir = new File(fDir, "out").getPath();
        FileUtils.string2File(PROTEGE_SCHEMA, strInputDir + "/a.rdfs");
        // string2File is expected to create the missing in and sub directories, since only the
        // temporary directory exists.
        FileUtils.string2File(PROTEGE_SCHEMA, strInputDir + "/sub/b.rdfs");

        ConvertRdfFile.convertRdfFile(strInputDir, Syntax.Turtle, strOutputDir, Syntax.RdfXml);

        // The output is checked as text for the double datatype, not parsed.
        assertTrue(FileUtils.fileToString(strOutputDir + "/a.rdfs").contains("XMLSchema#double"));
        assertTrue(FileUtils.fileToString(strOutputDir + "/sub/b.rdfs").contains("XMLSchema#double"));
    }
}
