/*
 * Rates how similar two ontology classes are from generalisation values held on the tree's nodes.
 * setOptions must run first: it reads user-given values per class identifier, writes them onto the
 * nodes and keeps the rated nodes ordered deepest first. init then fills the remaining values
 * along paths, with roots fixed at 0, leaves at 1 and linear steps between valued anchors. It
 * afterwards builds a class-by-class matrix averaging the values of common super nodes.
 * getRelationshipSimilarity answers queries from the ancestry relation, those node values and that
 * matrix.
 */
package de.dfki.crone.similarity.relationships;

import de.dfki.crone.Crone;
import de.dfki.crone.CroneProperties;
import de.dfki.crone.core.DistributedClassNode;
import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.core.TransitiveTreeClassNode;
import de.dfki.crone.util.CollectionSizeComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/**
 * The UniformDistributedRelationshipComparator is an AttributeRelationshipComparator that provides a method to get a similarity value for two different attributes.
 *
 */
public class UniformDistributedRelationshipComparator extends AttributeRelationshipComparator {
    
    //fields
    private ArrayList m_alUserRatedOntologyNodes;
    float m_fSimilarityThreshold=0;
    /**
     * Indexed by the query and case nodes' getTreeIndexID and sized to the getAllClasses() list; a
     * null cell means the pair was never reached under a common super node, which
     * getRelationshipSimilarity reads as 0.
     */
    NodeRelationship[][] m_nodeRelationShipMatrix;
    
    /**
     * Constructor
     *
     * @param baseOntology the base ontology
     */
    public UniformDistributedRelationshipComparator(TransitiveTree baseOntology) throws RuntimeException {
        super(baseOntology);
    }
    
    
    /**
     * Records superNode's generalisation value for the pair itself and for each pairing of
     * queryNode or its getSubNodes() with caseNode or its getSubNodes(), so classes below two
     * siblings share the siblings' parent as a common super node.
     */
    private void computeCombinationRelationships(TransitiveTreeClassNode queryNode,TransitiveTreeClassNode caseNode,DistributedClassNode superNode) {
        
        computeDirectCombinationRelationship(queryNode,caseNode,superNode);
        
        Iterator itChildAsQueryNodes=queryNode.getSubNodes().iterator();
        while (itChildAsQueryNodes.hasNext()) {
            TransitiveTreeClassNode queryChildNode=(TransitiveTreeClassNode)itChildAsQueryNodes.next();
            
            computeDirectCombinationRelationship(queryChildNode,caseNode,superNode);
            
            Iterator itChildAsCaseNodes=caseNode.getSubNodes().iterator();
            while (itChildAsCaseNodes.hasNext()) {
                TransitiveTreeClassNode caseChildNode=(TransitiveTreeClassNode)itChildAsCaseNodes.next();
                
                // Child-to-child pairs are skipped when the query child also lies under caseNode,
                // or the case child also lies under queryNode.
                if (queryChildNode.isSubNodeOf(caseNode)==false&&caseChildNode.isSubNodeOf(queryNode)==false){ 
                    computeDirectCombinationRelationship(queryChildNode,caseChildNode,superNode);
                }           
            }
        }
        // Pairs queryNode itself with each case-side child; the loop above covered only the
        // query-side children.
        Iterator itChildAsCaseNodes=caseNode.getSubNodes().iterator();
        while (itChildAsCaseNodes.hasNext()) {
            TransitiveTreeClassNode caseChildNode=(TransitiveTreeClassNode)itChildAsCaseNodes.next();
            computeDirectCombinationRelationship(queryNode,caseChildNode,superNode);
        }
    }
    
    /**
     * Keeps a running mean per matrix cell: a first super node with value 0.4 creates the cell at
     * 0.4 with count 1, and a second with 0.6 gives (0.4*1+0.6)/2=0.5.
     */
    private void computeDirectCombinationRelationship(TransitiveTreeClassNode queryNode,TransitiveTreeClassNode caseNode,DistributedClassNode superNode) {
        int iQueryIndex=queryNode.getTreeIndexID();
        int iCaseIndex=caseNode.getTreeIndexID();
        NodeRelationship relationship=m_nodeRelationShipMatrix[iQueryIndex][iCaseIndex];
        if (relationship==null){
            relationship=new NodeRelationship();
            // superNode's value must already be set by computeGeneralisationValueMap, or unboxing
            // the null Float throws NullPointerException.
            relationship.fRelationship=superNode.fGeneralisationValue;
            m_nodeRelationShipMatrix[iQueryIndex][iCaseIndex]=relationship;
            
        } else {
            
            float fRelationshipSum=(relationship.fRelationship*relationship.iCommonSuperNodeCount)+superNode.fGeneralisationValue;
            relationship.iCommonSuperNodeCount++;
            relationship.fRelationship=fRelationshipSum/relationship.iCommonSuperNodeCount;
        }
    }
    
    /**
     * Treats each non-null class as a common super node, visits every ordered pair of its distinct
     * direct sub nodes and spreads the class's generalisation value over the pair's subtrees. Must
     * run after computeGeneralisationValueMap.
     */
    void computeNodeRelationShipMatrix() {
        
        CroneProperties.getLogger().info("Compute node relationship matrix");
        long lStartMillis=System.currentTimeMillis();
        
        ArrayList alAllClassNodes=m_baseOntology.getAllClasses();
        
        m_nodeRelationShipMatrix=new NodeRelationship[alAllClassNodes.size()][alAllClassNodes.size()];
        
        for (int i=0;i<alAllClassNodes.size();i++) {
            DistributedClassNode classNode=(DistributedClassNode)alAllClassNodes.get(i);
            if (classNode!=null) {                
                
                LinkedHashSet hsDirectSubNodes=classNode.getDirectSubNodes();
                // Arrays.asList over the new array from toArray gives a fixed-size list that
                // Collections.rotate can reorder without touching the node's own set.
                List lDirectSubNodesAsList=Arrays.asList(hsDirectSubNodes.toArray());
                for (int z=0;z<hsDirectSubNodes.size();z++) {
                    Iterator itDirectSubNodesAsList=lDirectSubNodesAsList.iterator();
                    TransitiveTreeClassNode queryNode=(TransitiveTreeClassNode)itDirectSubNodesAsList.next();
                    
                    while (itDirectSubNodesAsList.hasNext()) {                       
                        TransitiveTreeClassNode caseNode=(TransitiveTreeClassNode)itDirectSubNodesAsList.next();
                        computeCombinationRelationships(queryNode,caseNode,classNode);
                        
                    }
                    // Rotation makes each child the head once: [A,B,C] yields (A,B),(A,C), then
                    // [C,A,B] yields (C,A),(C,B), then [B,C,A] yields (B,C),(B,A), so both orders
                    // of every pair fill their own cell.
                    Collections.rotate(lDirectSubNodesAsList,1);
                }
            }
        }
        
        long lMatchTimeMillis=System.currentTimeMillis()-lStartMillis;
        CroneProperties.getLogger().info(new StringBuffer("..finished computing node relationship matrix. Time:  ").append(lMatchTimeMillis).append("ms").toString());
        
        // At FINEST level, queries every pair of non-null classes once so
        // getRelationshipSimilarity logs each value, which costs n*n lookups.
        if (CroneProperties.getLogger().isLoggable(Level.FINEST)) {
            ArrayList alAllClasses=m_baseOntology.getAllClasses();
            
            int iCombinationCount=0;
            for (int i=0;i<alAllClasses.size();i++) {
                if (alAllClasses.get(i)!=null) {
                    for (int z=0;z<alAllClasses.size();z++) {
                        if (alAllClasses.get(z)==null) continue;
                        CroneProperties.getLogger().finest(new StringBuffer("NodeCombination Number: ").append(iCombinationCount++).toString());
                        getRelationshipSimilarity((TransitiveTreeClassNode)alAllClasses.get(i),(TransitiveTreeClassNode)alAllClasses.get(z),null);
                    }
                }       
            }
        }
    }
    
    /**
     * Leaves get 1, roots 0, user-rated nodes keep the values from setOptions, and unvalued nodes
     * between valued ones on a path get linearly interpolated values. Throws RuntimeException
     * when, across nodes to be filled, the deeper anchor's value is below the higher anchor's.
     */
    void computeGeneralisationValueMap() throws RuntimeException{
        CroneProperties.getLogger().info("Compute similarity value map");
        long lStartMillis=System.currentTimeMillis();
        
        Float fZero=new Float(0.0f);
        Float fOne=new Float(1.0f);
        
        // Leaf values set here, and root values set below, overwrite any user rating a leaf or
        // root received in setOptions.
        LinkedHashSet hsLeafs=m_baseOntology.getLeafNodes();
        
        Iterator itLeafs=hsLeafs.iterator();
        while (itLeafs.hasNext()) {
            DistributedClassNode distriNode=(DistributedClassNode)itLeafs.next();
            distriNode.fGeneralisationValue=fOne;         
        }
        
        LinkedList llInitialValuedNodes=new LinkedList();
        // Requires setOptions to have run, since it creates m_alUserRatedOntologyNodes; the list's
        // deepest-first order carries over to the processing below.
        for (int i=0;i<m_alUserRatedOntologyNodes.size();i++) {
            UserRatedClassNodeEntry userRatedNodeEntry=(UserRatedClassNodeEntry)m_alUserRatedOntologyNodes.get(i);
            TransitiveTreeClassNode userRatedClassNode=userRatedNodeEntry.classNode;
            llInitialValuedNodes.add(userRatedClassNode);
        }
        
        LinkedHashSet hsRootNodes=m_baseOntology.getRootNodes();
        Iterator itRootNodes=hsRootNodes.iterator();
        while (itRootNodes.hasNext()) {
            DistributedClassNode rootNode=(DistributedClassNode)itRootNodes.next();
            rootNode.fGeneralisationValue=fZero;
            
        }
        // Roots go last, so paths from user-rated nodes are interpolated before the paths starting
        // at the roots.
        llInitialValuedNodes.addAll(hsRootNodes);
        
        Iterator itInitialValuedNodes;
        int i;
        HashSet hsCalculatedSubTreeRoots=new HashSet();
        
        itInitialValuedNodes=llInitialValuedNodes.iterator();
        
        while (itInitialValuedNodes.hasNext()){
            TransitiveTreeClassNode initialValuedNode=(TransitiveTreeClassNode)itInitialValuedNodes.next();
            
            // The start nodes already handled are passed along with the current start node.
            ArrayList alSubPaths=m_baseOntology.getSubPaths(initialValuedNode,hsCalculatedSubTreeRoots);
            
            Collections.sort(alSubPaths,new CollectionSizeComparator());            
            
            // Paths are taken from the end of the size-sorted list backwards; values written on
            // one path stay on the nodes and act as anchors for the paths handled after it.
            for (int z=alSubPaths.size()-1;z>=0;z--){
                
                LinkedList llSubPath=(LinkedList)alSubPaths.get(z);
                
                // A path of one or two nodes has no node between its ends to interpolate.
                if (llSubPath.size()>2) {
                    
                    ListIterator itSubPath4Check=llSubPath.listIterator(llSubPath.size());
                    // Two cursors walk backwards: itSubPath4Check finds valued anchors starting at
                    // the last node, while itSubPath4Annotate starts one node earlier and writes
                    // the interpolated values to the nodes it passes.
                    ListIterator itSubPath4Annotate=llSubPath.listIterator(llSubPath.size()-1);
                    int iCurrentNodeIndex=llSubPath.size()-1;
                    DistributedClassNode currentValuedNode=(DistributedClassNode)itSubPath4Check.previous();
                    
                    while (iCurrentNodeIndex>0) {
                        
                        DistributedClassNode nextValuedNode=(DistributedClassNode)itSubPath4Check.previous();
                        // Skips unvalued nodes; an earlier valued node must exist on the path, or
                        // previous() throws NoSuchElementException.
                        while (nextValuedNode.fGeneralisationValue==null) {
                            nextValuedNode=(DistributedClassNode)itSubPath4Check.previous();
                        }
                        // previousIndex()+1 is the index of the node just returned by previous().
                        int iNextValuedIndex=itSubPath4Check.previousIndex()+1;
                        float fCurrentNodeValue=currentValuedNode.fGeneralisationValue.floatValue();
                        float fNextValuedNodeValue=nextValuedNode.fGeneralisationValue.floatValue();
            
                        int iPathLengthDifference=iCurrentNodeIndex-iNextValuedIndex;
                        if (iPathLengthDifference>1) {
                            float fNodeValueOffset=(fCurrentNodeValue-fNextValuedNodeValue)/iPathLengthDifference;
                            // The step is negative when the deeper anchor has the lower value,
                            // which is rejected; adjacent anchors (difference 1) are not compared.
                            if (fNodeValueOffset<0.0) {
                                throw new RuntimeException(new StringBuffer("Error in Nodes ").append(nextValuedNode.getStringID()).append(" and ").append(initialValuedNode.getStringID()).append(": child similarity values have to be lower than all mother values\n").toString());
                            }                            
                            float fNode2AnnotateValue=currentValuedNode.fGeneralisationValue.floatValue();
                            // Fills the difference-1 nodes between anchors, stepping down from the
                            // deeper value: with 1.0 at index 3 and 0.0 at index 0 the offset is
                            // 1/3, so nodes 2 and 1 get about 0.667 and 0.333.
                            for (int x=0;x<iPathLengthDifference-1;x++) {
                                DistributedClassNode node2Annotate=(DistributedClassNode)itSubPath4Annotate.previous();
                                fNode2AnnotateValue-=fNodeValueOffset;
                                node2Annotate.fGeneralisationValue=new Float(fNode2AnnotateValue);                            
                            }                       
                        }
                        // step over the next valued node, which is not to be annotated
                        itSubPath4Annotate.previous();
                        
                        // The reached anchor becomes the deeper end of the next segment, until
                        // index 0 is reached.
                        currentValuedNode=nextValuedNode;
                        iCurrentNodeIndex=iNextValuedIndex;                        
                    }
                }
            }
            // Marked as handled only after all its paths are done, for the getSubPaths calls of
            // later start nodes.
            hsCalculatedSubTreeRoots.add(initialValuedNode);
        }
        
        long lMatchTimeMillis=System.currentTimeMillis()-lStartMillis;
        CroneProperties.getLogger().info(new StringBuffer("..finished computing similarity value map. Time:  ").append(lMatchTimeMillis).append("ms").toString());
        
        if (CroneProperties.getLogger().isLoggable(Level.FINER)) {
            ArrayList alClassNodes=m_baseOntology.getAllClasses();
            
            StringBuffer strbLog=new StringBuffer();
            for (i=0;i<alClassNodes.size();i++) {
                
                DistributedClassNode classNode=(DistributedClassNode)alClassNodes.get(i);
                if (classNode!=null) {
                    strbLog.append(i).append(". Node: ").append(classNode.getStringID()).append(" Generalisation-Value: ").append(classNode.fGeneralisationValue).append("\n");
                }
            }
            CroneProperties.getLogger().finer(strbLog.toString());
        }
    }
    
    /**
     * Matrix cell holding the mean generalisation value over the common super nodes that reached
     * one ordered pair, and how many contributed.
     */
    class NodeRelationship{
        float fRelationship;
        int iCommonSuperNodeCount;
        
        NodeRelationship() {
            // Starts at 1 because a cell is created together with its first value.
            iCommonSuperNodeCount=1;
        }
    }
    
    /**
     * Record for one user-rated node; ordering by longest root path lets setOptions keep the list
     * deepest first through a binary search.
     */
    private class UserRatedClassNodeEntry implements Comparable {
        
        TransitiveTreeClassNode classNode;
        Float fUserGeneralisationValue;
        int iLongestRootPathLength;
        
        UserRatedClassNodeEntry(TransitiveTreeClassNode classNode,Float fUserGeneralisationValue,int iLongestRootPathLength) {
            this.classNode=classNode;
            this.fUserGeneralisationValue=fUserGeneralisationValue;
            this.iLongestRootPathLength=iLongestRootPathLength;
        }
        
        public int compareTo(Object other) {            
            UserRatedClassNodeEntry userNodeEntry2check=(UserRatedClassNodeEntry)other;
            // Descending by depth: a longer longest root path sorts earlier, and equal depths
            // compare as 0.
            if (iLongestRootPathLength>userNodeEntry2check.iLongestRootPathLength) return -1;
            else if (iLongestRootPathLength<userNodeEntry2check.iLongestRootPathLength) return 1;
            else return 0;
        }
    }
    
    /*
     * Computes the similarity of two attributes in an TransitiveTree
     *
     * @param queryNode TransitiveTreeNode of the query attribute
     * @param caseNode TransitiveTreeNode of the case attribute
     * @param matchMetaData the object that wants the similarity value
     * @return the similarity
     */
    public float getRelationshipSimilarity(TransitiveTreeClassNode queryNode,TransitiveTreeClassNode caseNode,Crone.MatchMetadata matchMetaData) {
        
        // Query ancestor of case, or equal, gives 1; query below case gives the case node's
        // generalisation value, so a root case gives 0; otherwise the pair's matrix mean, or 0
        // when no common super node was recorded. Valid only after init.
        float fRelationship;
        if (queryNode.isSuperNodeOf(caseNode)) fRelationship=1.0f;
        else if (queryNode.equals(caseNode)) fRelationship=1.0f;
        else if (queryNode.isSubNodeOf(caseNode)) {            
            fRelationship=((DistributedClassNode)caseNode).fGeneralisationValue.floatValue();
        }
        else {
            int iQueryIndex=queryNode.getTreeIndexID();
            int iCaseIndex=caseNode.getTreeIndexID();
            NodeRelationship relationship=m_nodeRelationShipMatrix[iQueryIndex][iCaseIndex];
            if (relationship!=null)
                fRelationship=relationship.fRelationship;
            else
                fRelationship=0.0f;
        }
        if (CroneProperties.getLogger().isLoggable(Level.FINEST)) {
            CroneProperties.getLogger().finest(new StringBuffer("QueryClassNode: ").append(queryNode.getStringID()).append(", CaseClassNode: ").append(caseNode.getStringID()).append(", RelationsShip: ").append(fRelationship).toString());
        }
        
        return fRelationship;
        
    }
    
    //methods from configurable
    public void init() throws Exception {
        // Order is required: the matrix reads super nodes' generalisation values, which exist only
        // after the map is computed.
        computeGeneralisationValueMap();
        
        computeNodeRelationShipMatrix();
    }
    
    /**
     * Reads one threshold key and treats every other key as a class identifier whose value is that
     * class's generalisation value; a non-numeric value throws NumberFormatException.
     */
    public void setOptions(Properties options) {
        
        m_alUserRatedOntologyNodes=new ArrayList();
        
        Iterator itNodeValues=options.entrySet().iterator();
        
        while (itNodeValues.hasNext()) {
            Map.Entry entry = (Map.Entry)itNodeValues.next();
            String strKey=entry.getKey().toString();
            String strValue=entry.getValue().toString();
            if (strKey.equals("UDRC_SimilarityThreshold")) {
                m_fSimilarityThreshold=new Float(strValue).floatValue();
                continue;
            }
            
            String strNodeURI=strKey;
            TransitiveTreeClassNode classNode=m_baseOntology.getClassNode(strNodeURI);
            
            // Unknown identifiers are logged at INFO and skipped.
            if (classNode==null){
                CroneProperties.getLogger().info(new StringBuffer("Warning: user rated class Node '").append(strNodeURI).append("' exists not in the ontology.\nThe user rating will be ignored").toString());
                continue;            
            }
            
            String strGeneralisationValue=strValue;
            ArrayList alRootPathLengths=m_baseOntology.getRootPathLengths(classNode);
            // Takes the last entry of getRootPathLengths as the node's longest root path length.
            int iLongestRootPathLength=((Integer)alRootPathLengths.get(alRootPathLengths.size()-1)).intValue();
            Float fGeneralisationValue=new Float(strGeneralisationValue);
            ((DistributedClassNode)classNode).fGeneralisationValue=fGeneralisationValue;
            UserRatedClassNodeEntry userRatedNode=new UserRatedClassNodeEntry(classNode,fGeneralisationValue,iLongestRootPathLength); 
            // Insertion keeps the list deepest first: with depths [5,3], a node of depth 4 gets
            // binarySearch result -2 and is inserted at index 1, giving [5,4,3]; equal depths
            // insert at the found position.
            int iInsertIndex=Collections.binarySearch(m_alUserRatedOntologyNodes,userRatedNode);
            if (iInsertIndex<0) m_alUserRatedOntologyNodes.add(-iInsertIndex-1,userRatedNode);
            else m_alUserRatedOntologyNodes.add(iInsertIndex,userRatedNode);
            
        }        
    }
    
    
}
