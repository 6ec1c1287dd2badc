package de.dfki.crone;

import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.core.TransitiveTreeFactory;
import de.dfki.crone.core.TransitiveTreeInstanceNode;
import de.dfki.crone.filters.InstancesFilter;
import de.dfki.crone.filters.Killer;
import de.dfki.crone.similarity.attributes.AttributeComparator;
import de.dfki.crone.similarity.attributes.AttributeSetComparator;
import de.dfki.crone.similarity.attributes.singles.NumberDistance;
import de.dfki.crone.similarity.merge.ClassSimilarityMerger;
import de.dfki.crone.similarity.relationships.AttributeRelationshipComparator;
import de.dfki.crone.util.ObjectCache;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.logging.Level;

import org.ontoware.rdf2go.exception.ModelException;

/**
 * The main class of the crone matching algorithm. Transitive class
 * hierarchies with single inheritance (as tree datastructures = {@link TransitiveTree})
 * define {@link TransitiveTreeInstanceNode}s which can be matched with crone.
 * The crone configuration is read by the {@link #Crone(TransitiveTree)} or the
 * {@link #Crone(TransitiveTree, String)} class constructor.
 * 
 * 
 * The process starts with importing the crone configuration. 
 * Then it initializes the shared transitive trees of the instances cache
 * (from the configured cache sources).
 * The matching process then can be started for two trees ( given by the two
 * {@link Crone#matchInstances(String, String)} or the {@link Crone#matchInstances(TransitiveTree, TransitiveTree)} functions. By calling
 * one of this mentioned functions the match process is started with the following sub processes:
 * <ol>
 *  <li> preprocessing (using a "killer" filter) </li>
 *  <li> matching </li>
 * </ol>
 */

public class Crone {

    /** contains all information and intermediate results from a match operation*/  
    public static class MatchMetadata{
        public TransitiveTree caseTree;

        public HashMap hsNode2MatchAnnotation = new HashMap();
        TransitiveTreeInstanceNode queryInstanceTopNode;
        public TransitiveTree queryTree;
        
    }
    
    /** contains all annotations and the resulting overall similarity. */
    public static class MatchResult implements Comparable {
        /** query node --> match annotation (Double value for the match 
         * similarity) */
        private HashMap m_hsNode2MatchAnnotation;
        private double m_similarity; 
        
        public MatchResult( double overallSimilarity, HashMap hsNode2MatchAnnotation) {
            m_similarity = overallSimilarity;
            m_hsNode2MatchAnnotation = hsNode2MatchAnnotation;
        }

        /**
         * The order is reversed so that sorting puts the highest similarity first; equal
         * similarities compare as 0 and keep their relative order under Collections.sort.
         */
        public int compareTo(Object other) {
            MatchResult otherResult = (MatchResult) other;
            if(m_similarity < otherResult.m_similarity) {
                return 1;
            }
            else if(m_similarity > otherResult.m_similarity) {
                return -1;
            }
            return 0;
        }

        public HashMap getNodeAnnotations() {
            return m_hsNode2MatchAnnotation;
        }

        public double getSimilarity() {
            return m_similarity;
        }
        
        public String toString() {
            // The values are cast to Double and the keys to TransitiveTreeInstanceNode; an entry
            // of any other type throws ClassCastException here.
            Iterator itresultSet = getNodeAnnotations().entrySet().iterator();
            StringBuffer strbResult = new StringBuffer();
            strbResult.append(
                new StringBuffer("Overall Similarity: ")
                	.append(this.getSimilarity()).toString())
                	.append("\n");
            while (itresultSet.hasNext()) {
                Map.Entry resultEntry = (Map.Entry) itresultSet.next();
                TransitiveTreeInstanceNode instanceNode =
                    (TransitiveTreeInstanceNode) resultEntry.getKey();
                Double dNodeAnnotation = (Double) resultEntry.getValue();
                strbResult
                	.append("Instance '")
                	.append(instanceNode.getStringID())
                	.append("' of Class '")
                	.append(instanceNode.getDirectClassNode().getStringID())
                	.append("' =>NodeAnnotation: ")
                	.append(dNodeAnnotation)
                	.append("\n");
            }
            return strbResult.toString();
        }
    }

    /** contains all the attribute node matchers & comparators */
    public class Match extends AttributeComparator {

        private AttributeSetComparator m_attributeSetComparator_ComparableTypes;

        private AttributeSetComparator m_attributeSetComparator_NoComparableTypes;

        private ClassSimilarityMerger m_classSimilarityMerger;

        private Double m_dBoostFactorDefault = new Double(0.5);

        /**
         * One metadata object per Match, so annotations from separate matchInstances calls never
         * mix.
         */
        MatchMetadata m_matchMetaData = new MatchMetadata();

        /**
         * @throws IllegalAccessException
         * @throws InstantiationException
         * @throws InvocationTargetException
         * @throws NoSuchMethodException
         * @throws ClassNotFoundException
         * 
         */
        public Match(TransitiveTree queryTree, TransitiveTree caseTree)
            throws InstantiationException, IllegalAccessException,
            ClassNotFoundException, NoSuchMethodException,
            InvocationTargetException {
            // m_baseOntology is the value held by the enclosing Crone at the time of construction.
            super(m_baseOntology, "relational Attributes without Comparator");
            m_matchMetaData.queryTree = queryTree;
            m_matchMetaData.caseTree = caseTree;
            m_attributeSetComparator_NoComparableTypes =
                CroneProperties.getSetComparator_NoComparableTypes();
            m_attributeSetComparator_ComparableTypes =
                CroneProperties.getSetComparator_ComparableTypes();
            m_classSimilarityMerger = CroneProperties.getClassSimilarityMerger();
        }
        
        /**
         * With no query boost value the default 0.5 is returned. A missing case value is replaced
         * by the comparator's forced upper range bound. Only the first value of each collection is
         * used, and an empty non-null collection throws NoSuchElementException.
         */
        private Double calculateBoostFactor( Collection colQueryAttValues,
            Collection colCaseAttValues ) {
            if (colQueryAttValues == null) {
                return m_dBoostFactorDefault;
            }
            //TODO: handle multiple entries for boost factors
            Number nQueryBoost = (Number) colQueryAttValues.iterator().next();
            Number nCaseBoost;
            if (colCaseAttValues == null) {
                // cause no boost at all
                nCaseBoost = new Double(CroneProperties.getBoostFactorComparator()
                    .getRangeUpperBound2Force());
            }
            else {
                nCaseBoost = (Number) colCaseAttValues.iterator().next();
            }

            NumberDistance boostFactorComparator =
                CroneProperties.getBoostFactorComparator();
            return boostFactorComparator.getSimilarity(nQueryBoost, nCaseBoost,
                m_matchMetaData);
        }
        
        public Collection getLastAttSimilarities() {
            return m_classSimilarityMerger.getLastAttSimilarities();
        }
        
        public Double getLastBoostFactor() {
            return m_classSimilarityMerger.getLastBoostFactor();
        }
        
        public Double getLastMergedAttSimilarity() {
            return m_classSimilarityMerger.getLastMergedAttSimilarity();
        }
        
        public Double getLastMergedSimilarity() {
            return m_classSimilarityMerger.getLastMergedSimilarity();
        }
        
        public Double getLastRelationshipDegree() {
            return m_classSimilarityMerger.getLastRelationshipDegree();
        }
        
        /**
         * The top query node gets the plain mean of its attribute similarities; nested nodes get a
         * merge of relationship degree, attribute similarities and boost factor. Each result is
         * also stored in the annotation map, keyed by query node.
         */
        public Double getSimilarity( Object queryInstanceNode,
            Object caseInstanceNode, MatchMetadata matchMetaData ) throws Exception {

            TransitiveTreeInstanceNode queryNode =
                (TransitiveTreeInstanceNode) queryInstanceNode;
            TransitiveTreeInstanceNode caseNode =
                (TransitiveTreeInstanceNode) caseInstanceNode;

            // Only non-null set similarities are collected, so skipped or unmatched attributes do
            // not lower the mean.
            LinkedList llAttSimilarities = new LinkedList();

            //OK, we need the boost factor
            Double dBoostFactor = new Double(-666);

            // get the relationship impact factor first.
            // this relationship impact factor can be interpreted
            // as a simple Similarity of the classes of the instancenodes to compare
            double dRelationshipDegree =
                Crone.this.m_attributeRelationshipComparator.getRelationshipSimilarity(
                    queryNode.getDirectClassNode(),
                    caseNode.getDirectClassNode(), m_matchMetaData);
 
            /* we want to iterate over the attributes of the smaller instance
             * cause its maximum size is the maximum size of the smaller instance
             * and thus we have a smaller maximum iteration
             */
            Iterator itAttNames2Iterate;
            // choose smaller instance by attribute count
            if (queryNode.getAttributeCount() < caseNode.getAttributeCount()) {
                itAttNames2Iterate = queryNode.getAttributeNames().iterator();
            }
            else {
                itAttNames2Iterate = caseNode.getAttributeNames().iterator();
            }

            // Iterate over Attributes/Slots of the smaller Instancenode
            while (itAttNames2Iterate.hasNext()) {
                // get the actual Attributename and its individual collection of values
                String strAttName = (String) itAttNames2Iterate.next();
                
                Collection colQueryAttValues = queryNode.getAttributeValues(strAttName);
                Collection colCaseAttValues = caseNode.getAttributeValues(strAttName);

                // Boost factor attribute: compute the boost factor and skip it
                if (strAttName.equals(CroneProperties.getBoostFactorAttributeName()) ) {
                    dBoostFactor = calculateBoostFactor(colQueryAttValues,
                        colCaseAttValues);
                    continue;
                }

                // skip if any list is null or empty
                if (colQueryAttValues == null || colCaseAttValues == null
                    || colQueryAttValues.size() == 0
                    || colCaseAttValues.size() == 0) {
                    continue;
                }

                // get the attribute matcher for this attribute
                AttributeComparator attComparator =
                    CroneProperties.getAttributeComparator(strAttName);
                if (attComparator != null) {
                    Double ddAttSetSimilarity =
                        m_attributeSetComparator_ComparableTypes.getSimilarity(
                            colQueryAttValues, colCaseAttValues,
                            attComparator, m_matchMetaData);

                    if (ddAttSetSimilarity != null) {
                        llAttSimilarities.add(ddAttSetSimilarity);
                    }

                }
                // must be relationship attribute
                else {
                    //get type of the relationship attribute
                    Class attributeType = m_baseOntology.getAttributeType(strAttName);

                    //check if it is relational attribute
                    if(attributeType.equals(de.dfki.crone.core.TransitiveTreeNode.class)) {
                        
                        Double ddAttSetSimilarity =
                            m_attributeSetComparator_NoComparableTypes.getSimilarity(
                                colQueryAttValues, colCaseAttValues, this,
                                m_matchMetaData);

                        if (ddAttSetSimilarity != null) {
                            llAttSimilarities.add(ddAttSetSimilarity);
                        }
                    }
                }
            }

            // a case instance with fewer attributes may lack the query's boost factor attribute
            Collection colQueryBoostValues =
                queryNode.getAttributeValues(CroneProperties.getBoostFactorAttributeName());
            if (dBoostFactor.doubleValue() == -666 && colQueryBoostValues != null) {
                dBoostFactor = calculateBoostFactor(colQueryBoostValues, null);
            }

            Double ddOverallSimilarity;

            // For the top node an empty list means nothing could be compared, and null is
            // returned. Example: similarities 0.8 and 0.4 give 0.6.
            if (queryInstanceNode.equals(m_matchMetaData.queryInstanceTopNode)) {
                if (llAttSimilarities.size() == 0) {
                    return null;
                }

                double dAttSimSum = 0d;

                Iterator itAttSimilarities = llAttSimilarities.iterator();
                while (itAttSimilarities.hasNext()) {
                    Double ddAttSim = (Double) itAttSimilarities.next();
                    dAttSimSum += ddAttSim.doubleValue();
                }
                ddOverallSimilarity =
                    new Double(dAttSimSum / llAttSimilarities.size());

            }
            else {

                ddOverallSimilarity =
                    m_classSimilarityMerger.mergeSimilarities(dRelationshipDegree,
                        llAttSimilarities, dBoostFactor);
            }

            // A query node matched more than once keeps only the last value.
            m_matchMetaData.hsNode2MatchAnnotation.put(queryNode,
                ddOverallSimilarity);

            if ( CroneProperties.getLogger().isLoggable(Level.FINE) ) {
                CroneProperties.getLogger().fine(new StringBuffer().append(queryNode.getStringID())
                    .append("<-->")
                    .append(caseNode.getStringID())
                    .append("\nof types ")
                    .append(queryNode.getDirectClassNode().getStringID()).append("<-->")
                    .append(caseNode.getDirectClassNode().getStringID()).append(
                        "\n  => OverallSim: ").append(ddOverallSimilarity)
                    .append(" RelationshipSim: ").append(dRelationshipDegree)
                    .toString());
            }

            return ddOverallSimilarity;
        }

        public double matchInstances() throws Exception {
            double dSimilarity = 0d;

            boolean bPassed = preprocessInstances();
            if ( !bPassed ) {
                // A rejected pair scores 0 and leaves the annotation map empty.
                return dSimilarity;
            }

            dSimilarity = matchProcess();

            return dSimilarity;
        }

        private double matchProcess() throws Exception{

        	
            TransitiveTreeInstanceNode queryInstanceNode =
                CroneProperties.getInstanceOfType2Match(m_matchMetaData.queryTree);
            // Must be set before getSimilarity, which tells the top node from nested ones by this
            // field.
            m_matchMetaData.queryInstanceTopNode = queryInstanceNode;
            // case instance is compatible to the query instance
            TransitiveTreeInstanceNode caseInstanceNode =
                CroneProperties.getInstanceOfType2Match(m_matchMetaData.caseTree);

            AttributeComparator attComparator4matchInstances =
                CroneProperties
                    .getAttributeComparator(queryInstanceNode
                        .getDirectClassNode().getStringID());
            // A comparator configured for the query's class takes over the whole match, and no
            // node annotations are recorded by this class.
            if (attComparator4matchInstances != null) {
                return attComparator4matchInstances.getSimilarity(queryInstanceNode,
                    caseInstanceNode, m_matchMetaData);
            }

            Double ddOverAllSimilarity = getSimilarity(queryInstanceNode,
                caseInstanceNode, m_matchMetaData);

            if (ddOverAllSimilarity == null) {
                return 0d;
            }
            return ddOverAllSimilarity.doubleValue();
        }


        private boolean preprocessInstances() {
            //TODO: get position from configuration
            // get killer filter
            InstancesFilter killerCriteriaFilter = new Killer();
            // Match Filter
            boolean bPassed = killerCriteriaFilter.process(m_matchMetaData);
            if ( !bPassed ) {
                return bPassed;
            }

            //TODO: get other filters from configuration

            return bPassed;
        }

        public void setOptions( Properties options ) {
        }

    }

    private TransitiveTree m_baseOntology;

    /** The Class relationship comparer to use in this configuration*/
    AttributeRelationshipComparator m_attributeRelationshipComparator;

    /**
     * Evaluated at construction; the two-argument constructor replaces it only when a non-null
     * path is given.
     */
    private String m_strCroneRDFConfigPath = 
        new StringBuffer().append(CroneProperties.getWorkingDirectory())
        	.append("/config/matchProperties.rdf")
        	.toString();
    /**
     * The real cached tree to work with. the trees have to be instances based
     * trees.
     */
    private ObjectCache m_TransitiveTreeInstancesCache = new ObjectCache(1000);

    public Crone( TransitiveTree baseOntology ) throws Exception {
        init( baseOntology );
    }

    public Crone( TransitiveTree baseOntology, String strCroneRDFConfigPath )
        throws Exception {
        if (strCroneRDFConfigPath != null) {
            m_strCroneRDFConfigPath = strCroneRDFConfigPath;
        }
        init( baseOntology );
    }

    public void addTree2InstancesCache( TransitiveTree newTree4Cache ) {
        m_TransitiveTreeInstancesCache.addObject( newTree4Cache.getTreeName(),
            newTree4Cache, Long.MAX_VALUE );
    }

    public TransitiveTree getTreeFromInstancesCache( String strTreeInstanceID ) {
        return (TransitiveTree)m_TransitiveTreeInstancesCache.getCachedObject( strTreeInstanceID );
    }

    private void init( TransitiveTree baseOntology ) throws Exception{
        m_baseOntology = baseOntology;

        System.err.println();
        CroneProperties.getLogger().info("..starting CRONE\n");
        CroneProperties.getLogger().info(new StringBuffer().append(baseOntology.getAllClasses().size())
            .append(" class nodes inside baseOntology '").append(
                baseOntology.getTreeName()).append("'").toString());

        CroneProperties.getLogger().info("read match configuration at '"+m_strCroneRDFConfigPath+"'");
        // The configuration is held by CroneProperties, not per instance, so a second Crone with
        // another config also changes what this one uses.
        CroneProperties.setConfiguration(m_strCroneRDFConfigPath, m_baseOntology);
        m_attributeRelationshipComparator =
            CroneProperties.getAttributeRelationshipComparator();
        m_attributeRelationshipComparator.init();

        initTransitiveTreeCache();
    }

    private void initTransitiveTreeCache() throws IOException,
        SQLException, ClassNotFoundException, IllegalAccessException,
        InvocationTargetException, InstantiationException, NoSuchMethodException, ModelException {
        
        CroneProperties.getLogger().info("Initialize matching structures cache");

        String strCacheSourcesFilePath = CroneProperties.getPropertyFilePath4CacheSources();
        
        // A null or empty cache-sources path is not an error; the cache just stays empty.
        if (strCacheSourcesFilePath == null ) {
            CroneProperties.getLogger().info("=> no property found for the cache sources - 0 Objects inside the cache!");
            return;
        }
        if (strCacheSourcesFilePath.length() == 0 ) {
            CroneProperties.getLogger().info("=> no property value found for the cache sources - 0 Objects inside the cache!");
            return;
        }
        LinkedList llCreatedTransitiveTrees = 
        	TransitiveTreeFactory.getTransitiveTreesFromSourceProperties(strCacheSourcesFilePath, m_baseOntology);

        Iterator itCreatedTransitiveTrees = llCreatedTransitiveTrees.iterator();
        
        while(itCreatedTransitiveTrees.hasNext()) {
            TransitiveTree tree4Cache = (TransitiveTree) itCreatedTransitiveTrees.next();
            m_TransitiveTreeInstancesCache.addObject(
                	tree4Cache.getTreeName(),
                	tree4Cache, 
                	Long.MAX_VALUE);
        }
        

        CroneProperties.getLogger().info(
            new StringBuffer()
            	.append("..finished cache initialization. ")
            	.append(m_TransitiveTreeInstancesCache.getCachedObjectCount())
            	.append(" Objects inside the cache")
            	.toString() 	);
    }

    /**
     * matches every cached case tree with the cached query tree. 
     * 
     * @param strCachedQueryTreeID
     * @param colCachedCaseTreeIDs
     * @return a {@link java.util.List} of {@link MatchResult} Objects.
     * The {@link java.util.List} is sorted.
     */
    public ArrayList matchInstances(String strCachedQueryTreeID, Collection colCachedCaseTreeIDs) throws Exception{
        // Fails with NullPointerException on a null collection; an empty one gives an empty list.
        ArrayList alMatchResults =
            new ArrayList( colCachedCaseTreeIDs.size() );
        Iterator itCachedCaseTreeIDs = colCachedCaseTreeIDs.iterator();

        while(itCachedCaseTreeIDs.hasNext()) {
            String strCachedCaseTreeID = (String) itCachedCaseTreeIDs.next();
            MatchResult matchResult = matchInstances( strCachedQueryTreeID, strCachedCaseTreeID);
            alMatchResults.add( matchResult );
        }
        // Sorted by descending similarity via MatchResult.compareTo.
        Collections.sort( alMatchResults );
        return alMatchResults;
    }
    
    /**
     * matches the query with the case tree. 
     * @param strCachedQueryTreeID
     * @param strCachedCaseTreeID
     * @return a {@link MatchResult} Object
     * @throws NoSuchElementException if the queryTree or caseTree is not cached
     */
    public MatchResult matchInstances(String strCachedQueryTreeID, String strCachedCaseTreeID) throws Exception{

        TransitiveTree queryTree = getTreeFromInstancesCache(strCachedQueryTreeID);
        if (queryTree == null) {
            throw new NoSuchElementException(
                new StringBuffer()
                	.append("query tree '")
                	.append(strCachedQueryTreeID)
                	.append("' is not inside the cache")
                	.toString());
        }
        TransitiveTree caseTree = getTreeFromInstancesCache(strCachedCaseTreeID);
        if (caseTree == null) {
            throw new NoSuchElementException(
                new StringBuffer()
                	.append("case tree '")
                	.append(strCachedCaseTreeID)
                	.append("' is not inside the cache")
                	.toString());
        }
        MatchResult matchResult = matchInstances( queryTree,caseTree);
        return matchResult;
    }
    
    /**
     * matches every case tree with the query tree. 
     * 
     * @param queryTree
     * @param colCaseTrees
     * @return a {@link java.util.List} of {@link MatchResult} Objects.
     * The {@link java.util.List} is sorted.
     */
    public ArrayList matchInstances(TransitiveTree queryTree, Collection colCaseTrees) throws Exception{
        ArrayList alMatchResults =
            new ArrayList( colCaseTrees.size() );
        Iterator itCaseTrees = colCaseTrees.iterator();

        while(itCaseTrees.hasNext()) {
            TransitiveTree caseTree = (TransitiveTree) itCaseTrees.next();
            MatchResult matchResult = matchInstances( queryTree,caseTree);
            alMatchResults.add( matchResult );
        }
        Collections.sort( alMatchResults );
        return alMatchResults;
    }
    
    /**
     * matches the query with the case tree. 
     * 
     * @param queryTree
     * @param caseTree
     * @return a {@link MatchResult} Object
     */
    public MatchResult matchInstances(TransitiveTree queryTree, TransitiveTree caseTree) throws Exception{
        
        // Wall-clock time, only reported at FINE level.
        long lStart = System.currentTimeMillis();

        Match match = new Match(queryTree, caseTree);
        double dOverallMatchSimilarity = match.matchInstances();
        MatchResult matchResult =
            new MatchResult(dOverallMatchSimilarity, match.m_matchMetaData.hsNode2MatchAnnotation);

        long lMatchTime = System.currentTimeMillis() - lStart;
        
        if ( CroneProperties.getLogger().isLoggable(Level.FINE) ) {
            CroneProperties.getLogger().fine(
                new StringBuffer()
                    .append("Matching time:  ")
                    .append(lMatchTime)
                    .append("millis")
                    .toString());
        }

        return matchResult;
    }

    public void removeTreeFromInstancesCache( String strTreeInstanceID ) {
        m_TransitiveTreeInstancesCache.deleteCachedObject( strTreeInstanceID );
    }
    
    /**
     * Rereads the match configuration for the given base ontology and sets it
     * as class tree of all cached trees.
     * 
     * @param baseOntology
     */
    public void setOntology( TransitiveTree baseOntology ) throws Exception {
        
        // Identity check: passing the same instance skips reloading, while an equal but distinct
        // tree reloads everything.
        if(m_baseOntology == baseOntology) {
            return;
        }
        m_baseOntology = baseOntology;
        
        CroneProperties.getLogger().info("read match configuration at '"+m_strCroneRDFConfigPath+"'");
        CroneProperties.setConfiguration(m_strCroneRDFConfigPath, m_baseOntology);
        m_attributeRelationshipComparator =
            CroneProperties.getAttributeRelationshipComparator();
        m_attributeRelationshipComparator.init();
        
        Collection colAllInstances =
            m_TransitiveTreeInstancesCache.getAllCachedObjectsWithMetadata();
        
        Iterator itAllInstances = colAllInstances.iterator();
        while(itAllInstances.hasNext() ) {
            ObjectCache.CachedObject cachedObjWithMetadata = (ObjectCache.CachedObject) itAllInstances.next();
            TransitiveTree cachedTree = (TransitiveTree) cachedObjWithMetadata.cachedObject;
            // Cached trees are repointed in place to the new class tree.
            cachedTree.setClassTree(baseOntology);
        }
        
        
    }
}
