package de.dfki.crone.core;

import de.dfki.crone.util.MultiValueLinkedHashMap;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * An object of this class contains the data of one concept (ontology) node of a TransitiveTree.
 * 
 * In addition to some pointers (to the corresponding tree, the direct parent and children nodes and so on), 
 * there is a set of attribute - attribute values pairs supplied, where the values are objects of the attributes' dataType
 *
 */
public class TransitiveTreeClassNode extends TransitiveTreeNode {
	
	// Members ------------------------------------------------------
	
	/** Direct children (subNodes) of this node */
	protected LinkedHashSet m_hsDirectSubNodes = new LinkedHashSet();
	
	/** Direct PARENT nodes (superNodes) of this node (multiple inheritance) */
	protected LinkedHashSet m_hsDirectSuperNodes = new LinkedHashSet();
	
	/** The String ID of the direct parent nodes (for graph building) */
	protected LinkedHashSet m_hsDirectSuperNodesStringIDs = new LinkedHashSet();
	
	/** Container for ALL children (--> subNodes) of this node */
	protected LinkedHashSet m_hsSubNodes = new LinkedHashSet();
	
	/** Container for ALL PARENT nodes (--> superNodes) of this node */
	protected LinkedHashSet m_hsSuperNodes = new LinkedHashSet();
	
	
	// Constructors & initialization ----------------------------------------

	/**
	 * After the constructor call you have to supply the parent and child nodes yourself,
	 * in order to yield a consistent TransitiveTree object.
	 * 
	 * @param correspondingTree the tree that owns the node
	 * @param iTreeIndexID the global index ID inside its tree
	 * @param strStringID the string ID (like a URI)
	 * @param hsAttValuePairs attribute names and its values
	 * @param directSuperNodeStringIDs a Collection containing the String IDs of the direct parents of this node
	 */
	TransitiveTreeClassNode(TransitiveTree correspondingTree, int iTreeIndexID, String strStringID, MultiValueLinkedHashMap hsAttValuePairs, Collection directSuperNodeStringIDs) {
		// The base constructor stores the attribute pairs. Here the node only marks itself as a
		// class and copies the super IDs, which throws if that collection is null.
		super(correspondingTree, iTreeIndexID, strStringID, hsAttValuePairs);	
	
		m_bIsClassNode = true;
		// The super IDs are copied, so later changes to the caller's collection do not affect this
		// node.
		m_hsDirectSuperNodesStringIDs.addAll(directSuperNodeStringIDs);
	}

	
	// Methods -------------------------------------------------------
	
	/**
	 * Adds a direct subNode to this node. 
	 * You still have to change the values of all transitive subNodes!
	 * 
	 * @param newDirectSubNode the direct subNode to be added
	 * @return true, if the subNode was added, i.e. it was not contained before.
	 */
	boolean addDirectSubNode(TransitiveTreeClassNode newDirectSubNode) {
		//add seperate child
		boolean bWasNotPresent = m_hsDirectSubNodes.add(newDirectSubNode);
		// Only a newly added direct child is also recorded as a transitive child, so repeated
		// calls leave both sets unchanged.
		if (bWasNotPresent) {
			addSubNode(newDirectSubNode);
		}
		return bWasNotPresent;
	}//end method addDirectSubNode(TransitiveTreeClassNode)

	
	/** Method works lazy. Important: You have to take care for updating of related nodes! */
	boolean addDirectSubNodes(Collection newDirectSubNodes) {
		// addAll returns true if any element was new; then all given nodes go into the transitive
		// set, and duplicates are ignored there by the set.
		boolean bWasNotPresent = m_hsDirectSubNodes.addAll(newDirectSubNodes);
		if (bWasNotPresent) {
			addSubNodes(newDirectSubNodes);
		}
		return bWasNotPresent;
	}//end method addDirectSubNodes(Collection)
	

	/** Method works lazy. Important: You have to take care for updating of related nodes! */
	boolean addDirectSuperNode(TransitiveTreeClassNode newDirectSuperNode) {
		boolean bWasNotPresent = m_hsDirectSuperNodes.add(newDirectSuperNode);
		if (bWasNotPresent) {
			addSuperNode(newDirectSuperNode);
		}
		return bWasNotPresent;
	}//end method addDirectSuperNode(TransitiveTreeClassNode)

	
	/** Method works lazy. Important: You have to take care for updating of related nodes! */
	boolean addDirectSuperNodes(Collection newDirectSuperNodes) {
		boolean bWasNotPresent = m_hsDirectSuperNodes.addAll(newDirectSuperNodes);
		if (bWasNotPresent) {
			addSuperNodes(newDirectSuperNodes);
		}
		return bWasNotPresent;
	}//end method addDirectSuperNodes(Collection)
	

	/** Method works lazy. Important: You have to take care for updating of related nodes! */
	boolean addSubNode(TransitiveTreeClassNode newSubNode) {
		return m_hsSubNodes.add(newSubNode);
	}//end method addSubNode(TransitiveTreeClassNode)

	
	/** Method works lazy. Important: You have to take care for updating of related nodes! */
	boolean addSubNodes(Collection newSubNodes) {
		return m_hsSubNodes.addAll(newSubNodes);
	}
	
	
	/** Method works lazy. Important: You have to take care for updating of related nodes! */
	boolean addSuperNode(TransitiveTreeClassNode newSuperNode) {
		return m_hsSuperNodes.add(newSuperNode);
	}//end method addSuperNode(TransitiveTreeClassNode)

	
	/** Method works lazy. Important: You have to take care for updating of related nodes! */
	boolean addSuperNodes(Collection newSuperNodes) {
		return m_hsSuperNodes.addAll(newSuperNodes);
	}//end method addSuperNodes(Collection)
	

	/** Method works lazy. Important: You have to take care for updating of related nodes! */
	boolean removeSubNode(TransitiveTreeClassNode subNode2Remove, boolean onlyOrphaned) {
		// With onlyOrphaned set, the child stays whenever some root path from it still ends at
		// this node, so only links that are no longer reachable get dropped.
		if (!onlyOrphaned) {
			return m_hsSubNodes.remove(subNode2Remove);
		} else { //not entirely efficient: only remove if no root path of the subNode leads to this node
			TransitiveTree myTree = getCorrespondingTree();
			HashSet beAsRoot = new HashSet();
			beAsRoot.add(this);
			
			// Only this node is passed as a stop root, so a path ending here proves the child is
			// still reachable through another route.
			LinkedList llRootPaths = myTree.getRootPaths(subNode2Remove, beAsRoot);
			Iterator itRootPaths = llRootPaths.iterator();
			while (itRootPaths.hasNext()) {
				LinkedList llSingleRootPath = (LinkedList)itRootPaths.next();
				if (llSingleRootPath.getLast() == this) {
					return false;
				}				
			}

			return m_hsSubNodes.remove(subNode2Remove);
		}
	}//end method removeSubNode(TransitiveTreeClassNode, boolean)

	
	/** Method works lazy. Important: You have to take care for updating of related nodes! */
	boolean removeSubNodes(Collection subNodes2remove, boolean onlyOrphaned) {
		boolean bModified = false;
		Iterator itSubNodes2Remove = subNodes2remove.iterator();
		while (itSubNodes2Remove.hasNext()) {
			// Keeps going after a failed removal, and the result is true if at least one node was
			// removed.
			if (removeSubNode((TransitiveTreeClassNode)itSubNodes2Remove.next(), onlyOrphaned)) {
				bModified = true;
			}
		}

		return bModified;
	}//end method removeSubNodes(Collection, boolean)
	

	/** Method works lazy. Important: You have to take care for updating of related nodes! */
	boolean removeSuperNode(TransitiveTreeClassNode superNode2Remove, boolean onlyOrphaned) {
		if (!onlyOrphaned) {
			return m_hsSuperNodes.remove(superNode2Remove);
		} else { //only remove if no root path of this node leads to superNode2Remove
			TransitiveTree myTree = getCorrespondingTree();
			HashSet beAsRoot = new HashSet();
			beAsRoot.add(superNode2Remove);
			
			LinkedList llRootPaths = myTree.getRootPaths(this, beAsRoot);
			Iterator itRootPaths = llRootPaths.iterator();
			while (itRootPaths.hasNext()) {
				LinkedList llSingleRootPath = (LinkedList)itRootPaths.next();
				if (llSingleRootPath.getLast() == superNode2Remove) {
					return false;
				}				
			}

			return m_hsSuperNodes.remove(superNode2Remove);
		}
	}//end method removeSuperNode(TransitiveTreeClassNode, boolean)
	

	/** Method works lazy. Important: You have to take care for updating of related nodes! */
	boolean removeSuperNodes(Collection superNodes2Remove, boolean onlyOrphaned) {
		boolean bModified = false;
		Iterator itSuperNodes2Remove = superNodes2Remove.iterator();
		while (itSuperNodes2Remove.hasNext()) {
			if (removeSuperNode((TransitiveTreeClassNode)itSuperNodes2Remove.next(), onlyOrphaned)) {
				bModified = true;
			}
		}

		return bModified;
	}//end method removeSuperNodes(Collection, boolean)
	

	
	/**
	 * Returns a set of the attribute names of this node: The set contains the transitive attribute names (of the parent nodes (transitive)) as well as the direct attributes of this node.
	 * 
	 * Efficiency is not considered at the moment.
	 * 
	 * @return a new set containting the transitive attribute names of this node
	 */
	public Set getAttributeNamesTransitive() {
		// The initial capacity covers only this node's own attributes; the set grows to take the
		// inherited ones.
		LinkedHashSet hsAttNamesTransitive = new LinkedHashSet(getAttributeCount());
		
		hsAttNamesTransitive.addAll(getAttributeNames());
		
		// Inherited names are added after the node's own, in super node order, and the
		// LinkedHashSet removes duplicates. This only covers super nodes already registered
		// through addSuperNode.
		Iterator itSuperNodes = m_hsSuperNodes.iterator(); //m_hsSuperNodes contains the NODES, NOT the Strings
		while (itSuperNodes.hasNext()) { //iterate over all "parent" (transitive) nodes
			TransitiveTreeClassNode superNode = (TransitiveTreeClassNode)itSuperNodes.next();
			hsAttNamesTransitive.addAll(superNode.getAttributeNames());
		}
		
		return hsAttNamesTransitive;
	}//end method getAttributeNamesTransitive()


	
	/**
	 * Returns a collection with the common attribute names of this node and the other one.
	 * For an instance node, its direct class node is used.
	 * 
	 * @return the attribute names of this or the other node if one is the super node of the other (or both are equal), otherwise a new Linked List containing the intersection of both attribute names
	 */
	public Collection getCommonAttributeNames(TransitiveTreeNode otherNode) {
		TransitiveTreeClassNode otherClassNode;
		if (otherNode.isClassNode()) {
			otherClassNode = (TransitiveTreeClassNode)otherNode;
		} else { //otherNode.isInstanceNode()
			// An instance is compared through its direct class, so instance-level attributes are
			// not considered.
			otherClassNode = ((TransitiveTreeInstanceNode)otherNode).getDirectClassNode();
		}
		
		// When one class is an ancestor of the other, the ancestor's own name set is returned.
		// This is the live set, not a copy.
		if (this.equals(otherClassNode)) {
			return getAttributeNames();
		} else if (this.isSuperNodeOf(otherClassNode)) {
			return getAttributeNames();
		} else if (this.isSubNodeOf(otherClassNode)) {
			return otherClassNode.getAttributeNames();
		}
		

		//depending on the size use the "smaller" attribute name set in outer loop (atts4Check is only used for contains() method calls)
		Iterator itAttNames2Iterate;
		Set sAttNames4Check;
		
		// The smaller set is iterated and the larger one is only probed. For example, with 3 and
		// 20 names that makes 3 lookups instead of 20.
		if (this.m_hsAttValuePairs.keySize() < otherClassNode.m_hsAttValuePairs.keySize()) {
			itAttNames2Iterate = getAttributeNames().iterator();
			sAttNames4Check = otherClassNode.getAttributeNames();
		} else { //otherClassNode.m_hsAttValuePairs.keySize() <= this.m_hsAttValuePairs.keySize()
			itAttNames2Iterate = otherClassNode.getAttributeNames().iterator();
			sAttNames4Check = getAttributeNames();
		}

		
		//efficiently make the intersection of both attribute sets
		LinkedList llIntersection = new LinkedList();
		while (itAttNames2Iterate.hasNext()) {
			String strAttName = (String)itAttNames2Iterate.next();
			if (sAttNames4Check.contains(strAttName)) {
				llIntersection.add(strAttName);
			}				
		}
		
		return llIntersection;
	}//end method getCommonAttributeNames(TransitiveTreeNode)

	
	/**
	 * These getters return the internal sets themselves, so a caller's change bypasses the add and
	 * remove methods and can leave the direct and transitive sets out of step.
	 */
	public LinkedHashSet getDirectSubNodes() {
		return m_hsDirectSubNodes;
	}//end method getDirectSubNodes()
	
	
	public LinkedHashSet getDirectSuperNodes() {
		return m_hsDirectSuperNodes;
	}//end method getDirectSuperNodes()


	public LinkedHashSet getDirectSuperNodesStringIDs() {
		return m_hsDirectSuperNodesStringIDs;
	}//end method getDirectSuperNodesStringIDs()

	
	public LinkedHashSet getSubNodes() {
		return m_hsSubNodes;
	}//end method getSubNodes()
	

	public LinkedHashSet getSuperNodes() {
		return m_hsSuperNodes;
	}//end method getSuperNodes()
	
	
	/**
	 * Looks only at the transitive set, so it is true only once the super node has been added to
	 * it, and it is false for the node itself.
	 */
	public boolean isSubNodeOf(TransitiveTreeClassNode classNode) {
		return m_hsSuperNodes.contains(classNode);
	}
	

	public boolean isSuperNodeOf(TransitiveTreeClassNode classNode) {
		return classNode.m_hsSuperNodes.contains(this);
	}
	
	
}//end class TransitiveTreeClassNode
