/*
 * Combines several instance trees into one new tree by merging the top instance of a configured
 * type from each tree, attribute by attribute. The constructors load an RDF configuration that
 * fixes the type to merge, the boost factor attribute name, the top-level type to create and a
 * merging semantic for each attribute. The mergeInstances overloads may first clone the inputs and
 * stamp boost factors on them, then collect one top instance per tree and hand them to mergeAll.
 * mergeAll recurses for MERGE_ALL attributes and names each new node from a per-type counter,
 * which is cleared after each merge. The two inner classes handle ADD_DISJUNCTIVE values that
 * carry a boost factor, averaging those factors over all source instances.
 */
package de.dfki.crone.merging;

import de.dfki.crone.CroneProperties;
import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.core.TransitiveTreeClassNode;
import de.dfki.crone.core.TransitiveTreeFactory;
import de.dfki.crone.core.TransitiveTreeInstanceNode;
import de.dfki.crone.core.TransitiveTreeNode;
import de.dfki.crone.util.MultiValueLinkedHashMap;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.ontoware.rdf2go.exception.ModelException;

/**
 * The configuration must be loaded before any merge; both constructors do this, and
 * loadConfigurationFile can be called again later.
 */
public class InstancesMerger {
        
    // merging semantics for instance attributes
    public static final int ADD = 0; // includes multiple occurencies
    /**
     * Removes duplicates. Atomic values are compared with equals, node values by attribute
     * content, and boosted nodes have their boost factors averaged.
     */
    public static final int ADD_DISJUNCTIVE = 1;
    /**
     * The node values of all instances are merged recursively into one new instance, whose type
     * comes from m_hsAttName2MergedInstanceTypeURI.
     */
    public static final int MERGE_ALL = 2; // if instance objects are saved in attributes - use this sem.
    /**
     * Mean of the per-instance means. It is also the default for the boost factor attribute when
     * the configuration names no semantic for it.
     */
    public static final int NUMERIC_AVERAGE = 3;
    /**
     * Only the first instance's values are kept, even when the first instance has none for that
     * attribute.
     */
    public static final int TAKE_FROM_FIRST = 4;
    
    
    /**
     * Filled only for attributes configured as MERGE_ALL; mergeAll looks up the type of the nested
     * merged instance here.
     */
    private HashMap m_hsAttName2MergedInstanceTypeURI = new HashMap(); // for merge mode if instances objects
    /**
     * Values are boxed constants from above. An attribute missing here makes getMergingSemantic
     * return NUMERIC_AVERAGE or -1.
     */
    private HashMap m_hsAttName2MergingSemantic = new HashMap();
    /**
     * Counter per type URI that numbers the IDs of merged nodes; it restarts for each merged tree
     * because mergeInstances clears it.
     */
    private HashMap m_hsInstanceTypeURI2InstanceCount = new HashMap();
    private String m_strBoostFactorAttributeName;
    /**
     * Default location, used only by the no-argument constructor; the other constructor overwrites
     * it.
     */
    private String m_strCroneMergeRDFConfigPath = CroneProperties.getWorkingDirectory() + "/config/mergeProperties.rdf";
    /**
     * Class URI whose first direct instance is taken from each input tree as the top instance to
     * merge.
     */
    private String m_strInstanceTypeID2Merge;
    /**
     * Type URI given to the single top-level merged instance.
     */
    private String m_strTopLevelInstanceTypeID2Create;
    
    
    
    /**
     * Exceptions from reading or parsing the RDF configuration propagate out of the constructor,
     * so no half-configured merger is returned.
     */
    public InstancesMerger() throws NoSuchMethodException, IllegalAccessException, InstantiationException, InvocationTargetException, ModelException, IOException {
        init(m_strCroneMergeRDFConfigPath);
    }

    /**
     * The given path replaces only the instance configuration; the schema is still read from the
     * working directory by loadConfigurationFile.
     */
    public InstancesMerger(String strMergeConfigurationFilePath) throws NoSuchMethodException, IllegalAccessException, InstantiationException, InvocationTargetException, ModelException, IOException {
        m_strCroneMergeRDFConfigPath = strMergeConfigurationFilePath;
        init(strMergeConfigurationFilePath);
    }

    
    
    /**
     * Concatenates the collections in order and keeps duplicates, e.g. [[a, b], [b]] becomes [a,
     * b, b].
     */
    private LinkedList createFlatValueList(LinkedList llAttValueCollections){
        LinkedList llMergedAttValues = new LinkedList();
        Iterator itAttValueCollections = llAttValueCollections.iterator();
        while (itAttValueCollections.hasNext()) {
            Collection colAttValues = (Collection) itAttValueCollections.next();
            llMergedAttValues.addAll(colAttValues);
        }
        return llMergedAttValues;
    }
    
    
    /**
     * The type of the first flattened value picks the strategy. This needs at least one value,
     * which mergeAll ensures by skipping attributes with no values. iOriginalInstancesCount
     * includes instances that lacked the attribute.
     */
    private LinkedList addDisjunctive(LinkedList llAttValueCollections, int iOriginalInstancesCount, TransitiveTree mergedTree2Create) throws SecurityException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {     
        LinkedList llMergedAttValues = new LinkedList();  // collection, because of potential duplicates of atom attribute values
        LinkedList llFlatAttValues = createFlatValueList(llAttValueCollections);

        // Atomic values are deduplicated through a HashSet, so [1, 2, 1] yields 1 and 2, but the
        // original order is not kept.
        if (!(llFlatAttValues.getFirst() instanceof TransitiveTreeNode)) {
            HashSet hsMergedAttValues = new HashSet(llFlatAttValues); //removes duplicates
            llMergedAttValues.addAll(hsMergedAttValues);
        } else {
            // test only on first instance (assumes that an attribute with a boost factor only should occur in an instance)
            if (((TransitiveTreeNode) llFlatAttValues.getFirst()).containsAttribute(getBoostFactorAttributeName())) {
                // Receives the total number of instances, so instances without this value count as
                // zero in the averaged boost factor.
                InstanceBoostFactorAverager averager = new InstanceBoostFactorAverager(iOriginalInstancesCount, mergedTree2Create);
                Iterator itAttValueCollections = llAttValueCollections.iterator();
                // The index counts only collections that reached this list. mergeAll skipped empty
                // ones, so it may differ from the instance's position in the merge.
                int iCollectionIndex = 0;
                while (itAttValueCollections.hasNext()) {
                    Collection colAttValues4Instance = (Collection) itAttValueCollections.next();
                    Iterator itAttValues4Instance = colAttValues4Instance.iterator();
                    while (itAttValues4Instance.hasNext()) {
                        // Every value here is cast to an instance node, so a mix of node types
                        // fails with ClassCastException.
                        TransitiveTreeInstanceNode attValue = (TransitiveTreeInstanceNode) itAttValues4Instance.next();
                        averager.addBoostedInstance(attValue, iCollectionIndex);
                    }
                    iCollectionIndex++;
                }
                // The averager returns one newly created node per group of content-equal
                // instances, not the input nodes.
                llMergedAttValues = averager.getAveragedList();
            } else {
                // Without boost factors, the first node of each group with identical attribute
                // content is kept and added to the merged tree. Later equal nodes are dropped, and
                // the scan is quadratic in the number of values.
                Iterator itFlatValues = llFlatAttValues.iterator();
                while (itFlatValues.hasNext()) {
                    TransitiveTreeNode attValueNode = (TransitiveTreeNode) itFlatValues.next();
                    boolean bExists = false;
                    Iterator itMergedAttValues = llMergedAttValues.iterator();
                    while (itMergedAttValues.hasNext()) {
                        TransitiveTreeNode attValueInList = (TransitiveTreeNode) itMergedAttValues.next();
                        // The assignment records the match before the break. Here null is passed
                        // where the averager passes a list of attribute names to ignore.
                        if (bExists = attValueInList.hasIdenticalAttributeValueContent(attValueNode, null))
                            break;
                    }
                    if (!bExists) {
                        llMergedAttValues.add(attValueNode);
                        mergedTree2Create.addNode(attValueNode);
                    }
                }
            }
        }
        
        return llMergedAttValues;
    }


    /**
     * The first call for a type gives suffix 0, then 1, and so on, e.g. "T_instance_merged0" then
     * "T_instance_merged1". Nested MERGE_ALL merges share the counter, so IDs stay distinct within
     * one merged tree.
     */
    private String createInstanceNodeID(String strMergedInstanceTypeURI) {
        Integer iOldInstanceCount = (Integer) m_hsInstanceTypeURI2InstanceCount.get(strMergedInstanceTypeURI);
        Integer iNewInstanceCount;
        if (iOldInstanceCount == null)
            iNewInstanceCount = new Integer(0);
        else
            iNewInstanceCount = new Integer(iOldInstanceCount.intValue() + 1);
        m_hsInstanceTypeURI2InstanceCount.put(strMergedInstanceTypeURI, iNewInstanceCount);
        
        StringBuffer strbInstanceNodeID = new StringBuffer();
        strbInstanceNodeID.append(strMergedInstanceTypeURI).append("_instance_merged").append(iNewInstanceCount);
        return strbInstanceNodeID.toString();
    }

     /**
      * Also used by both inner classes, which read it to find the boost factor attribute on
      * instances.
      */
     String getBoostFactorAttributeName() {
        return m_strBoostFactorAttributeName;
    }

    
    
    private String getInstanceType2Merge() {
        return m_strInstanceTypeID2Merge;
    }
    
    
    
    private String getMergedInstanceTypeURI(String strAttributeName) {
        return (String) m_hsAttName2MergedInstanceTypeURI.get(strAttributeName);
    }
    
    
    
    /**
     * A configured semantic wins. Otherwise the boost factor attribute gets NUMERIC_AVERAGE and
     * any other attribute gets -1, which mergeAll handles like ADD.
     */
    private int getMergingSemantic(String strAttributeName) {
        Integer ioSemantic = (Integer) m_hsAttName2MergingSemantic.get(strAttributeName);
        if (ioSemantic == null) {
            if (strAttributeName.equals(getBoostFactorAttributeName()))
                return NUMERIC_AVERAGE;
            else
                return -1;
        } else {
            return ioSemantic.intValue();
        }
    }


    private String getTopLevelInstanceType2Create() {
        return m_strTopLevelInstanceTypeID2Create;
    }
    
    
    
    /**
     * Single entry point for both constructors, so configuration loading lives only in
     * loadConfigurationFile.
     */
    private void init(String strMergeConfigurationFilePath) throws NoSuchMethodException, IllegalAccessException, InstantiationException, InvocationTargetException, ModelException, IOException {
        loadConfigurationFile(strMergeConfigurationFilePath);
    }
    
    
    
    /**
     * The schema always comes from the working directory, and the instance file is parsed against
     * it. Calling this again overwrites entries for the attributes it names but does not clear the
     * others already stored in the maps.
     */
    public void loadConfigurationFile(String strConfigurationFilePath) throws NoSuchMethodException, IllegalAccessException, InstantiationException, InvocationTargetException, ModelException, IOException {
        String strConfigurationRDFSPath = CroneProperties.getWorkingDirectory() + "/config/mergeProperties.rdfs";
        TransitiveTree configOntology = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF("testOntology", strConfigurationRDFSPath, TransitiveTreeFactory.RDFTurtleFileOrDirectoryPath, null).getFirst();
        
        TransitiveTree configInstanceTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF("testInstance", strConfigurationFilePath, TransitiveTreeFactory.RDFTurtleFileOrDirectoryPath, configOntology).getFirst();
        
        // get config instance
        TransitiveTreeClassNode configClassNode = configInstanceTree.getClassNode("http://de.dfki.crone#MergeConfiguration");
        // Only the first direct MergeConfiguration instance is read; the iterator's next throws
        // NoSuchElementException if the file has none.
        TransitiveTreeInstanceNode configInstance = (TransitiveTreeInstanceNode) configInstanceTree.getDirectInstances(configClassNode).iterator().next();

        // get attribute values
        m_strInstanceTypeID2Merge = configInstance.getAttributeValueFirst("http://de.dfki.crone#instanceType2Merge").toString();
        m_strBoostFactorAttributeName = configInstance.getAttributeValueFirst("http://de.dfki.crone#boostFactorAttributeName").toString();
        m_strTopLevelInstanceTypeID2Create = configInstance.getAttributeValueFirst("http://de.dfki.crone#mergedInstanceTypeURI").toString();
        
        // get instance objects of type MergeInstructions
        Collection colAttSems = configInstance.getAttributeValues("http://de.dfki.crone#attributeMergeSemantics");
        Iterator itAttSems = colAttSems.iterator();
        while (itAttSems.hasNext()) {
            TransitiveTreeInstanceNode attSemInstance = (TransitiveTreeInstanceNode) itAttSems.next();
            
            String strAttName = attSemInstance.getAttributeValueFirst("http://de.dfki.crone#attributeURI").toString();
            // A semantic string matching none of the names below is ignored, leaving the attribute
            // with its default handling.
            String strMergeSem = attSemInstance.getAttributeValueFirst("http://de.dfki.crone#mergeSemantic").toString();
            
            if (strMergeSem.equals("ADD")) {
                setMergingSemantic(strAttName, ADD);
            } else if (strMergeSem.equals("ADD_DISJUNCTIVE")){
                setMergingSemantic(strAttName, ADD_DISJUNCTIVE);
            } else if (strMergeSem.equals("NUMERIC_AVERAGE")){
                setMergingSemantic(strAttName, NUMERIC_AVERAGE);
            } else if (strMergeSem.equals("TAKE_FROM_FIRST")) {
                setMergingSemantic(strAttName, TAKE_FROM_FIRST);
            } else if (strMergeSem.equals("MERGE_ALL")){
                setMergingSemantic(strAttName, MERGE_ALL);
                // MERGE_ALL alone also needs the type of the nested instance to create, read from
                // the same property as the top-level type.
                String strMergedInstanceTypeURI = attSemInstance.getAttributeValueFirst("http://de.dfki.crone#mergedInstanceTypeURI").toString();
                setMergedInstanceTypeURI(strAttName, strMergedInstanceTypeURI);
            }            
        }
    }
    
    
        
    /**
     * For each attribute of the target class, it gathers the non-empty value collections of the
     * instances in order and applies that attribute's semantic. The results go into a multi-value
     * map, and a new instance node of the target type is created from it. Attributes present on
     * instances but not returned for the target class are dropped.
     */
    private TransitiveTreeInstanceNode mergeAll(LinkedList instances2Merge, TransitiveTree mergedTree2Create, String strMergedInstanceTypeURI) throws SecurityException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        MultiValueLinkedHashMap hsMergedAttValuePairs = new MultiValueLinkedHashMap(LinkedList.class);
            
        TransitiveTreeClassNode instanceType2CreateNode = mergedTree2Create.getClassNode(strMergedInstanceTypeURI);
        Set allAttNames = instanceType2CreateNode.getAttributeNamesTransitive();
        Iterator itAllAttNames = allAttNames.iterator();
        while (itAllAttNames.hasNext()) {
            String strAttName = (String) itAllAttNames.next();
            LinkedList llAttValueCollections = new LinkedList();
            
            // for tie breaking, if two instance attributes are in conflict and are of type Object
            boolean bIsFirstInstance = true;
            // Holds a copy of the first instance's values, so TAKE_FROM_FIRST can use them even
            // though llAttValueCollections skips empty collections.
            LinkedList llAttValuesFromFirst = null;
            
            Iterator itInstances2Merge = instances2Merge.iterator();
            while (itInstances2Merge.hasNext()) {
                TransitiveTreeInstanceNode instance4merge = (TransitiveTreeInstanceNode) itInstances2Merge.next();
                Collection colAttValues = instance4merge.getAttributeValues(strAttName);             
                
                // if instance node not involved in merge, <code>colAttValues</code> is an empty collection or null
                if (colAttValues != null && colAttValues.size() != 0)
                    llAttValueCollections.add(colAttValues);
                
                // Runs for the first instance only. Its values are recorded even when empty, so
                // TAKE_FROM_FIRST then gives nothing although later instances may have values.
                if (bIsFirstInstance) {
                    llAttValuesFromFirst = new LinkedList();
                    if (colAttValues != null && colAttValues.size() != 0)
                        llAttValuesFromFirst.addAll(colAttValues);
                    bIsFirstInstance = false;
                }
                    
            }
            
            // An attribute no instance has is left out of the merged instance entirely.
            if (llAttValueCollections.size() == 0){
                // => no value in merge involved
                continue;
            }
            
            int iMergingSemantic = getMergingSemantic(strAttName);
            
            if (iMergingSemantic == ADD_DISJUNCTIVE) {
                // The full instance count is passed so the boost averaging divides by every
                // instance, not only those that had the attribute.
                LinkedList llMergedAttValues = addDisjunctive(llAttValueCollections, instances2Merge.size(), mergedTree2Create);
                hsMergedAttValuePairs.putAll(strAttName, llMergedAttValues);
            } else if (iMergingSemantic == NUMERIC_AVERAGE) {
                // Never null here, because at least one collection is non-empty. The values must
                // be Number objects or the cast in numericAverage fails.
                Double dMergedAttValues = numericAverage(llAttValueCollections);
                hsMergedAttValuePairs.put(strAttName, dMergedAttValues);
            } else if (iMergingSemantic == TAKE_FROM_FIRST) {
                // After the loop llAttValuesFromFirst is non-null, since instances2Merge always
                // holds at least the first instance; the guard only stops empty values from being
                // stored.
                if (llAttValuesFromFirst != null && llAttValuesFromFirst.size() != 0)
                    hsMergedAttValuePairs.putAll(strAttName, llAttValuesFromFirst);
                Iterator itAttValuesFromFirst = llAttValuesFromFirst.iterator();
                while (itAttValuesFromFirst.hasNext()) {
                    Object oAttValue = itAttValuesFromFirst.next();
                    if (oAttValue instanceof TransitiveTreeNode)
                    mergedTree2Create.addNode((TransitiveTreeNode) oAttValue);
                }
            } else if (iMergingSemantic == MERGE_ALL) {
                // All nested instances from every source are flattened and merged, in one
                // recursive call, into a single instance of the configured nested type.
                LinkedList llFlatAttValues = createFlatValueList(llAttValueCollections);
                String strMergedInstanceTypeURI4Att= getMergedInstanceTypeURI(strAttName);
                TransitiveTreeInstanceNode mergedInstance = mergeAll(llFlatAttValues, mergedTree2Create, strMergedInstanceTypeURI4Att);
                hsMergedAttValuePairs.put(strAttName, mergedInstance);
            } else {
                // ADD
                LinkedList llMergedAttValues = createFlatValueList(llAttValueCollections);
                hsMergedAttValuePairs.putAll(strAttName, llMergedAttValues);
                Iterator itMergedAttValues = llMergedAttValues.iterator();
                while (itMergedAttValues.hasNext()) {
                    Object oAttValue = itMergedAttValues.next();
                    if (oAttValue instanceof TransitiveTreeNode)
                        mergedTree2Create.addNode((TransitiveTreeNode) oAttValue);
                }
            }
        }

        // The ID is taken after all nested merges, so a nested instance of the same type gets the
        // lower number.
        String strNewInstanceNodeID = createInstanceNodeID(strMergedInstanceTypeURI);  
        TransitiveTreeInstanceNode mergedInstance = mergedTree2Create.createInstanceNode(strNewInstanceNodeID, hsMergedAttValuePairs, strMergedInstanceTypeURI);
        
        return mergedInstance;
    }
    

    
    /**
     * The merged tree is named after the first tree plus "_merged".
     */
    public TransitiveTree mergeInstances(TransitiveTree firstInstance, Collection instances2Add) throws Exception { //List
        return mergeInstances(firstInstance, instances2Add, firstInstance.getTreeName() + "_merged");
    }
    
    
    
    /**
     * A null or empty factor list skips cloning. Otherwise the first factor goes to a clone of the
     * first tree and later factors go to clones of the added trees in order. Trees left over when
     * factors run out are passed on unchanged, and extra factors are ignored. With factors [2.0,
     * 0.5] and three added trees, the first tree gets 2.0, the first added tree 0.5, and the other
     * two keep their values.
     */
    public TransitiveTree mergeInstances(TransitiveTree firstInstance, Collection instances2Add, Collection boostFactorValues2Set, Collection treeNodes2Ignore4Set, boolean bIgnoreDirectInstanceTypes, String strMergedInstanceName) throws Exception {
        if (boostFactorValues2Set == null)
            return mergeInstances(firstInstance, instances2Add, strMergedInstanceName);
        if (boostFactorValues2Set.isEmpty())
            return mergeInstances(firstInstance, instances2Add, strMergedInstanceName);
        
        TransitiveTree firstInstanceClone = firstInstance.cloneInstances();
        Iterator itBoostFactorValues2Set = boostFactorValues2Set.iterator();
        
        // Any Number is accepted and converted to Double before it is set on the clone, so the
        // caller's trees stay as they were.
        Double dBoostFactor = new Double(((Number) itBoostFactorValues2Set.next()).doubleValue());
        firstInstanceClone.changeAllAttributeValues(getBoostFactorAttributeName(), dBoostFactor, treeNodes2Ignore4Set, bIgnoreDirectInstanceTypes);
        
        LinkedList llInstances2AddProcessed = new LinkedList();
        Iterator itInstances2Add = instances2Add.iterator();
        while (itInstances2Add.hasNext()) {
            TransitiveTree instance2Add = (TransitiveTree) itInstances2Add.next();
            if (itBoostFactorValues2Set.hasNext()) {
                dBoostFactor = new Double(((Number) itBoostFactorValues2Set.next()).doubleValue());
                TransitiveTree instance2AddClone = instance2Add.cloneInstances();
                instance2AddClone.changeAllAttributeValues(getBoostFactorAttributeName(), dBoostFactor, treeNodes2Ignore4Set, bIgnoreDirectInstanceTypes);
                llInstances2AddProcessed.add(instance2AddClone);
            } else {
                llInstances2AddProcessed.add(instance2Add);
            }
        }
        
        return mergeInstances(firstInstanceClone, llInstances2AddProcessed, strMergedInstanceName);
    }
    
    
    
    /**
     * Delegates with no nodes to ignore and with direct instance types not ignored.
     */
    public TransitiveTree mergeInstances(TransitiveTree firstInstance, Collection instances2Add, Collection boostFactorValues2Set, String strMergedInstanceName) throws Exception{
        return mergeInstances(firstInstance, instances2Add, boostFactorValues2Set, new LinkedList(), false, strMergedInstanceName);
    }
    
    
    
    /**
     * Delegates with the default merged name, the first tree's name plus "_merged".
     */
    public TransitiveTree mergeInstances(TransitiveTree firstInstance, Collection instances2Add, Collection boostFactorValues2Set, Collection treeNodes2Ignore4Set, boolean bIgnoreDirectInstanceTypes) throws Exception {
        return mergeInstances(firstInstance, instances2Add, boostFactorValues2Set, treeNodes2Ignore4Set, bIgnoreDirectInstanceTypes,  firstInstance.getTreeName() + "_merged");
    }
    
    
    
    /**
     * Combines both defaults: no ignored nodes, false for direct instance types, and the default
     * merged name.
     */
    public TransitiveTree mergeInstances(TransitiveTree firstInstance, Collection instances2Add, Collection boostFactorValues2Set) throws Exception{
        return mergeInstances(firstInstance, instances2Add, boostFactorValues2Set, new LinkedList(), false, firstInstance.getTreeName() + "_merged");
    }
    
    
    
    /**
     * The new tree uses the first tree as its class tree, so the merged types must be found there.
     * The class node taken from the first tree is also the key for finding direct instances in
     * each added tree, and only the first direct instance per tree is used.
     */
    public TransitiveTree mergeInstances(TransitiveTree firstInstanceTree, Collection instanceTrees2Add, String strMergedInstanceName) throws Exception { //List
        TransitiveTree mergedInstanceTree = new TransitiveTree(strMergedInstanceName);
        mergedInstanceTree.setClassTree(firstInstanceTree);
        
        TransitiveTreeClassNode instanceType2MergeNode = firstInstanceTree.getClassNode(getInstanceType2Merge());
        // Fails before any merging when the first tree lacks the class to merge.
        if (instanceType2MergeNode == null)
            throw new Exception(new StringBuffer("No instance found for type '").append(getInstanceType2Merge()).append("'").toString());
        
        LinkedList llTopInstanceNodes = new LinkedList();
        // Throws NoSuchElementException if a tree has no direct instance of the type.
        TransitiveTreeInstanceNode firstTopInstance = (TransitiveTreeInstanceNode) firstInstanceTree.getDirectInstances(instanceType2MergeNode).iterator().next();
        llTopInstanceNodes.add(firstTopInstance);
        Iterator itInstanceTrees2Add = instanceTrees2Add.iterator();
        while (itInstanceTrees2Add.hasNext()) {
            TransitiveTree instanceTree2Add = (TransitiveTree) itInstanceTrees2Add.next();
            TransitiveTreeInstanceNode topInstance = (TransitiveTreeInstanceNode) instanceTree2Add.getDirectInstances(instanceType2MergeNode).iterator().next();
            llTopInstanceNodes.add(topInstance);
        }
        
        String strTopLevelInstanceType2Create = getTopLevelInstanceType2Create();
        // The return value is not needed, because mergeAll has already created the merged top
        // instance inside mergedInstanceTree.
        mergeAll(llTopInstanceNodes, mergedInstanceTree, strTopLevelInstanceType2Create);
        m_hsInstanceTypeURI2InstanceCount.clear(); // needed if further merges are carried out
        
        return mergedInstanceTree;
    }

    
    
    /**
     * Each source instance weighs the same no matter how many values it has: [[1, 3], [5]] gives
     * means 2 and 5, hence 3.5 rather than the flat mean 3. Empty collections are skipped, and
     * null is returned when none has values.
     */
    private Double numericAverage(LinkedList llAttValueCollections) {
        // get averages from each current atrtribute list        
        LinkedList llAttListAverages = new LinkedList();
        Iterator itAttValueCollections = llAttValueCollections.iterator();
        while (itAttValueCollections.hasNext()) {
            Collection colAttValues = (Collection) itAttValueCollections.next();
            double dAttSum = 0.0;
            Iterator itAttValues = colAttValues.iterator();
            while (itAttValues.hasNext())
                dAttSum += ((Number) itAttValues.next()).doubleValue();
            if (colAttValues.size() > 0)
                llAttListAverages.add(new Double(dAttSum / colAttValues.size()));
        }
        
        // compute overall average
        double dOverallSum = 0.0;
        Iterator itAttListAverages = llAttListAverages.iterator();
        while (itAttListAverages.hasNext())
            dOverallSum += ((Double) itAttListAverages.next()).doubleValue();
        
        Double dOverallAverage = null;
        if (llAttListAverages.size() > 0) {
            dOverallAverage = new Double(dOverallSum / llAttListAverages.size());
        }
        
        return dOverallAverage;
    }

    
    
    /**
     * A later call for the same attribute replaces the earlier type URI.
     */
    private void setMergedInstanceTypeURI(String strAttributeName, String strMergedInstanceTypeURI) {
        m_hsAttName2MergedInstanceTypeURI.put(strAttributeName, strMergedInstanceTypeURI);
    }

    

    /**
     * Boxes the constant; a later call for the same attribute replaces the earlier semantic.
     */
    private void setMergingSemantic(String strAttributeName, int iSemantic4Attribute) {
        m_hsAttName2MergingSemantic.put(strAttributeName, new Integer(iSemantic4Attribute));
    }

    
    
    /**
     * Groups boosted instance values that are equal apart from the boost factor attribute. For
     * each group it records the factors per source index, then yields one new node per group
     * carrying the averaged factor.
     */
    private class InstanceBoostFactorAverager {
        

        /**
         * One collector per distinct group, kept in first-seen order so the averaged list follows
         * that order.
         */
        private LinkedList m_instanceBoostFactorCollectors = new LinkedList();
        /**
         * Divisor for the final average; it counts all instances being merged, including those
         * without this value.
         */
        private int m_iOriginInstancesCount = 0;
        /**
         * The tree in which each collector creates its copy of a boosted instance.
         */
        private TransitiveTree m_mergedTree2Create;


        InstanceBoostFactorAverager(int iOriginInstancesCount, TransitiveTree mergedTree2Create) {
            m_iOriginInstancesCount = iOriginInstancesCount;
            m_mergedTree2Create = mergedTree2Create;
        }

        
        
        /**
         * The boost attribute's first value must be a Number. The instance is matched against each
         * collector's copy while ignoring the boost attribute, and a new collector is created when
         * none matches. The factor is then appended to the list for iOriginInstancesIndex.
         */
        void addBoostedInstance(TransitiveTreeInstanceNode boostedInstance, int iOriginInstancesIndex) throws SecurityException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {            
            String strBoostFactorAttName = getBoostFactorAttributeName();            
            Double dBoostFactorValue = new Double(((Number) boostedInstance.getAttributeValueFirst(strBoostFactorAttName)).doubleValue());
            
            // check if boosted instance is available. if not, create and add
            boolean bExists = false;
            InstanceBoostFactorCollector instanceBoostCollector = null;
            Iterator itInstanceBoostFactorCollectors = m_instanceBoostFactorCollectors.iterator();
            while (itInstanceBoostFactorCollectors.hasNext()) {
                instanceBoostCollector = (InstanceBoostFactorCollector) itInstanceBoostFactorCollectors.next();
                
                // check if attributes of two distinct instances except the boost factor attribute are the same
                LinkedList llAttNames2Ignore = new LinkedList();
                llAttNames2Ignore.add(strBoostFactorAttName);
                // The comparison is against the copy created in the result tree, which has the
                // same attribute content as the first instance of the group.
                if (bExists = instanceBoostCollector.getBoostedInstanceNewlyCreated4ResultTree().hasIdenticalAttributeValueContent(boostedInstance, llAttNames2Ignore))
                    break;
            }
            // Without a match the variable still points to the last collector scanned, so a new
            // one must be assigned here.
            if (!bExists) {
                instanceBoostCollector = new InstanceBoostFactorCollector(boostedInstance, m_mergedTree2Create);
                m_instanceBoostFactorCollectors.add(instanceBoostCollector);
            }
            
            // check if boost factors for a given orginstanceindex were saved before. if not, create and add.
            LinkedList boostFactors4OriginInstance = instanceBoostCollector.getBoostfactors4OriginInstance(iOriginInstancesIndex);
            // The first factor seen for this source index starts a new list. Several equal
            // instances from one source then share it and are averaged together.
            if (boostFactors4OriginInstance == null) {
                boostFactors4OriginInstance = new LinkedList();
                instanceBoostCollector.setBoostfactors4OriginInstance(iOriginInstancesIndex, boostFactors4OriginInstance);
            }
            
            // add current boost factor value
            boostFactors4OriginInstance.add(dBoostFactorValue);
        }
        
        
        
        /**
         * For each group the factors of each source are averaged, those averages are summed, and
         * the sum is divided by the total instance count. With three instances, factors [0.8, 0.4]
         * from source 0 and [0.9] from source 2 give (0.6 + 0.9) / 3 = 0.5.
         */
        LinkedList getAveragedList(){            
            String strBoostFactorAttName = getBoostFactorAttributeName();
            LinkedList llAveragedList = new LinkedList();
            
            // get each distinct boosted instance
            Iterator itInstanceBoostFactorCollectors = m_instanceBoostFactorCollectors.iterator();
            while (itInstanceBoostFactorCollectors.hasNext()) {
                InstanceBoostFactorCollector instanceBoostCollector = (InstanceBoostFactorCollector) itInstanceBoostFactorCollectors.next();
    
                double dOverallAveragesSum = 0;
                Collection colBoostFactorLists = instanceBoostCollector.getBoostFactorLists();
                
                // get each boost factor list for a specific instance
                Iterator itBoostFactorLists = colBoostFactorLists.iterator();
                while (itBoostFactorLists.hasNext()){
                    LinkedList llboostFactorList = (LinkedList) itBoostFactorLists.next();
                    double dLocalListBoostSum = 0;
                    Iterator itboostFactorList = llboostFactorList.iterator();
                    while (itboostFactorList.hasNext()) {
                        double dBoostFactor = ((Double) itboostFactorList.next()).doubleValue();
                        dLocalListBoostSum += dBoostFactor;
                    }
                    // The list has at least one element, since addBoostedInstance creates it only
                    // right before adding a factor.
                    double dLocalBoostFactorAverage = dLocalListBoostSum / llboostFactorList.size();
                    dOverallAveragesSum += dLocalBoostFactorAverage;
                }
                
                // compute overall average
                double dOverallBoostfactorAverage = dOverallAveragesSum / m_iOriginInstancesCount;
                
                // replace old boost fact value of boosted instance newly created for the result tree with new
                TransitiveTreeInstanceNode mergedBoostedInstance = instanceBoostCollector.getBoostedInstanceNewlyCreated4ResultTree();
                // Removing first leaves only the averaged value on the copy, replacing the factor
                // it took from the first instance of its group.
                mergedBoostedInstance.removeAttribute(strBoostFactorAttName);
                mergedBoostedInstance.addAttributeValuePair(strBoostFactorAttName, new Double(dOverallBoostfactorAverage)); //overrides existing pair
                
                llAveragedList.add(mergedBoostedInstance);
            }
            
            return llAveragedList;
        }
    }
    
    
    
    /**
     * Holds a new node in the merged tree that copies the ID, direct class and all attribute
     * values of the first boosted instance of a group, together with the factor lists per source
     * index.
     */
    private class InstanceBoostFactorCollector {
        

        /**
         * Maps an Integer source index to that source's list of factors. The order of values()
         * does not matter, because they are only summed.
         */
        private HashMap m_hsBoostfactorLists = new HashMap();
        private TransitiveTreeInstanceNode m_boostedInstance;


        public InstanceBoostFactorCollector(TransitiveTreeInstanceNode boostedInstance, TransitiveTree mergedTree2Create) throws SecurityException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
            MultiValueLinkedHashMap hsAttValuePairs = new MultiValueLinkedHashMap(LinkedList.class);
            
            Iterator itAttNames = boostedInstance.getAttributeNames().iterator();
            while (itAttNames.hasNext()) {
                String strAttName = (String) itAttNames.next();
                Collection colAttValues = boostedInstance.getAttributeValues(strAttName);
                hsAttValuePairs.putAll(strAttName, colAttValues);
            }

            // The new node reuses the source instance's ID and its direct class, so the merged
            // tree holds a node with the same ID as the source.
            m_boostedInstance = mergedTree2Create.createInstanceNode(boostedInstance.getStringID(), hsAttValuePairs, boostedInstance.getDirectClassNode().getStringID());
        }

            
            
        /**
         * Returns null when no factor was recorded yet for the index, which tells
         * addBoostedInstance to create the list.
         */
        LinkedList getBoostfactors4OriginInstance(int iOriginInstanceIndex) {
            return (LinkedList) m_hsBoostfactorLists.get(new Integer(iOriginInstanceIndex));
        }

        
        
        void setBoostfactors4OriginInstance(int iOriginInstanceIndex, LinkedList boostFactors) {
            m_hsBoostfactorLists.put(new Integer(iOriginInstanceIndex), boostFactors);
        }

        
        
        /**
         * A live view of the map values; getAveragedList only reads it.
         */
        Collection getBoostFactorLists() {
            return m_hsBoostfactorLists.values();
        }

        
        
        TransitiveTreeInstanceNode getBoostedInstanceNewlyCreated4ResultTree() {
            return m_boostedInstance;
        }
    }

}
