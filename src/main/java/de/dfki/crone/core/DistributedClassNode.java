package de.dfki.crone.core;

import de.dfki.crone.util.MultiValueLinkedHashMap;

import java.util.Collection;

/**
 * Adds no state except a public generalisation value that starts as null; the hierarchy and
 * attribute handling all come from TransitiveTreeClassNode.
 */
public class DistributedClassNode extends TransitiveTreeClassNode {

	// Members ------------------------------------------------------

	
    /** A default, global generalisation value for the nodes [0..1] */
    public Float fGeneralisationValue = null;
	
	// Constructors -------------------------------------------------
	
	/**
	 * 
	 * @param correspondingTree the tree that owns the node
	 * @param iTreeIndexID the global index ID inside its tree
	 * @param strStringID the string ID (like a URI)
	 * @param hsAttValuePairs attribute names and their values
	 * @param directSuperNodeStringIDs the String IDs of the direct parents of this node
	 */
	DistributedClassNode(TransitiveTree correspondingTree, int iTreeIndexID, String strStringID, MultiValueLinkedHashMap hsAttValuePairs, Collection directSuperNodeStringIDs) {
		// The direct super node IDs are only stored as strings here; the node objects still have
		// to be linked afterwards.
		super(correspondingTree, iTreeIndexID, strStringID, hsAttValuePairs, directSuperNodeStringIDs);	
	}
		
}//end class DistributedClassNode
