/*
 * Holds the matching configuration in static fields. setConfiguration loads a configuration model
 * file and an RDF configuration file. From them it builds, mostly by reflection, the attribute
 * relationship comparator, two attribute set comparators, the class similarity merger, the boost
 * factor comparator and one attribute comparator per configured attribute URI, and it also reads
 * numeric value ranges per attribute. The static getters hand out these shared objects, and
 * lookups by attribute URI fall back to the entry stored under "Crone.Default".
 * setWorkingDirectory must come before setConfiguration, which must in turn run before the
 * comparator getters return configured objects. Each private create helper reads its class name
 * and options from fields that setConfiguration fills just before calling it.
 */
package de.dfki.crone;

import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.core.TransitiveTreeClassNode;
import de.dfki.crone.core.TransitiveTreeFactory;
import de.dfki.crone.core.TransitiveTreeInstanceNode;
import de.dfki.crone.similarity.attributes.AttributeComparator;
import de.dfki.crone.similarity.attributes.AttributeSetComparator;
import de.dfki.crone.similarity.attributes.singles.NumberDistance;
import de.dfki.crone.similarity.merge.ClassSimilarityMerger;
import de.dfki.crone.similarity.relationships.AttributeRelationshipComparator;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.ontoware.rdf2go.exception.ModelException;

/**
 * Die Klasse CroneProperties dient beim Matching dazu, den Attributen
 * ihre Vergleicher zuzuordnen. Sie liest die Zuordnung aus einer RDF-Konfigurationsdatei ein und
 * hebt sie für den Zugriff im Hauptspeicher auf.
 */
public class CroneProperties {

    /**
     * Maps each configured attribute URI to the comparator class name and options it was given;
     * createAttributeComparator reads its input from here, so an entry must be put before that
     * helper is called for the URI.
     */
    private static HashMap m_attComparatorCouples;
    /**
     * Shared by both set comparators, which receive it in their constructors; null until
     * setConfiguration builds it.
     */
    private static AttributeRelationshipComparator m_attributeRelationshipComparator = null;
    private static NumberDistance m_boostFactorComparator;
    /**
     * Maps attribute URI to its numeric range; only configured values whose direct class is
     * NumberAttributeRange land here, and the key "Crone.Default" serves as fallback for every
     * other URI.
     */
    private static HashMap m_numberAttRangesHash;
    /**
     * Options handed to the relationship comparator's setOptions, collected from the configuration
     * before the comparator is created.
     */
    private static Properties m_propAttRelationshipComparatorProperties;
    private static String m_strAttRelationshipComparator;
    /**
     * Attribute URI that the boost factor comparator is built for, as read from the configuration.
     */
    private static String m_strBoostFactorAttributeName;
    /**
     * Base for the relative paths config/matchProperties.rdfs, config/matchProperties.rdf and
     * config/DebugLogging.properties; "." resolves against the process's current directory.
     */
    private static String m_strWorkingDirectory = ".";
    /**
     * Ready-built comparator objects per attribute URI; getAttributeComparator returns these
     * shared instances, so every caller asking for the same URI gets the same object.
     */
    private static HashMap m_hsAtt2ComparatorObj;
    private static AttributeSetComparator m_setComparator_ComparableTypes;

    /**
     * Shared under the name "de.dfki.crone" and handed out by getLogger; its level and handlers
     * come from whatever configuration the LogManager holds.
     */
    private static final Logger m_logger = Logger.getLogger("de.dfki.crone");

    /**
     * This block runs at class load, after the field initializer above, so the path is always
     * built from "." and never from a directory passed to setWorkingDirectory later. The logger
     * above has already started the LogManager, so the configuration is read again.
     */
    static
    {
        // readConfiguration() without arguments reads the file named by this system property, so
        // the property has to be set before that call.
        System.setProperty("java.util.logging.config.file", CroneProperties.getWorkingDirectory() + "/config/DebugLogging.properties");
        try {
            LogManager.getLogManager().readConfiguration();
        } catch (IOException e) {
            // no such file: the LogManager keeps the configuration it has
        }
    }

    /**
     * Numeric value range of one attribute, parsed from two strings in the configuration; the
     * constructor does not check that the lower bound is at most the upper bound.
     */
    public static class NumberAttributeRange {

        public final double m_dRangeLowerBound;
        public final double m_dRangeUpperBound;

        public NumberAttributeRange(double dRangeLowerBound, double dRangeUpperBound) {
            m_dRangeLowerBound = dRangeLowerBound;
            m_dRangeUpperBound = dRangeUpperBound;
        }
    }

    /**
     * Keeps a comparator's class name together with its options, so createAttributeComparator can
     * build the instance from one map entry.
     */
    private static class AttComparatorProps {

        String comparatorClassName;
        Properties comparatorProperties;

        public AttComparatorProps(String strComparatorClassName, Properties propComparatorProperties) {
            comparatorClassName = strComparatorClassName;
            comparatorProperties = propComparatorProperties;
        }
    }

    /**
     * Options for the no-comparable-types set comparator; this and the next three fields are read
     * by the create helpers, so setConfiguration assigns them before calling those helpers.
     */
    private static Properties m_setComparator_NoComparableTypesProps;
    private static Properties m_setComparator_ComparableTypesProps;
    private static AttributeSetComparator m_setComparator_NoComparableTypes;
    private static String m_strSetComparator_NoComparableTypes;
    private static String m_strSetComparator_ComparableTypes;
    /**
     * Path exactly as given in the configuration, with no working directory prepended.
     */
    private static String m_strPropertyFile4CacheSources;
    /**
     * Class node in the base ontology whose single direct instance getInstanceOfType2Match
     * returns; stays null until setConfiguration assigns it.
     */
    private static TransitiveTreeClassNode m_instanceType2Match = null;
    private static ClassSimilarityMerger m_classSimilarityMerger;

    /**
     * Looks up the class name and options for the URI, falls back to the "Crone.Default" entry and
     * returns null when neither exists. It then instantiates the class through its public
     * constructor taking (TransitiveTree, String) and applies the options. The URI passed to the
     * constructor is the requested one even when the default entry supplied the class, and an
     * exception from the comparator's constructor arrives wrapped in InvocationTargetException.
     */
    private static AttributeComparator createAttributeComparator(String strAttributeURI,
            TransitiveTree baseOntology) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException,
            InstantiationException, IllegalAccessException {
        AttComparatorProps attComparatorProps = (AttComparatorProps) m_attComparatorCouples.get(strAttributeURI);
        if (attComparatorProps == null) {
            attComparatorProps = (AttComparatorProps) m_attComparatorCouples.get("Crone.Default");
        }
        if (attComparatorProps == null) {
            return null;
        }
        String strAttributeComparator = attComparatorProps.comparatorClassName;
        // Class.forName throws ClassNotFoundException for a name not on the classpath, and
        // getConstructor finds only a public constructor with exactly these parameter types,
        // otherwise NoSuchMethodException.
        Class attComparatorClass = Class.forName(strAttributeComparator);
        Class[] caAttComparatorClassParams =
        {
            TransitiveTree.class, String.class
        };
        Constructor constructor = attComparatorClass.getConstructor(caAttComparatorClassParams);
        Object[] oaParam =
        {
            baseOntology, strAttributeURI
        };
        AttributeComparator attComparator = (AttributeComparator) constructor.newInstance(oaParam);
        attComparator.setOptions(attComparatorProps.comparatorProperties);
        return attComparator;
    }

    /**
     * Builds the relationship comparator from the class named in m_strAttRelationshipComparator,
     * which needs a public constructor taking one TransitiveTree, then applies
     * m_propAttRelationshipComparatorProperties; both fields must be set before this call.
     */
    private static AttributeRelationshipComparator createAttributeRelationshipComparator(TransitiveTree baseOntology)
            throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException,
            InstantiationException,
            IllegalAccessException {
        Class attRelationshipComparatorClass = Class.forName(m_strAttRelationshipComparator);
        Class[] caAttRelationshipComparator =
        {
            TransitiveTree.class
        };
        Constructor constructor = attRelationshipComparatorClass.getConstructor(caAttRelationshipComparator);
        Object[] oaParam =
        {
            baseOntology
        };
        AttributeRelationshipComparator attRelationshipComparator =
            (AttributeRelationshipComparator) constructor.newInstance(oaParam);
        attRelationshipComparator.setOptions(m_propAttRelationshipComparatorProperties);
        return attRelationshipComparator;
    }

    /**
     * Builds the boost factor comparator directly, without reflection, for the attribute named in
     * m_strBoostFactorAttributeName, and stores it in m_boostFactorComparator itself, so the
     * caller may ignore the return value.
     */
    private static NumberDistance createBoostFactorComparator(TransitiveTree baseOntology) {
        m_boostFactorComparator = new NumberDistance(baseOntology, m_strBoostFactorAttributeName);
        return m_boostFactorComparator;
    }

    /**
     * Instantiates the class named by m_strSetComparator_ComparableTypes through a public
     * (TransitiveTree, AttributeRelationshipComparator) constructor and applies
     * m_setComparator_ComparableTypesProps; the relationship comparator passed in is the same
     * object the other set comparator receives.
     */
    private static AttributeSetComparator createSetComparator_ComparableTypes(TransitiveTree baseOntology,
            AttributeRelationshipComparator attributeRelationshipComparator) throws ClassNotFoundException,
            NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException {
        Class setComparator_ComparableTypesClass = Class.forName(m_strSetComparator_ComparableTypes);
        Class[] caSetComparator_ComparableTypesParams =
        {
            TransitiveTree.class,
            AttributeRelationshipComparator.class
        };
        Constructor constructor = setComparator_ComparableTypesClass.getConstructor(caSetComparator_ComparableTypesParams);
        Object[] oaParam =
        {
            baseOntology, attributeRelationshipComparator
        };
        AttributeSetComparator setComparator_ComparableTypes = (AttributeSetComparator) constructor.newInstance(oaParam);
        setComparator_ComparableTypes.setOptions(m_setComparator_ComparableTypesProps);
        return setComparator_ComparableTypes;
    }


    /**
     * Mirrors the comparable-types helper but reads the class name and options of the
     * no-comparable-types set comparator.
     */
    private static AttributeSetComparator createSetComparator_NoComparableTypes(TransitiveTree baseOntology,
            AttributeRelationshipComparator attributeRelationshipComparator) throws ClassNotFoundException,
            NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException {
        Class setComparator_NoComparableTypesClass = Class.forName(m_strSetComparator_NoComparableTypes);
        Class[] caSetComparator_NoComparableTypesParams =
        {
            TransitiveTree.class,
            AttributeRelationshipComparator.class
        };
        Constructor constructor = setComparator_NoComparableTypesClass.getConstructor(caSetComparator_NoComparableTypesParams);
        Object[] oaParam =
        {
            baseOntology, attributeRelationshipComparator
        };
        AttributeSetComparator setComparator_NoComparableTypes = (AttributeSetComparator) constructor.newInstance(oaParam);
        setComparator_NoComparableTypes.setOptions(m_setComparator_NoComparableTypesProps);
        return setComparator_NoComparableTypes;
    }

    /**
     * Returns the comparator for the URI, else the one stored under "Crone.Default", else null.
     * Example: with couples for "a" and "Crone.Default", asking for "b" yields the default object,
     * which was constructed with the URI "Crone.Default" rather than "b". Before setConfiguration
     * the map is null and this throws NullPointerException.
     */
    public static AttributeComparator getAttributeComparator(String strAttributeURI) {
        AttributeComparator attComparator = (AttributeComparator) m_hsAtt2ComparatorObj.get(strAttributeURI);
        if (attComparator == null) {
            attComparator = (AttributeComparator) m_hsAtt2ComparatorObj.get("Crone.Default");
        }
        return attComparator;
    }

    public static AttributeRelationshipComparator getAttributeRelationshipComparator() {
        return m_attributeRelationshipComparator;
    }

    public static String getBoostFactorAttributeName() {
        return m_strBoostFactorAttributeName;
    }

    /**
     * Null until setConfiguration has run, because only createBoostFactorComparator assigns the
     * field.
     */
    public static NumberDistance getBoostFactorComparator() {
        return m_boostFactorComparator;
    }

    /**
     * Only returns the merger built by setConfiguration; none of the declared exceptions is thrown
     * here.
     */
    public static ClassSimilarityMerger getClassSimilarityMerger() throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        return m_classSimilarityMerger;
    }

    /**
     * Returns the only direct instance of the configured match type in the given tree. It throws
     * IllegalStateException while no type is set, and IllegalArgumentException when the tree holds
     * zero or more than one such instance, so a valid instance file has exactly one.
     */
    public static TransitiveTreeInstanceNode getInstanceOfType2Match(TransitiveTree instanceTree) {
        if (m_instanceType2Match == null) {
            throw new IllegalStateException("Could not find specified instance type to match in base ontology");
        }
        LinkedHashSet hsInstances = instanceTree.getDirectInstances(m_instanceType2Match);
        if (hsInstances.isEmpty()) {
            throw new IllegalArgumentException("Could not find toplevel instance in given instance file");
        }
        if (hsInstances.size() > 1) {
            throw new IllegalArgumentException("More than 1 toplevel instance in given instance file");
        }
        TransitiveTreeInstanceNode instanceNode = (TransitiveTreeInstanceNode) hsInstances.iterator().next();
        return instanceNode;
    }

    public static Logger getLogger() {
        return m_logger;
    }

    /**
     * Same fallback as getAttributeComparator: the URI's own range, else the "Crone.Default"
     * range, else null; before setConfiguration the map is null and this throws
     * NullPointerException.
     */
    public static NumberAttributeRange getNumberAttributeRange(String strAttributeURI) {
        NumberAttributeRange numberAttributeRange = (NumberAttributeRange) m_numberAttRangesHash.get(strAttributeURI);
        if (numberAttributeRange == null) {
            numberAttributeRange = (NumberAttributeRange) m_numberAttRangesHash.get("Crone.Default");
        }
        return numberAttributeRange;
    }

    public static String getPropertyFilePath4CacheSources() {
        return m_strPropertyFile4CacheSources;
    }

    public static AttributeSetComparator getSetComparator_ComparableTypes() {
        return m_setComparator_ComparableTypes;
    }

    public static AttributeSetComparator getSetComparator_NoComparableTypes() {
        return m_setComparator_NoComparableTypes;
    }

    /**
     * Returns "." until setWorkingDirectory changes it.
     */
    public static String getWorkingDirectory() {
        return m_strWorkingDirectory;
    }

    /**
     * Liest die RDF-Konfiguration unter <code>croneRDFConfigPath</code> ein und bestimmt daraus
     * die zu verwendenden Vergleicher und Merger des Matchings.
     *
     * @param croneRDFConfigPath
     *            gibt den Pfad zur RDF-Konfigurationsdatei an; bei <code>null</code> wird
     *            <code>config/matchProperties.rdf</code> im Arbeitsverzeichnis verwendet
     *
     * @param baseOntology
     *            die Basisontologie, auf der die Vergleicher arbeiten
     *
     * @throws ClassNotFoundException
     *             wird von
     *             <code>Class.forName(..)</code> möglicherweise geworfen.
     * @throws InstantiationException
     *             wird von
     *             <code>Class.forName(..).newInstance()</code> möglicherweise geworfen.
     */
    public static void setConfiguration(String croneRDFConfigPath, TransitiveTree baseOntology) throws IOException,
            IllegalAccessException, ClassNotFoundException, InstantiationException, SecurityException, NoSuchMethodException,
            InvocationTargetException, ModelException {
        // The model file always comes from the working directory, even when croneRDFConfigPath
        // points elsewhere.
        String strConfigModelPath = getWorkingDirectory() + "/config/matchProperties.rdfs";

        // Loaded first because this tree is passed as the last argument when the configuration
        // itself is loaded below; getFirst takes the first tree of the result.
        TransitiveTree configModelTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF("configModel",
                strConfigModelPath, TransitiveTreeFactory.RDFTurtleFileOrDirectoryPath, null).getFirst();

        if (croneRDFConfigPath == null) {
            croneRDFConfigPath = getWorkingDirectory() + "/config/matchProperties.rdf";
        }
        TransitiveTree croneConfigTree = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF("CroneConfiguration",
                croneRDFConfigPath, TransitiveTreeFactory.RDFTurtleFileOrDirectoryPath, configModelTree).getFirst();
        TransitiveTreeClassNode configClass =
            croneConfigTree.getClassNode("http://de.dfki.crone#MatchConfiguration");
        // The first direct instance of MatchConfiguration carries every setting read below;
        // LinkedHashSet iterates in insertion order, and with no instance next() throws
        // NoSuchElementException.
        TransitiveTreeInstanceNode configInstance =
            (TransitiveTreeInstanceNode) croneConfigTree.getDirectInstances(configClass).iterator().next();

        // binde Attribute Relationship Comparator
        TransitiveTreeInstanceNode attRelationshipComparatorConfig = (TransitiveTreeInstanceNode)
                configInstance.getAttributeValueFirst("http://de.dfki.crone#attributeRelationshipComparator");
        // The name is stored in the static field rather than a local, because
        // createAttributeRelationshipComparator reads it from there.
        m_strAttRelationshipComparator = (String)
                attRelationshipComparatorConfig.getAttributeValueFirst("http://de.dfki.crone#comparatorName");
        m_propAttRelationshipComparatorProperties = new Properties();
        // Each value of the properties attribute is a node with propertyName and propertyValue;
        // Properties rejects a null name or value with NullPointerException, and a repeated name
        // keeps the last value read.
        Collection colRelationshipComparatorPropValues = attRelationshipComparatorConfig.getAttributeValues(
                "http://de.dfki.crone#properties");
        if (colRelationshipComparatorPropValues != null) {
            for (Iterator itRelationshipComparatorPropValues = colRelationshipComparatorPropValues.iterator();
                    itRelationshipComparatorPropValues.hasNext();) {
                TransitiveTreeInstanceNode attRelationshipComparatorProperty = (TransitiveTreeInstanceNode)
                        itRelationshipComparatorPropValues.
                        next();
                String strPropertyName = (String)
                        attRelationshipComparatorProperty.getAttributeValueFirst("http://de.dfki.crone#propertyName");
                String strPropertyValue = (String)
                        attRelationshipComparatorProperty.getAttributeValueFirst(
                        "http://de.dfki.crone#propertyValue");
                m_propAttRelationshipComparatorProperties.setProperty(strPropertyName, strPropertyValue);
            }
        }
        // Built before both set comparators, since each of them receives this object in its
        // constructor.
        m_attributeRelationshipComparator = createAttributeRelationshipComparator(baseOntology);

        // binde ClassSimilarityMerger
        TransitiveTreeInstanceNode classSimilarityMergerConfig = (TransitiveTreeInstanceNode) configInstance.
                getAttributeValueFirst("http://de.dfki.crone#classSimilarityMerger");
        String strClassSimilarityMerger = (String) classSimilarityMergerConfig.getAttributeValueFirst(
                "http://de.dfki.crone#classSimilarityMergerName");
        // The merger class needs an accessible no-argument constructor; its options are applied
        // only after all of its properties have been collected below.
        m_classSimilarityMerger = (ClassSimilarityMerger) Class.forName(strClassSimilarityMerger).newInstance();
        Properties propClassSimilarityMergerProperties = new Properties();
        Collection colClassSimMergerPropValues = classSimilarityMergerConfig.getAttributeValues(
                "http://de.dfki.crone#properties");
        if (colClassSimMergerPropValues != null) {
            for (Iterator itClassSimMergerPropValues = colClassSimMergerPropValues.iterator();
                    itClassSimMergerPropValues.hasNext();) {
                TransitiveTreeInstanceNode classSimProperty = (TransitiveTreeInstanceNode)
                        itClassSimMergerPropValues.next();
                String strPropertyName = (String) classSimProperty.getAttributeValueFirst(
                        "http://de.dfki.crone#propertyName");
                String strPropertyValue = (String) classSimProperty.getAttributeValueFirst(
                        "http://de.dfki.crone#propertyValue");
                propClassSimilarityMergerProperties.setProperty(strPropertyName,
                        strPropertyValue);
            }
        }
        m_classSimilarityMerger.setOptions(propClassSimilarityMergerProperties);

        // The match type is named here but resolved in the base ontology, not in the configuration
        // tree.
        String strInstanceType2Match = (String)
                configInstance.getAttributeValueFirst("http://de.dfki.crone#instanceType2Match");
        m_instanceType2Match = baseOntology.getClassNode(strInstanceType2Match);


        m_strPropertyFile4CacheSources =
            (String) configInstance.getAttributeValueFirst("http://de.dfki.crone#propertyFile4CacheSources");

        // One node carries the class names and options of both set comparators.
        TransitiveTreeInstanceNode attributeSetComparatorCoupleConfig =
            (TransitiveTreeInstanceNode) configInstance.getAttributeValueFirst("http://de.dfki.crone#attributeSetComparatorCouple");

//  binde AttributeSetComparator_ComparableTypes
        m_strSetComparator_ComparableTypes = (String) attributeSetComparatorCoupleConfig.getAttributeValueFirst(
                "http://de.dfki.crone#setComparator_ComparableTypes");
        // A fresh Properties object on each call, so options from an earlier setConfiguration do
        // not carry over.
        m_setComparator_ComparableTypesProps = new Properties();
        Collection colsetComparator_ComparableTypesProps =
            attributeSetComparatorCoupleConfig.getAttributeValues(
                "http://de.dfki.crone#comparatorProperties_ComparableTypes");
        if (colsetComparator_ComparableTypesProps != null) {
            for (Iterator itsetComparator_ComparableTypesProps = colsetComparator_ComparableTypesProps.iterator();
                    itsetComparator_ComparableTypesProps.hasNext();) {
                TransitiveTreeInstanceNode setComparator_ComparableTypesProperty =
                    (TransitiveTreeInstanceNode) itsetComparator_ComparableTypesProps.next();
                String strPropertyName =
                    (String) setComparator_ComparableTypesProperty.getAttributeValueFirst("http://de.dfki.crone#propertyName");
                String strPropertyValue =
                    (String) setComparator_ComparableTypesProperty.getAttributeValueFirst(
                    "http://de.dfki.crone#propertyValue");
                m_setComparator_ComparableTypesProps.setProperty(strPropertyName, strPropertyValue);
            }

        }
        // The helper reads the name and options fields just assigned, so this call must stay after
        // them.
        m_setComparator_ComparableTypes = createSetComparator_ComparableTypes(baseOntology,
                m_attributeRelationshipComparator);

// binde AttributeSetComparator_NoComparableTypes
        m_strSetComparator_NoComparableTypes = (String) attributeSetComparatorCoupleConfig.getAttributeValueFirst(
                "http://de.dfki.crone#setComparator_NoComparableTypes");
        // Also created fresh for the same reason, before the helper below reads it.
        m_setComparator_NoComparableTypesProps = new Properties();
        Collection colsetComparator_NoComparableTypesProps =
            attributeSetComparatorCoupleConfig.getAttributeValues(
                "http://de.dfki.crone#comparatorProperties_NoComparableTypes");
        if (colsetComparator_NoComparableTypesProps != null) {
            for (Iterator itsetComparator_NoComparableTypesProps = colsetComparator_NoComparableTypesProps.iterator();
                    itsetComparator_NoComparableTypesProps.hasNext();) {
                TransitiveTreeInstanceNode setComparator_NoComparableTypesProperty =
                    (TransitiveTreeInstanceNode) itsetComparator_NoComparableTypesProps.next();
                String strPropertyName =
                    (String) setComparator_NoComparableTypesProperty.getAttributeValueFirst("http://de.dfki.crone#propertyName");
                String strPropertyValue =
                    (String) setComparator_NoComparableTypesProperty.getAttributeValueFirst(
                    "http://de.dfki.crone#propertyValue");
                m_setComparator_NoComparableTypesProps.setProperty(strPropertyName, strPropertyValue);
            }

        }
        m_setComparator_NoComparableTypes = createSetComparator_NoComparableTypes(baseOntology,
                m_attributeRelationshipComparator);

// Binden NumberAttributeRanges
        m_numberAttRangesHash = new HashMap();
        // The map was just replaced, so ranges from an earlier configuration are dropped.
        Collection colAttRanges = configInstance.getAttributeValues("http://de.dfki.crone#attributeRanges");

        if (colAttRanges != null) {
            for (Iterator itAttRanges = colAttRanges.iterator(); itAttRanges.hasNext();) {
                TransitiveTreeInstanceNode attRangeInstance = (TransitiveTreeInstanceNode) itAttRanges.next();
                // Values of any other class under attributeRanges are skipped; the direct class ID
                // must equal the NumberAttributeRange URI exactly.
                if (attRangeInstance.getDirectClassNode().getStringID().equals("http://de.dfki.crone#NumberAttributeRange")) {
                    String strAttURI = (String) attRangeInstance.getAttributeValueFirst("http://de.dfki.crone#attributeURI");

                    String strRangeLowerBound = (String) attRangeInstance.getAttributeValueFirst(
                            "http://de.dfki.crone#rangeLowerBound");
                    String strRangeUpperBound = (String) attRangeInstance.getAttributeValueFirst(
                            "http://de.dfki.crone#rangeUpperBound");
                    // Bounds are parsed from text: "0" and "100" give the range 0.0 to 100.0. A
                    // non-numeric string throws NumberFormatException and a missing one
                    // NullPointerException, and either one aborts the rest of setConfiguration.
                    NumberAttributeRange attRange = new NumberAttributeRange(new Double(
                            strRangeLowerBound).doubleValue(),
                            new Double(strRangeUpperBound).doubleValue());

                    // A second range for the same URI replaces the first.
                    m_numberAttRangesHash.put(strAttURI, attRange);
                }
            }
        }

// Binden Boost Factor Comparator
        m_strBoostFactorAttributeName = (String) configInstance.getAttributeValueFirst("http://de.dfki.crone#boostFactorAttributeName");
        // The attribute name must be read before this call; the helper stores the result itself.
        createBoostFactorComparator(baseOntology);

        // Basteln der attributespezifischen Attribut-Vergleichsroutinen
        m_attComparatorCouples = new HashMap();
        // Both maps start empty on each call, so attributes configured by an earlier call
        // disappear.
        m_hsAtt2ComparatorObj = new HashMap();
        Collection colAttCompCouples = configInstance.getAttributeValues("http://de.dfki.crone#attributeComparatorCouples");

        if (colAttCompCouples != null) {
            for (Iterator itAttCompCouples = colAttCompCouples.iterator(); itAttCompCouples.hasNext();) {
                TransitiveTreeInstanceNode comparatorCouple = (TransitiveTreeInstanceNode) itAttCompCouples.next();

                String strAttURI = (String) comparatorCouple.getAttributeValueFirst("http://de.dfki.crone#attributeURI");
                String strAttributeComparator = (String) comparatorCouple.getAttributeValueFirst(
                        "http://de.dfki.crone#attributeComparator");
                Properties propAttributeComparatorProperties = new Properties();
                Collection colCompCoupleProperties = comparatorCouple.getAttributeValues(
                        "http://de.dfki.crone#properties");
                if (colCompCoupleProperties != null) {
                    for (Iterator itCompCoupleProperties = colCompCoupleProperties.iterator();
                            itCompCoupleProperties.hasNext();) {
                        TransitiveTreeInstanceNode compCoupleProperty = (TransitiveTreeInstanceNode)
                                itCompCoupleProperties.next();
                        String strPropertyName = (String)
                                compCoupleProperty.getAttributeValueFirst("http://de.dfki.crone#propertyName");
                        String strPropertyValue = (String)
                                compCoupleProperty.getAttributeValueFirst(
                                "http://de.dfki.crone#propertyValue");
                        propAttributeComparatorProperties.setProperty(strPropertyName, strPropertyValue);
                    }
                }
                // The description is put first, because createAttributeComparator reads the class
                // name and options back from m_attComparatorCouples by the same URI.
                AttComparatorProps attComparatorProps = new AttComparatorProps(strAttributeComparator,
                        propAttributeComparatorProperties);
                m_attComparatorCouples.put(strAttURI, attComparatorProps);

                // Binden der einzelnen AttributeComparatoren
                AttributeComparator attComparator = createAttributeComparator(strAttURI,
                        baseOntology);
                // A couple whose URI is "Crone.Default" becomes the fallback for
                // getAttributeComparator; a repeated URI replaces both the stored description and
                // the built object.
                m_hsAtt2ComparatorObj.put(strAttURI, attComparator);
            }
        }
    }

    /**
     * Sets the base directory for configuration files.
     *
     * @param strWorkingDirectory Base directory for configuration settings
     */
    public static void setWorkingDirectory(String strWorkingDirectory) {
        // Must be called before setConfiguration for the configuration paths built there to use
        // the new directory.
        m_strWorkingDirectory = strWorkingDirectory;
    }

}
