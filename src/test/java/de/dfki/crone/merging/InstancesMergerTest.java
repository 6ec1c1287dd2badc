/*
 * Builds a base ontology tree and two instance trees from Turtle-style RDF files, merges the
 * instances with an InstancesMerger set up from an RDF properties file, times the merge and writes
 * the merged instance to a Turtle file for checking by hand. The first test repeats the merge
 * m_iMergeIterations times. The first performance test reuses it by changing that field between
 * calls, so the field is state shared between test methods. The second performance test merges a
 * list of 10000 tree references. No test asserts a result; each only logs times and the output
 * path.
 */
package de.dfki.crone.merging;

import de.dfki.crone.CroneProperties;
import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.core.TransitiveTree2RDF2GoConverter;
import de.dfki.crone.core.TransitiveTreeFactory;
import de.dfki.crone.util.FileUtils;

import java.io.StringWriter;
import java.util.LinkedList;
import java.util.Random;

import junit.framework.TestCase;

import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.Syntax;

/**
 * Test the methods, which are contained by the class InstancesMerger 
 * 
 */
public class InstancesMergerTest extends TestCase {

	/**
	 * merges two instances and writes the merged instance into an rdf file
	 */
	public void testMergeInstancesTransitiveTreeCollectionCollectionCollectionBooleanString() throws Exception {
		
		//readin the contigo base ontology (factory syntax 1 = N3)
		CroneProperties.getLogger().info("read baseOntology");
		String strBaseOntologyRDFSPath = "resource/RDFFiles/contigo_phase3_V0.1/Contigo_Ontology_Phase3_V0.1.n3.rdfs";
		// The base ontology is read with null as its parent tree, while each instance below is
		// read against it; only the first tree of the factory's result is used.
		TransitiveTree baseOntologyTree =
			(TransitiveTree)TransitiveTreeFactory.getTransitiveTreeFromRDF(
					"baseOntology", strBaseOntologyRDFSPath, 1, null).getFirst();
		//read in contigo instances
		CroneProperties.getLogger().info("read instances for merge");
		String instancePath =
			"resource/RDFFiles/contigo_phase3_V0.1/Contigo_Ontology_Phase3_V0.1_MYUnderworld_0.0.n3.rdf";
		TransitiveTree instance2MergeTree_1 =
			(TransitiveTree)TransitiveTreeFactory.getTransitiveTreeFromRDF(
					"instance2Merge_1", instancePath, 1, baseOntologyTree).getFirst();
		instancePath =
			"resource/RDFFiles/contigo_phase3_V0.1/Contigo_Ontology_Phase3_V0.1_MYUnderworld_0.5.n3.rdf";
		TransitiveTree instance2MergeTree_2 =
			(TransitiveTree)TransitiveTreeFactory.getTransitiveTreeFromRDF(
					"instance2Merge_2", instancePath, 1, baseOntologyTree).getFirst();
		
		// The first element becomes the first argument of mergeInstances, and the remaining
		// elements, here one tree, are passed through subList(1, size) as the second.
		LinkedList instances2merge = new LinkedList();
		instances2merge.add(instance2MergeTree_1);
		instances2merge.add(instance2MergeTree_2);
		
		//create the merger
		CroneProperties.getLogger().info("create merger");
		String strMergeConfigPath = "./config/mergeProperties_Contigo_Phase3.rdf";
		InstancesMerger merger = new InstancesMerger(strMergeConfigPath);
		
		//create the list the boost factorz
		LinkedList llBoostFactorz2Set = new LinkedList();
		// Two boost factors for two instances, in the same order as instances2merge: 0.0 for the
		// first tree and 0.8 for the second.
		llBoostFactorz2Set.add(new Float(0.0));
		llBoostFactorz2Set.add(new Float(0.8));
		//create the list with tree nodes, which scores we ignore for the
		// weights generation
		LinkedList treeNodes2Ignore4BoostFactorSet = new LinkedList();
		treeNodes2Ignore4BoostFactorSet.add(baseOntologyTree.getClassNode("http://contigo#WeightedStringCategory"));
		treeNodes2Ignore4BoostFactorSet.add(baseOntologyTree.getClassNode("http://contigo#WeightedFloatCategory_Bewertung"));
		treeNodes2Ignore4BoostFactorSet.add(baseOntologyTree.getClassNode("http://contigo#WeightedIntegerCategory_Erscheinungsjahr"));
		treeNodes2Ignore4BoostFactorSet.add(baseOntologyTree.getClassNode("http://contigo#WeightedIntegerCategory_Laufzeit"));
		treeNodes2Ignore4BoostFactorSet.add(baseOntologyTree.getClassNode("http://contigo#Profil_Element"));
		treeNodes2Ignore4BoostFactorSet.add(baseOntologyTree.getClassNode("http://contigo#Movie"));
		
		//perform merge
		CroneProperties.getLogger().info("merge...");
		String strName4MergedInstance  = "mergedInstanceName";
		long lStart = System.currentTimeMillis();
		//make m_iMergeIterations merges and take the last result
		TransitiveTree mergedInstance = null;
		// Each pass merges the same unchanged inputs and overwrites mergedInstance, so only the
		// last result is written to the file; with the default of 1 this is a single merge.
		for (int i = 0; i < m_iMergeIterations; i++)
			mergedInstance = merger.mergeInstances(
					(TransitiveTree)instances2merge.get(0),
					instances2merge.subList(1,instances2merge.size()),
					llBoostFactorz2Set, treeNodes2Ignore4BoostFactorSet,
					true, strName4MergedInstance);
		
		// The time covers all iterations together; 10000 merges in the performance test yield one
		// total in milliseconds, not a per-merge figure.
		long lMatchTime = System.currentTimeMillis() - lStart;
		CroneProperties.getLogger().info(
				new StringBuffer("...finished. Merging time: "
				).append(" " ).append(lMatchTime
				).append(" millis for ").append(m_iMergeIterations
				).append("  merges").toString());
		CroneProperties.getLogger().info("");
		CroneProperties.getLogger().info("creating rdf file...");
		Syntax strRDFOutputSyntax = Syntax.Turtle;
		// The merged tree's instance nodes become an RDF2Go model, which the finally block closes
		// even if writing the file fails.
		Model model = TransitiveTree2RDF2GoConverter.getModel4InstanceNodes(mergedInstance);
		// The 10000-instance test writes to this same path, so each run replaces the file left by
		// the previous one.
		String strRDFOutputPath = "resource/RDFFiles/contigo_phase3_V0.1/merged_unifiedBoosted.n3.rdf";
		try {
			StringWriter modelStringWriter = new StringWriter();
			model.writeTo(modelStringWriter, strRDFOutputSyntax);
			FileUtils.string2File(modelStringWriter.toString(),strRDFOutputPath );
		} finally {
			model.close();
		}
		CroneProperties.getLogger().info("...finished");
		System.out.println("verify correct output at '" + strRDFOutputPath + "'");
	}
	
	/**
	 * indicates how often the merge is performed within the method
	 * "testMergeInstancesTransitiveTreeCollectionCollectionCollectionBooleanString"
	 */
	private int m_iMergeIterations = 1;
	
	/**
	 * a performance test for 10.000 merges, preceded by 100 merges
	 * to warm up the JIT-compiler
	 */
	public void testMergeInstancesPerformanceFor10000MergeInvocations()
																throws Exception{
		CroneProperties.getLogger().info("some merges in front for the JIT-compiler");
		// 100 warm-up merges run first so the 10000 timed merges below are measured after JIT
		// compilation; each call also rereads all RDF files and rewrites the output file.
		m_iMergeIterations = 100;
		testMergeInstancesTransitiveTreeCollectionCollectionCollectionBooleanString();
		m_iMergeIterations = 10000;
		CroneProperties.getLogger().info(
				new StringBuffer("..finished. Start to perform ").append(
				m_iMergeIterations).append(" merges").toString());
		testMergeInstancesTransitiveTreeCollectionCollectionCollectionBooleanString();
		// Restores the default so a later run of the first test does a single merge; this line
		// runs only if both calls above return normally.
		m_iMergeIterations = 1;
	}
	
	/**
	 * a performance test for the 10.000 instances merged in one run
	 */
	public void testMergeInstancesPerformanceFor10000Instances2Merge()
																throws Exception{
		//readin the contigo base ontology (factory syntax 1 = N3)
		CroneProperties.getLogger().info("read baseOntology");
		String strBaseOntologyRDFSPath = "resource/RDFFiles/contigo_phase3_V0.1/Contigo_Ontology_Phase3_V0.1.n3.rdfs";
		TransitiveTree baseOntologyTree =
			(TransitiveTree)TransitiveTreeFactory.getTransitiveTreeFromRDF(
					"baseOntology", strBaseOntologyRDFSPath, 1, null).getFirst();
		//read in contigo instances
		CroneProperties.getLogger().info("read instances for merge");
		String instancePath =
			"resource/RDFFiles/contigo_phase3_V0.1/Contigo_Ontology_Phase3_V0.1_MYUnderworld_0.0.n3.rdf";
		TransitiveTree instance2MergeTree_1 =
			(TransitiveTree)TransitiveTreeFactory.getTransitiveTreeFromRDF(
					"instance2Merge_1", instancePath, 1, baseOntologyTree).getFirst();
		instancePath =
			"resource/RDFFiles/contigo_phase3_V0.1/Contigo_Ontology_Phase3_V0.1_MYUnderworld_0.5.n3.rdf";
		TransitiveTree instance2MergeTree_2 =
			(TransitiveTree)TransitiveTreeFactory.getTransitiveTreeFromRDF(
					"instance2Merge_2", instancePath, 1, baseOntologyTree).getFirst();
		
		LinkedList instances2merge = new LinkedList();
		// 5000 passes add both trees each, giving 10000 entries that alternate tree 1, tree 2; the
		// same two objects are referenced again and again.
		for (int i = 0; i < 5000; i++) {//switch between the two instances
			instances2merge.add(instance2MergeTree_1);
			instances2merge.add(instance2MergeTree_2);
		}
			
		
		//create the merger
		CroneProperties.getLogger().info("create merger");
		String strMergeConfigPath = "./config/mergeProperties_Contigo_Phase3.rdf";
		InstancesMerger merger = new InstancesMerger(strMergeConfigPath);
		
		//create the list the boost factorz, one random factor per instance
		LinkedList llBoostFactorz2Set = new LinkedList();
		Random randomizer = new Random();
		// This yields 2 × 5000 = 10000 factors, one per list entry in the same order. nextFloat
		// already returns a value in [0, 1), so the remainder by 1.0f leaves it as drawn, e.g.
		// 0.42f stays 0.42f.
		for (int i = 0; i < 5000; i++) {
			llBoostFactorz2Set.add(
					new Float(randomizer.nextFloat() % 1.0f));
			llBoostFactorz2Set.add(
					new Float(randomizer.nextFloat() % 1.0f));
		}
		
		//create the list with tree nodes, which scores we ignore for the
		// weights generation
		LinkedList treeNodes2Ignore4BoostFactorSet = new LinkedList();
		treeNodes2Ignore4BoostFactorSet.add(baseOntologyTree.getClassNode("http://contigo#WeightedStringCategory"));
		treeNodes2Ignore4BoostFactorSet.add(baseOntologyTree.getClassNode("http://contigo#WeightedFloatCategory_Bewertung"));
		treeNodes2Ignore4BoostFactorSet.add(baseOntologyTree.getClassNode("http://contigo#WeightedIntegerCategory_Erscheinungsjahr"));
		treeNodes2Ignore4BoostFactorSet.add(baseOntologyTree.getClassNode("http://contigo#WeightedIntegerCategory_Laufzeit"));
		treeNodes2Ignore4BoostFactorSet.add(baseOntologyTree.getClassNode("http://contigo#Profil_Element"));
		treeNodes2Ignore4BoostFactorSet.add(baseOntologyTree.getClassNode("http://contigo#Movie"));
		
		//perform merge
		CroneProperties.getLogger().info("merge...");
		String strName4MergedInstance  = "mergedInstanceName";
		long lStart = System.currentTimeMillis();
		//make m_iMergeIterations merges and take the last result
		TransitiveTree mergedInstance = null;
		// With the default m_iMergeIterations of 1 this is one call merging the first entry with
		// the other 9999.
		for (int i = 0; i < m_iMergeIterations; i++)
			mergedInstance = merger.mergeInstances(
					(TransitiveTree)instances2merge.get(0),
					instances2merge.subList(1,instances2merge.size()),
					llBoostFactorz2Set, treeNodes2Ignore4BoostFactorSet,
					true, strName4MergedInstance);
		
		long lMatchTime = System.currentTimeMillis() - lStart;
		CroneProperties.getLogger().info(
				new StringBuffer("...finished. Merging time: "
				).append(" " ).append(lMatchTime
				).append(" millis for ").append(m_iMergeIterations
				).append("  merge(s) of ").append(instances2merge.size()
				).append(" instances").toString()
				);
		CroneProperties.getLogger().info("");
		CroneProperties.getLogger().info("creating rdf file...");
		Syntax strRDFOutputSyntax = Syntax.Turtle;
		Model model = TransitiveTree2RDF2GoConverter.getModel4InstanceNodes(mergedInstance);
		String strRDFOutputPath = "resource/RDFFiles/contigo_phase3_V0.1/merged_unifiedBoosted.n3.rdf";
		try {
			StringWriter modelStringWriter = new StringWriter();
			model.writeTo(modelStringWriter, strRDFOutputSyntax);
			FileUtils.string2File(modelStringWriter.toString(),strRDFOutputPath );
		} finally {
			model.close();
		}
		CroneProperties.getLogger().info("...finished");
		System.out.println("verify correct output at '" + strRDFOutputPath + "'");
	}

}
