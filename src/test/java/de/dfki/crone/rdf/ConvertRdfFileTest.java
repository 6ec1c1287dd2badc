/*
 * Converts one RDF/XML ontology file to Turtle beside it; nothing is asserted, so the output must
 * be checked by hand.
 */
package de.dfki.crone.rdf;

import de.dfki.crone.CroneProperties;

import junit.framework.TestCase;

import org.ontoware.rdf2go.model.Syntax;

public class ConvertRdfFileTest extends TestCase {

	public void testConvertRdfFile() throws Throwable  {
		String strRDFInputPath = "resource/RDFFiles/contigo_phase3_V0.1/Contigo_Ontology_Phase3_V0.1.rdfs";
		Syntax rdfInputSyntax  = Syntax.RdfXml;
		// The merge tests read this Turtle file as their base ontology, so this test rewrites
		// their input.
		String strRDFOutputPath = "resource/RDFFiles/contigo_phase3_V0.1/Contigo_Ontology_Phase3_V0.1.n3.rdfs";
		Syntax rdfOutputSyntax  = Syntax.Turtle;
		ConvertRdfFile.convertRdfFile(strRDFInputPath, rdfInputSyntax , strRDFOutputPath, rdfOutputSyntax );
		CroneProperties.getLogger().info(new StringBuffer(
				"...finished conversion of ").append(strRDFInputPath
				).append("\nplease VERIFY manually that it was done correctly").toString());
	}

}
