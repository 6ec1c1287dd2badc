/*
 * Tests TransitiveTree, a class hierarchy with multiple inheritance plus instance nodes whose
 * attribute maps hold one or more values per name, some of them references to other nodes. A
 * static initializer loads a schema tree and an instance tree from RDF files once. The lookup
 * tests for paths, common classes, instances and index positions all share that instance tree, so
 * none of them may change it. Tests that change a tree, through cloning or node removal, build
 * their own tree by hand or load a fresh copy of the files. Several tests only log that their
 * method is covered by TransitiveTreeFactoryTest and assert nothing.
 */
package de.dfki.crone.core;

import de.dfki.crone.CroneProperties;
import de.dfki.crone.util.MultiValueLinkedHashMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

import junit.framework.TestCase;

/**
 * JUnit 3 runs every public void method whose name starts with test, each on a new instance, so
 * state shared across tests can only live in the static field.
 */
public class TransitiveTreeTest extends TestCase
{
    /**
     * Runs once when the class loads, before any test method. The schema tree is built first
     * because the instance file is loaded on top of it, passed as the last argument of the second
     * call. If either load throws, only the stack trace is printed and m_instanceTree stays null,
     * so each test that reads it then fails with a NullPointerException instead of the class
     * failing to load.
     */
    static
    {
        try
        {
            String strPath2= "resource/RDFFiles/reference/reference.n3.rdfs";
            // getTransitiveTreeFromRDF returns a list here, and only its first element is used,
            // cast to TransitiveTree; passing null as the base tree loads the schema on its own.
            TransitiveTree baseTree= (TransitiveTree)TransitiveTreeFactory.getTransitiveTreeFromRDF("baseOntology", strPath2, 1, null).getFirst();
            strPath2= "resource/RDFFiles/reference/reference_1.n3.rdf";
            // The resulting tree answers both class and instance lookups, which the shared-fixture
            // tests below rely on.
            m_instanceTree = (TransitiveTree)TransitiveTreeFactory.getTransitiveTreeFromRDF("instance1", strPath2, 1, baseTree).getFirst();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

   /*
    * This static TransitiveTree is used in several tests to check if the architecture of a TransitiveTree is findable.
    * The tests do not change the TransitiveTree any way.
    */
    static TransitiveTree m_instanceTree;

   /**
    * Checks that clone() copies both instance and class nodes: edits to the attribute maps of the
    * copy, including swapping a relational value for another node, must leave the original tree
    * untouched.
    */
   public void testClone() throws SecurityException, NoSuchMethodException, Exception
   {
       TransitiveTree testTreeOrigin= new TransitiveTree("Tree4CloneTest");
       
       // Create Classnode with an attribute value mapping
       MultiValueLinkedHashMap hsAttValuePairs= new MultiValueLinkedHashMap(LinkedList.class);
       hsAttValuePairs.put("ClassAtt_1", "value_1");
       // The relational value names an instance that does not exist yet; it is created below, and
       // the final assertion expects the original class node to hold that instance node itself
       // under ClassAtt_2, so the tree resolves the reference once its target exists.
       hsAttValuePairs.put("ClassAtt_2", new RelationalAttributeValue("instanceNodeID_1"));
       // The empty set of parent IDs makes this class a root; parents are given as IDs, as
       // testGetOrphanedClasses shows with an ID that is never created.
       testTreeOrigin.createClassNode("ClassNodeID_1", hsAttValuePairs, new LinkedHashSet());

       // Create two Instance Nodes
       hsAttValuePairs= new MultiValueLinkedHashMap(LinkedList.class);
       hsAttValuePairs.put("InstanceAtt_1", "value_1");
       hsAttValuePairs.put("InstanceAtt_2", new Integer(5));
       // The last argument is the ID of the instance's class; testGetOrphanedInstances shows what
       // happens when that class is missing.
       testTreeOrigin.createInstanceNode("instanceNodeID_1", hsAttValuePairs, "ClassNodeID_1");

       hsAttValuePairs= new MultiValueLinkedHashMap(LinkedList.class);
       hsAttValuePairs.put("InstanceAtt_1", "value_1");
       hsAttValuePairs.put("InstanceAtt_2", new Integer(0));
       testTreeOrigin.createInstanceNode("instanceNodeID_2", hsAttValuePairs, "ClassNodeID_1");

       // clone the tree
       TransitiveTree testclonedTree= (TransitiveTree)testTreeOrigin.clone();

       // change attributvalues of the cloned instance without touching the original
       TransitiveTreeInstanceNode clonedInstanceNode= testclonedTree.getInstanceNode("instanceNodeID_1");
       
       // Because the value map is multi-valued, put adds to InstanceAtt_1 rather than replacing
       // it, so a shared map would leave the original with two values instead of the one asserted
       // below.
       clonedInstanceNode.getAttributeValuePairs().put("InstanceAtt_1", "value_2");
       // To replace a value the key is removed first and the new value put afterwards; the
       // original must still report 5.
       clonedInstanceNode.getAttributeValuePairs().remove("InstanceAtt_2");
       clonedInstanceNode.getAttributeValuePairs().put("InstanceAtt_2", new Integer(2));
       
       TransitiveTreeInstanceNode originInstanceNode= testTreeOrigin.getInstanceNode("instanceNodeID_1"); 
       assertTrue( originInstanceNode.getAttributeValues("InstanceAtt_1").size() == 1);
       assertTrue( ((Integer)originInstanceNode.getAttributeValueFirst("InstanceAtt_2")).intValue() == 5);
       
       // change the relation of the classNodes without touching the original
       TransitiveTreeClassNode clonedClassNode= testclonedTree.getClassNode("ClassNodeID_1");
       
       // Rewires ClassAtt_2 of the cloned class to the cloned second instance; the original must
       // keep pointing at instanceNodeID_1, which shows the class nodes were copied too.
       clonedClassNode.getAttributeValuePairs().remove("ClassAtt_2");
       TransitiveTreeInstanceNode clonedInstanceNode2= testclonedTree.getInstanceNode("instanceNodeID_2");
       clonedClassNode.getAttributeValuePairs().put("ClassAtt_2", clonedInstanceNode2);
       
       TransitiveTreeClassNode originClassNode= testTreeOrigin.getClassNode("ClassNodeID_1");
       assertTrue(((TransitiveTreeInstanceNode)originClassNode.getAttributeValueFirst("ClassAtt_2")).getStringID().equals("instanceNodeID_1"));
   }

   /**
    * Checks the shallower cloneInstances(): instance nodes are copied but class nodes are shared,
    * so the instance edits stay local while the class edit shows up in both trees.
    */
   public void testCloneInstances() throws SecurityException, NoSuchMethodException, Exception
   {
       TransitiveTree testTreeOrigin= new TransitiveTree("Tree4CloneInstancesTest");
       
       // Create Classnode and thereby create attribute2value mapping
       MultiValueLinkedHashMap hsAttValuePairs= new MultiValueLinkedHashMap(LinkedList.class);
       hsAttValuePairs.put("ClassAtt_1", "value_1");
       hsAttValuePairs.put("ClassAtt_2", new RelationalAttributeValue("instanceNodeID_1"));
       testTreeOrigin.createClassNode("ClassNodeID_1", hsAttValuePairs, new LinkedHashSet());

       // Create two Instance Nodes
       hsAttValuePairs= new MultiValueLinkedHashMap(LinkedList.class);
       hsAttValuePairs.put("InstanceAtt_1", "value_1");
       hsAttValuePairs.put("InstanceAtt_2", new Integer(5));

       testTreeOrigin.createInstanceNode("instanceNodeID_1", hsAttValuePairs, "ClassNodeID_1");

       hsAttValuePairs= new MultiValueLinkedHashMap(LinkedList.class);
       hsAttValuePairs.put("InstanceAtt_1", "value_1");
       hsAttValuePairs.put("InstanceAtt_2", new Integer(0));
       testTreeOrigin.createInstanceNode("instanceNodeID_2", hsAttValuePairs, "ClassNodeID_1");

       // cloneInstances() the tree, instancenodes are cloned but the class nodes and thereby the class2instance relation are shared
       TransitiveTree testclonedInstancesTree= testTreeOrigin.cloneInstances();

       // change attributvalues of the cloned instance without touching the original
       TransitiveTreeInstanceNode clonedInstanceNode= testclonedInstancesTree.getInstanceNode("instanceNodeID_1");
       
       // Same instance edits as in testClone, with the same expectation that the original keeps
       // one InstanceAtt_1 value and InstanceAtt_2 equal to 5.
       clonedInstanceNode.getAttributeValuePairs().put("InstanceAtt_1", "value_2");
       clonedInstanceNode.getAttributeValuePairs().remove("InstanceAtt_2");
       clonedInstanceNode.getAttributeValuePairs().put("InstanceAtt_2", new Integer(2));
       
       TransitiveTreeInstanceNode originInstanceNode= testTreeOrigin.getInstanceNode("instanceNodeID_1"); 
       assertTrue( originInstanceNode.getAttributeValues("InstanceAtt_1").size() == 1);
       assertTrue( ((Integer)originInstanceNode.getAttributeValueFirst("InstanceAtt_2")).intValue() == 5);
       
       // This lookup on the copy returns the same class node object the original holds.
       TransitiveTreeClassNode notClonedClassNode= testclonedInstancesTree.getClassNode("ClassNodeID_1");
       
       // the classNode with name "ClassNodeID_1" is not a cloned one, but changing the relation of this node affects the original tree as well
       notClonedClassNode.getAttributeValuePairs().remove("ClassAtt_2");
       TransitiveTreeInstanceNode clonedInstanceNode2= testclonedInstancesTree.getInstanceNode("instanceNodeID_2");
       notClonedClassNode.getAttributeValuePairs().put("ClassAtt_2", clonedInstanceNode2);
       
       TransitiveTreeClassNode originClassNode= testTreeOrigin.getClassNode("ClassNodeID_1");
       // The original now sees the rewired relation, so its ClassAtt_2 no longer points at
       // instanceNodeID_1.
       assertFalse(((TransitiveTreeInstanceNode)originClassNode.getAttributeValueFirst("ClassAtt_2")).getStringID().equals("instanceNodeID_1"));
       
       // Both trees read the first ClassAtt_2 value through the one shared class node, here
       // instanceNodeID_2 taken from the copy.
       String strIdOfOrigin= ((TransitiveTreeInstanceNode)originClassNode.getAttributeValueFirst("ClassAtt_2")).getStringID();
       String strIdOfCloned= ((TransitiveTreeInstanceNode)notClonedClassNode.getAttributeValueFirst("ClassAtt_2")).getStringID();
       assertTrue(strIdOfOrigin.equals(strIdOfCloned));
   }

   /**
    * Loads its own copy of the reference files because removeNode changes the tree, and the shared
    * fixture must not see that.
    */
   public void testRemoveInstanceNode() throws Exception
   {
       // tests the removeNode() method on an instance node of an instance tree loaded via RDF-XML
       
       String strPath= "resource/RDFFiles/reference/reference.n3.rdfs";
       TransitiveTree baseTree= (TransitiveTree)TransitiveTreeFactory.getTransitiveTreeFromRDF("baseOntology", strPath, 1, null).getFirst();
       strPath= "resource/RDFFiles/reference/reference_1.n3.rdf";
       TransitiveTree instanceTree= (TransitiveTree)TransitiveTreeFactory.getTransitiveTreeFromRDF("instance1", strPath, 1, baseTree).getFirst();
       
       assertTrue(instanceTree.getInstanceNodeCount() == 4);
       
       TransitiveTreeInstanceNode rootInstance= instanceTree.getInstanceNode("http://crone#Instance_root1");
       // Instance_root1 references three instances through this relational attribute, one of them
       // Instance_2, which is removed below.
       assertTrue(rootInstance.getAttributeValues("http://crone#RelAttribute_root1_2").size() == 3);
       
       TransitiveTreeClassNode root2ClassNode= instanceTree.getClassNode("http://crone#Root2");
       // Root2 counts three instances including those of its subclasses, and
       // SubClass_root2_2_3LLroot1_1__1 holds one; both drop by one after removal, so Instance_2
       // belongs to that class.
       assertTrue(instanceTree.getInstances(root2ClassNode).size() == 3);
       
       TransitiveTreeClassNode classNode4Instance2Remove= instanceTree.getClassNode("http://crone#SubClass_root2_2_3LLroot1_1__1");
       assertTrue(instanceTree.getInstances(classNode4Instance2Remove).size() ==1);
       
       // Typed as the common TransitiveTreeNode, so removeNode takes either kind of node; the
       // class-node case is covered by testRemoveClassNode.
       TransitiveTreeNode node2Remove= instanceTree.getInstanceNode("http://crone#Instance_2");
       assertTrue(node2Remove != null);
       instanceTree.removeNode(node2Remove);
       
       // Removal cascades: the instance leaves the tree's index, the relational values pointing at
       // it are dropped from Instance_root1, and it no longer counts for its class or for Root2
       // above it. rootInstance was fetched before removal, so its attribute map is updated in
       // place.
       assertTrue(instanceTree.getInstanceNodeCount() == 3);
       assertTrue(rootInstance.getAttributeValues("http://crone#RelAttribute_root1_2").size() == 2);
       assertTrue(instanceTree.getInstances(root2ClassNode).size() == 2);
       assertTrue(instanceTree.getInstances(classNode4Instance2Remove).size() ==0);
       assertTrue(instanceTree.getInstanceNode("http://crone#Instance_2") == null);
   }

   /**
    * Uses the multiple-inheritance data set. The first block of assertions records the hierarchy
    * before removal, so that the second block can show what removing Root2 changes and what it
    * leaves alone.
    */
   public void testRemoveClassNode() throws Exception
   {
       // tests the removeNode() method on a class node which hast multiple inheritance and its sub nodes
       
       String strPath= "resource/RDFFiles/reference_hardcoreMultipleInheritence/reference.n3.rdfs";
       TransitiveTree baseTree= (TransitiveTree)TransitiveTreeFactory.getTransitiveTreeFromRDF("baseOntology", strPath, 1, null).getFirst();
       strPath= "resource/RDFFiles/reference_hardcoreMultipleInheritence/reference_1.n3.rdf";
       TransitiveTree instanceTree= (TransitiveTree)TransitiveTreeFactory.getTransitiveTreeFromRDF("instance1", strPath, 1, baseTree).getFirst();
       
       assertTrue(instanceTree.getInstanceNodeCount() == 4);
       
       // Nine classes: Root above Root1 and Root2; Root2 above SubClass_root2_1 and
       // SubClass_root2_2; SubClass_root2_2 above SubClass_root2_2_1, SubClass_root2_2_2 and
       // SubClass_root2_2_3LLroot1_1, which also has Root1 as parent and has
       // SubClass_root2_2_3LLroot1_1__1 below it.
       assertTrue(instanceTree.getClassNodeCount() == 9);
       // Orphan lists start empty, so any orphan found after removal would come from removeNode
       // itself.
       assertTrue(instanceTree.getOrphanedClasses().size() == 0);
       assertTrue(instanceTree.getOrphanedInstances().size() == 0);
       assertTrue(instanceTree.getOrphanedRelationalAttributeValueTargets().size() == 0);
       
       TransitiveTreeClassNode rootNode= instanceTree.getClassNode("http://crone#Root");
       // getSubNodes is transitive: Root's eight are every other class, and getInstances likewise
       // gathers the instances of all subclasses, here four.
       assertTrue(rootNode.getSubNodes().size() == 8);
       assertTrue(instanceTree.getInstances(rootNode).size() == 4);
       assertTrue(instanceTree.getRootNodes().contains(rootNode));
       
       TransitiveTreeClassNode rootNode1= instanceTree.getClassNode("http://crone#Root1");
       assertTrue(rootNode1.getDirectSubNodes().size() == 1);
       assertTrue(rootNode1.getSubNodes().size() == 2);
       assertTrue(rootNode1.getDirectSuperNodes().size() == 1);
       assertTrue(rootNode1.getSuperNodes().size() == 1);
       // Root1 has one direct instance and two in total, the second from
       // SubClass_root2_2_3LLroot1_1__1 below it; Root1 is not under Root2, so these counts are
       // checked again after removal and must stay the same.
       assertTrue(instanceTree.getDirectInstances(rootNode1).size() == 1);
       assertTrue(instanceTree.getInstances(rootNode1).size() == 2);
       
       TransitiveTreeClassNode rootNode2= instanceTree.getClassNode("http://crone#Root2");
       assertTrue(rootNode2.getDirectSubNodes().size() == 2);
       assertTrue(rootNode2.getSubNodes().size() == 6);
       assertTrue(rootNode2.getDirectSuperNodes().size() == 1);
       assertTrue(rootNode2.getSuperNodes().size() == 1);
       assertTrue(instanceTree.getDirectInstances(rootNode2).size() == 0);
       assertTrue(instanceTree.getInstances(rootNode2).size() == 3);
       
       TransitiveTreeClassNode subNode1_1= instanceTree.getClassNode("http://crone#SubClass_root2_2_3LLroot1_1");
       assertTrue(subNode1_1.getDirectSubNodes().size() == 1);
       assertTrue(subNode1_1.getSubNodes().size() == 1);
       assertTrue(subNode1_1.getDirectSuperNodes().size() == 2);
       // Four super nodes through two parents: Root1 and Root on one side, SubClass_root2_2 and
       // Root2 on the other, with Root counted once.
       assertTrue(subNode1_1.getSuperNodes().size() == 4);
       assertTrue(instanceTree.getDirectInstances(subNode1_1).size() == 0);
       assertTrue(instanceTree.getInstances(subNode1_1).size() == 1);
       
       TransitiveTreeClassNode subNode2_2= instanceTree.getClassNode("http://crone#SubClass_root2_2");
       assertTrue(subNode2_2.getDirectSubNodes().size() == 3);
       assertTrue(subNode2_2.getSubNodes().size() == 4);
       assertTrue(subNode2_2.getDirectSuperNodes().size() == 1);
       assertTrue(subNode2_2.getSuperNodes().size() == 2);
       assertTrue(instanceTree.getDirectInstances(subNode2_2).size() == 0);
       assertTrue(instanceTree.getInstances(subNode2_2).size() == 2);
       
       TransitiveTreeClassNode subNode2_1= instanceTree.getClassNode("http://crone#SubClass_root2_1");
       assertTrue(subNode2_1.getDirectSubNodes().size() == 0);
       assertTrue(subNode2_1.getSubNodes().size() == 0);
       assertTrue(subNode2_1.getDirectSuperNodes().size() == 1);
       assertTrue(subNode2_1.getSuperNodes().size() == 2);
       assertTrue(instanceTree.getDirectInstances(subNode2_1).size() == 1);
       assertTrue(instanceTree.getInstances(subNode2_1).size() == 1);
       // getLeafNodes holds classes with no sub nodes, such as SubClass_root2_1.
       assertTrue(instanceTree.getLeafNodes().contains(subNode2_1));
       
       TransitiveTreeClassNode subNode2_2_1= instanceTree.getClassNode("http://crone#SubClass_root2_2_1");
       assertTrue(subNode2_2_1.getDirectSubNodes().size() == 0);
       assertTrue(subNode2_2_1.getSubNodes().size() == 0);
       assertTrue(subNode2_2_1.getDirectSuperNodes().size() == 1);
       assertTrue(subNode2_2_1.getSuperNodes().size() == 3);
       assertTrue(instanceTree.getDirectInstances(subNode2_2_1).size() == 1);
       assertTrue(instanceTree.getInstances(subNode2_2_1).size() == 1);
       assertTrue(instanceTree.getLeafNodes().contains(subNode2_2_1));
       
       TransitiveTreeClassNode subNode2_2_2= instanceTree.getClassNode("http://crone#SubClass_root2_2_2");
       assertTrue(subNode2_2_2.getDirectSubNodes().size() == 0);
       assertTrue(subNode2_2_2.getSubNodes().size() == 0);
       assertTrue(subNode2_2_2.getDirectSuperNodes().size() == 1);
       assertTrue(subNode2_2_2.getSuperNodes().size() == 3);
       assertTrue(instanceTree.getDirectInstances(subNode2_2_2).size() == 0);
       assertTrue(instanceTree.getInstances(subNode2_2_2).size() == 0);
       assertTrue(instanceTree.getLeafNodes().contains(subNode2_2_2));
       
       TransitiveTreeClassNode subNode1_1_1= instanceTree.getClassNode("http://crone#SubClass_root2_2_3LLroot1_1__1");
       assertTrue(subNode1_1_1.getDirectSubNodes().size() == 0);
       assertTrue(subNode1_1_1.getSubNodes().size() == 0);
       assertTrue(subNode1_1_1.getDirectSuperNodes().size() == 1);
       assertTrue(subNode1_1_1.getSuperNodes().size() == 5);
       assertTrue(instanceTree.getDirectInstances(subNode1_1_1).size() == 1);
       assertTrue(instanceTree.getInstances(subNode1_1_1).size() == 1);
       assertTrue(instanceTree.getLeafNodes().contains(subNode1_1_1));
       
       // Root2 has no direct instances but six subclasses; removing it must delete neither those
       // subclasses nor any instance.
       TransitiveTreeClassNode classNode2Remove= instanceTree.getClassNode("http://crone#Root2");
       instanceTree.removeNode(classNode2Remove);
       
       // The instance count stays at four, so removing a class does not take the instances of its
       // former subclasses with it.
       assertTrue(instanceTree.getInstanceNodeCount() == 4);
       
       // Only Root2 itself is gone. Its direct children SubClass_root2_1 and SubClass_root2_2 lose
       // their only parent and become roots beside Root, giving three roots, while the four leaves
       // are unchanged.
       assertTrue(instanceTree.getClassNodeCount() == 8);
       assertTrue(instanceTree.getOrphanedClasses().size() == 0);
       assertTrue(instanceTree.getOrphanedInstances().size() == 0);
       assertTrue(instanceTree.getOrphanedRelationalAttributeValueTargets().size() == 0);
       assertTrue(instanceTree.getRootNodes().size() == 3);
       assertTrue(instanceTree.getLeafNodes().size() == 4);
       
       // Root now reaches only Root1, SubClass_root2_2_3LLroot1_1 and its child, and its instances
       // fall from four to two: the direct instances of Root1 and of
       // SubClass_root2_2_3LLroot1_1__1.
       assertTrue(rootNode.getSubNodes().size() == 3);
       assertTrue(instanceTree.getInstances(rootNode).size() == 2);
       assertTrue(instanceTree.getRootNodes().contains(rootNode));
       
       assertTrue(rootNode1.getDirectSubNodes().size() == 1);
       assertTrue(rootNode1.getSubNodes().size() == 2);
       assertTrue(rootNode1.getDirectSuperNodes().size() == 1);
       assertTrue(rootNode1.getSuperNodes().size() == 1);
       assertTrue(instanceTree.getDirectInstances(rootNode1).size() == 1);
       assertTrue(instanceTree.getInstances(rootNode1).size() == 2);
       
       // The tree no longer finds Root2 by ID, yet the object fetched earlier can still be queried
       // and yields no instances.
       TransitiveTreeClassNode rootNode2Removed= instanceTree.getClassNode("http://crone#Root2");
       assertTrue(rootNode2Removed == null);
       assertTrue(instanceTree.getDirectInstances(rootNode2).size() == 0);
       assertTrue(instanceTree.getInstances(rootNode2).size() == 0);
       
       assertTrue(subNode1_1.getDirectSubNodes().size() == 1);
       assertTrue(subNode1_1.getSubNodes().size() == 1);
       assertTrue(subNode1_1.getDirectSuperNodes().size() == 2);
       // Super nodes fall from four to three: Root2 is gone, while Root1, Root and
       // SubClass_root2_2 remain.
       assertTrue(subNode1_1.getSuperNodes().size() == 3);
       assertTrue(instanceTree.getDirectInstances(subNode1_1).size() == 0);
       assertTrue(instanceTree.getInstances(subNode1_1).size() == 1);
       
       assertTrue(subNode2_2.getDirectSubNodes().size() == 3);
       assertTrue(subNode2_2.getSubNodes().size() == 4);
       // SubClass_root2_2 keeps its whole subtree but has no super nodes left.
       assertTrue(subNode2_2.getDirectSuperNodes().size() == 0);
       assertTrue(subNode2_2.getSuperNodes().size() == 0);
       assertTrue(instanceTree.getDirectInstances(subNode2_2).size() == 0);
       assertTrue(instanceTree.getInstances(subNode2_2).size() == 2);
       // Former children of the removed class are reported by getRootNodes.
       assertTrue(instanceTree.getRootNodes().contains(subNode2_2));
       
       assertTrue(subNode2_1.getDirectSubNodes().size() == 0);
       assertTrue(subNode2_1.getSubNodes().size() == 0);
       assertTrue(subNode2_1.getDirectSuperNodes().size() == 0);
       assertTrue(subNode2_1.getSuperNodes().size() == 0);
       assertTrue(instanceTree.getDirectInstances(subNode2_1).size() == 1);
       assertTrue(instanceTree.getInstances(subNode2_1).size() == 1);
       assertTrue(instanceTree.getRootNodes().contains(subNode2_1));
       assertTrue(instanceTree.getLeafNodes().contains(subNode2_1));
       
       assertTrue(subNode2_2_1.getDirectSubNodes().size() == 0);
       assertTrue(subNode2_2_1.getSubNodes().size() == 0);
       assertTrue(subNode2_2_1.getDirectSuperNodes().size() == 1);
       // Only SubClass_root2_2 is left above it, down from three.
       assertTrue(subNode2_2_1.getSuperNodes().size() == 1);
       assertTrue(instanceTree.getDirectInstances(subNode2_2_1).size() == 1);
       assertTrue(instanceTree.getInstances(subNode2_2_1).size() == 1);
       assertTrue(instanceTree.getLeafNodes().contains(subNode2_2_1));
       
       assertTrue(subNode2_2_2.getDirectSubNodes().size() == 0);
       assertTrue(subNode2_2_2.getSubNodes().size() == 0);
       assertTrue(subNode2_2_2.getDirectSuperNodes().size() == 1);
       assertTrue(subNode2_2_2.getSuperNodes().size() == 1);
       assertTrue(instanceTree.getDirectInstances(subNode2_2_2).size() == 0);
       assertTrue(instanceTree.getInstances(subNode2_2_2).size() == 0);
       assertTrue(instanceTree.getLeafNodes().contains(subNode2_2_2));
       
       assertTrue(subNode1_1_1.getDirectSubNodes().size() == 0);
       assertTrue(subNode1_1_1.getSubNodes().size() == 0);
       assertTrue(subNode1_1_1.getDirectSuperNodes().size() == 1);
       // Five super nodes minus Root2 leaves four; the path through Root1 and Root is untouched.
       assertTrue(subNode1_1_1.getSuperNodes().size() == 4);
       assertTrue(instanceTree.getDirectInstances(subNode1_1_1).size() == 1);
       assertTrue(instanceTree.getInstances(subNode1_1_1).size() == 1);
       assertTrue(instanceTree.getLeafNodes().contains(subNode1_1_1));
   }

    /**
     * Asserts nothing and only logs that createClassNode is covered by TransitiveTreeFactoryTest;
     * the other logging-only tests follow the same pattern.
     */
    public void testCreateClassNode() {
        CroneProperties.getLogger().info("CreateClassNode() tested in Class TransitiveTreeFactoryTest");
    }

    public void testCreateInstanceNode() {
        CroneProperties.getLogger().info("CreateInstanceNode() tested in Class TransitiveTreeFactoryTest");
    }

    public void testFeldWaldWiese() {
    }

    public void testGetAllClasses() {
        CroneProperties.getLogger().info("GetAllClasses() tested in Class TransitiveTreeFactoryTest");
    }

    public void testGetAllInstances() {
        CroneProperties.getLogger().info("GetAllInstances() tested in Class TransitiveTreeFactoryTest");
    }

    public void testGetAttributeType() {
        CroneProperties.getLogger().info("GetAttributeType() tested in Class TransitiveTreeFactoryTest");
    }

   /**
    * Round trip from position to ID and back must give an equal node; index 2 only requires the
    * shared tree to hold at least three classes.
    */
   public void testGetClassNode()
   {
       TransitiveTreeClassNode classNode= m_instanceTree.getClassNodeAt(2);
       String strStringID= classNode.getStringID();
       
       TransitiveTreeClassNode classNode2= m_instanceTree.getClassNode(strStringID);
       
       assertTrue(classNode.equals(classNode2));
   }

   /**
    * getTreeIndexID gives the position under which getClassNodeAt finds the same node, the reverse
    * direction of testGetClassNode.
    */
   public void testGetClassNodeAt()
   {
       TransitiveTreeClassNode classNode= m_instanceTree.getClassNode("http://crone#Root1");
       int iNodeIndex= classNode.getTreeIndexID();
       
       TransitiveTreeClassNode classNode2= m_instanceTree.getClassNodeAt(iNodeIndex);
       
       assertTrue(classNode.equals(classNode2));
   }

   /**
    * SubClass_root2_2_1 and SubClass_root2_2_3LLroot1_1__1 share SubClass_root2_2 and Root2 as
    * ancestors; only the most specialized one, SubClass_root2_2, is expected.
    */
   public void testGetCommonClassesMostSpecialized()
   {
       TransitiveTreeClassNode node1= m_instanceTree.getClassNode("http://crone#SubClass_root2_2_1");
       TransitiveTreeClassNode node2= m_instanceTree.getClassNode("http://crone#SubClass_root2_2_3LLroot1_1__1");
       HashSet hsCommonClasses= m_instanceTree.getCommonClassesMostSpecialized(node1, node2);
       assertTrue(hsCommonClasses.size() == 1);
       TransitiveTreeClassNode commonNode= (TransitiveTreeClassNode)hsCommonClasses.iterator().next();
       assertTrue(commonNode.getStringID().equals("http://crone#SubClass_root2_2"));
       
       // When one node is an ancestor of the other, that ancestor itself is the result.
       node1= m_instanceTree.getClassNode("http://crone#SubClass_root2_2");
       node2= m_instanceTree.getClassNode("http://crone#SubClass_root2_2_3LLroot1_1__1");
       hsCommonClasses= m_instanceTree.getCommonClassesMostSpecialized(node1, node2);
       assertTrue(hsCommonClasses.size() == 1);
       commonNode= (TransitiveTreeClassNode)hsCommonClasses.iterator().next();
       assertTrue(commonNode.getStringID().equals("http://crone#SubClass_root2_2"));
       
       node1= m_instanceTree.getClassNode("http://crone#SubClass_root2_2");
       node2= m_instanceTree.getClassNode("http://crone#SubClass_root2_2_3LLroot1_1__1");
       // Same pair with the arguments swapped; the result must not depend on their order.
       hsCommonClasses= m_instanceTree.getCommonClassesMostSpecialized(node2, node1);
       assertTrue(hsCommonClasses.size() == 1);
       commonNode= (TransitiveTreeClassNode)hsCommonClasses.iterator().next();
       assertTrue(commonNode.getStringID().equals("http://crone#SubClass_root2_2"));

       TransitiveTreeClassNode node= m_instanceTree.getClassNode("http://crone#SubClass_root2_2_3LLroot1_1");
       // A node paired with itself yields just that node.
       hsCommonClasses= m_instanceTree.getCommonClassesMostSpecialized(node, node);
       assertTrue(hsCommonClasses.size() == 1);
       commonNode= (TransitiveTreeClassNode)hsCommonClasses.iterator().next();
       assertTrue(commonNode.getStringID().equals("http://crone#SubClass_root2_2_3LLroot1_1"));
   }

   public void testGetDirectInstances()
   {
       // check the number of direct instances for a class with only one direct instance and zero direct instances
       TransitiveTreeClassNode classNode_OneInst= m_instanceTree.getClassNode("http://crone#Root1");
       LinkedHashSet hsInstances= m_instanceTree.getDirectInstances(classNode_OneInst);
       
       assertTrue(hsInstances.size() == 1);
       TransitiveTreeInstanceNode instanceNode= (TransitiveTreeInstanceNode)hsInstances.iterator().next();
       assertTrue(instanceNode.getStringID().equals("http://crone#Instance_root1"));

       // check the number of direct instances for a class with only zero direct instances but some instances owned by thier direct sub classes
       TransitiveTreeClassNode classNode_noInst= m_instanceTree.getClassNode("http://crone#Root2");
       hsInstances= m_instanceTree.getDirectInstances(classNode_noInst);
       assertTrue(hsInstances.size() == 0);
   }

   /**
    * Same round trip as for class nodes, at instance index 2.
    */
   public void testGetInstanceNode()
   {
       TransitiveTreeInstanceNode instanceNode= m_instanceTree.getInstanceNodeAt(2);
       String strStringID= instanceNode.getStringID();
       
       TransitiveTreeInstanceNode instanceNode2= m_instanceTree.getInstanceNode(strStringID);
       
       assertTrue(instanceNode.equals(instanceNode2));
   }

   public void testGetInstanceNodeAt()
   {
       TransitiveTreeInstanceNode instanceNode= m_instanceTree.getInstanceNode("http://crone#Instance_root1");
       int iNodeIndex= instanceNode.getTreeIndexID();
       
       TransitiveTreeInstanceNode instanceNode2= m_instanceTree.getInstanceNodeAt(iNodeIndex);
       
       assertTrue(instanceNode.equals(instanceNode2));
   }

    // get a node and all its instances
   public void testGetInstances()
   {
       // Root2 has no direct instances, as testGetDirectInstances shows, so all three come through
       // its subclasses.
       TransitiveTreeClassNode classNode= m_instanceTree.getClassNode("http://crone#Root2");
       LinkedHashSet hsInstances= m_instanceTree.getInstances(classNode);
       assertTrue(hsInstances.size() == 3);
       
       HashSet hsNodes2Check= new HashSet();

       hsNodes2Check.add("http://crone#Instance_0");
       hsNodes2Check.add("http://crone#Instance_1");
       hsNodes2Check.add("http://crone#Instance_2");
       
       Iterator itInstances= hsInstances.iterator();
       while (itInstances.hasNext())
       {
           TransitiveTreeInstanceNode instanceNode= (TransitiveTreeInstanceNode)itInstances.next();
           String strStringID= instanceNode.getStringID();
           assertTrue(hsNodes2Check.contains(strStringID));
           // Removing each matched ID means one ID cannot satisfy the check twice.
           hsNodes2Check.remove(strStringID);
       }
   }

    public void testGetLeafNodes() {
        CroneProperties.getLogger().info("GetLeafNodes() tested in Class TransitiveTreeFactoryTest");
    }

   /**
    * The only parent ID named never becomes a class in this tree, so the new class is reported as
    * orphaned, and the list is expected to hold it first.
    */
   public void testGetOrphanedClasses() throws Exception
   {
       MultiValueLinkedHashMap hsAttValuePairs= new MultiValueLinkedHashMap(LinkedList.class);
       LinkedHashSet father= new LinkedHashSet();
       father.add(new String("IAmNotHere"));
       TransitiveTree testTree= new TransitiveTree("testTree");
       testTree.createClassNode("OrphanClassID", hsAttValuePairs, father);
       
       LinkedList llOrphans= testTree.getOrphanedClasses();
       TransitiveTreeClassNode orphanNode= (TransitiveTreeClassNode)llOrphans.getFirst();
       assertTrue(orphanNode.getStringID().equals("OrphanClassID"));
   }

   public void testGetOrphanedInstances() throws Exception
   {
       MultiValueLinkedHashMap hsAttValuePairs= new MultiValueLinkedHashMap(LinkedList.class);
       TransitiveTree testTree= new TransitiveTree("testTree");
       // createInstanceNode accepts a class ID with no class node behind it, and the instance is
       // then listed by getOrphanedInstances.
       testTree.createInstanceNode("OrphanInstanceID", hsAttValuePairs, "IAmNotHere");
       
       LinkedList llOrphans= testTree.getOrphanedInstances();
       TransitiveTreeInstanceNode orphanNode= (TransitiveTreeInstanceNode)llOrphans.getFirst();
       assertTrue(orphanNode.getStringID().equals("OrphanInstanceID"));
   }

   public void testGetOrphanedRelationalAttributeValueTargets() throws Exception
   {
       TransitiveTree testTree= new TransitiveTree("testTree");
       MultiValueLinkedHashMap hsAttValuePairs= new MultiValueLinkedHashMap(LinkedList.class);
       // The relational value targets an ID with no node;
       // getOrphanedRelationalAttributeValueTargets returns such targets as plain ID strings, not
       // nodes.
       hsAttValuePairs.put("relationalAttName", new RelationalAttributeValue("IAmNotHere"));
       LinkedHashSet father= new LinkedHashSet();
       father.add(new String("FatherOfClassNode"));
       testTree.createClassNode("ClassNodeID", hsAttValuePairs, father);
       
       Set setOrphans= testTree.getOrphanedRelationalAttributeValueTargets();
       String orphanValueTarget= (String)setOrphans.iterator().next();
       assertTrue(orphanValueTarget.equals("IAmNotHere"));
   }

    public void testGetRootNodes() {
        CroneProperties.getLogger().info("GetRootNodes() tested in Class TransitiveTreeFactoryTest");
    }

   /**
    * Lengths count steps up to a root, one less than the nodes in the matching path from
    * getRootPaths: SubClass_root2_2 to Root2 is one step.
    */
   public void testGetRootPathLengths()
   {
       // check the rootPathLengths for a common class
       TransitiveTreeClassNode classNode= m_instanceTree.getClassNode("http://crone#SubClass_root2_2");
       ArrayList alRootPathLengths= m_instanceTree.getRootPathLengths(classNode);
       assertTrue(alRootPathLengths.size() == 1);
       Integer iRootPathLength= (Integer)alRootPathLengths.get(0);
       assertTrue(iRootPathLength.intValue() == 1);
       
       //check the rootPathLengths for a class node with multi inheritance
       classNode= m_instanceTree.getClassNode("http://crone#SubClass_root2_2_3LLroot1_1__1");
       alRootPathLengths= m_instanceTree.getRootPathLengths(classNode);
       assertTrue(alRootPathLengths.size() == 2);
       iRootPathLength= (Integer)alRootPathLengths.get(0);
       assertTrue(iRootPathLength.intValue() == 2);
       iRootPathLength= (Integer)alRootPathLengths.get(1);
       assertTrue(iRootPathLength.intValue() == 3);
   }

   public void testGetRootPathLengthsOfBranchingParents() throws Exception
   {
       // A has the parents B and C, B the roots D and E, C the root F: three paths of length 2,
       // so the path through C must not continue the one through E.
       TransitiveTree testTree= new TransitiveTree("Tree4RootPathLengths");
       // Each row is a class ID followed by its parent IDs, ordered so every parent is created
       // before its children; a row with a single entry becomes a root.
       String[][] saClassesAndParents= {{"D"}, {"E"}, {"F"}, {"C", "F"}, {"B", "D", "E"}, {"A", "B", "C"}};
       for (int i = 0; i < saClassesAndParents.length; i++)
       {
           // subList(1, length) strips the class ID; for a one-element row it is empty, giving no
           // parents.
           LinkedHashSet hsParents= new LinkedHashSet(java.util.Arrays.asList(saClassesAndParents[i]).subList(1, saClassesAndParents[i].length));
           testTree.createClassNode(saClassesAndParents[i][0], new MultiValueLinkedHashMap(LinkedList.class), hsParents);
       }
       // The expected list is compared with equals, so both order and element type count: three
       // Integer values of 2.
       assertEquals(java.util.Arrays.asList(new Integer[] {new Integer(2), new Integer(2), new Integer(2)}), testTree.getRootPathLengths(testTree.getClassNode("A")));
   }

   public void testGetRootPaths()
   {
       // Each root path lists nodes from the start node up to a root, here three and four nodes.
       // The test does not rely on their order, so each path is matched against the remaining
       // expected size, and removing that size forces the two paths to differ.
       TransitiveTreeClassNode classNode= m_instanceTree.getClassNode("http://crone#SubClass_root2_2_3LLroot1_1__1");
       LinkedList llRootPaths= m_instanceTree.getRootPaths(classNode, new HashSet());
       assertTrue(llRootPaths.size() == 2);
       HashSet hsLengths2Check= new HashSet();
       hsLengths2Check.add(new Integer(3));
       hsLengths2Check.add(new Integer(4));
       
       LinkedList llRootPath1= (LinkedList)llRootPaths.getFirst();
       assertTrue(hsLengths2Check.contains(new Integer(llRootPath1.size())));
       hsLengths2Check.remove(new Integer(llRootPath1.size()));
       
       if (llRootPath1.size()==3)
       {
           assertTrue(((TransitiveTreeClassNode)llRootPath1.get(0)).getStringID().equals("http://crone#SubClass_root2_2_3LLroot1_1__1"));
           assertTrue(((TransitiveTreeClassNode)llRootPath1.get(1)).getStringID().equals("http://crone#SubClass_root2_2_3LLroot1_1"));
           assertTrue(((TransitiveTreeClassNode)llRootPath1.get(2)).getStringID().equals("http://crone#Root1"));
       }
       else
       {
           assertTrue(((TransitiveTreeClassNode)llRootPath1.get(0)).getStringID().equals("http://crone#SubClass_root2_2_3LLroot1_1__1"));
           assertTrue(((TransitiveTreeClassNode)llRootPath1.get(1)).getStringID().equals("http://crone#SubClass_root2_2_3LLroot1_1"));
           assertTrue(((TransitiveTreeClassNode)llRootPath1.get(2)).getStringID().equals("http://crone#SubClass_root2_2"));
           assertTrue(((TransitiveTreeClassNode)llRootPath1.get(3)).getStringID().equals("http://crone#Root2"));
       }
       
       LinkedList llRootPath2= (LinkedList)llRootPaths.get(1);
       assertTrue(hsLengths2Check.contains(new Integer(llRootPath2.size())));
       hsLengths2Check.remove(new Integer(llRootPath2.size()));
       
       if (llRootPath2.size()==3)
       {
           assertTrue(((TransitiveTreeClassNode)llRootPath2.get(0)).getStringID().equals("http://crone#SubClass_root2_2_3LLroot1_1__1"));
           assertTrue(((TransitiveTreeClassNode)llRootPath2.get(1)).getStringID().equals("http://crone#SubClass_root2_2_3LLroot1_1"));
           assertTrue(((TransitiveTreeClassNode)llRootPath2.get(2)).getStringID().equals("http://crone#Root1"));
       }
       else
       {
           assertTrue(((TransitiveTreeClassNode)llRootPath2.get(0)).getStringID().equals("http://crone#SubClass_root2_2_3LLroot1_1__1"));
           assertTrue(((TransitiveTreeClassNode)llRootPath2.get(1)).getStringID().equals("http://crone#SubClass_root2_2_3LLroot1_1"));
           assertTrue(((TransitiveTreeClassNode)llRootPath2.get(2)).getStringID().equals("http://crone#SubClass_root2_2"));
           assertTrue(((TransitiveTreeClassNode)llRootPath2.get(3)).getStringID().equals("http://crone#Root2"));
       }
   }

   public void testGetSubPaths()
   {
       // get all paths for a node
       TransitiveTreeClassNode startClassNode= m_instanceTree.getClassNode("http://crone#Root2");
       // Sub paths run from the start node down to each leaf; from Root2 there are four, of two,
       // three, three and four nodes.
       ArrayList alSubPaths= m_instanceTree.getSubPaths(startClassNode, new HashSet());
       
       assertTrue(alSubPaths.size() == 4);
       HashSet hsNodes2Check= new HashSet();
       hsNodes2Check.add("http://crone#SubClass_root2_2_1");
       hsNodes2Check.add("http://crone#SubClass_root2_2_2");
       
       Iterator itSubPaths= alSubPaths.iterator();
       while (itSubPaths.hasNext())
       {
           LinkedList subPath= (LinkedList)itSubPaths.next();
           assertTrue(((TransitiveTreeClassNode)subPath.get(0)).getStringID().equals("http://crone#Root2"));
           if (subPath.size()==2)
               assertTrue(((TransitiveTreeClassNode)subPath.get(1)).getStringID().equals("http://crone#SubClass_root2_1"));

           if (subPath.size()==3)
           {
               assertTrue(((TransitiveTreeClassNode)subPath.get(1)).getStringID().equals("http://crone#SubClass_root2_2"));
               String strNodeID= ((TransitiveTreeClassNode)subPath.get(2)).getStringID();
               assertTrue(hsNodes2Check.contains(strNodeID));
               hsNodes2Check.remove(strNodeID);
           }

           if (subPath.size()==4)
           {
               assertTrue(((TransitiveTreeClassNode)subPath.get(1)).getStringID().equals("http://crone#SubClass_root2_2"));
               assertTrue(((TransitiveTreeClassNode)subPath.get(2)).getStringID().equals("http://crone#SubClass_root2_2_3LLroot1_1"));
               assertTrue(((TransitiveTreeClassNode)subPath.get(3)).getStringID().equals("http://crone#SubClass_root2_2_3LLroot1_1__1"));
           }
       }
       
       // get all paths to leafs for a node and check the number of matches
       HashSet hsLikeLeafs= new HashSet();
       TransitiveTreeClassNode likeLeafeNode= m_instanceTree.getClassNode("http://crone#SubClass_root2_2");
       hsLikeLeafs.add(likeLeafeNode);
       // Nodes in the second argument are treated as leaves: descent stops at SubClass_root2_2, so
       // its three branches collapse into one path and only two paths of two nodes remain.
       alSubPaths= m_instanceTree.getSubPaths(startClassNode, hsLikeLeafs);
       
       assertTrue(alSubPaths.size() == 2);
       hsNodes2Check= new HashSet();
       hsNodes2Check.add("http://crone#SubClass_root2_1");
       hsNodes2Check.add("http://crone#SubClass_root2_2");
       
       itSubPaths= alSubPaths.iterator();
       while (itSubPaths.hasNext())
       {
           LinkedList subPath= (LinkedList)itSubPaths.next();
           assertTrue(subPath.size()==2);
           assertTrue(((TransitiveTreeClassNode)subPath.get(0)).getStringID().equals("http://crone#Root2"));
           String strNodeID= ((TransitiveTreeClassNode)subPath.get(1)).getStringID();
           assertTrue(hsNodes2Check.contains(strNodeID));
           hsNodes2Check.remove(strNodeID);
       }
   }

    public void testSetAttributeType() {
        CroneProperties.getLogger().info("SetAttributeType() tested in Class TransitiveTreeFactoryTest");
    }

    public void testSetAttributeTypes() {
        CroneProperties.getLogger().info("SetAttributeTypes() tested in Class TransitiveTreeFactoryTest");
    }

    /**
     * Like the other logging-only tests, this one passes whenever the logger call returns.
     */
    public void testSetClassTree() {
        CroneProperties.getLogger().info("SetClassTree() tested in Class TransitiveTreeFactoryTest");
    }
}
