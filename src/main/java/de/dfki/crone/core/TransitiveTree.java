package de.dfki.crone.core;

import de.dfki.crone.CroneProperties;
import de.dfki.crone.util.MultiValueHashMap;
import de.dfki.crone.util.MultiValueLinkedHashMap;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * This class represents an attributed tree.
 * It is implemented to use <code>Collection</code> as its underlying data
 * structure.
 */
public class TransitiveTree implements Cloneable {

	/**
	 * If there are some nodes removed from the tree, the indexes of the <code>TransitiveTreeClassNode</code>s
	 * are not lost anymore, because these indexes could be reused for new <code>TransitiveTreeClassNode</code>s.<br>
	 * Here are the freed indexes stored; new nodes take the first free index of this list.
	 */
	private LinkedList m_llEmptyClassNodeIndexes;

	/**
	 * Same as {@link #m_llEmptyClassNodeIndexes} but for <code>TransitiveTreeInstanceNode</code>s.
	 */
	private LinkedList m_llEmptyInstanceNodeIndexes;

	/**
	 * <code>ArrayList</code> holding all the <code>TransitiveTreeClassNode</code>s of this
	 * <code>TransitiveTree</code>, indexed by their tree index.<br>
	 * Indexes of removed nodes are set to <code>null</code> and reused via
	 * {@link #m_llEmptyClassNodeIndexes}.
	 */
	private ArrayList m_alTreeClassNodes = new ArrayList<>();

	/**
	 * <code>ArrayList</code> holding all the <code>TransitiveTreeInstanceNode</code>s of this
	 * <code>TransitiveTree</code>, indexed by their tree index.<br>
	 * Indexes of removed nodes are set to <code>null</code> and reused via
	 * {@link #m_llEmptyInstanceNodeIndexes}.
	 */
	private ArrayList m_alTreeInstanceNodes = new ArrayList<>();

	/**
	 * The <code>HashMap</code> that maps the relational attribute <code>String</code>s
	 * to the <code>StringID</code> of their type node.<br>
	 * A relational attribute is an attribute whose type can
	 * be found in the {@link #m_hsStringID2ClassNode}.<br>
	 * E.g. <code>Entry.put("color", "Color")</code>
	 */
	private HashMap m_hsAttribute2RelationalAttTypeNodeID = new HashMap<>();

	/**
	 * The <code>HashMap</code> that maps the attribute name <code>String</code>s to their
	 * content <code>Class</code> (e.g. <code>String.class</code>).<br>
	 * For relational attributes see {@link #m_hsAttribute2RelationalAttTypeNodeID}.
	 */
	private HashMap m_hsAttribute2TypeJavaClass = new HashMap<>();

	/**
	 * The <code>MultiValueHashMap</code> that maps a <code>TransitiveTreeClassNode</code>s
	 * {@link TransitiveTreeClassNode#getTreeIndexID() - treeIndex} to all their
	 * direct <code>TransitiveTreeInstanceNode</code>s.<br>
	 */
	private MultiValueHashMap m_hsClassNodeTreeIndexID2DirectInstances = new MultiValueHashMap(LinkedHashSet.class);

	/**
	 * The <code>MultiValueHashMap</code> that maps a <code>TransitiveTreeClassNode</code>s
	 * {@link TransitiveTreeClassNode#getTreeIndexID() - treeIndex} to all their
	 * direct and indirect <code>TransitiveTreeInstanceNode</code>s.
	 */
	private MultiValueHashMap m_hsClassNodeTreeIndexID2Instances = new MultiValueHashMap(LinkedHashSet.class);

	/**
	 * {@link TransitiveTreeClassNode}s with no children.
	 */
	private LinkedHashSet m_hsLeafNodes = new LinkedHashSet<TransitiveTreeClassNode>();

	/**
	 * The <code>MultiValueHashMap</code> that maps a <code>TransitiveTreeNodes</code>s
	 * {@link TransitiveTreeNode#getStringID() - stringID} to the attribute value
	 * <code>Collection</code>s in which the node occurs as a relational attribute value.
	 */
	private MultiValueHashMap m_hsNodeStringID2AttributeValueLists;

	/**
	 * The {@link TransitiveTreeClassNode}s that do NOT have super-classNodes.<br>
	 * A {@link Set} is used, because there can be several root-nodes existing.
	 */
	private LinkedHashSet m_hsRootNodes;

	/**
	 * The <code>HashMap</code> that maps the StringID of a {@link TransitiveTreeClassNode}
	 * to the {@link TransitiveTreeClassNode}.
	 */
	private HashMap m_hsStringID2ClassNode;

	/**
	 * The <code>HashMap</code> that maps the StringID of a {@link TransitiveTreeInstanceNode}
	 * to the {@link TransitiveTreeInstanceNode}.
	 */
	private HashMap m_hsStringID2InstanceNode;

	/**
	 * If an instance is found, that has no existing direct classNode of type
	 * {@link TransitiveTreeClassNode} in {@link #m_hsStringID2ClassNode},
	 * then the instance is NOT added to that classNode.<br>
	 * The instance is stored temporarily in {@link #m_hsTempNodeStringID2Instances}
	 * until a {@link TransitiveTreeClassNode} with an identical Stringified ID will
	 * be found.
	 */
	private MultiValueHashMap m_hsTempNodeStringID2Instances;

	/**
	 * If a sub classNode of type {@link TransitiveTreeClassNode} is found, that
	 * has no existing direct parent classNode in {@link #m_hsStringID2ClassNode}, it
	 * is stored here under the StringID of the missing parent.<br>
	 * Another attempt will take place if a {@link TransitiveTreeClassNode} with an
	 * identical Stringified ID will be found.
	 */
	private MultiValueHashMap m_hsTempNodeStringID2Subnodes;

	/**
	 * Attribute value <code>Collection</code>s whose relational attribute refers,
	 * by {@link RelationalAttributeValue#strNodeStringID}, to a node that does not
	 * exist yet in this tree, mapped by the StringID of that missing node.
	 */
	private MultiValueHashMap m_hsTempNodeStringID2AttributeValueLists;

	/**
	 * Counter for the unique PostFix Strings.
	 * So if a {@link TransitiveTreeClassNode} or {@link TransitiveTreeInstanceNode} has the same StringID
	 * like an already added one then a unique PostFix String will be appended using this counter.
	 */
	private int m_iUniqueStringIDPostFixNumberCount;

	/**
	 * The identifier of this transitive tree.
	 */
	private String m_strTreeName;

	/**
	 * The {@link java.lang.reflect.Constructor} used by this {@link TransitiveTree}
	 * to create {@link TransitiveTreeClassNode}s.
	 */
	private Constructor m_classNodeType4CreationConstructor;

	/**
	 * The {@link java.lang.reflect.Constructor} used by this {@link TransitiveTree}
	 * to create {@link TransitiveTreeInstanceNode}s.
	 */
	private Constructor m_instanceNodeType4CreationConstructor;
	
	/**
	 * Creates the {@link TransitiveTree} with the given configuration.
	 * @param strTreeName - The identifier of this transitive tree.
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 */
	public TransitiveTree(String strTreeName)
		throws java.lang.SecurityException, java.lang.NoSuchMethodException {
		// Value collections are kept in HashSets per StringID, so registering the same collection
		// twice keeps one entry.
		m_hsNodeStringID2AttributeValueLists = new MultiValueHashMap(
			HashSet.class);
		m_hsRootNodes = new LinkedHashSet<TransitiveTreeClassNode>();
		m_hsStringID2ClassNode = new HashMap<String, TransitiveTreeClassNode>();
		m_hsStringID2InstanceNode = new HashMap<String, TransitiveTreeInstanceNode>();
		m_hsTempNodeStringID2AttributeValueLists = new MultiValueHashMap(
			LinkedList.class);
		m_hsTempNodeStringID2Instances = new MultiValueHashMap(
			LinkedList.class);
		m_hsTempNodeStringID2Subnodes = new MultiValueHashMap(
			LinkedList.class);
		m_iUniqueStringIDPostFixNumberCount = 0;
		m_llEmptyClassNodeIndexes = new LinkedList();
		m_llEmptyInstanceNodeIndexes = new LinkedList();
		m_strTreeName = strTreeName;
		// The constructor signature must match the parameter array built in createClassNode,
		// element for element. A missing constructor makes this tree's constructor throw
		// NoSuchMethodException.
		m_classNodeType4CreationConstructor =
			DistributedClassNode.class.getDeclaredConstructor(
				new Class[] {
					TransitiveTree.class,
					Integer.TYPE,
					String.class,
					MultiValueLinkedHashMap.class,
					Collection.class });
		// It must match the parameter array built in createInstanceNode.
		m_instanceNodeType4CreationConstructor =
			TransitiveTreeInstanceNode.class.getDeclaredConstructor(
				new Class[] {
					TransitiveTree.class,
					Integer.TYPE,
					String.class,
					MultiValueLinkedHashMap.class,
					String.class });
	}

	/**
	 * Puts a new instance into both, the {@link #m_hsClassNodeTreeIndexID2DirectInstances}
	 * and the {@link #m_hsClassNodeTreeIndexID2Instances}.<br>
	 * @param classNode - the classNode to which the instance IS DIRECTLY annotated to
	 * @param newInstanceNode - the instance to be annotated to the given classNode
	 */
	private void addDirectInstance(
		TransitiveTreeClassNode classNode,
		TransitiveTreeInstanceNode newInstanceNode) {
		// A direct instance also counts among all instances of the same class.
		m_hsClassNodeTreeIndexID2DirectInstances.put(
			classNode.getTreeIndexID(),
			newInstanceNode);
		m_hsClassNodeTreeIndexID2Instances.put(
			classNode.getTreeIndexID(),
			newInstanceNode);
	}

	/**
	 * Puts a new instance into the {@link #m_hsClassNodeTreeIndexID2Instances}.<br>
	 * @param classNode - the classNode to which the instance is annotated to
	 * @param newInstanceNode - the instance to be annotated to the given classNode
	 */
	private void addInstance(
		TransitiveTreeClassNode classNode,
		TransitiveTreeInstanceNode newInstanceNode) {
		m_hsClassNodeTreeIndexID2Instances.put(
			classNode.getTreeIndexID(),
			newInstanceNode);
	}

	/**
	 * Puts new instances to the {@link #m_hsClassNodeTreeIndexID2Instances}.<br>
	 * @param classNode - the classNode to which the instance IS NOT DIRECTLY annotated to
	 * @param newInstanceNodes - the instances to be annotated to the given classNode
	 */
	private void addInstances(
		TransitiveTreeClassNode classNode,
		Collection newInstanceNodes) {
		// A null collection is ignored, so callers may pass the result of an empty lookup.
		if (newInstanceNodes != null)
			m_hsClassNodeTreeIndexID2Instances.putAll(
				classNode.getTreeIndexID(),
				newInstanceNodes);
	}

	/**
	 * Adds an already created {@link TransitiveTreeNode} to this tree, together with
	 * all {@link TransitiveTreeNode}s found among its attribute values.<br>
	 * If its StringID is already taken, a unique one is assigned.
	 * @param node2Add - the node to add
	 * @return <code>false</code> if the node is already part of this tree, <code>true</code> otherwise
	 */
	public boolean addNode(TransitiveTreeNode node2Add) {
		TransitiveTreeNode existingNode = getClassNode(node2Add.getStringID());
		if (existingNode == null)
			existingNode = getInstanceNode(node2Add.getStringID());
		// The check is by identity: a different node object with the same StringID is not rejected
		// but renamed below. Returning here also ends the recursion over attribute values when
		// nodes refer to each other.
		if (existingNode != null && existingNode == node2Add)
			return false;

		// If the StringID is taken, "_uniquePostFix_" and the shared counter are appended until
		// the result is free. For example, with "Color" taken and the counter at 4, the node
		// becomes "Color_uniquePostFix_4" and the counter moves to 5. The counter is never reset,
		// so numbers keep growing across different IDs.
		String strNewUniqueID = createUniqueTreeID(node2Add.getStringID());
		node2Add.setStringID(strNewUniqueID);

		if (node2Add.isClassNode()) {
			// The index is reserved first, because set() below needs the slot to exist. The index
			// methods guarantee that by appending a null slot.
			int iTreeIndex = createClassNodeIndex();
			node2Add.setTreeReference(this, iTreeIndex);
			m_alTreeClassNodes.set(iTreeIndex, node2Add);
			// The node is registered before its attribute values are walked. A back-reference from
			// one of those values then finds it and returns false instead of adding it again.
			m_hsStringID2ClassNode.put(node2Add.getStringID(), node2Add);
		} else {
			int iTreeIndex = createInstanceNodeIndex();
			node2Add.setTreeReference(this, iTreeIndex);
			m_alTreeInstanceNodes.set(iTreeIndex, node2Add);
			m_hsStringID2InstanceNode.put(node2Add.getStringID(), node2Add);
		}

		// add the nodes referred by the attribute values as well
		Iterator itAttributeValuePairs = node2Add.getAttributeValuePairs().entrySet().iterator();
		while (itAttributeValuePairs.hasNext()) {
			Map.Entry attValuePairsEntry = (Map.Entry) itAttributeValuePairs.next();
			Collection cAttValues = (Collection) attValuePairsEntry.getValue();
			Iterator itAttValues = cAttValues.iterator();
			while (itAttValues.hasNext()) {
				Object oAttValue = itAttValues.next();
				if (oAttValue instanceof TransitiveTreeNode)
					addNode((TransitiveTreeNode) oAttValue);
			}
		}

		// Wrapping comes last, so sub-nodes, instances and relational references waiting for this
		// StringID see the final, possibly renamed, ID.
		if (node2Add.isClassNode())
			performTransitiveClassWrapping((TransitiveTreeClassNode) node2Add);
		else
			performTransitiveInstanceWrapping((TransitiveTreeInstanceNode) node2Add);

		return true;
	}

	/**
	 * This method cycles all {@link TransitiveTreeClassNode}s having the attribute
	 * <code>strAttName</code> and all their {@link TransitiveTreeInstanceNode}s.<br>
	 * All values of that attribute are replaced by <code>newAttValue</code>.
	 * @param strAttName - the name and hence identifier of attributes. 
	 * This attributes value is replaced through <code>newAttValue</code>
	 * @param newAttValue - the new attribute value
	 * @param treeNodes2Ignore - attribute replacement is ignored for all
	 * {@link TransitiveTreeClassNode}s and {@link TransitiveTreeInstanceNode}s
	 * in this {@link Collection}. (can be empty)</br>
	 * @param bIgnoreDirectInstanceTypes - if <code>true</code>, instances whose direct
	 * classNode is contained in <code>treeNodes2Ignore</code> are ignored as well
	 */
	public void changeAllAttributeValues(
		String strAttName,
		Object newAttValue,
		Collection treeNodes2Ignore,
		boolean bIgnoreDirectInstanceTypes) {
		LinkedHashSet hsInstances;

		// The list can contain null slots left by removed classes.
		ArrayList alAllClasses = getAllClasses();
		for (int i = 0; i < alAllClasses.size(); i++) {
			TransitiveTreeClassNode treeClassNode = (TransitiveTreeClassNode) alAllClasses.get(i);
			if (treeClassNode == null)
				continue;
			// A class without the attribute is skipped together with its instances, even when
			// those instances have the attribute.
			if (!treeClassNode.getAttributeNames().contains(strAttName))
				continue;

			if (!treeNodes2Ignore.contains(treeClassNode)) {

				Collection colAttValues = treeClassNode.getAttributeValues(strAttName);
				if (colAttValues != null && colAttValues.size() > 0) {
					// A List keeps its size and positions. Any other collection is cleared and
					// refilled with the same count of the new value; for a Set those copies
					// collapse into one element.
					if (!(colAttValues instanceof List)) {
						int iAttValueCount = colAttValues.size();
						colAttValues.clear();
						for (int z = 0; z < iAttValueCount; z++) {
							colAttValues.add(newAttValue);
						}
					} else
						Collections.fill((List) colAttValues, newAttValue);
				}
			}

			// All instances, direct and indirect, are visited. An instance under several matching
			// classes is written once per class, with the same value each time.
			hsInstances = getInstances(treeClassNode);
			Iterator itInstances = hsInstances.iterator();
			while (itInstances.hasNext()) {
				TransitiveTreeInstanceNode treeInstanceNode = (TransitiveTreeInstanceNode) itInstances.next();
				if (treeNodes2Ignore.contains(treeInstanceNode))
					continue;

				// This skips instances whose direct class is ignored, even when the instance
				// itself is not listed.
				if (bIgnoreDirectInstanceTypes && treeNodes2Ignore.contains(treeInstanceNode.getDirectClassNode()))
					continue;

				Collection colAttValues = treeInstanceNode.getAttributeValues(strAttName);
				if (colAttValues == null || colAttValues.size() == 0)
					continue;
				if (colAttValues instanceof List)
					Collections.fill((List) colAttValues, newAttValue);
				else {
					int iAttValueCount = colAttValues.size();
					colAttValues.clear();
					for (int z = 0; z < iAttValueCount; z++) {
						colAttValues.add(newAttValue);
					}
				}
			}
		}
	}

	/**
	 * Clones the TransitiveTree.
	 * @return a deep copy of this transitive tree.
	 */
	public Object clone() {

		try {
			// The copy is built through the public create methods, so all indexes, roots, leaves
			// and links are rebuilt rather than copied.
			TransitiveTree newTransitiveTree = new TransitiveTree(getTreeName());

			ArrayList alClasses = getAllClasses();
			for (int i = 0; i < alClasses.size(); i++) {
				TransitiveTreeClassNode classNode = (TransitiveTreeClassNode) alClasses.get(i);
				if (classNode == null)
					continue;

				// The copy gets a fresh map, so attribute collections are not shared with the
				// source.
				MultiValueLinkedHashMap hsNewAttValuePairs = new MultiValueLinkedHashMap(LinkedList.class);

				// get new AttValuePairs
				Set attNameSet = classNode.getAttributeNames();
				if (attNameSet != null) {
					Iterator itAttNames = attNameSet.iterator();
					while (itAttNames.hasNext()) {

						String strAttName = (String) itAttNames.next();
						Collection colAttValues = classNode.getAttributeValues(strAttName);
						if (colAttValues == null) {
							// A null value collection stays null in the copy.
							hsNewAttValuePairs.put(strAttName, null);
							continue;
						}

						Iterator itAttValues = colAttValues.iterator();
						while (itAttValues.hasNext()) {
							Object oAttValue = itAttValues.next();
							// Node references are turned back into RelationalAttributeValues by
							// StringID. This way the copy resolves them to its own nodes, not to
							// nodes of this tree.
							if (oAttValue instanceof TransitiveTreeNode)
								hsNewAttValuePairs.put(
									strAttName,
									new RelationalAttributeValue(((TransitiveTreeNode) oAttValue).getStringID()));
							else
								hsNewAttValuePairs.put(strAttName, oAttValue);
						}
					}
				}

				// create new classNode
				newTransitiveTree.createClassNode(
					classNode.getStringID(),
					hsNewAttValuePairs,
					classNode.getDirectSuperNodesStringIDs());
			}

			// Instances are created after all classes, so they can attach directly.
			ArrayList alInstances = getAllInstances();
			for (int i = 0; i < alInstances.size(); i++) {

				TransitiveTreeInstanceNode instanceNode = (TransitiveTreeInstanceNode) alInstances.get(i);
				if (instanceNode == null)
					continue;

				MultiValueLinkedHashMap hsNewAttValuePairs = new MultiValueLinkedHashMap(LinkedList.class);
				Set attNameSet = instanceNode.getAttributeNames();
				if (attNameSet != null) {
					Iterator itAttNames = attNameSet.iterator();
					while (itAttNames.hasNext()) {
						String strAttName = (String) itAttNames.next();
						Collection colAttValues = instanceNode.getAttributeValues(strAttName);
						if (colAttValues == null) {
							hsNewAttValuePairs.put(strAttName, null);
							continue;
						}

						Iterator itAttValues = colAttValues.iterator();
						while (itAttValues.hasNext()) {
							Object oAttValue = itAttValues.next();
							if (oAttValue instanceof TransitiveTreeNode)
								hsNewAttValuePairs.put(
									strAttName,
									new RelationalAttributeValue(((TransitiveTreeNode) oAttValue).getStringID()));
							else
								hsNewAttValuePairs.put(strAttName, oAttValue);
						}
					}
				}

				// create new instance
				newTransitiveTree.createInstanceNode(
					instanceNode.getStringID(),
					hsNewAttValuePairs,
					instanceNode.getClassNodeStringID());
			}

			return newTransitiveTree;

		} catch (Exception e) {
			CroneProperties.getLogger().info("error while cloning a TransitiveTree Object");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Creates a new <code>TransitiveTree</code> that shares the class tree of this one
	 * (see {@link #setClassTree(TransitiveTree)}) and holds copies of its instances.
	 * @return the new transitive tree.
	 */
	public TransitiveTree cloneInstances() throws Exception {

		TransitiveTree newTransitiveTree = new TransitiveTree(getTreeName());
		// The class tree is shared, not copied; only the instances are new objects.
		newTransitiveTree.setClassTree(this);

		ArrayList alInstances = getAllInstances();
		for (int i = 0; i < alInstances.size(); i++) {

			TransitiveTreeInstanceNode instanceNode = (TransitiveTreeInstanceNode) alInstances.get(i);
			if (instanceNode == null)
				continue;

			MultiValueLinkedHashMap hsNewAttValuePairs = new MultiValueLinkedHashMap(LinkedList.class);
			Set attNameSet = instanceNode.getAttributeNames();
			if (attNameSet != null) {
				Iterator itAttNames = attNameSet.iterator();
				while (itAttNames.hasNext()) {
					String strAttName = (String) itAttNames.next();
					Collection colAttValues = instanceNode.getAttributeValues(strAttName);
					if (colAttValues == null) {
						hsNewAttValuePairs.put(strAttName, null);
						continue;
					}
					Iterator itAttValues = colAttValues.iterator();
					while (itAttValues.hasNext()) {
						Object oAttValue = itAttValues.next();
						if (oAttValue instanceof TransitiveTreeNode) {
							hsNewAttValuePairs.put(
								strAttName,
								new RelationalAttributeValue(((TransitiveTreeNode) oAttValue).getStringID()));
							continue;
						}
						hsNewAttValuePairs.put(strAttName, oAttValue);
					}
				}
			}

			newTransitiveTree.createInstanceNode(
				instanceNode.getStringID(),
				hsNewAttValuePairs,
				instanceNode.getClassNodeStringID());
		}

		return newTransitiveTree;
	}

	/**
	 * Creates a {@link TransitiveTreeClassNode} with the given identifier and data.<br>
	 * If at creation time of a {@link TransitiveTreeClassNode} there are stringified
	 * super {@link TransitiveTreeClassNode}s passed that do not exist yet, the node is kept
	 * in {@link #m_hsTempNodeStringID2Subnodes} until they are created.
	 * @param strStringID - the identifier of this {@link TransitiveTreeClassNode}.
	 * @param hsAttValuePairs - a {@link MultiValueLinkedHashMap} of attribute/value pairs.
	 * @param hsDirectSuperNodeStringIDs - a {@link Collection} of String superClassNodeIDs
	 * @return the new {@link TransitiveTreeClassNode}.
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws InstantiationException
	 */
	public TransitiveTreeClassNode createClassNode(
		String strStringID,
		MultiValueLinkedHashMap hsAttValuePairs,
		LinkedHashSet hsDirectSuperNodeStringIDs)
		throws
			SecurityException,
			NoSuchMethodException,
			IllegalAccessException,
			InvocationTargetException,
			InstantiationException {

		int iTreeIndex = createClassNodeIndex();
		// Paramters for constructor invokation:
		Object oaParam[] =
			new Object[] {
				this,
				new Integer(iTreeIndex),
				strStringID,
				hsAttValuePairs,
				hsDirectSuperNodeStringIDs };

		// The constructor is invoked reflectively; its exceptions surface unchanged to the caller.
		TransitiveTreeClassNode newClassNode =
			(TransitiveTreeClassNode) m_classNodeType4CreationConstructor.newInstance(oaParam);
		m_alTreeClassNodes.set(iTreeIndex, newClassNode);
		m_hsStringID2ClassNode.put(newClassNode.getStringID(), newClassNode);

		performTransitiveClassWrapping(newClassNode);

		return newClassNode;
	}

	/**
	 * Creates and returns the next free index of a {@link TransitiveTreeClassNode}. This
	 * index will be bound to that node.
	 * @return next free index of a new node
	 */
	private int createClassNodeIndex() {
		try {
			// Freed indexes are reused first, oldest first.
			Integer iiNextFreeIndex = (Integer) m_llEmptyClassNodeIndexes.removeFirst();
			return iiNextFreeIndex.intValue();
		} catch (NoSuchElementException e) {
			// With no free index, a null slot is appended. For example, with 3 slots the new index
			// is 3.
			m_alTreeClassNodes.add(null);
			return m_alTreeClassNodes.size() - 1;
		}
	}

	/**
	 * Creates a {@link TransitiveTreeInstanceNode} with the given identifier and data.<br>
	 * If at creation time of a {@link TransitiveTreeInstanceNode} its direct classNode does
	 * not exist yet, the instance is kept in {@link #m_hsTempNodeStringID2Instances}
	 * until that classNode is created.
	 * @param strStringID - the identifier of this {@link TransitiveTreeInstanceNode}.
	 * @param hsAttValuePairs - a {@link MultiValueLinkedHashMap} of attribute/value pairs.
	 * @param strClassNodeStringID - the stringID of the direct classNode
	 * @return the new {@link TransitiveTreeInstanceNode}.
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws InstantiationException
	 */
	public TransitiveTreeInstanceNode createInstanceNode(
		String strStringID,
		MultiValueLinkedHashMap hsAttValuePairs,
		String strClassNodeStringID)
		throws
			SecurityException,
			NoSuchMethodException,
			IllegalAccessException,
			InvocationTargetException,
			InstantiationException {

		int iTreeIndex = createInstanceNodeIndex();
		// Parameters for constructor invocation:
		Object oaParam[] =
			new Object[] {
				this,
				new Integer(iTreeIndex),
				strStringID,
				hsAttValuePairs,
				strClassNodeStringID };

		TransitiveTreeInstanceNode newInstanceNode =
			(TransitiveTreeInstanceNode) m_instanceNodeType4CreationConstructor.newInstance(oaParam);
		m_alTreeInstanceNodes.set(iTreeIndex, newInstanceNode);
		m_hsStringID2InstanceNode.put(newInstanceNode.getStringID(), newInstanceNode);
		performTransitiveInstanceWrapping(newInstanceNode);

		return newInstanceNode;
	}

	/**
	 * Creates and returns the next free index of a {@link TransitiveTreeInstanceNode}.
	 * @return next free index of a new node
	 */
	private int createInstanceNodeIndex() {
		try {
			Integer iiNextFreeIndex = (Integer) m_llEmptyInstanceNodeIndexes.removeFirst();
			return iiNextFreeIndex.intValue();
		} catch (NoSuchElementException e) {
			m_alTreeInstanceNodes.add(null);
			return m_alTreeInstanceNodes.size() - 1;
		}
	}

	/**
	 * Appends a unique PostFix String to the incoming original String, if
	 * a node with that StringID already exists in this tree.
	 * The returning String can then be used by the caller as StringID of a
	 * {@link TransitiveTreeClassNode} or {@link TransitiveTreeInstanceNode}.
	 * @param strOriginID - the original identifier.
	 */
	private String createUniqueTreeID(String strOriginID) {
		// The ID is checked against both classes and instances, so class and instance StringIDs
		// stay mutually unique.
		StringBuffer strbUniqueTreeID = new StringBuffer(strOriginID);
		while (m_hsStringID2ClassNode.containsKey(strbUniqueTreeID.toString())
			|| m_hsStringID2InstanceNode.containsKey(strbUniqueTreeID.toString())) {
			strbUniqueTreeID = new StringBuffer();
			strbUniqueTreeID.append(strOriginID).append("_uniquePostFix_").append(
				m_iUniqueStringIDPostFixNumberCount);
			m_iUniqueStringIDPostFixNumberCount++;
		}
		return strbUniqueTreeID.toString();
	}

	/**
	 * Returns all class nodes by tree index; removed ones are <code>null</code>.
	 */
	public ArrayList getAllClasses() {
		// The live list is returned, not a copy.
		return m_alTreeClassNodes;
	}

	/**
	 * Returns all instance nodes by tree index; removed ones are <code>null</code>.
	 */
	public ArrayList getAllInstances() {
		return m_alTreeInstanceNodes;
	}

	/**
	 * Returns the class of the given attribute.<br>
	 * String -> String.class (java.lang.String)
	 */
	public Class getAttributeType(String strAttributeName) {
		return (Class) m_hsAttribute2TypeJavaClass.get(strAttributeName);
	}

	/**
	 * Returns the {@link TransitiveTreeClassNode} which has a String identical ID as the one passed as
	 * argument, or <code>null</code> if there is none.
	 * @param strNodeStringID - the Stringified ID of the wished {@link TransitiveTreeClassNode}.
	 * @return the {@link TransitiveTreeClassNode} which has a String identical ID as the one passed as argument.
	 */
	public TransitiveTreeClassNode getClassNode(String strNodeStringID) {
		return (TransitiveTreeClassNode) m_hsStringID2ClassNode.get(strNodeStringID);
	}

	/**
	 * This method returns the {@link TransitiveTreeClassNode} at the given index.
	 * @param iTreeIndexID - the index at which the wished {@link TransitiveTreeClassNode}
	 * is wrapped in the {@link TransitiveTree}.
	 * @return the {@link TransitiveTreeClassNode} at the given index.
	 */
	public TransitiveTreeClassNode getClassNodeAt(int iTreeIndexID) {
		return (TransitiveTreeClassNode) m_alTreeClassNodes.get(iTreeIndexID);
	}

	/**
	 * Returns the number of {@link TransitiveTreeClassNode}s contained by this TransitiveTree.
	 */
	public int getClassNodeCount() {
		// Example: 5 slots with 2 freed indexes gives 3 classes.
		return (m_alTreeClassNodes.size() - m_llEmptyClassNodeIndexes.size());
	}

	/**
	 * Checks for the most specialized class, which subsumates both given classes.
	 * @return the most specialized common superclasses of these classes (can be several
	 * in the case of multiple inheritance)
	 */
	public HashSet getCommonClassesMostSpecialized(
		TransitiveTreeClassNode classNode1,
		TransitiveTreeClassNode classNode2) {

		HashSet hsCommonClassesMostSpecialized = new HashSet();

		// 1. Are the classNodes equal?
		if (classNode1.equals(classNode2)) {
			hsCommonClassesMostSpecialized.add(classNode1);
			return hsCommonClassesMostSpecialized;
		}

		// 2. Does classNode1 subsumates classNode2?
		if (classNode1.isSuperNodeOf(classNode2)) {
			hsCommonClassesMostSpecialized.add(classNode1);
			return hsCommonClassesMostSpecialized;
		}

		// 3. Does classNode2 subsumates classNode1?
		if (classNode2.isSuperNodeOf(classNode1)) {
			hsCommonClassesMostSpecialized.add(classNode2);
			return hsCommonClassesMostSpecialized;
		}

		// 4. search the higher tree for class1 and check if this is a super class of class2 
		// To speed up, the tree with less super-levels is the iterator!
		TransitiveTreeClassNode node2Iterate, node2Check;
		// The node with fewer transitive supers is walked upward. The other node is only tested.
		if (classNode1.getSuperNodes().size() < classNode2.getSuperNodes().size()) {
			node2Iterate = classNode1;
			node2Check = classNode2;
		} else {
			node2Iterate = classNode2;
			node2Check = classNode1;
		}

		getCommonClassesMostSpecialized(node2Iterate, node2Check, hsCommonClassesMostSpecialized);
		return hsCommonClassesMostSpecialized;
	}

	private void getCommonClassesMostSpecialized(
		TransitiveTreeClassNode startNode,
		TransitiveTreeClassNode node2check,
		HashSet hsCommonClassesMostSpecialized) {

		// When startNode is a super of node2check, it is a common super, and its own supers are
		// not visited further.
		if (startNode.isSuperNodeOf(node2check)) {

			// start class is a super class of the 2Check class => is startClass a superclass of an already found common most specialized superclass?
			boolean bInsertInCommonClasses = true;

			Iterator itCommonClasses = hsCommonClassesMostSpecialized.iterator();
			while (itCommonClasses.hasNext()) {

				TransitiveTreeClassNode collectedCommonClass = (TransitiveTreeClassNode) itCommonClasses.next();
				// A more specific candidate replaces a more general one already collected. A more
				// general candidate than one already collected is dropped.
				if (startNode.isSubNodeOf(collectedCommonClass)) {
					hsCommonClassesMostSpecialized.remove(collectedCommonClass);
					break;

				} else if (startNode.isSuperNodeOf(collectedCommonClass)) {
					bInsertInCommonClasses = false;
					break;
				}
			}
			if (bInsertInCommonClasses)
				hsCommonClassesMostSpecialized.add(startNode);

		} else {
			Iterator itDirectSuperNodes = startNode.getDirectSuperNodes().iterator();
			while (itDirectSuperNodes.hasNext()) {
				TransitiveTreeClassNode directSuperNode =
					(TransitiveTreeClassNode) itDirectSuperNodes.next();
				getCommonClassesMostSpecialized(
					directSuperNode,
					node2check,
					hsCommonClassesMostSpecialized);
			}
		}
	}

	/**
	 * Returns the {@link Collection} of direct {@link TransitiveTreeInstanceNode}s
	 * of the given {@link TransitiveTreeClassNode}. If there are none,
	 * an empty {@link Collection} is returned.
	 * @return the {@link Collection} of direct instances.
	 */
	public LinkedHashSet getDirectInstances(TransitiveTreeClassNode classNode) {
		LinkedHashSet directInstances =
			(LinkedHashSet) m_hsClassNodeTreeIndexID2DirectInstances.get(classNode.getTreeIndexID());
		// A fresh empty set is returned, so adding to it does not change the tree.
		if (directInstances == null)
			return new LinkedHashSet<TransitiveTreeInstanceNode>();
		return directInstances;
	}

	/**
	 * Returns the {@link TransitiveTreeInstanceNode} which has a String identical ID as the one passed as
	 * argument, or <code>null</code> if there is none.
	 * @param strNodeStringID - the Stringified ID of the wished {@link TransitiveTreeInstanceNode}.
	 * @return the {@link TransitiveTreeInstanceNode} which has a String identical ID as the one passed as argument.
	 */
	public TransitiveTreeInstanceNode getInstanceNode(String strNodeStringID) {
		return (TransitiveTreeInstanceNode) m_hsStringID2InstanceNode.get(strNodeStringID);
	}

	/**
	 * This method returns the {@link TransitiveTreeInstanceNode} at the given index.
	 * @param iTreeIndexID - the index at which the wished {@link TransitiveTreeInstanceNode}
	 * is wrapped in the {@link TransitiveTree}.
	 * @return the {@link TransitiveTreeInstanceNode} at the given index.
	 */
	public TransitiveTreeInstanceNode getInstanceNodeAt(int iTreeIndexID) {
		return (TransitiveTreeInstanceNode) m_alTreeInstanceNodes.get(iTreeIndexID);
	}

	/**
	 * Returns the number of {@link TransitiveTreeInstanceNode}s contained by this TransitiveTree.
	 */
	public int getInstanceNodeCount() {
		return (m_alTreeInstanceNodes.size() - m_llEmptyInstanceNodeIndexes.size());
	}

	/**
	 * Returns the {@link Collection} of direct and indirect {@link TransitiveTreeInstanceNode}s
	 * of the given {@link TransitiveTreeClassNode}. If there are none,
	 * an empty {@link Collection} is returned.
	 * @return the {@link Collection} of instances.
	 */
	public LinkedHashSet getInstances(TransitiveTreeClassNode classNode) {
		LinkedHashSet instances =
			(LinkedHashSet) m_hsClassNodeTreeIndexID2Instances.get(classNode.getTreeIndexID());
		if (instances == null)
			return new LinkedHashSet();
		return instances;
	}

	/**
	 * Returns a {@link LinkedHashSet} of {@link TransitiveTreeClassNode}s with no children.
	 * @return a Collection of {@link TransitiveTreeClassNode}s with no children.
	 */
	public LinkedHashSet getLeafNodes() {
		return m_hsLeafNodes;
	}

	/**
	 * Returns a {@link LinkedList} of those subclasses of type {@link TransitiveTreeClassNode} which have
	 * no transitive connection to this TransitiveTree, because their direct parents
	 * do not exist within this {@link TransitiveTree}.
	 * @return those subclasses of type {@link TransitiveTreeClassNode}.
	 */
	public LinkedList getOrphanedClasses() {
		return (LinkedList) m_hsTempNodeStringID2Subnodes.values();
	}

	/**
	 * Returns a {@link LinkedList} of those {@link TransitiveTreeInstanceNode}s which have
	 * no transitive connection to this TransitiveTree, because their direct
	 * classes do not exist within this {@link TransitiveTree}.
	 * @return those {@link TransitiveTreeInstanceNode}s
	 */
	public LinkedList getOrphanedInstances() {
		return (LinkedList) m_hsTempNodeStringID2Instances.values();
	}

	/**
	 * Returns a {@link Set} of the StringIDs which are referred by relational attribute values
	 * but are still not resolved to a node of this tree.
	 * @return the unresolved StringIDs of relational attribute value targets.
	 */
	public Set getOrphanedRelationalAttributeValueTargets() {
		return m_hsTempNodeStringID2AttributeValueLists.keySet();
	}

	/**
	 * Returns the {@link TransitiveTreeNode#getStringID()} of the type node
	 * which the passed relational attribute refers to.
	 * @return the StringID of the type node, or <code>null</code> if there is none.
	 */
	public String getRelationalAttributeTypeNodeID(String strAttributeName) {
		return (String) m_hsAttribute2RelationalAttTypeNodeID.get(strAttributeName);
	}

	/**
	 * Returns the {@link Set} of root {@link TransitiveTreeClassNode}s i.e. those
	 * {@link TransitiveTreeClassNode}s not having super-{@link TransitiveTreeClassNode}s.
	 * @return the {@link Set} of root {@link TransitiveTreeClassNode}s.
	 */
	public LinkedHashSet getRootNodes() {
		return m_hsRootNodes;
	}

	/**
	 * Returns the sorted {@link ArrayList} of the lengths of all paths from the <code>startClassNode</code>
	 * to a root node of the hierarchy.<br>
	 * The <code>startClassNode</code> should be a class contained by this tree.
	 * @param startClassNode - the node to traverse the paths from
	 * @return the path lengths from the <code>startClassNode</code> to a root node
	 * @see TransitiveTree#getRootPaths(TransitiveTreeClassNode, HashSet)
	 */
	public ArrayList getRootPathLengths(TransitiveTreeClassNode startClassNode) {
		ArrayList alRootPathLengths = new ArrayList();
		// The list starts with one path of length 0 at index 0.
		alRootPathLengths.add(new Integer(0));

		getRootPathLengths(startClassNode, alRootPathLengths, 0);
		// Sorted ascending. For example, a class with two direct parents that are both roots
		// yields [1, 1].
		Collections.sort(alRootPathLengths);

		return alRootPathLengths;
	}

	private void getRootPathLengths(TransitiveTreeClassNode startClassNode, ArrayList alPathLengths, int iPathIndex) {
		// Each recursion step adds 1 to the length stored at its path index.
		int iCurrentPathLength = ((Integer) alPathLengths.get(iPathIndex)).intValue();
		Integer ioNewPathLength = new Integer(iCurrentPathLength + 1);

		LinkedHashSet hsParents = startClassNode.getDirectSuperNodes();
		alPathLengths.ensureCapacity(alPathLengths.size() + hsParents.size() - 1);

		Iterator itParents = hsParents.iterator();
		TransitiveTreeClassNode parentNode;
		int iNewPathIndex;

		// the first parent continues the current path
		if (itParents.hasNext()) {
			parentNode = (TransitiveTreeClassNode) itParents.next();
			iNewPathIndex = iPathIndex;
			// The first parent reuses the current entry; every other parent appends a new entry.
			alPathLengths.set(iNewPathIndex, ioNewPathLength);
			getRootPathLengths(parentNode, alPathLengths, iNewPathIndex);
		}

		// in the case of multiple parents visit all other parents
		// and add a new path entry for each
		while (itParents.hasNext()) {
			parentNode = (TransitiveTreeClassNode) itParents.next();
			iNewPathIndex = alPathLengths.size();
			alPathLengths.add(ioNewPathLength);
			getRootPathLengths(parentNode, alPathLengths, iNewPathIndex);
		}
	}

	/**
	 * Returns the {@link LinkedList} of paths, whereas a path in its turn is a
	 * {@link LinkedList} of {@link TransitiveTreeClassNode}s, from the given <code>startNode</code>
	 * up to all root nodes or <code>beLikeRootNodes</code>.
	 * The <code>startNode</code> AND the <code>beLikeRootNodes</code> should be of type
	 * {@link TransitiveTreeClassNode}.
	 * @param startNode - the node to traverse the paths from
	 * @param beLikeRootNodes - nodes to act like root nodes
	 * @return the {@link LinkedList} of paths up to all root nodes or <code>beLikeRootNodes</code>.
	 * @see TransitiveTree#getRootPathLengths(TransitiveTreeClassNode)
	 */
	public LinkedList getRootPaths(TransitiveTreeClassNode startNode, HashSet beLikeRootNodes) {
		LinkedList allRootPaths = null;
		LinkedHashSet hsDirectParents = startNode.getDirectSuperNodes();

		// the node acts as a rootNode
		if (hsDirectParents.size() == 0 || beLikeRootNodes.contains(startNode)) {
			allRootPaths = new LinkedList();
			LinkedList llLittleRootNodePath = new LinkedList();
			llLittleRootNodePath.add(startNode);
			allRootPaths.add(llLittleRootNodePath);
			return allRootPaths;
		}

		Iterator itDirectParents = hsDirectParents.iterator();
		int i = 0;
		while (itDirectParents.hasNext()) {
			TransitiveTreeClassNode parentNode = (TransitiveTreeClassNode) itDirectParents.next();
			LinkedList llParentPaths = getRootPaths(parentNode, beLikeRootNodes);

			if (i == 0) { // handle the first parent without creating new paths !!!
				// The first parent's path list becomes the result list, so its paths are extended
				// in place rather than copied.
				allRootPaths = llParentPaths;
			}

			Iterator itParentPaths = llParentPaths.iterator();
			while (itParentPaths.hasNext()) {
				LinkedList llParentPath2Root = (LinkedList) itParentPaths.next();
				// startNode is prepended to each parent path. For example, A with parents B and C
				// under root R gives [A, B, R] and [A, C, R].
				llParentPath2Root.addFirst(startNode);
				if (i != 0) // only for second, third,... we need new paths
					allRootPaths.add(llParentPath2Root);
			}
			i++;
		}

		return allRootPaths;
	}

	/**
	  * Returns the {@link ArrayList} of paths, whereas a path in its turn is a
	  * {@link LinkedList} of {@link TransitiveTreeClassNode}s, from the given <code>startNode</code>
	  * down to all leaf nodes or <code>beLikeLeafNodes</code>.
	  * The <code>startNode</code> AND the <code>beLikeLeafNodes</code> should be of type
	  * {@link TransitiveTreeClassNode}.
	  * @param startNode - the node to traverse the paths from
	  * @param beLikeLeafNodes - nodes to act like leaf nodes
	  * @return the {@link ArrayList} of paths down to all leaf nodes or <code>beLikeLeafNodes</code>.
	  * @see TransitiveTree#getRootPaths(TransitiveTreeClassNode, HashSet)
	  */
	public ArrayList getSubPaths(TransitiveTreeClassNode startNode, HashSet beLikeLeafNodes) {
		ArrayList allLeafPaths = null;
		LinkedHashSet hsDirectChilds = startNode.getDirectSubNodes();

		// the node acts as a leafNode
		if (hsDirectChilds.size() == 0 || beLikeLeafNodes.contains(startNode)) {
			allLeafPaths = new ArrayList();
			LinkedList llLittleLeafNodePath = new LinkedList();
			llLittleLeafNodePath.add(startNode);
			allLeafPaths.add(llLittleLeafNodePath);
			return allLeafPaths;
		}

		Iterator itDirectChilds = hsDirectChilds.iterator();
		int i = 0;
		while (itDirectChilds.hasNext()) {
			TransitiveTreeClassNode childNode = (TransitiveTreeClassNode) itDirectChilds.next();
			ArrayList llChildPaths = getSubPaths(childNode, beLikeLeafNodes);

			if (i == 0) { // handle the first Child without creating new paths !!!
				// The first child's list is reused as the result. Later children's paths are
				// appended to it.
				allLeafPaths = llChildPaths;
			}
			allLeafPaths.ensureCapacity(allLeafPaths.size() + llChildPaths.size());

			Iterator itChildPaths = llChildPaths.iterator();
			while (itChildPaths.hasNext()) {
				LinkedList llChildPath2Root = (LinkedList) itChildPaths.next();
				// startNode is prepended, so every path runs from startNode down to a leaf.
				llChildPath2Root.addFirst(startNode);
				if (i != 0) // only for second, third,... we need new paths
					allLeafPaths.add(llChildPath2Root);
			}
			i++;
		}

		return allLeafPaths;
	}

	/** @return the String which refers to the current tree*/
	public String getTreeName() {
		return m_strTreeName;
	}

	/**
	 * Replaces all {@link RelationalAttributeValue}s in the attribute values of the
	 * given {@link TransitiveTreeNode} by the nodes they refer to, as far as these exist.
	 * Unresolved references are kept in {@link #m_hsTempNodeStringID2AttributeValueLists};
	 * those waiting for the given node are resolved now.
	 */
	private void performRelationalAttributesMapping(TransitiveTreeNode newTreeNode) {
		Iterator itAttributeValuePairs = newTreeNode.getAttributeValuePairs().entrySet().iterator();
		while (itAttributeValuePairs.hasNext()) {
			Map.Entry attValuePairsEntry = (Map.Entry) itAttributeValuePairs.next();

			HashSet hsAttValues2Delete = new HashSet();
			LinkedList llAttValues2Add = new LinkedList();

			Collection cAttValues = (Collection) attValuePairsEntry.getValue();
			Iterator itAttValues = cAttValues.iterator();
			while (itAttValues.hasNext()) {
				Object oAttValue = itAttValues.next();
				if (!(oAttValue instanceof RelationalAttributeValue))
					continue;

				// Every RelationalAttributeValue is removed from the collection, whether or not
				// its target resolves. Unresolved ones live on only as an entry in the temporary
				// map under the target's StringID.
				hsAttValues2Delete.add(oAttValue);

				RelationalAttributeValue cloneReference =
					(RelationalAttributeValue) oAttValue;
				String strTargetNodeID = cloneReference.strNodeStringID;

				// Instances are looked up before classes. If both kinds share a StringID, the
				// reference goes to the instance.
				TransitiveTreeNode targetNode = getInstanceNode(strTargetNodeID);
				if (targetNode == null)
					targetNode = getClassNode(strTargetNodeID);
				if (targetNode != null) {
					llAttValues2Add.add(targetNode);
					// The whole value collection is recorded under the target's StringID, so that
					// removing the target later can strip it from this collection.
					m_hsNodeStringID2AttributeValueLists.put(strTargetNodeID, cAttValues);
				} else
					m_hsTempNodeStringID2AttributeValueLists.put(strTargetNodeID, cAttValues);
			}
			// replace all RelationalAttributeValueObjects with the referred node
			cAttValues.removeAll(hsAttValues2Delete);
			cAttValues.addAll(llAttValues2Add);
		}

		// References made earlier to this node's StringID are resolved now by appending the node
		// itself to each waiting collection.
		LinkedList llAttValueLists =
			(LinkedList) m_hsTempNodeStringID2AttributeValueLists.get(newTreeNode.getStringID());
		if (llAttValueLists != null) {
			Iterator itAttValueLists = llAttValueLists.iterator();
			while (itAttValueLists.hasNext()) {
				Collection colAttValueList = (Collection) itAttValueLists.next();
				colAttValueList.add(newTreeNode);
				m_hsNodeStringID2AttributeValueLists.put(
					newTreeNode.getStringID(),
					colAttValueList);
			}
		}
		// The waiting entry is dropped even when it was empty, so this StringID is no longer
		// listed as orphaned.
		m_hsTempNodeStringID2AttributeValueLists.remove(newTreeNode.getStringID());
	}

	/**
	 * This method connects the passed <code>newClassNode</code> to its super- and subclasses
	 * and instances.
	 * There are {@link TransitiveTreeClassNode}s and {@link TransitiveTreeInstanceNode}s attached
	 * temporarily to the {@link TransitiveTree} until they can be resolved with the help of this method.
	 */
	private void performTransitiveClassWrapping(TransitiveTreeClassNode newClassNode) {
		Iterator itnewSuperNodes, itDirectSuperNodesStringIDs;
		LinkedList llTempSubClassNodes, llTempInstanceNodes;
		TransitiveTreeClassNode newSuperNode, newSubNode;

		LinkedHashSet hsDirectSuperNodesStringIDs = newClassNode.getDirectSuperNodesStringIDs();
		// A class with no super StringIDs becomes a root. A class whose parents are all missing is
		// not a root; it is parked instead.
		if (hsDirectSuperNodesStringIDs.size() == 0)
			m_hsRootNodes.add(newClassNode);

		itDirectSuperNodesStringIDs = hsDirectSuperNodesStringIDs.iterator();
		while (itDirectSuperNodesStringIDs.hasNext()) {
			String strDirectSuperNodeStringID = (String) itDirectSuperNodesStringIDs.next();

			TransitiveTreeClassNode directSuperNode = getClassNode(strDirectSuperNodeStringID);
			if (directSuperNode == null) {
				// The parent does not exist yet, so this class waits under the parent's StringID
				// until a class with that ID is created.
				m_hsTempNodeStringID2Subnodes.put(strDirectSuperNodeStringID, newClassNode);
			} else {
				newClassNode.addDirectSuperNode(directSuperNode);
				directSuperNode.addDirectSubNode(newClassNode);

				// The parent now has a child, so it can no longer be a leaf.
				m_hsLeafNodes.remove(directSuperNode);

				// add all the superNodes to this node
				LinkedHashSet hsnewSuperNodes = directSuperNode.getSuperNodes();
				// The new class inherits all transitive supers of the parent, and each of those
				// supers records it as a transitive sub node.
				newClassNode.addSuperNodes(hsnewSuperNodes);
				// wrap this class to all its super classes
				itnewSuperNodes = hsnewSuperNodes.iterator();
				while (itnewSuperNodes.hasNext()) {
					newSuperNode = (TransitiveTreeClassNode) itnewSuperNodes.next();
					newSuperNode.addSubNode(newClassNode);
				}
			}
		}

		/*
		 * New classes can have instances, that were created earlier and
		 * are initially NOT attached to them.<br>
		 * Now these instances are attached to the new class.
		 */
		llTempInstanceNodes = (LinkedList) m_hsTempNodeStringID2Instances.get(newClassNode.getStringID());
		if (llTempInstanceNodes != null) {
			Iterator itTempInstanceNodes = llTempInstanceNodes.iterator();
			while (itTempInstanceNodes.hasNext()) {
				TransitiveTreeInstanceNode newInstanceNode = (TransitiveTreeInstanceNode) itTempInstanceNodes
					.next();
				newInstanceNode.setClassNode(newClassNode);
				addDirectInstance(newClassNode, newInstanceNode);
			}
			// The entry is removed only after all waiting instances are attached, so no instance
			// stays in both places.
			m_hsTempNodeStringID2Instances.remove(newClassNode.getStringID());
		}

		/*
		 * If the new class has subclasses waiting for it, then give 
		 * them a direct link to their new superclass and pass the
		 * transitive relations on to their subclasses.
		 */
		llTempSubClassNodes = (LinkedList) m_hsTempNodeStringID2Subnodes.get(newClassNode.getStringID());
		if (llTempSubClassNodes != null) {
			Iterator itTempSubClassNodes = llTempSubClassNodes.iterator();
			while (itTempSubClassNodes.hasNext()) {
				TransitiveTreeClassNode newDirectSubClassNode = (TransitiveTreeClassNode) itTempSubClassNodes
					.next();
				newDirectSubClassNode.addDirectSuperNode(newClassNode);
				newClassNode.addDirectSubNode(newDirectSubClassNode);
				// The waiting subclass may already carry instances; they now also count as
				// instances of this class.
				addInstances(newClassNode, getInstances(newDirectSubClassNode));

				// 3.0 - transitive super nodes of the attached subclass
				newDirectSubClassNode.addSuperNodes(newClassNode.getSuperNodes());

				// 3.1 - transitive super nodes of its subclasses
				LinkedHashSet hsNewSubNodes = newDirectSubClassNode.getSubNodes();
				// Sub nodes of the attached subclass gain this class and all of its supers as
				// transitive supers.
				if (hsNewSubNodes != null) {
					Iterator itNewSubNodes = hsNewSubNodes.iterator();
					while (itNewSubNodes.hasNext()) {
						newSubNode = (TransitiveTreeClassNode) itNewSubNodes.next();
						newClassNode.addSubNode(newSubNode);
						newSubNode.addSuperNode(newClassNode);
						newSubNode.addSuperNodes(newClassNode.getSuperNodes());
					}
				}
			}
			m_hsTempNodeStringID2Subnodes.remove(newClassNode.getStringID());
		}

		// 3.2 pass subnodes and instances upwards
		LinkedHashSet hsAllSuperNodes = newClassNode.getSuperNodes();
		if (hsAllSuperNodes != null) {
			Iterator itAllSuperNodes = hsAllSuperNodes.iterator();
			while (itAllSuperNodes.hasNext()) {
				TransitiveTreeClassNode superNode = (TransitiveTreeClassNode) itAllSuperNodes.next();
				superNode.addSubNodes(newClassNode.getSubNodes());
				addInstances(superNode, getInstances(newClassNode));
			}
		}

		// The leaf test comes last, after waiting subclasses have been attached.
		if (newClassNode.getSubNodes().size() == 0)
			m_hsLeafNodes.add(newClassNode);

		/* check for relational attribute mappings and add */
		performRelationalAttributesMapping(newClassNode);
	}

	/**
	 * This method connects the passed {@link TransitiveTreeInstanceNode} to its class and
	 * all super classes. If its class does not exist yet, the instance is attached
	 * temporarily to the {@link TransitiveTree}.
	 */
	private void performTransitiveInstanceWrapping(TransitiveTreeInstanceNode newInstanceNode) {
		TransitiveTreeClassNode classNode;

		classNode = getClassNode(newInstanceNode.getClassNodeStringID());
		// Without its class, the instance is parked and gets no relational mapping until its class
		// is created. That later path attaches it, but does not map its relational attributes.
		if (classNode == null) {
			m_hsTempNodeStringID2Instances.put(newInstanceNode.getClassNodeStringID(), newInstanceNode);
			return;
		}

		newInstanceNode.setClassNode(classNode);
		// The instance goes into the direct set and the all-instances set of its class, then into
		// the all-instances set of every transitive super.
		addDirectInstance(classNode, newInstanceNode);

		// 3.2 pass the instance upwards
		LinkedHashSet hsclassSuperNodes = classNode.getSuperNodes();
		if (hsclassSuperNodes != null) {
			Iterator itclassSuperNodes = hsclassSuperNodes.iterator();
			while (itclassSuperNodes.hasNext()) {
				TransitiveTreeClassNode classSuperNode =
					(TransitiveTreeClassNode) itclassSuperNodes.next();
				addInstance(classSuperNode, newInstanceNode);
			}
		}

		/* check for relational attribute mappings and add */
		performRelationalAttributesMapping(newInstanceNode);
	}

	/**
	 * This method disconnects the passed <code>classNode2Remove</code> from this tree.
	 * Its direct instances are attached temporarily to the {@link TransitiveTree} again.
	 * @return <code>false</code> if the node is not part of this tree, <code>true</code> otherwise
	 */
	private boolean removeClassNode(TransitiveTreeClassNode classNode2Remove) {
		// Membership is checked by StringID only, not by identity.
		if (getClassNode(classNode2Remove.getStringID()) == null)
			return false; // class has NOT been attached to this tree !!!!

		Integer ioTreeIndex = classNode2Remove.getTreeIndexID();
		// The slot is set to null, not removed, so the tree indexes of other nodes stay valid. The
		// freed index is queued for reuse.
		m_alTreeClassNodes.set(ioTreeIndex.intValue(), null);
		m_llEmptyClassNodeIndexes.add(ioTreeIndex);
		m_hsStringID2ClassNode.remove(classNode2Remove.getStringID());

		m_hsRootNodes.remove(classNode2Remove);
		LinkedHashSet hsDirectSuperNodeStringIDs = classNode2Remove.getDirectSuperNodesStringIDs();
		if (hsDirectSuperNodeStringIDs != null) {
			Iterator itDirectSuperNodeStringIDs = hsDirectSuperNodeStringIDs.iterator();
			while (itDirectSuperNodeStringIDs.hasNext()) {
				String strDirectSuperNodeStringID = (String) itDirectSuperNodeStringIDs.next();
				// If this class was still waiting for a missing parent, it is taken out of that
				// waiting list.
				m_hsTempNodeStringID2Subnodes.removeValue(strDirectSuperNodeStringID, classNode2Remove);
			}
		}

		// remove this node from the direct subnodes of its direct parents
		LinkedHashSet hsDirectSuperNodes = classNode2Remove.getDirectSuperNodes();
		if (hsDirectSuperNodes != null) {
			Iterator itDirectSuperNodes = hsDirectSuperNodes.iterator();
			while (itDirectSuperNodes.hasNext()) {
				TransitiveTreeClassNode directSuperNode =
					(TransitiveTreeClassNode) itDirectSuperNodes.next();
				directSuperNode.m_hsDirectSubNodes.remove(classNode2Remove);
				// A parent left without direct children becomes a leaf again.
				if (directSuperNode.m_hsDirectSubNodes.size() == 0)
					m_hsLeafNodes.add(directSuperNode);
			}
		}
		// Direct super links of the removed class are dropped after the parents have been updated.
		classNode2Remove.m_hsDirectSuperNodes.clear();

		// remove instances that are connected to this superclasses
		LinkedHashSet hsSuperNodes = classNode2Remove.getSuperNodes();
		if (hsSuperNodes != null) {
			Iterator itSuperNodes = hsSuperNodes.iterator();
			while (itSuperNodes.hasNext()) {
				TransitiveTreeClassNode superNode = (TransitiveTreeClassNode) itSuperNodes.next();
				// Each transitive super loses this class and its sub nodes, together with their
				// direct instances.
				if (superNode.removeSubNode(classNode2Remove, true))
					m_hsClassNodeTreeIndexID2Instances.remove(
						superNode.getTreeIndexID(),
						getDirectInstances(classNode2Remove));
				Iterator itSubNodes2Remove = classNode2Remove.getSubNodes().iterator();
				while (itSubNodes2Remove.hasNext()) {
					TransitiveTreeClassNode subNode2Remove = (TransitiveTreeClassNode) itSubNodes2Remove.next();
					if (superNode.removeSubNode(subNode2Remove, true))
						m_hsClassNodeTreeIndexID2Instances.remove(
							superNode.getTreeIndexID(),
							getDirectInstances(subNode2Remove));
				}
			}
		}

		// remove all direct instances to this node and make them temp.
		LinkedHashSet hsDirectInstances = getDirectInstances(classNode2Remove);
		Iterator itDirectInstances = hsDirectInstances.iterator();
		while (itDirectInstances.hasNext()) {
			TransitiveTreeInstanceNode instanceNode = (TransitiveTreeInstanceNode) itDirectInstances.next();
			// Direct instances lose their class and are parked under the removed class's StringID.
			// Creating a class with the same StringID later attaches them again.
			instanceNode.m_classNode = null;
			m_hsTempNodeStringID2Instances.put(classNode2Remove.getStringID(), instanceNode);
		}
		m_hsClassNodeTreeIndexID2DirectInstances.remove(classNode2Remove.getTreeIndexID());

		m_hsClassNodeTreeIndexID2Instances.remove(classNode2Remove.getTreeIndexID());

		// remove self from direct subs' parents & make sub nodes roots !!!
		LinkedHashSet hsDirectSubNodes = classNode2Remove.getDirectSubNodes();
		if (hsDirectSubNodes != null) {
			Iterator itDirectSubNodes = hsDirectSubNodes.iterator();
			while (itDirectSubNodes.hasNext()) {
				TransitiveTreeClassNode directSubNode = (TransitiveTreeClassNode) itDirectSubNodes.next();
				directSubNode.m_hsDirectSuperNodes.remove(classNode2Remove);
				// A direct sub node left with no direct supers becomes a root.
				if (directSubNode.m_hsDirectSuperNodes.size() == 0)
					m_hsRootNodes.add(directSubNode);
			}
		}

		// remove superNodes for all subnodes
		LinkedHashSet hsSubNodes = classNode2Remove.getSubNodes();
		if (hsSubNodes != null) {
			Iterator itSubNodes = hsSubNodes.iterator();
			while (itSubNodes.hasNext()) {
				TransitiveTreeClassNode subNode = (TransitiveTreeClassNode) itSubNodes.next();
				// Transitive subs forget this class and all its supers.
				subNode.removeSuperNode(classNode2Remove, true);
				subNode.removeSuperNodes(classNode2Remove.getSuperNodes(), true);
			}
		}

		m_hsLeafNodes.remove(classNode2Remove);

		/* remove 1-to-many mapping's 'many' from the HashMap*/
		removeRelationalAttributeMappings(classNode2Remove);

		return true;
	}

	/**
	 * This method disconnects the passed <code>instanceNode2Remove</code> from this tree.
	 * @return <code>false</code> if the node is not part of this tree or could not be
	 * found among the unattached instances, <code>true</code> otherwise
	 */
	private boolean removeInstanceNode(TransitiveTreeInstanceNode instanceNode2Remove) {
		if (getInstanceNode(instanceNode2Remove.getStringID()) == null)
			return false; // instance has NOT been attached to this tree !!!!

		Integer ioTreeIndex = instanceNode2Remove.getTreeIndexID();
		m_alTreeInstanceNodes.set(ioTreeIndex.intValue(), null);
		m_llEmptyInstanceNodeIndexes.add(ioTreeIndex);

		// remove instance from stringid2instance map
		m_hsStringID2InstanceNode.remove(instanceNode2Remove.getStringID());

		TransitiveTreeClassNode classNode =
			getClassNode(instanceNode2Remove.getClassNodeStringID());
		// The instance was parked and never attached. It is taken out of the waiting list, and the
		// result says whether it was found there.
		if (classNode == null) {
			// is not connected to a valid classnode (loose end).
			Object oldValue =
				m_hsTempNodeStringID2Instances.removeValue(
					instanceNode2Remove.getClassNodeStringID(),
					instanceNode2Remove);
			if (oldValue == null)
				return false;
			else
				return true; // valid-state, no further steps to do
		} else
			m_hsClassNodeTreeIndexID2DirectInstances.removeValue(
				classNode.getTreeIndexID(),
				instanceNode2Remove);
		m_hsClassNodeTreeIndexID2Instances.removeValue(
			classNode.getTreeIndexID(),
			instanceNode2Remove);

		// remove the instance from all super classes of its class
		LinkedHashSet hsclassSuperNodes = classNode.getSuperNodes();
		if (hsclassSuperNodes != null) {
			Iterator itclassSuperNodes = hsclassSuperNodes.iterator();
			while (itclassSuperNodes.hasNext()) {
				TransitiveTreeClassNode classSuperNode =
					(TransitiveTreeClassNode) itclassSuperNodes.next();
				m_hsClassNodeTreeIndexID2Instances.removeValue(
					classSuperNode.getTreeIndexID(),
					instanceNode2Remove);
			}
		}

		/* remove 1-to-many mapping's 'many' from the HashMap*/
		removeRelationalAttributeMappings(instanceNode2Remove);

		return true;
	}

	/**
	 * This method disconnects the passed {@link TransitiveTreeClassNode} or
	 * {@link TransitiveTreeInstanceNode} <code>node2Remove</code> from this tree.
	 * @return <code>false</code> if the node could not be removed, <code>true</code> otherwise
	 */
	public boolean removeNode(TransitiveTreeNode node2Remove) {
		// The cast depends on isClassNode() agreeing with the node's real type.
		if (node2Remove.isClassNode())
			return removeClassNode((TransitiveTreeClassNode) node2Remove);
		else
			return removeInstanceNode((TransitiveTreeInstanceNode) node2Remove);
	}

	/**
	 * This method removes all occurrences of <code>node2Remove</code> as 'many' object in all 1-to-many Mappings
	 */
	private void removeRelationalAttributeMappings(TransitiveTreeNode node2Remove) {
		boolean bStillThere;
		HashSet hsAttValueLists =
			(HashSet) m_hsNodeStringID2AttributeValueLists.get(node2Remove.getStringID());
		if (hsAttValueLists == null)
			return;
		Iterator itAttValueLists = hsAttValueLists.iterator();
		while (itAttValueLists.hasNext()) {
			Collection colAttValueList = (Collection) itAttValueLists.next();
			bStillThere = true;
			// The loop repeats remove until it returns false, so every duplicate occurrence of the
			// node in a value collection is stripped.
			while (bStillThere)
				bStillThere = colAttValueList.remove(node2Remove);
		}
		// Any pending references to this StringID are forgotten as well.
		m_hsTempNodeStringID2AttributeValueLists.remove(node2Remove.getStringID());
	}

	/**
	 * Sets the class of the given attribute.<br>
	 * String -> String.class (java.lang.String)
	 */
	public Class setAttributeType(String strAttributeName, Class attributeType) {
		return (Class) m_hsAttribute2TypeJavaClass.put(strAttributeName, attributeType);
	}

	/**
	 * Sets all type entries described by this {@link Map}.<br>
	 */
	public void setAttributeTypes(Map attribute2TypeJavaClass) {
		m_hsAttribute2TypeJavaClass.putAll(attribute2TypeJavaClass);
	}

	/**
	 * Makes this tree share the classes of the given class tree.
	 * All instances of this tree are then attached anew to the shared classes.<br>
	 */
	public void setClassTree(TransitiveTree classTree) {

		// The comparison uses equals on the lists, i.e. element by element, not identity.
		if (m_alTreeClassNodes.equals(classTree.m_alTreeClassNodes))
			return;

		// take over the class-tree
		m_alTreeClassNodes = classTree.m_alTreeClassNodes;

		m_hsStringID2ClassNode = classTree.m_hsStringID2ClassNode;
		m_hsRootNodes = classTree.m_hsRootNodes;
		m_hsLeafNodes = classTree.m_hsLeafNodes;
		m_hsAttribute2TypeJavaClass = classTree.m_hsAttribute2TypeJavaClass;
		m_hsAttribute2RelationalAttTypeNodeID =
			classTree.m_hsAttribute2RelationalAttTypeNodeID;

		// The instance indexes are rebuilt from scratch against the shared classes.
		m_hsClassNodeTreeIndexID2DirectInstances.clear();
		m_hsClassNodeTreeIndexID2Instances.clear();

		// now the instances are wrapped into the new class tree
		Iterator itAllInstances = getAllInstances().iterator();
		while (itAllInstances.hasNext()) {
			TransitiveTreeInstanceNode instanceNode =
				(TransitiveTreeInstanceNode) itAllInstances.next();
			if (instanceNode == null)
				continue;

			// Each instance is detached, keeping its class StringID, and wrapped again. Instances
			// whose class StringID is missing in the shared tree are parked.
			instanceNode.m_classNode = null;
			performTransitiveInstanceWrapping(instanceNode);
		}
	}

	/**
	  * Sets the types of the {@link TransitiveTreeClassNode} and the {@link TransitiveTreeInstanceNode}
	  * that should be created by the {@link TransitiveTree}.<p>
	  * The passed classes should be derived from {@link TransitiveTreeClassNode} and {@link TransitiveTreeInstanceNode}.<br>
	  * They must have the following constructor (in the order of appearance):<br>
	  * 1. {@link TransitiveTree} containingTransitiveTree<br>
	  * 2.<code>int</code> treeIndex<br>
	  * 3. {@link String} stringID<br>
	  * 4. {@link MultiValueLinkedHashMap} hsAttributeValuePairs<br>
	  * 5. {@link Collection} directSuperNodeStringIDs for class nodes,
	  * {@link String} classNodeStringID for instance nodes
	  * @param classNodeType4Creation - the type of the {@link TransitiveTreeClassNode}s
	  * that should be created by the {@link TransitiveTree}
	  * @param instanceNodeType4Creation - the type of the {@link TransitiveTreeInstanceNode}s
	  * that should be created by the {@link TransitiveTree}
	  * @throws SecurityException
	  * @throws NoSuchMethodException
	  */
	public void setNodeTypes4Creation(
		Class classNodeType4Creation,
		Class instanceNodeType4Creation)
		throws SecurityException, NoSuchMethodException {
		// The lookups run one after the other. If the second throws, the class-node constructor
		// has already been replaced.
		m_classNodeType4CreationConstructor =
			classNodeType4Creation.getDeclaredConstructor(
				new Class[] {
					TransitiveTree.class,
					Integer.TYPE,
					String.class,
					MultiValueLinkedHashMap.class,
					Collection.class });
		m_instanceNodeType4CreationConstructor =
			instanceNodeType4Creation.getDeclaredConstructor(
				new Class[] {
					TransitiveTree.class,
					Integer.TYPE,
					String.class,
					MultiValueLinkedHashMap.class,
					String.class });
	}

	/**
	 * Marks the node with the given StringID as type of the given relational attribute
	 * and sets the attribute's class to {@link TransitiveTreeNode}.
	 * @param strAttributeName - the relational attribute as a String.
	 * @param strNodeID4RelationalNode - the {@link TransitiveTreeNode#getStringID()} of the type node.
	 */
	public void setRelationalAttributeTypeNodeID(String strAttributeName, String strNodeID4RelationalNode) {
		m_hsAttribute2RelationalAttTypeNodeID.put(strAttributeName, strNodeID4RelationalNode);
		// Marking an attribute as relational also fixes its type to TransitiveTreeNode,
		// overwriting any earlier type.
		setAttributeType(strAttributeName, TransitiveTreeNode.class);
	}
}
