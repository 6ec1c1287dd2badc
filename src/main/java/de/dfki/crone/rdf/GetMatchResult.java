package de.dfki.crone.rdf;

import de.dfki.crone.Crone;
import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.core.TransitiveTreeFactory;

import java.io.IOException;

/**
 * Access to the matching capabilities of Crone.<br />
 * These are the parameters:<br />
 * - the query<br />
 * - the case<br />
 * - the base ontology<br />
 *<br />
 *The result is printed out in the standard string represntation as obtained by
 * MatchResult.toString()<br /> 
 *
 */
public class GetMatchResult {

	/**
	 * Expects six input parameters:<br />
	 * QueryRDFPath The path to the query model<br />
	 * QueryRDFSyntax The Syntax of the query model - one out of (N3, N-TRIPLE, or RDF/XML)<br />
	 * CaseRDFPath The path to the case model<br />
	 * CaseRDFSyntax The Syntax of the case model - one out of (N3, N-TRIPLE, or RDF/XML)<br />
	 * BaseOntologyRDFSPath The path to the base ontology model<br />
	 * BaseOntologyRDFSSyntax The Syntax of the base ontology model - one out of (N3, N-TRIPLE, or RDF/XML)<br />
	 * @param args see above
	 */
	public static void main(String[] args) throws IOException, Exception {
		
		// Exactly six arguments are required; any other count prints the usage and exits.
		if (args.length != 6) {
			System.out.println(
					"Usage: GetMatchResult <QueryRDFPath> "  +
					"<QueryRDFSyntax> <CaseRDFPath> <CaseRDFSyntax> " +
					"<BaseOntologyRDFSPath> <BaseOntologyRDFSSyntax>");
			System.out.println();
			System.out.println("QueryRDFPath The path to the query model");
			System.out.println("QueryRDFSyntax The syntax of the query " +
					"model (one out of 'N3', 'N-TRIPLE', or 'RDF/XML')");
			System.out.println("CaseRDFPath The path to the case model");
			System.out.println("CaseRDFSyntax The syntax of the case model " +
					"(one out of 'N3', 'N-TRIPLE', or 'RDF/XML')");
			System.out.println("BaseOntologyRDFSPath The path to the base " +
					"ontology model");
			System.out.println("BaseOntologyRDFSSyntax The syntax of the " +
					"base ontology model (one out of 'N3', 'N-TRIPLE', or " +
					"'RDF/XML')");
			return;
		}
		
		//[INTERFACE:START]
		//choose the respective parameters
		String strMatchResult = GetMatchResult.getMatchResult(
				args[0], args[1], args[2], args[3], args[4], args[5]);
		System.out.println(strMatchResult);
		//[INTERFACE:END]

	}
	
	/**
	 * make the matching of the query and the case taking into account 
	 * the given base ontology
	 * 
	 * @param strQueryRDFPath The path to the query model
	 * @param strQueryRDFSyntax The syntax of the query model (one out of
	 * 								'N3', 'N-TRIPLE', or 'RDF/XML')
	 * @param strCaseRDFPath The path to the case model
	 * @param strCaseRDFSyntax The syntax of the case model (one out of
	 * 								'N3', 'N-TRIPLE', or 'RDF/XML')
	 * @param strBaseOntologyRDFSPath The path to the base ontology model
	 * @param strBaseOntologyRDFSSyntax The syntax of the base ontology 
	 * 								model (one out of 'N3', 'N-TRIPLE', 
	 *												or 'RDF/XML')
	 * @return a print out of all essential parts of the matching result
	 * @throws  IOException if a file access goes wrong
	 * @throws  Exception if an error within the matching occurs
	 */
	public static String getMatchResult(
				String strQueryRDFPath, String strQueryRDFSyntax, 
				String strCaseRDFPath, String strCaseRDFSyntax,
				String strBaseOntologyRDFSPath, String strBaseOntologyRDFSSyntax
															) throws IOException, Exception {
		//create the base ontology tree
		int iFactorySyntax = getFactorySyntax(strBaseOntologyRDFSSyntax);
		// The base ontology is built first with a null parent, because the query and case trees
		// are parsed against it.
		TransitiveTree baseOntologyTree =
			(TransitiveTree)TransitiveTreeFactory.getTransitiveTreeFromRDF(
						"baseOntology", strBaseOntologyRDFSPath, iFactorySyntax, null).getFirst();
		//create the tree from the query
		iFactorySyntax = getFactorySyntax(strQueryRDFSyntax);
		TransitiveTree queryTree = 
			(TransitiveTree)TransitiveTreeFactory.getTransitiveTreeFromRDF(
						"query", strQueryRDFPath, iFactorySyntax, baseOntologyTree).getFirst();
		//create the tree from the case
		iFactorySyntax = getFactorySyntax(strCaseRDFSyntax);
		TransitiveTree caseTree = 
			(TransitiveTree)TransitiveTreeFactory.getTransitiveTreeFromRDF(
						"case", strCaseRDFPath, iFactorySyntax, baseOntologyTree).getFirst();
		
		//match the query against the case and return the result as string
		Crone matcher = new Crone(baseOntologyTree);
		// The matcher is constructed on the same base tree that both instances were read with.
		Crone.MatchResult result = matcher.matchInstances(queryTree, caseTree);
		return result.toString();
	}

	/**
	 * @param strCommandLineSyntax one out of {'RDF/XML', 'N-TRIPLE', 'N3'}
	 * @return the factory syntax according to the given command line
	 * syntax description: 0 for RDF/XML, 2 for N-TRIPLE, 1 (N3) otherwise
	 * 
	 */
	private static int getFactorySyntax(String strCommandLineSyntax) {
		int iFactorySyntax;
		// Any value other than "RDF/XML" or "N-TRIPLE", including a misspelled one, falls back to
		// 1 (N3) without reporting an error.
		if (strCommandLineSyntax.equals("RDF/XML"))
			iFactorySyntax = TransitiveTreeFactory.RDFXMLFileOrDirectoryPath;
		else if (strCommandLineSyntax.equals("N-TRIPLE"))
			iFactorySyntax = TransitiveTreeFactory.RDFNTripleFileOrDirectoryPath;
		else
			iFactorySyntax = TransitiveTreeFactory.RDFTurtleFileOrDirectoryPath;
		return iFactorySyntax;
	}

}
