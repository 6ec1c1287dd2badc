package de.dfki.crone.rdf;

import de.dfki.crone.CroneProperties;
import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.core.TransitiveTree2RDF2GoConverter;
import de.dfki.crone.core.TransitiveTreeFactory;
import de.dfki.crone.merging.InstancesMerger;
import de.dfki.crone.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedList;

import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.Syntax;

public class MergeInstances {
	
	
	/**
	 * Translates the rdf2go syntax to the respective syntax of the crone rdf factory
	 * (0 = RDF/XML, 2 = N-TRIPLE, 8 = Trix, 1 = N3 for everything else)
	 * @param rdf2goSyntax The rdf2go syntax
	 * @return The syntax value needed by the rdf factory
	 */
	private static int getFactorySyntax(Syntax rdf2goSyntax) {
		// Unlike the command-line variant in GetMatchSimilarity, this also maps Trix (8). Turtle
		// and any other syntax fall through to N3 (1).
		if(rdf2goSyntax.equals(Syntax.RdfXml))
			return TransitiveTreeFactory.RDFXMLFileOrDirectoryPath;
		else if(rdf2goSyntax.equals(Syntax.Ntriples))
			return TransitiveTreeFactory.RDFNTripleFileOrDirectoryPath;
		else if(rdf2goSyntax.equals(Syntax.Trix))
			return TransitiveTreeFactory.RDFTrixFileOrDirectoryPath;
		else
			return TransitiveTreeFactory.RDFTurtleFileOrDirectoryPath;
	}
	
	
	/**
	 * MAIN method to invoke a instance merge
	 */
	public static void main(String[] args) throws Exception{
		//***********************************************
		//CHECK PARAMETERS
	    //***********************************************
		if(args.length < 5) {
			System.out.println("Usage: MergeInstances <BaseOntologyRDFSPath> <BaseOntologyRDFSSyntax> <RDFOutputPath> <InstancesRDFSyntax> <RDFInstance2MergePath> ... <RDFInstance2MergePath>");
			System.out.println();
			System.out.println("BaseOntologyRDFSPath The path to the base ontology model");
			System.out.println("BaseOntologyRDFSSyntax The syntax of the base ontology model (one out of 'TURTLE', 'N-TRIPLE', 'Trix' or 'RDF/XML')");
			System.out.println("RDFOutputPath The path to the merged RDF file to create");
			System.out.println("InstancesRDFSyntax The syntax of the instance models that should be merged. The created instance will have the same syntax (one out of 'TURTLE', 'N-TRIPLE', 'Trix' or 'RDF/XML')");
			System.out.println("RDFInstance2MergePath The paths to the source RDF files or a directory with all RDF files to merge"); 
			return;
		}
		
		System.out.println("start merge "+args[0]);
		
		//get paths to instances that should be merges
		ArrayList alInstancePaths2Merge = new ArrayList(args.length-4);
		for(int i=4; i < args.length; i++)
			alInstancePaths2Merge.add(args[i]);
		
		//get base ontology syntax
		Syntax baseOntologyRDFSSyntax = null;
		// Only these four exact names are accepted. Anything else leaves the syntax null and main
		// returns without merging.
		if(args[1].equals("TURTLE"))
			baseOntologyRDFSSyntax = Syntax.Turtle;
		else if(args[1].equals("N-TRIPLE"))
			baseOntologyRDFSSyntax = Syntax.Ntriples;
		else if(args[1].equals("RDF/XML"))
			baseOntologyRDFSSyntax = Syntax.RdfXml;
		else if(args[1].equals("Trix"))
			baseOntologyRDFSSyntax = Syntax.Trix;
		if(baseOntologyRDFSSyntax == null) {
			System.err.println("Sorry - you have to specify a valid rdf syntax for the base ontology");
			return;
		}
		
		//get instances syntax
		Syntax instancesRDFSyntax = null;
		if(args[3].equals("TURTLE"))
			instancesRDFSyntax = Syntax.Turtle;
		else if(args[3].equals("N-TRIPLE"))
			instancesRDFSyntax = Syntax.Ntriples;
		else if(args[3].equals("RDF/XML"))
			instancesRDFSyntax = Syntax.RdfXml;
		else if(args[3].equals("Trix"))
			instancesRDFSyntax = Syntax.Trix;
		if(instancesRDFSyntax == null) {
			System.err.println("Sorry - you have to specify a valid rdf syntax for the instance files");
			return;
		}
		
		
		//***********************************************
		//MERGE
	    //***********************************************
		mergeInstances(args[0], baseOntologyRDFSSyntax, args[2], instancesRDFSyntax,  alInstancePaths2Merge);
			
		System.out.println("...finished");
	}
	
	
	/**
	 * Merges a list of instances rdf files. Creates an RDF File at <code>strRDFOutputPath</code>.
	 * Uses the working directory from <code>CroneProperties</code> to locate the merge properties config file
	 * (config/mergeProperties.rdf).
	 * The merge properties config file contains information about <i>how</i> the instances are merged.
	 * 
	 * @param strBaseOntologyRDFSPath The path to the base ontology file
	 * @param baseOntologyRDFSSyntax The syntax of the base ontology file (one out of Syntax.Trix, Syntax.RdfXml, Syntax.Turtle, Syntax.Ntriples)
	 * @param strRDFOutputPath The path to the rdf output file
	 * @param instancesRDFSyntax The syntax of all the other rdf files (one out of Syntax.Trix, Syntax.RdfXml, Syntax.Turtle, Syntax.Ntriples)
	 * @param alInstancePaths2Merge An arraylist containing the paths to all rdf instances to merge as Strings
	 */
	public static void mergeInstances(String strBaseOntologyRDFSPath, Syntax baseOntologyRDFSSyntax, String strRDFOutputPath, Syntax instancesRDFSyntax,  ArrayList alInstancePaths2Merge) throws Exception {
		// The config path is resolved against the working directory from CroneProperties, not the
		// process's current directory.
		String strMergeConfigPath = CroneProperties.getWorkingDirectory()+"/config/mergeProperties.rdf";
		//merge
		mergeInstances(strBaseOntologyRDFSPath, baseOntologyRDFSSyntax, strRDFOutputPath, instancesRDFSyntax,  alInstancePaths2Merge, strMergeConfigPath);
	}
	
	
	/**
	 * Merges a list of instances rdf files. Creates an RDF File at <code>strRDFOutputPath</code>.
	 * Uses the given path to the merge properties config file.
	 * The merge properties config file contains information about <i>how</i> the instances are merged.
	 * 
	 * @param strBaseOntologyRDFSPath The path to the base ontology file
	 * @param baseOntologyRDFSSyntax The syntax of the base ontology file (one out of Syntax.Trix, Syntax.RdfXml, Syntax.Turtle, Syntax.Ntriples)
	 * @param strRDFOutputPath The path to the rdf output file
	 * @param instancesRDFSyntax The syntax of all the other rdf files (one out of Syntax.Trix, Syntax.RdfXml, Syntax.Turtle, Syntax.Ntriples)
	 * @param alInstancePaths2Merge An arraylist containing the paths to all rdf instances to merge as Strings
	 * @param strMergeConfigFilePath The given path to the merge config properties document. See InstancesMerger for more information
	 */
	public static void mergeInstances(
					String strBaseOntologyRDFSPath, Syntax baseOntologyRDFSSyntax, 
					String strRDFOutputPath, Syntax instancesRDFSyntax,  
					ArrayList alInstancePaths2Merge, String strMergeConfigFilePath) throws Exception {
		
		//***********************************************
		//READ IN BASE ONTOLOGY
	    //***********************************************
		int iFactorySyntax = getFactorySyntax(baseOntologyRDFSSyntax);
		TransitiveTree baseOntologyTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF("baseOntology", strBaseOntologyRDFSPath, iFactorySyntax, null).getFirst();
		
		//*********************************************
		//READ IN INSTANCES
	    //*********************************************
		iFactorySyntax = getFactorySyntax(instancesRDFSyntax);
		LinkedList llInstances2Merge = new LinkedList();
		// Each path is handed to the factory as given. A directory is passed through as a single
		// path, so whether it works depends on the factory accepting directories.
		for(int i=0; i< alInstancePaths2Merge.size(); i++){
			String strRDFInputPath = (String) alInstancePaths2Merge.get(i);
			
			//check that the path exists
			File fRDFInputPath = new File(strRDFInputPath);
			// Fails fast on the first missing path, before any merge happens or any output is
			// written.
			if(!fRDFInputPath.exists())
				throw new FileNotFoundException("'"+strRDFInputPath+"' not found");
			
			// One file may yield several trees, and all of them join the merge. The path doubles
			// as the tree name, so the same file given twice yields duplicate names.
			LinkedList instances2merge = TransitiveTreeFactory.getTransitiveTreeFromRDF(strRDFInputPath, strRDFInputPath, iFactorySyntax, baseOntologyTree);
			llInstances2Merge.addAll(instances2merge);
		}

		//***********************************************
		//MERGE
	    //***********************************************
		InstancesMerger ic = new InstancesMerger(strMergeConfigFilePath) ;
		// The first parsed tree is the merge target and all later trees are merged into it, so the
		// order of the input paths decides which instance is the base. An empty list makes get(0)
		// throw IndexOutOfBoundsException.
		TransitiveTree mergedInstance = ic.mergeInstances((TransitiveTree) llInstances2Merge.get(0), llInstances2Merge.subList(1, llInstances2Merge.size()));
		
		Model model = TransitiveTree2RDF2GoConverter.getModel4InstanceNodes(mergedInstance);
		try {
			StringWriter modelStringWriter = new StringWriter();
			// The output is written in the same syntax as the inputs, buffered fully in memory before
			// being written to file.
			model.writeTo(modelStringWriter, instancesRDFSyntax);
			FileUtils.string2File(modelStringWriter.toString(), strRDFOutputPath);
		} finally {
			//*************************************************
			//CLEAN UP 
			//*************************************************
			model.close();
		}

	}



}
