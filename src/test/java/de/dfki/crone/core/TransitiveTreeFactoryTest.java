/*
 * Loads a schema file into a base tree, then an instance file into a second tree built on that
 * base, and checks the result against fixed counts and values from those reference files. The
 * checks run in stages, each announced on the logger: node and attribute counts, direct super
 * nodes and direct classes, literal values on class and instance nodes, and finally that
 * relational values come back as instance node objects. Any deviation fails through assertTrue.
 */
package de.dfki.crone.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import junit.framework.TestCase;

public class TransitiveTreeFactoryTest extends TestCase {

public void testGetTransitiveTreeFromJenaRDF() throws Exception {
	// The backend is chosen through a static call on the factory, so it has to happen before
	// either tree is loaded.
	TransitiveTreeFactory.setRDFBackend(0);

	String strPath = "resource/RDFFiles/reference/reference.n3.rdfs";

	// The factory returns a list of trees and only its first entry is used; null is passed as the
	// last argument because there is no base tree yet.
	de.dfki.crone.core.TransitiveTree baseTree = (de.dfki.crone.core.TransitiveTree)
	de.dfki.crone.core.TransitiveTreeFactory.getTransitiveTreeFromRDF(
			"baseOntology", strPath, 1, null
	).getFirst();

	strPath = "resource/RDFFiles/reference/reference_1.n3.rdf";

	// baseTree is passed as the last argument here, and every class check below is made on
	// instanceTree, so that tree is expected to expose the schema's classes as well.
	de.dfki.crone.core.TransitiveTree instanceTree = (de.dfki.crone.core.TransitiveTree)
	de.dfki.crone.core.TransitiveTreeFactory.getTransitiveTreeFromRDF(
			"instance1", strPath, 1, baseTree
	).getFirst();

	de.dfki.crone.CroneProperties.getLogger().info("test node and attribute completeness");
	// Expected sizes come from the reference files: eight classes under two roots, four leaf nodes
	// and four instances.
	assertTrue(instanceTree.getAllClasses().size() == 8);
	assertTrue(instanceTree.getRootNodes().size() == 2);
	assertTrue(instanceTree.getLeafNodes().size() == 4);
	assertTrue(instanceTree.getAllInstances().size() == 4);
	// Class nodes count only the attributes they carry themselves: Root1 has its label plus the
	// literal and relational attributes (3), Root2 its label plus the double attribute (2), and
	// each subclass just its label (1), except SubClass_root2_2_3LLroot1_1, which also has a
	// comment (2); inherited attributes are not added to subclasses.
	assertTrue(instanceTree.getClassNode("http://crone#Root1").getAttributeNames().size() == 3);
	assertTrue(instanceTree.getClassNode("http://crone#Root2").getAttributeNames().size() == 2);
	assertTrue(instanceTree.getClassNode("http://crone#SubClass_root2_1").getAttributeNames().size() == 1);
	assertTrue(instanceTree.getClassNode("http://crone#SubClass_root2_2").getAttributeNames().size() == 1);
	assertTrue(instanceTree.getClassNode("http://crone#SubClass_root2_2_1").getAttributeNames().size() == 1);
	assertTrue(instanceTree.getClassNode("http://crone#SubClass_root2_2_2").getAttributeNames().size() == 1);
	assertTrue(instanceTree.getClassNode("http://crone#SubClass_root2_2_3LLroot1_1__1").getAttributeNames().size() == 1);
	assertTrue(instanceTree.getClassNode("http://crone#SubClass_root2_2_3LLroot1_1").getAttributeNames().size() == 2);
	// Instance_root1 has label, literal and relational values (3); each other instance has label
	// and the double attribute (2).
	assertTrue(instanceTree.getInstanceNode("http://crone#Instance_root1").getAttributeNames().size() == 3);
	assertTrue(instanceTree.getInstanceNode("http://crone#Instance_0").getAttributeNames().size() == 2);
	assertTrue(instanceTree.getInstanceNode("http://crone#Instance_1").getAttributeNames().size() == 2);
	assertTrue(instanceTree.getInstanceNode("http://crone#Instance_2").getAttributeNames().size() == 2);
	
	de.dfki.crone.CroneProperties.getLogger().info("test giving direct supernode and classnode correctness");
	// Roots have no super node and each subclass has one, except SubClass_root2_2_3LLroot1_1,
	// which has two parents.
	assertTrue(instanceTree.getClassNode("http://crone#Root1").getDirectSuperNodes().size() == 0);
	assertTrue(instanceTree.getClassNode("http://crone#Root2").getDirectSuperNodes().size() == 0);
	assertTrue(instanceTree.getClassNode("http://crone#SubClass_root2_1").getDirectSuperNodes().size() == 1);
	assertTrue(instanceTree.getClassNode("http://crone#SubClass_root2_2").getDirectSuperNodes().size() == 1);
	assertTrue(instanceTree.getClassNode("http://crone#SubClass_root2_2_1").getDirectSuperNodes().size() == 1);
	assertTrue(instanceTree.getClassNode("http://crone#SubClass_root2_2_2").getDirectSuperNodes().size() == 1);
	assertTrue(instanceTree.getClassNode("http://crone#SubClass_root2_2_3LLroot1_1__1").getDirectSuperNodes().size() == 1);
	assertTrue(instanceTree.getClassNode("http://crone#SubClass_root2_2_3LLroot1_1").getDirectSuperNodes().size() == 2);
	// getDirectClassNode must give the class the instance was typed with, e.g. Instance_2 reports
	// SubClass_root2_2_3LLroot1_1__1 and not its parent.
	assertTrue(instanceTree.getInstanceNode("http://crone#Instance_root1").getDirectClassNode().getStringID().equals("http://crone#Root1"));
	assertTrue(instanceTree.getInstanceNode("http://crone#Instance_0").getDirectClassNode().getStringID().equals("http://crone#SubClass_root2_1"));
	assertTrue(instanceTree.getInstanceNode("http://crone#Instance_1").getDirectClassNode().getStringID().equals("http://crone#SubClass_root2_2_1"));
	assertTrue(instanceTree.getInstanceNode("http://crone#Instance_2").getDirectClassNode().getStringID().equals("http://crone#SubClass_root2_2_3LLroot1_1__1"));
	
	de.dfki.crone.CroneProperties.getLogger().info("test attribute value correctness on class node level");
	// Only the first value of each attribute is inspected; labels arrive as String objects.
	Object oAttVale = instanceTree.getClassNode("http://crone#Root1").getAttributeValues("http://www.w3.org/2000/01/rdf-schema#label").iterator().next();
	assertTrue(oAttVale instanceof String);
	assertTrue(oAttVale.toString().equals("Root1_Label"));
	oAttVale = instanceTree.getClassNode("http://crone#Root1").getAttributeValues("http://crone#LiteralAttribute_root1_1").iterator().next();
	// An attribute declared on a class without a value yields a collection whose first entry is
	// null rather than an empty collection, so next() returns null instead of throwing
	// NoSuchElementException.
	assertTrue(oAttVale == null);
	oAttVale = instanceTree.getClassNode("http://crone#Root1").getAttributeValues("http://crone#RelAttribute_root1_2").iterator().next();
	assertTrue(oAttVale == null);
	oAttVale = instanceTree.getClassNode("http://crone#Root2").getAttributeValues("http://www.w3.org/2000/01/rdf-schema#label").iterator().next();
	assertTrue(oAttVale instanceof String);
	assertTrue(oAttVale.toString().equals("Root2_Label"));
	oAttVale = instanceTree.getClassNode("http://crone#Root2").getAttributeValues("http://crone#DoubleAttribute_root2").iterator().next();
	assertTrue(oAttVale == null);
	oAttVale = instanceTree.getClassNode("http://crone#SubClass_root2_1").getAttributeValues("http://www.w3.org/2000/01/rdf-schema#label").iterator().next();
	assertTrue(oAttVale instanceof String);
	assertTrue(oAttVale.toString().equals("SubClass_root2_1_Label"));
	oAttVale = instanceTree.getClassNode("http://crone#SubClass_root2_2").getAttributeValues("http://www.w3.org/2000/01/rdf-schema#label").iterator().next();
	assertTrue(oAttVale instanceof String);
	assertTrue(oAttVale.toString().equals("SubClass_root2_2_Label"));
	oAttVale = instanceTree.getClassNode("http://crone#SubClass_root2_2_1").getAttributeValues("http://www.w3.org/2000/01/rdf-schema#label").iterator().next();
	assertTrue(oAttVale instanceof String);
	assertTrue(oAttVale.toString().equals("SubClass_root2_2_1_Label"));
	oAttVale = instanceTree.getClassNode("http://crone#SubClass_root2_2_2").getAttributeValues("http://www.w3.org/2000/01/rdf-schema#label").iterator().next();
	assertTrue(oAttVale instanceof String);
	assertTrue(oAttVale.toString().equals("SubClass_root2_2_2_Label"));
	oAttVale = instanceTree.getClassNode("http://crone#SubClass_root2_2_3LLroot1_1__1").getAttributeValues("http://www.w3.org/2000/01/rdf-schema#label").iterator().next();
	assertTrue(oAttVale instanceof String);
	assertTrue(oAttVale.toString().equals("SubClass_root2_2_3LLroot1_1__1_Label"));
	oAttVale = instanceTree.getClassNode("http://crone#SubClass_root2_2_3LLroot1_1").getAttributeValues("http://www.w3.org/2000/01/rdf-schema#label").iterator().next();
	assertTrue(oAttVale instanceof String);
	assertTrue(oAttVale.toString().equals("SubClass_root2_2_3LLroot1_1_Label"));
	oAttVale = instanceTree.getClassNode("http://crone#SubClass_root2_2_3LLroot1_1").getAttributeValues("http://www.w3.org/2000/01/rdf-schema#comment").iterator().next();
	assertTrue(oAttVale instanceof String);
	assertTrue(oAttVale.toString().equals("diese Klasse ist mehrfachvererbt (2 Eltern)"));
	
	de.dfki.crone.CroneProperties.getLogger().info("test attribute value correctness on instance node level");
	oAttVale = instanceTree.getInstanceNode("http://crone#Instance_0").getAttributeValues("http://www.w3.org/2000/01/rdf-schema#label").iterator().next();
	assertTrue(oAttVale instanceof String);
	assertTrue(oAttVale.toString().equals("Instance_0_label"));
	// Typed literals are converted to Double; the test accepts either -1.0 or 1.2 as the first
	// value, so it does not depend on the order in which values are stored.
	oAttVale = instanceTree.getInstanceNode("http://crone#Instance_0").getAttributeValues("http://crone#DoubleAttribute_root2").iterator().next();
	assertTrue(oAttVale instanceof Double);
	assertTrue(((Double)oAttVale).doubleValue() == -1.0 || ((Double)oAttVale).doubleValue() == 1.2);
	oAttVale = instanceTree.getInstanceNode("http://crone#Instance_0").getAttributeValues("http://crone#DoubleAttribute_root2").iterator().next();
	assertTrue(oAttVale instanceof Double);
	assertTrue(((Double)oAttVale).doubleValue() == -1.0 || ((Double)oAttVale).doubleValue() == 1.2);
	oAttVale = instanceTree.getInstanceNode("http://crone#Instance_1").getAttributeValues("http://www.w3.org/2000/01/rdf-schema#label").iterator().next();
	assertTrue(oAttVale instanceof String);
	assertTrue(oAttVale.toString().equals("Instance_1_label"));
	oAttVale = instanceTree.getInstanceNode("http://crone#Instance_1").getAttributeValues("http://crone#DoubleAttribute_root2").iterator().next();
	assertTrue(oAttVale instanceof Double);
	assertTrue(((Double)oAttVale).doubleValue() == -0.5);
	oAttVale = instanceTree.getInstanceNode("http://crone#Instance_2").getAttributeValues("http://www.w3.org/2000/01/rdf-schema#label").iterator().next();
	assertTrue(oAttVale instanceof String);
	assertTrue(oAttVale.toString().equals("Instance_2_label"));
	oAttVale = instanceTree.getInstanceNode("http://crone#Instance_2").getAttributeValues("http://crone#DoubleAttribute_root2").iterator().next();
	assertTrue(oAttVale instanceof Double);
	assertTrue(((Double)oAttVale).doubleValue() == 1.0);
	oAttVale = instanceTree.getInstanceNode("http://crone#Instance_root1").getAttributeValues("http://www.w3.org/2000/01/rdf-schema#label").iterator().next();
	assertTrue(oAttVale instanceof String);
	assertTrue(oAttVale.toString().equals("Instance_root1_label"));
	// Instance_root1 fills the literal attribute that stays null on its class Root1.
	oAttVale = instanceTree.getInstanceNode("http://crone#Instance_root1").getAttributeValues("http://crone#LiteralAttribute_root1_1").iterator().next();
	assertTrue(oAttVale instanceof String);
	assertTrue(oAttVale.toString().equals("HitzliPutzli"));
	
	de.dfki.crone.CroneProperties.getLogger().info("test relational attribute value correctness on instance node level");
	// Relational values are stored as resolved TransitiveTreeInstanceNode objects rather than ID
	// strings. With exactly three values, each ID found is removed from the expected set, so a
	// repeated ID would fail the next contains check and all three expected instances must appear
	// once each.
	Collection colAttValues = instanceTree.getInstanceNode("http://crone#Instance_root1").getAttributeValues("http://crone#RelAttribute_root1_2");
	assertTrue(colAttValues.size() == 3);
	HashSet hsNodes2Check = new HashSet();
	hsNodes2Check.add("http://crone#Instance_0");
	hsNodes2Check.add("http://crone#Instance_1");
	hsNodes2Check.add("http://crone#Instance_2");
	Iterator itAttValues = colAttValues.iterator();
	while(itAttValues.hasNext()) {
		Object oNextAttValue = itAttValues.next();
		assertTrue(oNextAttValue instanceof TransitiveTreeInstanceNode);
		String strStringID = ((TransitiveTreeInstanceNode)oNextAttValue).getStringID();
		assertTrue(hsNodes2Check.contains(strStringID));
		hsNodes2Check.remove(strStringID);
	}
	
} // testGetTransitiveTreeFromJenaRDF
} // class TransitiveTreeFactoryTest
