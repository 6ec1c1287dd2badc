/*
 * Builds one shared Crone matcher in a static initializer from an RDF base ontology and a test
 * match configuration, then matches a reference profile against itself and logs the annotated
 * result. Any failure during setup surfaces as ExceptionInInitializerError, so no test method
 * runs.
 */
package de.dfki.crone;

import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.core.TransitiveTreeFactory;

import junit.framework.TestCase;

public class ContigoTest extends TestCase {

    private static Crone m_matcher;
    
	static {
		// Set before the first getLogger call below, since java.util.logging reads this property
		// when its LogManager first initializes.
		System.setProperty("java.util.logging.config.file",
		    "config/DebugLogging.properties");

		try {
		    // contigo base ontology import
		    CroneProperties.getLogger().info("read base Ontology");
            TransitiveTreeFactory
            .setRDFBackend(0);
			String strBaseOntologyPath =
			"resource/RDFFiles/contigo_V0.45/Contigo_Profile_V0.45.N3.rdfs";
			TransitiveTree baseOntology =
			    (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF(
			        "baseOntology", strBaseOntologyPath,
					        1,
					        null)
			    .getFirst();
			
			// init Crone
			String strRefConfigurationPath = "config/matchProperties_ContigoTest.rdf";
			// This path replaces the default configuration under the working directory; the
			// constructor reads it and fills the instance cache from the configured sources.
			m_matcher = new Crone(baseOntology, strRefConfigurationPath);
		}
		catch (Exception e) {
			// A failure here fails the class load with this cause.
			throw new ExceptionInInitializerError(e);
		}
	}
	
    public ContigoTest() {
        
    }

    public void testMatchInstances() throws Exception {
        String userProfileName =
        	    "resource/RDFFiles/contigo_V0.45/Laufschuhe_ReferenzProfil_V0.45.N3.rdf";

        String pubProfileName =
				"resource/RDFFiles/contigo_V0.45/Laufschuhe_ReferenzProfil_V0.45.N3.rdf";

        CroneProperties.getLogger().info("Will match '"+userProfileName+"' <--> '"+pubProfileName+"'");

        // Both IDs name the same profile, so a tree is matched with itself; each ID must be the
        // name of a cached tree, or NoSuchElementException is thrown.
        Crone.MatchResult result = m_matcher.matchInstances(
            userProfileName, pubProfileName );

        CroneProperties.getLogger().info(
            "Annotated result:\n" + result.toString() );
    }


}
