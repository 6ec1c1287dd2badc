package de.dfki.crone.core;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public abstract class TransitiveTreeNode {
	
	protected boolean m_bIsClassNode = false;
	protected boolean m_bIsInstanceNode = false;
	protected de.dfki.crone.core.TransitiveTree m_correspondingTree;
	protected de.dfki.crone.util.MultiValueLinkedHashMap m_hsAttValuePairs;
	
	protected Integer m_iiTreeIndexID;
	protected String m_strStringID;
	
	/**
	 * The ID is set before setTreeReference runs, and the attribute map is stored as given by the
	 * caller, not copied.
	 */
	TransitiveTreeNode(de.dfki.crone.core.TransitiveTree correspondingTree, int iTreeIndexID, String strStringID, de.dfki.crone.util.MultiValueLinkedHashMap hsAttValuePairs) {
		m_strStringID = strStringID;
		setTreeReference(correspondingTree, iTreeIndexID);
		m_hsAttValuePairs = hsAttValuePairs;
	}

	public void addAttributeValuePair(String strAttName, Object attValue) {
		
		m_hsAttValuePairs.put(strAttName, attValue);
		
	}

	public boolean containsAttribute(String strAttName) {
		
		return m_hsAttValuePairs.containsKey(strAttName);
		
	}

	public boolean containsAttributeValuePair(String strAttName, Object attValue) {
		
		// This returns false both for an unknown attribute and for an attribute with no matching
		// value.
		Collection colAttValues = m_hsAttValuePairs.getValues(strAttName);
		if(colAttValues == null) return false;
		return colAttValues.contains(attValue);
		
	}

	public int getAttributeCount() {
		return m_hsAttValuePairs.keySize();
	}

	public Set getAttributeNames() {
		return m_hsAttValuePairs.keySet();
	}
	/**
	 * Returns the first attribute value of the attribute with the given name.
	 * Use this only if the cardinality of the attribute is exactly one!
	 * @return java.lang.Object
	 * @param strAttName java.lang.String
	 */
	public Object getAttributeValueFirst(String strAttName) {
		Collection colAttValues = m_hsAttValuePairs.getValues(strAttName);
		if(colAttValues == null) return null;
		if(colAttValues.isEmpty()) return null;
		return colAttValues.iterator().next();
	}

	public de.dfki.crone.util.MultiValueLinkedHashMap getAttributeValuePairs() {
		return m_hsAttValuePairs;
	}

	public Collection getAttributeValues(String strAttName) {
		return m_hsAttValuePairs.getValues(strAttName);
	}

	public abstract Collection getCommonAttributeNames(TransitiveTreeNode otherNode);

	public de.dfki.crone.core.TransitiveTree getCorrespondingTree() {
		return m_correspondingTree;
	}

	public String getStringID() {
		return m_strStringID;
	}

	public Integer getTreeIndexID() {
		return m_iiTreeIndexID;
	}
	/**
	 * Two TransitiveTreeNodes hasIdenticalAttributeValueContent if all
	 * their commonly sharing Attribute values are identical, this means for literal
	 * attribute values that the values are identical and for relational attributes
	 * values that they are both equal strings (stringID's) or they are both equal
	 * nodes using again the definition of identical attribute values.
	 * They do not have identical values if an attribute is set within both nodes
	 * but has an empty/null value within only one of both.
	 * 
	 * They can, but have not to be complete subgraphs of the same graph.
	 * @return boolean
	 * @param otherNode de.dfki.crone.core.TransitiveTreeNode
	 */
	public boolean hasIdenticalAttributeValueContent(TransitiveTreeNode otherNode, Collection colAttNames2Ignore) {
	
		//the simplest thing at the first...
		if(getAttributeCount() != otherNode.getAttributeCount()) return false;
		
		//getting all common shared att names
		Collection colCommonAttNames = getCommonAttributeNames(otherNode);
		// The attribute counts are already equal, so a shorter intersection means at least one
		// name exists in only one node.
		if(colCommonAttNames.size() != getAttributeCount()) return false;
		
		//... starting to compare ...
		//(we do not take here into account that the attribute values are bidirectional linked and
		//therefore we do not check for cycles and look if the attribute values are identical 
		//regarding the underlying transitive trees (not linked transitive trees))
		Iterator itCommonAttNames = colCommonAttNames.iterator();
		while (itCommonAttNames.hasNext()) {
			String strAttName = (String)itCommonAttNames.next();
			//continuing loop, if the current attribute name is ignored by ignorance list
			if(colAttNames2Ignore != null && colAttNames2Ignore.contains(strAttName)) continue;
			Collection colThisAttValues = getAttributeValues(strAttName);
			Iterator itThisAttValues = colThisAttValues.iterator();
			Collection colOtherAttValues = otherNode.getAttributeValues(strAttName);
			// A copy is made so that matched values can be removed. Each other-side value can then
			// pair with only one value here, which makes duplicates count, for example [a, a]
			// against [a, b] is not identical.
			LinkedList llOtherAttValues = new LinkedList(colOtherAttValues);
			//if the cardinality is not equal for this attribute return not identical
			if(colThisAttValues.size() != colOtherAttValues.size()) return false;
			while(itThisAttValues.hasNext()) {
				Object thisValue = itThisAttValues.next();
				Iterator itOtherAttValues = llOtherAttValues.iterator();
				int i = 0;
				while (itOtherAttValues.hasNext()) {
					Object otherValue = itOtherAttValues.next();
					boolean bIsIdentical;
					// Two node values are compared by their contents, recursively. Cyclic links
					// between nodes would recurse without end, because no visited set is kept.
					if(thisValue instanceof TransitiveTreeNode && otherValue instanceof TransitiveTreeNode)
						bIsIdentical = ((TransitiveTreeNode)thisValue).hasIdenticalAttributeValueContent((TransitiveTreeNode)otherValue, null);
					else bIsIdentical = thisValue.equals(otherValue);
					if(bIsIdentical) {
						// Removing by index keeps i in step with the iterator's position, and the
						// break stops the loop before the now-invalid iterator is used again.
						llOtherAttValues.remove(i);
						break;
					} else i++;
				}
			}
			//if there is still an unbalanced attribute value, this means the trees are unidentical
			if (llOtherAttValues.size() != 0) return false; 
		}
		
		return true;
	}

	public boolean isClassNode() {
		return m_bIsClassNode;
	}

	public boolean isInstanceNode() {
		return m_bIsInstanceNode;
	}

	public void removeAttribute(String strAttName) {
		
		m_hsAttValuePairs.remove(strAttName);
		
	}

	public void removeAttributeValuePair(String strAttName, Object attValue) {
		
		m_hsAttValuePairs.removeValue(strAttName, attValue);
		
	}

	void setStringID(String strNewUniqueStringID) {
		
		m_strStringID = strNewUniqueStringID;
		
	}

	void setTreeReference(de.dfki.crone.core.TransitiveTree correspondingTree, int iTreeIndexID) {
		
		// A new Integer is boxed on every call, so tree index IDs must be compared with equals,
		// not ==.
		m_iiTreeIndexID = new Integer(iTreeIndexID);
		m_correspondingTree = correspondingTree;
	}

	public String toString() {
		return m_strStringID;
	}
} // class TransitiveTreeNode
