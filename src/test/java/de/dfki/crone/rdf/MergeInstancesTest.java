/*
 * JUnit 3 tests that each run the six-argument mergeInstances on two Turtle instance files against
 * a Turtle base ontology, with an explicit merge config path. No test asserts anything: each
 * passes unless loading, merging or writing throws, and the output file must be checked by hand.
 * All paths are relative to the process working directory.
 */
package de.dfki.crone.rdf;

import java.util.ArrayList;

import junit.framework.TestCase;

import org.ontoware.rdf2go.model.Syntax;

public class MergeInstancesTest extends TestCase {
	
	/**
	 * Merges a list of instances rdf files. Creates an RDF File at <code>strRDFOutputPath</code>.
	 * hard-coded paths
	 */
	public void testMergeInstances() throws Exception {
		String strBaseOntologyRDFSPath = "resource/RDFFiles/reference_boosted/reference_boosted.n3.rdfs";
		// Turtle is not matched explicitly by getFactorySyntax; it reaches
		// RDFTurtleFileOrDirectoryPath through the final else branch.
		Syntax baseOntologyRDFSSyntax = Syntax.Turtle;
		// Overwritten on every run, written in instancesRDFSyntax, so Turtle here.
		String strRDFOutputPath = "resource/RDFFiles/reference_boosted/merged.n3.rdf";
		Syntax instancesRDFSyntax = Syntax.Turtle;
		ArrayList alInstancePaths2Merge = new ArrayList();
		// The first path's trees come first in the merged list, so its first tree is the base that
		// all later trees are merged into.
		alInstancePaths2Merge.add("resource/RDFFiles/reference_boosted/reference_boosted_1.n3.rdf");
		// Each listed path must exist or mergeInstances throws FileNotFoundException before any
		// merge starts.
		alInstancePaths2Merge.add("resource/RDFFiles/reference_boosted/reference_boosted_2.n3.rdf");
		
		//*********************************************************
		//set config file
		//*********************************************************
		String strMergeConfigFilePath = "config/mergeProperties_reference.rdf"; 
		
		
		// The six-argument overload is used, so CroneProperties.getWorkingDirectory is never
		// consulted for the config file.
		MergeInstances.mergeInstances(strBaseOntologyRDFSPath, baseOntologyRDFSSyntax, strRDFOutputPath, instancesRDFSyntax,  alInstancePaths2Merge, strMergeConfigFilePath);
		
		System.out.println("verify correct output at 'resource/RDFFiles/reference_boosted/merged.n3.rdf'");

	}
	
	
	
	public void testMergeInstancesMoviez() throws Exception {
		String strBaseOntologyRDFSPath = "resource/RDFFiles/contigo_phase3_V0.1/Contigo_Ontology_Phase3_V0.1.n3.rdfs";
		Syntax baseOntologyRDFSSyntax = Syntax.Turtle;
		String strRDFOutputPath = "resource/RDFFiles/contigo_phase3_V0.1/merged.n3.rdf";
		Syntax instancesRDFSyntax = Syntax.Turtle;
		ArrayList alInstancePaths2Merge = new ArrayList();
		alInstancePaths2Merge.add("resource/RDFFiles/contigo_phase3_V0.1/Contigo_Ontology_Phase3_V0.1_MYUnderworld_0.0.n3.rdf");
		// Both inputs must load as instances of the ontology read at 308, since each is parsed
		// with that base ontology tree.
		alInstancePaths2Merge.add("resource/RDFFiles/contigo_phase3_V0.1/Contigo_Ontology_Phase3_V0.1_MYUnderworld_0.5.n3.rdf");
		
		//*********************************************************
		//set config file
		//*********************************************************
		String strMergeConfigPath = "./config/mergeProperties_Contigo_Phase3.rdf";
		
		MergeInstances.mergeInstances(strBaseOntologyRDFSPath, baseOntologyRDFSSyntax, strRDFOutputPath, instancesRDFSyntax,  alInstancePaths2Merge, strMergeConfigPath);

		System.out.println("verify correct output at 'resource/RDFFiles/contigo_phase3_V0.1/merged.n3.rdf'");
	}
	
	/**
	 * Passes exactly the same arguments as testMergeInstancesMoviez, so it writes the same output
	 * file.
	 */
	public void testMergeInstancesMoviez_UnifiedBoostFactorz() throws Exception {
		String strBaseOntologyRDFSPath = "resource/RDFFiles/contigo_phase3_V0.1/Contigo_Ontology_Phase3_V0.1.n3.rdfs";
		Syntax baseOntologyRDFSSyntax = Syntax.Turtle;
		String strRDFOutputPath = "resource/RDFFiles/contigo_phase3_V0.1/merged.n3.rdf";
		Syntax instancesRDFSyntax = Syntax.Turtle;
		ArrayList alInstancePaths2Merge = new ArrayList();
		alInstancePaths2Merge.add("resource/RDFFiles/contigo_phase3_V0.1/Contigo_Ontology_Phase3_V0.1_MYUnderworld_0.0.n3.rdf");
		alInstancePaths2Merge.add("resource/RDFFiles/contigo_phase3_V0.1/Contigo_Ontology_Phase3_V0.1_MYUnderworld_0.5.n3.rdf");
		
		//*********************************************************
		//set config file
		//*********************************************************
		String strMergeConfigPath = "./config/mergeProperties_Contigo_Phase3.rdf";
		
		MergeInstances.mergeInstances(strBaseOntologyRDFSPath, baseOntologyRDFSSyntax, strRDFOutputPath, instancesRDFSyntax,  alInstancePaths2Merge, strMergeConfigPath);

		System.out.println("verify correct output at 'resource/RDFFiles/contigo_phase3_V0.1/merged_unifiedBoosted.n3.rdf'");
	}

}
