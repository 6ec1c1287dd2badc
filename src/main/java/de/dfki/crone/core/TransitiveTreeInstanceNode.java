/*
 * Models an instance in a transitive tree: the constructor keeps only the class's string ID, and
 * setClassNode must later bind the class node that the instance-of checks and getDirectClassNode
 * read. Attribute names are intersected over the smaller key set, or handed to the class node when
 * the other side is a class.
 */
package de.dfki.crone.core;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class TransitiveTreeInstanceNode extends de.dfki.crone.core.TransitiveTreeNode {
	de.dfki.crone.core.TransitiveTreeClassNode m_classNode;
	private String m_strClassNodeStringID;

TransitiveTreeInstanceNode(de.dfki.crone.core.TransitiveTree correspondingTree, int iTreeIndexID, String strStringID, de.dfki.crone.util.MultiValueLinkedHashMap hsAttValuePairs, String strClassNodeStringID) {
	super(correspondingTree, iTreeIndexID, strStringID, hsAttValuePairs);
	m_bIsInstanceNode = true;
	m_strClassNodeStringID = strClassNodeStringID;
}

/**
 * True for the bound class itself or any class it is a sub node of; setClassNode must have run
 * first, since m_classNode is dereferenced here.
 */
public boolean isInstanceOf(de.dfki.crone.core.TransitiveTreeClassNode classNode) {
	if(m_classNode.equals(classNode)) return true;
	return m_classNode.isSubNodeOf(classNode);
}

public boolean isDirectInstanceOf(de.dfki.crone.core.TransitiveTreeClassNode classNode) {
	if(m_classNode.equals(classNode)) return true;
	return false;
}

String getClassNodeStringID() {
	return m_strClassNodeStringID;
}

/**
 * Overwrites the stored ID too, so it always matches the bound class.
 */
void setClassNode(de.dfki.crone.core.TransitiveTreeClassNode classNode) {
	m_classNode = classNode;
	m_strClassNodeStringID = classNode.getStringID();
}

public TransitiveTreeClassNode getDirectClassNode() {
	return m_classNode;
}

/**
 * Returns the attribute names shared by this node and the given node.
 * For a class node the comparison is delegated to the direct class node.
 */
public Collection getCommonAttributeNames(TransitiveTreeNode otherNode) {
	if(otherNode.isClassNode()) return getDirectClassNode().getCommonAttributeNames(otherNode);
	
	Iterator itAttNames2Iterate;
	Set sAttNames4Check;
	
	// Loops over the node with fewer keys and probes the other node's set; on equal sizes the
	// other node is iterated. E.g. this {a,b,c}, other {b,d}: iterates b,d and returns [b].
	if(m_hsAttValuePairs.keySize() < otherNode.m_hsAttValuePairs.keySize()) {
		itAttNames2Iterate = getAttributeNames().iterator();
		sAttNames4Check = otherNode.getAttributeNames();
	}
	else {
		itAttNames2Iterate = otherNode.getAttributeNames().iterator();
		sAttNames4Check = getAttributeNames();
	}
	
	LinkedList llIntersection = new LinkedList();
	
	while(itAttNames2Iterate.hasNext()) {
		String strAttName = (String)itAttNames2Iterate.next();
		if(sAttNames4Check.contains(strAttName)) llIntersection.add(strAttName);
	}
	
	return llIntersection;
}
} // class TransitiveTreeInstanceNode
