/*
 * Round-trips a tree loaded from an instance file through two RDF2Go models, one for its class
 * nodes and one for its instance nodes, and loads each model back with the factory. The classes
 * reload without a base tree and must match the base ontology. The instances reload on the
 * reloaded class tree and must keep their related instances and their Double value.
 */
package de.dfki.crone.core;

import java.util.ArrayList;
import java.util.HashSet;

import junit.framework.TestCase;

import org.ontoware.rdf2go.model.Model;

/**
 * The class and instance models of the reference tree load back into the same tree.
 */
public class TransitiveTree2RDF2GoConverterTest extends TestCase {

    /**
     * Collects the string IDs into a set, skipping null entries, so the comparisons ignore order
     * and duplicates.
     */
    private static HashSet stringIDs(ArrayList alNodes) {
        HashSet hsStringIDs = new HashSet();
        for (int i = 0; i < alNodes.size(); i++) {
            if (alNodes.get(i) != null)
                hsStringIDs.add(((TransitiveTreeNode) alNodes.get(i)).getStringID());
        }
        return hsStringIDs;
    }

    public void testModelsLoadBack() throws Exception {
        TransitiveTree baseTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF(
                "baseOntology", "resource/RDFFiles/reference/reference.n3.rdfs", 1, null).getFirst();
        TransitiveTree instanceTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF(
                "instance1", "resource/RDFFiles/reference/test_reference_1.n3.rdf", 0, baseTree).getFirst();

        Model classModel = TransitiveTree2RDF2GoConverter.getModel4ClassNodes(instanceTree);
        TransitiveTree classTree = TransitiveTreeFactory.getTransitiveTreeFromRDF("classes", classModel, null);
        // The model is closed right after loading, and the assertions below run on the tree alone.
        classModel.close();
        // Though the class model is built from the instance tree, it must hold exactly the base
        // ontology's classes.
        assertEquals(stringIDs(baseTree.getAllClasses()), stringIDs(classTree.getAllClasses()));
        assertEquals(2, classTree.getRootNodes().size());
        assertEquals(Double.class, classTree.getAttributeType("http://crone#DoubleAttribute_root2"));

        Model instanceModel = TransitiveTree2RDF2GoConverter.getModel4InstanceNodes(instanceTree);
        TransitiveTree reloadedTree = TransitiveTreeFactory.getTransitiveTreeFromRDF("instances", instanceModel, classTree);
        instanceModel.close();
        assertEquals(stringIDs(instanceTree.getAllInstances()), stringIDs(reloadedTree.getAllInstances()));
        TransitiveTreeInstanceNode rootInstance = reloadedTree.getInstanceNode("http://crone#Instance_root1");
        assertEquals(3, rootInstance.getAttributeValues("http://crone#RelAttribute_root1_2").size());
        assertEquals(new Double(-0.5), reloadedTree.getInstanceNode("http://crone#Instance_1")
                .getAttributeValueFirst("http://crone#DoubleAttribute_root2"));
    }
}
