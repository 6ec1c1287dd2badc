package de.dfki.crone.core;

import de.dfki.crone.util.FileUtils;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.exception.ModelException;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.Syntax;
import org.ontoware.rdf2go.model.node.DatatypeLiteral;
import org.ontoware.rdf2go.model.node.Node;
import org.ontoware.rdf2go.model.node.Resource;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.vocabulary.RDF;
import org.ontoware.rdf2go.vocabulary.RDFS;
import org.ontoware.rdf2go.vocabulary.XSD;

/**
 * This class converts a TransitiveTree to RDF2Go models (containing the conceptual info as well as the instance info).
 */

public class TransitiveTree2RDF2GoConverter {
	
	// Methods -------------------------------------------------
	
	/**
	 * This method adds the attributes of the node as statements to the model.
	 */	
	private static void addAtts4Node(TransitiveTreeNode treeNode, Model rdf2goModel, TransitiveTree tree2convert) throws ModelException {
		
		//URI of current class
		URI resTreeNode = rdf2goModel.createURI(treeNode.getStringID());
		
			// The attribute names are only this node's own names, not the ones it inherits from
			// its super nodes.
			Set attNameSet = treeNode.getAttributeNames();
			Iterator itAttNames = attNameSet.iterator();			
			
			// construct predicate from the attribute name
			while (itAttNames.hasNext()) {
				String strAttName = (String)itAttNames.next();
				// Throws IllegalStateException when the tree has no type for this attribute, which
				// aborts the whole export.
				Node attType = getRDFDatatype(strAttName, rdf2goModel, tree2convert);
				URI propAttName = rdf2goModel.createURI(strAttName);				
				Collection colAttValues = treeNode.getAttributeValues(strAttName);
								
				// use predicate + attribute value to construct the statements
				Iterator itAttValues = colAttValues.iterator();
				while (itAttValues.hasNext()) {
					Object oAttValue = itAttValues.next();
					// A null value declares the property with its domain and range instead of
					// emitting a value triple. One attribute can therefore produce both kinds of
					// statements.
					if (oAttValue != null) {
						if (!(oAttValue instanceof TransitiveTreeNode)) { // direct object (datatyped) -> literal
							// For a relational attribute, attType is a resource URI rather than an
							// XSD type, so a non-node value is typed with that URI.
							DatatypeLiteral attValLiteral = rdf2goModel.createDatatypeLiteral(oAttValue.toString(), attType.asURI());
							rdf2goModel.addStatement(resTreeNode, propAttName, attValLiteral);
							
						} else { // reference to other objects: the attribute value is a resource node
							URI resAttValue = rdf2goModel.createURI((((TransitiveTreeNode) oAttValue).getStringID()));
							rdf2goModel.addStatement(resTreeNode, propAttName, resAttValue);
						}
						
						
					} else { // no value: declare the attribute as property with domain and range
						rdf2goModel.addStatement(propAttName, RDFS.domain, resTreeNode);
						rdf2goModel.addStatement(propAttName, RDF.type, RDF.Property);
						rdf2goModel.addStatement(propAttName, RDFS.range, attType);	
					}
					
				}				 				
				
			}
	}//end method addAtts4Node(TransitiveTreeNode, Model, TransitiveTree) 
	
	
	/**
	 * This method creates the model from the class nodes of the tree.
	 * Hierarchy and attribute data are exported in seperate statements.
	 */
	public static Model getModel4ClassNodes(TransitiveTree tree2convert) throws ModelException {
		// Each call builds a fresh model, and the caller has to close it.
		Model rdf2goModel = RDF2Go.getModelFactory().createModel();
		rdf2goModel.open();
		
		//iterate over nodes
		ArrayList alClassNodes = tree2convert.getAllClasses();
		for (int i = 0; i < alClassNodes.size(); i++) {
			TransitiveTreeClassNode classNode = (TransitiveTreeClassNode)alClassNodes.get(i);			
			
			// Null entries in the class list are skipped without producing any statement.
			if (classNode != null) {
				//obtain current class, its Attributes and References
				Resource resClassNode = rdf2goModel.createURI(classNode.getStringID());				
				rdf2goModel.addStatement(resClassNode, RDF.type, RDFS.Class);
				
				LinkedHashSet hsDirectSuperNodesStringIDs = classNode.getDirectSuperNodesStringIDs();				
				Iterator itDirectSuperNodesStringIDs = hsDirectSuperNodesStringIDs.iterator();
				
				// Stays false only when the node lists no direct super IDs at all.
				boolean bHasFather = false;

				while (itDirectSuperNodesStringIDs.hasNext()) {
					//extract the single superNode
					String strDirectSuperNodeStringID = itDirectSuperNodesStringIDs.next().toString();
					//pointer to directSuperClassNode
					Resource resDirectSuperClassNode = rdf2goModel.createURI(strDirectSuperNodeStringID);					
					// Super classes are written from their string IDs, so a super class never has
					// to be linked or present in this tree.
					rdf2goModel.addStatement(resClassNode, 
							RDFS.subClassOf, resDirectSuperClassNode);					
					bHasFather = true;					
										
				}//end while itDirectSuperNodesStringIDs
				
				//set standard inheriting-from-nothing (implicit Resource) node
				if (!bHasFather) {
					// Every class without a parent is made a subclass of rdfs:Resource, so no
					// class is exported without a subClassOf statement.
					rdf2goModel.addStatement(resClassNode, RDFS.subClassOf, RDFS.Resource);
				}
				
				addAtts4Node(classNode, rdf2goModel, tree2convert);
				
			} //end if != null
			
		}//end for    
								
		return rdf2goModel;
	}//end method getModel4ClassNodes
	
	
	/**
	 * This method creates a single Model containing the instance nodes of the tree.
	 */
	public static Model getModel4InstanceNodes(TransitiveTree tree2convert) throws ModelException {		
		Model rdf2goModel = RDF2Go.getModelFactory().createModel();	
		rdf2goModel.open();
		
		ArrayList alInstanceNodes = tree2convert.getAllInstances();
		for (int i = 0; i < alInstanceNodes.size(); i++) {
			TransitiveTreeInstanceNode instanceNode = (TransitiveTreeInstanceNode)alInstanceNodes.get(i);
			
			if (instanceNode != null) {
				Resource resInstanceNode = rdf2goModel.createURI(instanceNode.getStringID());				
								
				// Throws if an instance has no direct class node, because there is no null check.
				String strIDDirectClass = instanceNode.getDirectClassNode().getStringID();				
				Resource resDirectClass = rdf2goModel.createURI(strIDDirectClass);
				
				rdf2goModel.addStatement(resInstanceNode, RDF.type, resDirectClass);
						
				addAtts4Node(instanceNode, rdf2goModel, tree2convert);
				
			} //end if
			
		} //end for
														
		return rdf2goModel;		
	} //end method getModel4InstanceNodes
	

	
		
	/**
	 * Retrieve the data type of the attribute
	 */
	private static Node getRDFDatatype(String strAttName, Model rdf2goModel, TransitiveTree tree2convert) throws ModelException {
		// Lookup order matters: the first matching class wins, and an unknown type falls through
		// to rdfs:Literal.
		Class attributeType = tree2convert.getAttributeType(strAttName);
		if (attributeType == null) {
			throw new IllegalStateException("No type specified for attribute '"+strAttName+"'");
		}
		
		// Float
		// Types are compared by exact class equality, so subclasses of Calendar or of
		// TransitiveTreeNode do not match and end up as rdfs:Literal.
		if (attributeType.equals(Float.class)) {	
			return XSD._float;	
		}
		
		// Double
		if (attributeType.equals(Double.class)) {	
			return XSD._double;
		}
		
		// Int
		if (attributeType.equals(Integer.class)) {	
			return XSD._integer;			
		} 
		
		// Long	
		if 	(attributeType.equals(Long.class)) {
			return XSD._long;
		}
		
		//Boolean
		if	(attributeType.equals(Boolean.class)) {
			return XSD._boolean;
		}	
		
		//Date/Calendar
		if (attributeType.equals(Calendar.class)) {
			return XSD._dateTime;
		} 
		
		//Reference to a node
		// For a node reference the range is the URI of the referenced class node taken from the
		// tree, not an XSD type.
		if (attributeType.equals(TransitiveTreeNode.class)) {	
			//Get the URI (as Resource) of the TSTNode Attribute Value given by the ID
			Resource resRelationalAttNode = rdf2goModel.createURI(tree2convert.getRelationalAttributeTypeNodeID(strAttName));
			return resRelationalAttNode;
			
		} else {
			return RDFS.Literal;
		}
				
	}//end private method getRDFDatatype
			

	/** Testing Demo Method */
	public static void main(String[] args) throws Exception {
       	// read in the Test Ontology
    	String strTestOntologyPath = "resource/RDFFiles/reference/reference.n3.rdfs";
		// The ontology is read as Turtle, and the instances as RDF/XML against testOntology as their
		// ontology.
		TransitiveTree testOntology = (TransitiveTree)TransitiveTreeFactory.getTransitiveTreeFromRDF("testOntology", strTestOntologyPath, TransitiveTreeFactory.RDFTurtleFileOrDirectoryPath, null).getFirst();

       	// read in the Test Instance Tree
    	String strTestInstancePath = "resource/RDFFiles/reference/test_reference_1.n3.rdf";
		TransitiveTree testInstance = (TransitiveTree)TransitiveTreeFactory.getTransitiveTreeFromRDF("testInstance", strTestInstancePath, TransitiveTreeFactory.RDFXMLFileOrDirectoryPath, testOntology).getFirst();
		
            
		//1. Create RDF from Class Nodes-------------
		// get RDF model from the TST
		  Model model4TestOnto = getModel4ClassNodes(testOntology);
		
		// export the output as TURTLE format .. 
		StringWriter stringWriter = new StringWriter();
		model4TestOnto.writeTo(stringWriter, Syntax.Turtle);
		stringWriter.flush();
		
		//save to file
		FileUtils.string2File(stringWriter.getBuffer().toString(), "/home/someuser/muell/testRDFs/conversiontest.rdfs");
		
					
		// The model is closed only after the Turtle text has been written out.
		model4TestOnto.close();
		
		//2. Create RDF from Instance Nodes-------------
		// get RDF model from the TST
		Model model4TestInstance = getModel4InstanceNodes(testInstance);    	
						
		// export the output as TURTLE format .. 
		stringWriter = new StringWriter();
		model4TestInstance.writeTo(stringWriter, Syntax.Turtle);
		stringWriter.flush();
		
		//save to file
		FileUtils.string2File(stringWriter.getBuffer().toString(), "resource/RDFFiles/reference/conversiontest.rdf");
		
					
		model4TestInstance.close();		
		
		System.out.println("..finished conversion"); 
    
	}//end main

}//end class
