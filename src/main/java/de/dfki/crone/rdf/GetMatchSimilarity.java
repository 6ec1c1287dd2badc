package de.dfki.crone.rdf;

import de.dfki.crone.Crone;
import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.core.TransitiveTreeFactory;

import java.io.IOException;

/**
 * Command-line entry point that compares one query model and one case model against a shared base
 * ontology and prints a single similarity value.
 */
public class GetMatchSimilarity {
	/** 
	 * MAIN method to invoke a similarity query to Crone.
	 * Takes a QueryRDF and a CaseRDF, matches them and prints the similarity value
	 * on the console (@see usage instructions.)
	 */
	public static void main(String[] args) throws IOException, Exception{
		//***********************************************
		//CHECK PARAMETERS
	    //***********************************************
		if(args.length != 6) {
			// Exactly six arguments are required. Any other count prints this help and exits
			// without matching.
			System.out.println("Usage: GetMatchSimilarity <QueryRDFPath> <QueryRDFSyntax> <CaseRDFPath> <CaseRDFSyntax> <BaseOntologyRDFSPath> <BaseOntologyRDFSSyntax>");
			System.out.println();
			System.out.println("QueryRDFPath The path to the query model");
			System.out.println("QueryRDFSyntax The syntax of the query model (one out of 'N3', 'N-TRIPLE', or 'RDF/XML')");
			System.out.println("CaseRDFPath The path to the case model");
			System.out.println("CaseRDFSyntax The syntax of the case model (one out of 'N3', 'N-TRIPLE', or 'RDF/XML')");
			System.out.println("BaseOntologyRDFSPath The path to the base ontology model");
			System.out.println("BaseOntologyRDFSSyntax The syntax of the base ontology model (one out of 'N3', 'N-TRIPLE', or 'RDF/XML')"); 
			return;
		}
		String strMatchResult = getMatchSimilarity(args[0] , args[1], args[2], args[3], args[4], args[5]);
	    System.out.println(strMatchResult);
	}
	
	
	/**
	 * Takes a QueryRDF and a CaseRDF and matches them. Return the similarity value
	 */
	public static String getMatchSimilarity(String strQueryRDFPath, String strQueryRDFSyntax, String strCaseRDFPath, String strCaseRDFSyntax, String strBaseOntologyRDFSPath, String strBaseOntologyRDFSSyntax) throws IOException, Exception {
		//***********************************************
		//READ IN BASE ONTOLOGY
	    //***********************************************
		int iFactorySyntax = getFactorySyntax(strBaseOntologyRDFSSyntax);
		// The base ontology is loaded first and with a null parent because the query and case
		// trees below are built against it. Only the first tree of the returned list is used.
		TransitiveTree baseOntologyTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF("baseOntology", strBaseOntologyRDFSPath, iFactorySyntax, null).getFirst();
		
		//*********************************************
		//READ IN QUERY
	    //*********************************************
		iFactorySyntax = getFactorySyntax(strQueryRDFSyntax);
		// Query and case must be parsed against the same baseOntologyTree instance that Crone is
		// built from, or their nodes cannot be related by the matcher.
		TransitiveTree queryTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF("query", strQueryRDFPath, iFactorySyntax, baseOntologyTree).getFirst();
		
		//*********************************************
		//READ IN CASE
	    //*********************************************
		iFactorySyntax = getFactorySyntax(strCaseRDFSyntax);
		TransitiveTree caseTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF("case", strCaseRDFPath, iFactorySyntax, baseOntologyTree).getFirst();
		
		//*******************************************
		//CALL MATCH
	    //*******************************************
		Crone crone = new Crone(baseOntologyTree);
		Crone.MatchResult match = crone.matchInstances(queryTree, caseTree);
		// Returns the similarity as its decimal text, for example 0.75 becomes "0.75".
		return new Double(match.getSimilarity()).toString();
	}

	/**
	 * Translates the command line syntax to the respective syntax of the crone rdf factory
	 * (0 = RDF/XML, 2 = N-TRIPLE, 1 = N3 for everything else)
	 * @param strCommandLineSyntax The syntax of the command line
	 * @return The syntax value needed by the rdf factory
	 */
	private static int getFactorySyntax(String strCommandLineSyntax){
		// Matching is exact and case-sensitive, so "rdf/xml" or "N-TRIPLES" is not rejected but
		// silently falls through to N3 (1). A null argument throws NullPointerException here.
		if(strCommandLineSyntax.equals("RDF/XML"))
			return TransitiveTreeFactory.RDFXMLFileOrDirectoryPath;
		else if(strCommandLineSyntax.equals("N-TRIPLE"))
			return TransitiveTreeFactory.RDFNTripleFileOrDirectoryPath;
		else
			return TransitiveTreeFactory.RDFTurtleFileOrDirectoryPath;
	}

}
