package de.dfki.crone.rdf;

import de.dfki.crone.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.exception.ModelException;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.Statement;
import org.ontoware.rdf2go.model.Syntax;
import org.ontoware.rdf2go.model.node.Resource;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.Variable;
import org.ontoware.rdf2go.vocabulary.RDF;
import org.ontoware.rdf2go.vocabulary.RDFS;
import org.ontoware.rdf2go.vocabulary.XSD;

/**
 * this class is ables to convert RDF-models in order to obtain a 
 * specific syntax. Since with Protege entities 'float', 
 * 'boolean', and 'integer' are not created conform to XML, the 
 * respective 'protege:range' entities are replaced by e.g. 
 * "XSD:double", if there is a range entry in XML or NTRIPLE style. 
 * Otherwise, i.e. if there is no range entry at all, nothing is changed. 
 * 
 */
public class ConvertRdfFile {

	/**
	 * converts a given ontology in order to get rid of Protege stuff
	 * @param args length have to be 4:
	 * RDFInputPath: The path to the source RDF file or directory
	 * RDFInputSyntax: The syntax of the source RDF file(s)
	 * 					(one out of 'TURTLE', 'N-TRIPLE', 'Trix', or 'RDF/XML')
	 * RDFOutputPath: The path to the target RDF file or directory to create
	 * RDFOutputSyntax: The syntax of the target RDF file(s)
	 * 					(one out of 'TURTLE', 'N-TRIPLE', 'Trix', or 'RDF/XML')
	 */
	public static void main(String[] args) throws Exception {
		// Exactly four arguments are required; any other count prints the usage and exits without
		// converting.
		if (args.length != 4) {
			System.out.println("Usage: ConvertRdfFile <RDFInputPath> "
					+ "<RDFInputSyntax> <RDFOutputPath> <RDFOutputSyntax>");
			System.out.println();
			System.out.println(
					"RDFInputPath The path to the source RDF file or directory");
			System.out.println(
					"RDFInputSyntax The syntax of the source RDF file(s)"
					+ " (one out of 'TURTLE', 'N-TRIPLE', 'Trix' or 'RDF/XML')");
			System.out.println(
					"RDFOutputPath The path to the target RDF file "
					+ "or directory to create" );
			System.out.println(
					"RDFOutputSyntax The syntax of the target RDF "
					+ "file(s) (one out of 'TURTLE', 'N-TRIPLE', 'Trix', or " 
					+ "'RDF/XML')");
			return;
		}
		System.out.println(
				new StringBuffer("start conversion of ").append(args[0]).toString());
		//determine the input syntax
		Syntax rdfInputSyntax = null;
		if (args[1].equals("TURTLE"))
			rdfInputSyntax  = Syntax.Turtle;
		else if (args[1].equals("N-TRIPLE"))
			rdfInputSyntax  = Syntax.Ntriples;
		else if (args[1].equals("RDF/XML"))
			rdfInputSyntax  = Syntax.RdfXml;
		else if (args[1].equals("Trix"))
			rdfInputSyntax  = Syntax.Trix;
		// An unknown syntax name prints an error and stops before any conversion.
		if (rdfInputSyntax  == null) {
			System.err.println(
					"Sorry - you have to specify a valid rdf syntax for the input file");
			return;
		}
		
		//determine the output syntax
		Syntax rdfOutputSyntax = null;
		if (args[3].equals("TURTLE"))
			rdfOutputSyntax  = Syntax.Turtle;
		else if (args[3].equals("N-TRIPLE"))
			rdfOutputSyntax  = Syntax.Ntriples;
		else if (args[3].equals("RDF/XML"))
			rdfOutputSyntax  = Syntax.RdfXml;
		else if (args[3].equals("Trix"))
			rdfOutputSyntax  = Syntax.Trix;
		if (rdfOutputSyntax  == null) {
			System.err.println(
					"Sorry - you have to specify a valid rdf syntax for the output file");
			return;
		}
		
		//now do the conversion
		convertRdfFile(args[0], rdfInputSyntax , args[2], rdfOutputSyntax );
		
		System.out.println("...finished");
	}
	
	/**
	 * Since with Protege entities 'float', 'boolean', and
	 * 'integer' are not created conform to XML, the respective 
	 * 'protege:range' entities are replaced by e.g. "XSD:double", if a 
	 * range entry in XML or NTRIPLE style exists. Otherwise, i.e. if 
	 * there is no range entry at all nothing is changed. This method
	 * converts the given RDF file, set by path <code>strRDFInputPath</code>
	 * with input syntax <code>rdfInputSyntax</code> in order to get a
	 * RDF-file of syntax <code>rdfOutputSyntax</code>, which is
	 * created at <code>strRDFOutputPath</code>
	 * 
	 * @param strRDFInputPath The path to the source RDF file or directory
	 * @param rdfInputSyntax The syntax of the source RDF file(s)
	 * @param strRDFOutputPath The path to the target RDF file or 
	 * 						directory to create
	 * @param rdfOutputSyntax The syntax of the target RDF file(s)
	 */
	@SuppressWarnings("unchecked")
	public static void convertRdfFile(
			String strRDFInputPath, Syntax rdfInputSyntax , 
			String strRDFOutputPath, Syntax rdfOutputSyntax ) 
															throws Exception{

		File fRDFInputPath = new File(strRDFInputPath);
		// A missing input path fails here before any output is written.
		if (!fRDFInputPath.exists())
			throw new FileNotFoundException(new StringBuffer("'").
					append(strRDFInputPath).append("' not found").toString());
		// A single file is converted straight to the output path; only a directory is walked
		// recursively.
		if (fRDFInputPath.isFile()) {
			convertFile(strRDFInputPath,rdfInputSyntax ,strRDFOutputPath,rdfOutputSyntax );
			return;
		}
		ArrayList alAllDirsAndFiles = FileUtils.getAllDirsAndFiles(fRDFInputPath);
		//normalize the output path
		if (!strRDFOutputPath.endsWith(File.separator))
			strRDFOutputPath = new StringBuffer(strRDFOutputPath).append(File.separator).toString(); 
		//normalize the input path
		if (!strRDFInputPath.endsWith(File.separator))
			strRDFInputPath = new StringBuffer(strRDFInputPath).append(File.separator).toString(); 
		
		for (int i = 0; i < alAllDirsAndFiles.size(); i++) {
			File fileOrDir = (File)alAllDirsAndFiles.get(i);
			if (fileOrDir.isDirectory()) 
				continue;
			String strInputPath = fileOrDir.getAbsolutePath();
			String strParentDir = fileOrDir.getParent();
			if (!strParentDir.endsWith(File.separator))
				strParentDir = new StringBuffer(strParentDir).append(File.separator).toString();
			// This rebuilds the subdirectory layout: an input root of "in/" with a parent of
			// "in/a/" gives "a/", and then "out/a/name". The replace is textual, so it assumes the
			// parent path starts with the input root written in the same form as the argument.
			String strOutputPath = strParentDir.replace(strRDFInputPath, "");
			//create the new path for the new file
			strOutputPath = new StringBuffer(strRDFOutputPath).append(strOutputPath).append(fileOrDir.getName()).toString();
			// A failing file is reported and then skipped, so the remaining files are still
			// converted.
			try {
				convertFile(strInputPath, rdfInputSyntax , strOutputPath, rdfOutputSyntax );
			}
			catch(Exception e) {
				System.err.println(
						new StringBuffer("failure by the conversion of ").append(strInputPath).toString());
			}
		}
	}
	
	/**
	 * converts a RDF file into another one
	 * 
	 * @param strRDFInputPath The path to the source RDF file
	 * @param rdfInputSyntax The syntax of the source RDF file
	 * @param strRDFOutputPath The path to the target RDF file to create 
	 * @param rdfOutputSyntax The syntax of the target RDF file
	 */
	private static void convertFile(String strRDFInputPath, Syntax rdfInputSyntax, 
			String strRDFOutputPath, Syntax rdfOutputSyntax) throws Exception {
		
		//create a new model and read the source rdf file into
		Model rdfModel2Add = RDF2Go.getModelFactory().createModel();
		rdfModel2Add.open();
		try {
			FileReader inputReader = new FileReader(strRDFInputPath);
			try {
				// The reader is closed in the finally block even when parsing throws.
				rdfModel2Add.readFrom(inputReader, rdfInputSyntax);
			} finally {
				inputReader.close();
			}
			
			// Ranges are rewritten before serialization, so the output contains XSD datatypes in place
			// of the Protege ranges.
			changeProtegeRanges2XMLRanges(rdfModel2Add);
			
			StringWriter modelStringWriter = new StringWriter();
			rdfModel2Add.writeTo(modelStringWriter, rdfOutputSyntax);
			
			FileUtils.string2File(modelStringWriter.toString(),
					strRDFOutputPath );
		} finally {
			// the model is closed also when reading, converting or writing fails
			rdfModel2Add.close();
		}
	}
	
	/**
	 * Since with Protege entities 'float', 'boolean', and
	 * 'integer' are not created conform to XML, the respective 
	 * 'protege:range' entities are replaced by e.g. "XSD:double", if a 
	 * range entry in XML or NTRIPLE style exists. Otherwise, i.e. if 
	 * there is no range entry at all nothing is changed
	 *   
	 * @param sourceRDFModel the rdf model within the range statements
	 * are deleted and substituted with XML style ranges 
	 * @throws ModelException if the given model is closed
	 */
	private static void changeProtegeRanges2XMLRanges(
									Model sourceRDFModel) throws ModelException {
		URI protegeRangeProp = sourceRDFModel.createURI(
				"http://protege.stanford.edu/system#range");
		//iterate over the properties and look for their protege ranges
		ClosableIterator itPropertyNodesStmts =
			sourceRDFModel.findStatements(Variable.ANY, RDF.type, RDF.Property);
		// Every subject typed as rdf:Property is checked for a Protege range.
		while (itPropertyNodesStmts.hasNext()) {
			Statement stmtProperty = (Statement) itPropertyNodesStmts.next();
			Resource resAttribute = stmtProperty.getSubject();
			//search for the range statement
			ClosableIterator itRangeStmt =
				sourceRDFModel.findStatements(resAttribute, protegeRangeProp, Variable.ANY);
			
			if (!itRangeStmt.hasNext()) {
				itRangeStmt.close();
				continue;
			}
			
			// Only the first Protege range statement of each property is considered.
			Statement stmtProtegeRange = (Statement) itRangeStmt.next();
			itRangeStmt.close();
			if (stmtProtegeRange == null)
				continue;
			// The object is compared as a plain string, so only the exact values "float",
			// "boolean" and "integer" trigger a replacement; every other value leaves the ranges
			// untouched.
			String strProtegeRange = stmtProtegeRange.getObject().toString();
			//process "float"
			if (strProtegeRange.equals("float")) {
				// All existing rdfs:range statements are removed first, so the property ends up
				// with exactly one range. Protege "float" is mapped to xsd:double.
				sourceRDFModel.removeStatements(resAttribute, RDFS.range, Variable.ANY);
				sourceRDFModel.addStatement(resAttribute, RDFS.range, XSD._double);
			}
			//process "boolean"
			else if (strProtegeRange.equals("boolean")) {
				sourceRDFModel.removeStatements(resAttribute, RDFS.range, Variable.ANY);
				sourceRDFModel.addStatement(resAttribute, RDFS.range, XSD._boolean);
			}
			//process "integer"
			else if (strProtegeRange.equals("integer")) {
				sourceRDFModel.removeStatements(resAttribute, RDFS.range, Variable.ANY);
				sourceRDFModel.addStatement(resAttribute, RDFS.range, XSD._integer);
			}
		}
		// The outer iterator is closed only after the loop; an exception inside the loop leaves it
		// open.
		itPropertyNodesStmts.close();
	}

	
}
