package de.dfki.crone.core;

/**
 * Holds only the string ID of the referenced node, not the node itself, so resolving it needs the
 * owning tree.
 */
public class RelationalAttributeValue {

// Members -----------

	/** the ID of the TransitiveTreeNode (ClassNode or InstanceNode) which is the attribute value */
	public String strNodeStringID;
	
	// Constructors --------
	
	/** Construct a AttributeValue that points to another Node */
	public RelationalAttributeValue(String strNodeStringID) {
		this.strNodeStringID = strNodeStringID;
	}
	
// Methods --------
	
	/** Overrides Object's toString() method to return the string of that attribute node */
	public String toString() {
		// Returns the raw ID, which is null when the instance was built with a null ID.
		return strNodeStringID;
	}
	
	
}//end class RelationalAttributeValue
