package de.dfki.crone.core;

import de.dfki.crone.CroneProperties;
import de.dfki.crone.util.FileUtils;
import de.dfki.crone.util.MultiValueLinkedHashMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.logging.Level;

import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.ModelFactory;
import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.exception.ModelException;
import org.ontoware.rdf2go.impl.jena.ModelFactoryImpl;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.Statement;
import org.ontoware.rdf2go.model.Syntax;
import org.ontoware.rdf2go.model.node.Literal;
import org.ontoware.rdf2go.model.node.Node;
import org.ontoware.rdf2go.model.node.Resource;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.Variable;
import org.ontoware.rdf2go.vocabulary.RDF;
import org.ontoware.rdf2go.vocabulary.RDFS;
import org.ontoware.rdf2go.vocabulary.XSD;
import org.openrdf.rdf2go.RepositoryModelFactory;

/**
 * This class provides some static methods to get {@link TransitiveTree}s from RDF resources. The RDF handling is done
 * with RDF2Go on top of either Jena or Sesame (default). The classes used for the creation of class and instance nodes
 * can be set globally, e.g. {@link DistributedClassNode} for distributed ontologies.
 */
public class TransitiveTreeFactory {

    /**
     * Defines an integer identifier for modelFactoryImpl of {@link Model}.
     */
    public static final int JENA_ModelFactory = 0;

    /**
     * Defines an integer identifier for RepositoryModelFactory of {@link Model}.
     */
    public static final int SESAME_ModelFactory = 1;
    /**
     * Defines an integer identifier for RDF/XML parser switching.
     */
    public static final int RDFXMLFileOrDirectoryPath = 0;
    /**
     * Defines an integer identifier for RDF/Turtle parser switching.
     */
    public static final int RDFTurtleFileOrDirectoryPath = 1;
    /**
     * Defines an integer identifier for NTriple parser switching.
     */
    public static final int RDFNTripleFileOrDirectoryPath = 2;

    /**
     * Defines an integer identifier for RDF/Trix parser switching.
     */
    public static final int RDFTrixFileOrDirectoryPath = 8;
    /**
     * Defines an integer identifier for RDF/Trix parser switching.
     */
    public static final int RDFTrixString = 9;
    /**
     * Defines an integer identifier for RDF/XML parser switching.
     */
    public static final int RDFXMLString = 4;
    /**
     * Defines an integer identifier for RDF/Turtle parser switching.
     */
    public static final int RDFTurtleString = 5;
    /**
     * Defines an integer identifier for NTriple parser switching.
     */
    public static final int RDFNTripleString = 6;
    /**
     * Class type for the creation of class nodes of the ontological structure. (Default=DistributedClassNode)
     */
    private static Class m_cClassNodeType4Creation;
    /**
     * Class type for the creation of Instance nodes of the ontological structure. (Default=TransitiveTreeInstanceNode)
     */
    private static Class m_cInstanceNodeType4Creation;

    static {
        // Set default class for creation of class nodes for distributed ontologies
        m_cClassNodeType4Creation = DistributedClassNode.class;

        // Set default class for creation of instance node type
        m_cInstanceNodeType4Creation = TransitiveTreeInstanceNode.class;

        // Set modelFactoryImpl for Rdf2go Model
        setRDFBackend(SESAME_ModelFactory);
    }

    /**
     * first: Go through the rdf structure and create all class nodes for this structure.
     */
    private static void addClassNodesFromRDF(TransitiveTree newTransitiveTree, Model rdf2goModel, TransitiveTree classTree2Use, Class attributeValuesCollectionType) throws SecurityException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException, ModelException {

        // A given class tree replaces the class nodes read from RDF. In that case only the
        // instance nodes come from this model.
        if (classTree2Use != null) {
            newTransitiveTree.setClassTree(classTree2Use);
        } else {
            ClosableIterator itClassNodesStmts = rdf2goModel.findStatements(Variable.ANY, RDF.type, RDFS.Class);
            while (itClassNodesStmts.hasNext()) {
                Statement classNodeStmt = (Statement) itClassNodesStmts.next();
                Resource resClassNode = classNodeStmt.getSubject();

                LinkedHashSet hsDirectParentNodeIDs = new LinkedHashSet();
                ClosableIterator itDirectSuperClasses = rdf2goModel.findStatements(resClassNode, RDFS.subClassOf, Variable.ANY);
                while (itDirectSuperClasses.hasNext()) {
                    Statement directParentNodeStmt = (Statement) itDirectSuperClasses.next();
                    Resource resDirectParentNode = (Resource) directParentNodeStmt.getObject();
                    // rdfs:Resource is dropped as a parent so that it does not become a parent
                    // node of every class.
                    String strParentNodeID = resDirectParentNode.toString();
                    // rdfs:Resource is not kept as a parent node
                    if (!strParentNodeID.equals(RDFS.Resource.toString())) {
                        hsDirectParentNodeIDs.add(strParentNodeID);
                    }
                }
                itDirectSuperClasses.close();

                MultiValueLinkedHashMap hsAttValuePairs = new MultiValueLinkedHashMap(attributeValuesCollectionType);
                getNodeAttributesFromRDF(newTransitiveTree, resClassNode, rdf2goModel, hsAttValuePairs);
                newTransitiveTree.createClassNode(resClassNode.toString(), hsAttValuePairs, hsDirectParentNodeIDs);
            } // while over all class nodes from the rdf input.
            itClassNodesStmts.close();
        }
    }

    /**
     * second: go through the rdf structure and create all instance nodes of the ontology.
     */
    private static void addInstanceNodesFromRDF(TransitiveTree newTransitiveTree, Model rdf2goModel, Class attributeValuesCollectionType) throws SecurityException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException, ModelException {

        ClosableIterator itInstanceNodes = rdf2goModel.findStatements(Variable.ANY, RDF.type, Variable.ANY);
        while (itInstanceNodes.hasNext()) {

            Statement instanceStmt = (Statement) itInstanceNodes.next();
            // The object of rdf:type is cast to Resource, so a literal object would throw
            // ClassCastException.
            Resource resObject = (Resource) instanceStmt.getObject();
            // Statements typing classes or properties are schema, not instances, so they are
            // skipped. Every other rdf:type statement creates an instance node, and a subject with
            // several types gets one per type.
            if (resObject.toString().equals(RDFS.Class.toString()) || resObject.toString().equals(RDF.Property.toString())) {
                continue;
            }

            Resource resInstance = instanceStmt.getSubject();

            String strClassNodeStringID = resObject.toString();

            MultiValueLinkedHashMap hsAttValuePairs = new MultiValueLinkedHashMap(attributeValuesCollectionType);
            getNodeAttributesFromRDF(newTransitiveTree, resInstance, rdf2goModel, hsAttValuePairs);
            newTransitiveTree.createInstanceNode(resInstance.toString(), hsAttValuePairs, strClassNodeStringID);
        }
        itInstanceNodes.close();
    }

    /**
     * Register the attributes Ranges (Literal-Type, RDFS.Resource (range)-Type) with their float, double, integer,
     * boolean or String for literals respectively the TransitiveTree type of attribute.
     */
    private static void addPropertyRangesFromRDF(TransitiveTree newTransitiveTree, Model rdf2goModel, TransitiveTree classTree2Use, Class attributeValuesCollectionType) throws ModelException {

        // When a class tree is given, the attribute types are expected to come from it, so no
        // ranges are read from the model.
        if (classTree2Use != null) {
            newTransitiveTree.setClassTree(classTree2Use);
        } else {
            ClosableIterator itPropertyNodesStmts = rdf2goModel.findStatements(Variable.ANY, RDF.type, RDF.Property);
            while (itPropertyNodesStmts.hasNext()) {
                Statement stmtProperty = (Statement) itPropertyNodesStmts.next();
                Resource resAttribute = stmtProperty.getSubject();
                String strAttName = resAttribute.toString();

                ClosableIterator itRangeStmt = rdf2goModel.findStatements(resAttribute, RDFS.range, Variable.ANY);
                // Only the first rdfs:range is used. A property without a range is left unregistered,
                // so its literal values are read as String.
                if (!itRangeStmt.hasNext()) {
                    itRangeStmt.close();
                    continue;
                }
                Statement stmtRange = (Statement) itRangeStmt.next();
                itRangeStmt.close();
                // Literal ranges map to Java wrapper types. Any other range is treated as a
                // relation to nodes of the range class.
                if (stmtRange.getObject().equals(XSD._float)) {
                    newTransitiveTree.setAttributeType(strAttName, Float.class);
                } else if (stmtRange.getObject().equals(XSD._double)) {
                    newTransitiveTree.setAttributeType(strAttName, Double.class);
                } else if (stmtRange.getObject().equals(XSD._integer)) {
                    newTransitiveTree.setAttributeType(strAttName, Integer.class);
                } else if (stmtRange.getObject().equals(XSD._long)) {
                    newTransitiveTree.setAttributeType(strAttName, Long.class);
                } else if (stmtRange.getObject().equals(XSD._boolean)) {
                    newTransitiveTree.setAttributeType(strAttName, Boolean.class);
                } else if (stmtRange.getObject().equals(XSD._dateTime)) {
                    newTransitiveTree.setAttributeType(strAttName, Calendar.class);
                } else if (stmtRange.getObject().equals(XSD._string)) {
                    newTransitiveTree.setAttributeType(strAttName, String.class);
                } else if (stmtRange.getObject().equals(RDFS.Literal)) {
                    newTransitiveTree.setAttributeType(strAttName, String.class);
                } else {
// define the relational types as the type of the objects, defining the relation.
                    newTransitiveTree.setAttributeType(strAttName, TransitiveTreeNode.class);
// remember the node ID defined in the range, the relational attribute values refer to.
                    newTransitiveTree.setRelationalAttributeTypeNodeID(strAttName, ((Resource) stmtRange.getObject()).toString());
                }
            }
            itPropertyNodesStmts.close();
        }
    }

    /**
     * get all attributes for the actual node from the rdfmodel and set them into the transitive tree structure.
     */
    private static void getNodeAttributesFromRDF(TransitiveTree newTransitiveTree, Resource resNode, Model rdf2goModel, MultiValueLinkedHashMap hsAttValuePairs) throws ModelException {

        ClosableIterator itAttValuePairs = rdf2goModel.findStatements(resNode, Variable.ANY, Variable.ANY);
        while (itAttValuePairs.hasNext()) {
            Statement attValuePairStmt = (Statement) itAttValuePairs.next();
            URI propAttName = attValuePairStmt.getPredicate();
            String strPropAttName = propAttName.toString();
            // rdf:type and rdfs:subClassOf are skipped here because they become the node's class
            // and parent links, not attribute values.
            if (propAttName.equals(RDF.type) || propAttName.equals(RDFS.subClassOf)) {
                continue;
            }
            Node stmtObject = attValuePairStmt.getObject();

            // Literals are converted with the type registered in step 1. A literal whose text does
            // not parse as the registered number type throws NumberFormatException.
            if (stmtObject instanceof Literal) {
                Object oAttValue;
                Class attributeType = newTransitiveTree.getAttributeType(strPropAttName);
                // An unregistered attribute is registered as String on first sight, so later nodes
                // with the same attribute read it as String too.
                if (attributeType != null) {
                    if (attributeType.equals(Float.class)) {
                        oAttValue = Float.valueOf(((Literal) stmtObject).getValue());
                    } else if (attributeType.equals(Double.class)) {
                        oAttValue = Double.valueOf(((Literal) stmtObject).getValue());
                    } else if (attributeType.equals(Integer.class)) {
                        oAttValue = Integer.valueOf(((Literal) stmtObject).getValue());
                    } else if (attributeType.equals(Long.class)) {
                        oAttValue = Long.valueOf(((Literal) stmtObject).getValue());
                    } else if (attributeType.equals(Boolean.class)) {
                        oAttValue = Boolean.valueOf(((Literal) stmtObject).getValue());
                    } else {
                        oAttValue = ((Literal) stmtObject).getValue();
                    }
                } else {
                    // if attributeType is null, it is registered as a String type.
                    oAttValue = ((Literal) stmtObject).getValue();
                    newTransitiveTree.setAttributeType(strPropAttName, String.class);
                }
                hsAttValuePairs.put(strPropAttName, oAttValue);
            } else if (stmtObject instanceof Resource) {

                // rdfs:Class and rdfs:Resource objects are stored as plain strings, not as
                // relations, because no node exists for them.
                if (stmtObject.equals(RDFS.Class) || stmtObject.equals(RDFS.Resource)) {
                    hsAttValuePairs.put(strPropAttName, stmtObject.toString());
                } else {
                    RelationalAttributeValue relationalAttValue = new RelationalAttributeValue(stmtObject.toString());
                    hsAttValuePairs.put(strPropAttName, relationalAttValue);
                }
            } // end is Resource
        }
        itAttValuePairs.close();

        // properties whose domain is the actual node are added without a value.
        ClosableIterator itAttValuePairsRelational = rdf2goModel.findStatements(Variable.ANY, RDFS.domain, resNode);
        while (itAttValuePairsRelational.hasNext()) {
            Statement attValuePairRelationalStmt = (Statement) itAttValuePairsRelational.next();
            Resource resAttName = attValuePairRelationalStmt.getSubject();
            // A null value marks the attribute as declared for this node even when no value is
            // present.
            hsAttValuePairs.put(resAttName.toString(), null);
        }
        itAttValuePairsRelational.close();
    }

    /**
     * Get a Transitive Tree from a Resource Description Framework structure (RDF). First the attribute ranges, then the
     * class nodes and finally the instance nodes are read from the given model.
     */
    public static TransitiveTree getTransitiveTreeFromRDF(String strRdfID, Model rdf2goModel, TransitiveTree classTree2Use) throws SecurityException, NoSuchMethodException, InstantiationException, InvocationTargetException, IllegalAccessException, ModelException {

        // Order matters. Ranges must be registered before nodes are read so that literals get
        // their types, and classes must exist before instances refer to them.
        TransitiveTree newTransitiveTree = new TransitiveTree(strRdfID);
        newTransitiveTree.setNodeTypes4Creation(m_cClassNodeType4Creation, m_cInstanceNodeType4Creation);
// attribute values are collected in LinkedLists.
        Class attributeValuesCollectionType = LinkedList.class;

// 1. create attributes
        addPropertyRangesFromRDF(newTransitiveTree, rdf2goModel, classTree2Use, attributeValuesCollectionType);
// 2. create classes
        addClassNodesFromRDF(newTransitiveTree, rdf2goModel, classTree2Use, attributeValuesCollectionType);
// 3. and finally instances
        addInstanceNodesFromRDF(newTransitiveTree, rdf2goModel, attributeValuesCollectionType);

        return newTransitiveTree;
    }

    /**
     * Creates a set of transitive trees, defined from Resource Description Framework structures (RDF). See the method
     * getTransitiveTreeFromRDF (with RDF2Go model instance,rdf identifier String) for details.
     */
    public static LinkedList getTransitiveTreeFromRDF(String strRdfID, String strRdfReferenceOrContent, int iReferenceOrContentType, TransitiveTree classTree2Use) throws NoSuchMethodException, IllegalAccessException, InstantiationException, InvocationTargetException, ModelException, IOException {
        Model rdfModel2Add;
        LinkedList llNewTransitiveTrees = new LinkedList();

        // The string types read the content itself. All other type values are taken as a file or
        // directory path.
        if (iReferenceOrContentType == RDFNTripleString) {

            rdfModel2Add = RDF2Go.getModelFactory().createModel();
            try {
                rdfModel2Add.open();
                rdfModel2Add.readFrom(new StringReader(strRdfReferenceOrContent), Syntax.Ntriples);

                llNewTransitiveTrees.add(getTransitiveTreeFromRDF(strRdfID, rdfModel2Add, classTree2Use));
            } finally {
                if (rdfModel2Add != null) {
                    rdfModel2Add.close();
                }
            }
        } else if (iReferenceOrContentType == RDFTurtleString) {

            rdfModel2Add = RDF2Go.getModelFactory().createModel();
            try {
                rdfModel2Add.open();
                rdfModel2Add.readFrom(new StringReader(strRdfReferenceOrContent), Syntax.Turtle);

                llNewTransitiveTrees.add(getTransitiveTreeFromRDF(strRdfID, rdfModel2Add, classTree2Use));
            } finally {
                if (rdfModel2Add != null) {
                    rdfModel2Add.close();
                }
            }
        } else if (iReferenceOrContentType == RDFXMLString) {

            rdfModel2Add = RDF2Go.getModelFactory().createModel();
            try {
                rdfModel2Add.open();
                rdfModel2Add.readFrom(new StringReader(strRdfReferenceOrContent), Syntax.RdfXml);

                llNewTransitiveTrees.add(getTransitiveTreeFromRDF(strRdfID, rdfModel2Add, classTree2Use));
            } finally {
                if (rdfModel2Add != null) {
                    rdfModel2Add.close();
                }
            }
        } else if (iReferenceOrContentType == RDFTrixString) {

            rdfModel2Add = RDF2Go.getModelFactory().createModel();
            try {
                rdfModel2Add.open();
                rdfModel2Add.readFrom(new StringReader(strRdfReferenceOrContent), Syntax.Trix);

                llNewTransitiveTrees.add(getTransitiveTreeFromRDF(strRdfID, rdfModel2Add, classTree2Use));
            } finally {
                if (rdfModel2Add != null) {
                    rdfModel2Add.close();
                }
            }
        } else {
            // path to file or directory
            File fRdfReference = new File(strRdfReferenceOrContent);
            // A missing path fails the whole call, unlike unparsable files inside a directory,
            // which are only logged.
            if (!fRdfReference.exists()) {
                throw new FileNotFoundException("'" + strRdfReferenceOrContent + "' not found");
            }

            // a single file is parsed into one model.
            if (fRdfReference.isFile()) {

                rdfModel2Add = RDF2Go.getModelFactory().createModel();
                FileReader frRdfFile = null;
                try {
                    rdfModel2Add.open();
                    frRdfFile = new FileReader(strRdfReferenceOrContent);
                    // If the type does not match a path syntax, the file is opened but nothing is
                    // added, and the result list stays empty.
                    if (iReferenceOrContentType == RDFNTripleFileOrDirectoryPath) {
                        rdfModel2Add.readFrom(frRdfFile, Syntax.Ntriples);

                        llNewTransitiveTrees.add(getTransitiveTreeFromRDF(strRdfID, rdfModel2Add, classTree2Use));
                    } else if (iReferenceOrContentType == RDFTurtleFileOrDirectoryPath) {
                        rdfModel2Add.readFrom(frRdfFile, Syntax.Turtle);

                        llNewTransitiveTrees.add(getTransitiveTreeFromRDF(strRdfID, rdfModel2Add, classTree2Use));
                    } else if (iReferenceOrContentType == RDFXMLFileOrDirectoryPath) {
                        rdfModel2Add.readFrom(frRdfFile, Syntax.RdfXml);

                        llNewTransitiveTrees.add(getTransitiveTreeFromRDF(strRdfID, rdfModel2Add, classTree2Use));

                    } else if (iReferenceOrContentType == RDFTrixFileOrDirectoryPath) {
                        rdfModel2Add.readFrom(frRdfFile, Syntax.Trix);

                        llNewTransitiveTrees.add(getTransitiveTreeFromRDF(strRdfID, rdfModel2Add, classTree2Use));
                    }
                } finally {
                    if (rdfModel2Add != null) {
                        rdfModel2Add.close();
                    }
                    if (frRdfFile != null) {
                        frRdfFile.close();
                    }
                }

                // else if a directory is given, each rdf file inside this directory is parsed into its own model.
            } else if (fRdfReference.isDirectory()) {

                ArrayList alAllSubFiles = FileUtils.getAllDirsAndFiles(fRdfReference);
                String strParseSyntax = "";
                if (iReferenceOrContentType == RDFNTripleFileOrDirectoryPath) {
                    strParseSyntax = "NTriple";
                } else if (iReferenceOrContentType == RDFTurtleFileOrDirectoryPath) {
                    strParseSyntax = "Turtle";
                } else if (iReferenceOrContentType == RDFXMLFileOrDirectoryPath) {
                    strParseSyntax = "XML";
                } else if (iReferenceOrContentType == RDFTrixFileOrDirectoryPath) {
                    strParseSyntax = "Trix";
                }

                CroneProperties.getLogger().info("parsing directory for " + strParseSyntax + " files :" + strRdfReferenceOrContent);

                // files that cannot be parsed are logged and skipped.
                for (int i = 0; i < alAllSubFiles.size(); i++) {

                    rdfModel2Add = RDF2Go.getModelFactory().createModel();
                    FileReader frRdfFile = null;
                    try {

                        rdfModel2Add.open();
                        File fSubFile = (File) alAllSubFiles.get(i);
                        // Models are closed before each skip so that no model stays open for
                        // skipped entries.
                        if (!fSubFile.isFile()) {
                            rdfModel2Add.close();
                            continue;
                        }

// parse the files with recognizable endings.
                        if (fSubFile.getName().endsWith(".rdf") || fSubFile.getName().endsWith(".rdfs")) {
                            if (CroneProperties.getLogger().isLoggable(Level.FINE)) {
                                StringBuffer strbInfo = new StringBuffer();
                                // Example: 10 files with i=3 logs "(max. 7 left)". It is a maximum
                                // because non-matching entries are skipped.
                                strbInfo.append("parsing file ").append(i).append(": ").append(fSubFile.getName()).append("\n(max. ").append(alAllSubFiles.size() - i).append(" left)");
                                CroneProperties.getLogger().fine(strbInfo.toString());
                            }
                        } else {
                            rdfModel2Add.close();
                            continue;
                        }

                        // The directory id is the given id with the file path appended, so each
                        // tree gets a distinct id.
                        String strID_Path = strRdfID + fSubFile.getPath();
                        frRdfFile = new FileReader(fSubFile.getPath());

                        if (iReferenceOrContentType == RDFNTripleFileOrDirectoryPath) {
                            rdfModel2Add.readFrom(frRdfFile, Syntax.Ntriples);

                            llNewTransitiveTrees.add(getTransitiveTreeFromRDF(strID_Path, rdfModel2Add, classTree2Use));
                        } else if (iReferenceOrContentType == RDFTurtleFileOrDirectoryPath) {
                            rdfModel2Add.readFrom(frRdfFile, Syntax.Turtle);

                            llNewTransitiveTrees.add(getTransitiveTreeFromRDF(strID_Path, rdfModel2Add, classTree2Use));
                        } else if (iReferenceOrContentType == RDFXMLFileOrDirectoryPath) {
                            rdfModel2Add.readFrom(frRdfFile, Syntax.RdfXml);

                            llNewTransitiveTrees.add(getTransitiveTreeFromRDF(strID_Path, rdfModel2Add, classTree2Use));
                        } else if (iReferenceOrContentType == RDFTrixFileOrDirectoryPath) {
                            rdfModel2Add.readFrom(frRdfFile, Syntax.Trix);

                            llNewTransitiveTrees.add(getTransitiveTreeFromRDF(strID_Path, rdfModel2Add, classTree2Use));
                        }


                        rdfModel2Add.close();
                    } catch (Exception e) {
                        if (rdfModel2Add != null) {
                            rdfModel2Add.close();
                        }
                        CroneProperties.getLogger().warning("Cannot parse " + ((File) alAllSubFiles.get(i)).getAbsolutePath());
                        CroneProperties.getLogger().fine("parsing exception: " + e.getMessage());
                    } finally {
                        if (frRdfFile != null) {
                            frRdfFile.close();
                        }
                    }
                }
            }
        }

        return llNewTransitiveTrees;
    }

    private static LinkedList getTransitiveTreeFromRDF(String strPropertyFileLine, TransitiveTree classTree2Use) throws NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException, ModelException, IOException {
        // Expects "key = id, reference-or-content, type". The id runs from after the first '=' to
        // the first ',', the reference up to the next ','. Example: "RDFSource = onto,
        // /data/onto.ttl, RDFTurtleFileOrDirectoryPath" gives id "onto", reference
        // "/data/onto.ttl" and type Turtle path. A reference that itself contains a comma is cut
        // at that comma.
        int iStartIndex = strPropertyFileLine.indexOf("=") + 1;
        int iEndIndex = strPropertyFileLine.indexOf(",");
        String strRdfID = strPropertyFileLine.substring(iStartIndex, iEndIndex).trim();

        iStartIndex = iEndIndex + 1;
        iEndIndex = strPropertyFileLine.indexOf(",", iStartIndex);
        String strRdfReferenceOrContent = strPropertyFileLine.substring(iStartIndex, iEndIndex).trim();

        iStartIndex = iEndIndex + 1;
        iEndIndex = strPropertyFileLine.length();
        String strReferenceOrContentType = strPropertyFileLine.substring(iStartIndex, iEndIndex).trim();
        // An unrecognized type string falls back to RDFXMLFileOrDirectoryPath.
        int iReferenceOrContentType = RDFXMLFileOrDirectoryPath;
        if (strReferenceOrContentType.equals("RDFTurtleFileOrDirectoryPath")) {
            iReferenceOrContentType = RDFTurtleFileOrDirectoryPath;
        } else if (strReferenceOrContentType.equals("RDFTurtleString")) {
            iReferenceOrContentType = RDFTurtleString;
        } else if (strReferenceOrContentType.equals("RDFNTripleFileOrDirectoryPath")) {
            iReferenceOrContentType = RDFNTripleFileOrDirectoryPath;
        } else if (strReferenceOrContentType.equals("RDFNTripleString")) {
            iReferenceOrContentType = RDFNTripleString;
        } else if (strReferenceOrContentType.equals("RDFXMLFileOrDirectoryPath")) {
            iReferenceOrContentType = RDFXMLFileOrDirectoryPath;
        } else if (strReferenceOrContentType.equals("RDFXMLString")) {
            iReferenceOrContentType = RDFXMLString;
        } else if (strReferenceOrContentType.equals("RDFTrixFileOrDirectoryPath")) {
            iReferenceOrContentType = RDFTrixFileOrDirectoryPath;
        } else if (strReferenceOrContentType.equals("RDFTrixString")) {
            iReferenceOrContentType = RDFTrixString;
        }

        return getTransitiveTreeFromRDF(strRdfID, strRdfReferenceOrContent, iReferenceOrContentType, classTree2Use);
    }

    /**
     * Get a set of transitive trees from a transitive tree source property file. Only lines starting with "RDFSource"
     * are read; lines starting with "#" are skipped.
     */
    public static LinkedList getTransitiveTreesFromSourceProperties(String strSourcePropertyFilePath, TransitiveTree classTree2Use) throws IOException, SQLException, ClassNotFoundException, NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException, ModelException {
        LinkedList llTransitiveTreeNodes = new LinkedList();

        BufferedReader fbSourcePropertyFileReader = new BufferedReader(new FileReader(strSourcePropertyFilePath));

        String strLine;
        try {
            while ((strLine = fbSourcePropertyFileReader.readLine()) != null) {
                // Comment lines are skipped first. Only lines starting with "RDFSource" are parsed,
                // and all others are ignored.
                if (strLine.startsWith("#")) {
                    continue;
                }
                if (strLine.startsWith("RDFSource")) {
                    llTransitiveTreeNodes.addAll(getTransitiveTreeFromRDF(strLine, classTree2Use));
                }

            }
        } finally {
            // also closed when parsing a line throws
            fbSourcePropertyFileReader.close();
        }

        return llTransitiveTreeNodes;
    }

    /**
     * Sets the node types used for the creation of class as well as instance nodes. Implementations of
     * {@link DistributedClassNode} for Distributed Ontologies are imaginable.
     *
     * @param classNodeType4Creation
     * class used for the creation of class nodes.
     * @param instanceNodeType4Creation
     * class used for the creation of instance nodes.
     */
    public static void setNodeTypes4Creation(Class classNodeType4Creation, Class instanceNodeType4Creation) {
        // These types are applied to trees created afterwards. Trees that already exist keep the
        // types they were created with.
        m_cClassNodeType4Creation = classNodeType4Creation;
        m_cInstanceNodeType4Creation = instanceNodeType4Creation;
    }

    /**
     * Registers the RDF2Go model factory: {@link ModelFactoryImpl} (Jena) for JENA_ModelFactory, otherwise
     * {@link RepositoryModelFactory} (Sesame).
     *
     * @param iBackend2Use
     * for model factory creation.
     */
    public static void setRDFBackend(int iBackend2Use) {
        // The previous factory is unregistered before registering the new one. Any value other
        // than JENA_ModelFactory selects Sesame.
        RDF2Go.register((ModelFactory) null); // unregister old ModelFactory
        // set new factory impl
        if (iBackend2Use == JENA_ModelFactory) {
            RDF2Go.register(new ModelFactoryImpl());
        } else {
            RDF2Go.register(new RepositoryModelFactory());
        }
    }
}
