package de.dfki.crone;

import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.core.TransitiveTreeFactory;

import junit.framework.TestCase;

/**
 * 	Test the matching functionality of the Crone class.
 * 
 * 	@see de.dfki.crone.Crone
 */
public class CroneTest extends TestCase
{

	// ---------------------------------------------------------------------------- //
	// attributes

	/**
	 * 	The <code>Crone</code> instance which will be tested.
	 */
	private static Crone m_matcher;

	/**
	 * Same setup pattern as CroneSimpleTest, but with the full ontology and a configuration taken
	 * from config/ instead of resource/.
	 */
	static 
	{
		// Must run before any logger is created, or the debug logging configuration has no effect.
		System.setProperty("java.util.logging.config.file", "config/DebugLogging.properties");

		// A missing ontology or configuration fails the class load with its cause.
		try
		{
			CroneProperties.getLogger().info("read base Ontology");
			// The double slash in this path is accepted by common file systems and resolves to the
			// same directory.
			String strBaseOntologyPath = "resource/RDFFiles//contigo_V0.41/Contigo_Profile_V0.41.rdfs";
			
            	// select the RDF backend to be used
			TransitiveTreeFactory.setRDFBackend(1);
			// The same backend id 1 is used for the selection and for the load call, and only the
			// first returned tree is used.
			TransitiveTree baseOntology = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF("baseOntology", strBaseOntologyPath, 1, null).getFirst();

			String strRefConfigurationPath = "config/matchProperties_CroneTest.rdf";

		    m_matcher = new Crone(baseOntology, strRefConfigurationPath);
		}
		catch (Exception e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	// ---------------------------------------------------------------------------- //
	// test methods

	/**
	 * 	Test the setOntology method
	 */
	public void _testSetOntology()
	{

	}

	/**
	 * 	Match a single profile with itself. Should be equal.
	 *  @throws Exception	for errors while matching
	 */
	public void testMatchInstances_identical() throws Exception
	{
		// Matching a profile with itself checks that the score reaches exactly 1.0; a rounding
		// change in the aggregation would break this equality test.
		String profileName = "resource/RDFFiles/contigo_V0.41/Contigo_Profile_V0.41.rdf";
		CroneProperties.getLogger().info(new StringBuffer("Will match '").append("Contigo_Profile_V0.41.rdf").append("' <--> '").append("Contigo_Profile_V0.41.rdf").append("'").toString());

		// retrieve result and detailed similarity
		Crone.MatchResult result = m_matcher.matchInstances(profileName, profileName);
		double similarity = result.getSimilarity();
		
		CroneProperties.getLogger().info(new StringBuffer("Found similarity ").append(similarity).append(" for two identical profiles").toString());

		// test match result
		assertTrue("Identical instances did not match", similarity == 1.0);
		
		// print result, for debugging purposes
		CroneProperties.getLogger().fine(new StringBuffer("Annotated result :\n").append(result.toString()).toString());
	}

	/**
	 * 	Match a single profile with three profiles which contradict it. All similarities should be 0.0.
	 *  @throws Exception	for errors while matching
	 */
	public void testMatchInstances_contradiction() throws Exception
	{
		// Each of the three files must score exactly 0.0 against this base profile, so any partial
		// credit for a contradicted item fails the test.
		String baseProfilePath = "resource/RDFFiles/contigo_V0.41/Contigo_Profile_V0.41.rdf";
		Crone.MatchResult result;

		// first contradictory profile
		String profileName_1 = "resource/RDFFiles/contigo_V0.41/Contigo_Profile_V0.41_negative_1.rdf";
		CroneProperties.getLogger().info(new StringBuffer("Will match '").append("Contigo_Profile_V0.41.rdf").append("' <--> '").append("Contigo_Profile_V0.41_negative_1.rdf").append("'").toString());
		result = m_matcher.matchInstances(baseProfilePath, profileName_1);
		assertTrue("Contradictory instances did match (negative_1)", result.getSimilarity() == 0.0);
		// Only the first match logs its annotated result; the other two only assert.
		CroneProperties.getLogger().fine(new StringBuffer("Annotated result :\n").append(result.toString()).toString());

		// second contradictory profile
		String profileName_2 = "resource/RDFFiles/contigo_V0.41/Contigo_Profile_V0.41_negative_2.rdf";
		CroneProperties.getLogger().info(new StringBuffer("Will match '").append("Contigo_Profile_V0.41.rdf").append("' <--> '").append("Contigo_Profile_V0.41_negative_2.rdf").append("'").toString());
		result = m_matcher.matchInstances(baseProfilePath, profileName_2);
		assertTrue("Contradictory instances did match (negative_2)", result.getSimilarity() == 0.0);

		// third contradictory profile
		String publicProfile = "resource/RDFFiles/contigo_V0.41/Contigo_Profile_V0.41_negative_pub.rdf";
		CroneProperties.getLogger().info(new StringBuffer("Will match '").append("Contigo_Profile_V0.41.rdf").append("' <--> '").append("Contigo_Profile_V0.41_negative_pub.rdf").append("'").toString());
		result = m_matcher.matchInstances(baseProfilePath, publicProfile);
		assertTrue("Contradictory instances did match (negative_pub)", result.getSimilarity() == 0.0);
	}

	/**
	 * 	Match the first test profiles so far.
	 *  @throws Exception	for errors while matching
	 */
	public void testMatchInstances_firstRealTests() throws Exception
	{
		// The base profile is matched against two variants, and each score must lie strictly
		// between 0.0 and 1.0.
		String profileName_1 = "resource/RDFFiles/contigo_V0.41/Contigo_Profile_V0.41.rdf";
		String profileName_2 = "resource/RDFFiles/contigo_V0.41/Contigo_Profile_V0.41_firstRealTest.rdf";

		// match base Profile with firstRealTest
		CroneProperties.getLogger().info(new StringBuffer("Will match '").append("Contigo_Profile_V0.41.rdf").append("' <--> '").append("Contigo_Profile_V0.41_firstRealTest.rdf").append("'").toString());
		Crone.MatchResult result = m_matcher.matchInstances(profileName_1, profileName_2);
		
		CroneProperties.getLogger().info(new StringBuffer("Found similarity ").append(result.getSimilarity()).append(" for match of ").append("base profile against _firstRealTest").toString());

		// test match result
		CroneProperties.getLogger().fine(new StringBuffer("Annotated result :\n").append(result.toString()).toString());
		assertTrue("Similar instances were rated equal", result.getSimilarity() < 1.0);
		assertTrue("Similar instances were rated totally different", result.getSimilarity() > 0.0);

		// match base Profile with secondRealTest
		profileName_2 = "resource/RDFFiles/contigo_V0.41/Contigo_Profile_V0.41_secondRealTest.rdf";
		CroneProperties.getLogger().info(new StringBuffer("Will match '").append("Contigo_Profile_V0.41.rdf").append("' <--> '").append("Contigo_Profile_V0.41_secondRealTest.rdf").append("'").toString());
		result = m_matcher.matchInstances(profileName_1, profileName_2);
		// This value is kept only for logging; the reverse match below is logged but not asserted,
		// so the test does not require symmetry.
		double storedSimilarity = result.getSimilarity();
		
		CroneProperties.getLogger().info(new StringBuffer("Found similarity ").append(storedSimilarity).append(" for match of ").append("base profile against _secondRealTest").toString());

		// test match result
		assertTrue("Similar instances were rated equal", storedSimilarity < 1.0);
		assertTrue("Similar instances were rated totally different", storedSimilarity > 0.0);

		// match secondRealTest with base Profile
		CroneProperties.getLogger().info(new StringBuffer("Will match '").append("Contigo_Profile_V0.41_secondRealTest.rdf").append("' <--> '").append("Contigo_Profile_V0.41.rdf").append("'").toString());
		// The arguments are swapped on purpose, to log how the score changes when user and pub
		// roles are exchanged.
		result = m_matcher.matchInstances(profileName_2, profileName_1);
		CroneProperties.getLogger().info(new StringBuffer("Found similarity ").append(result.getSimilarity()).append(" for match of ").append("_secondRealTest against base profile").toString());
	}

	/**
	 * 	Match alternative user profile with alternativePublicProfile and two that do *not* match it.
	 *  @throws Exception	for errors while matching
	 */
	public void testMatchInstances_userAndThreePubs() throws Exception
	{
		// The file names list the features of each profile, so pub1 overlaps the user most and
		// pub3 adds Flipper but drops Fernsehen.
		String user = "resource/RDFFiles/contigo_V0.41/Contigo_Profile_V0.41_user__alt_asiatischFernsehenParty_flipper_dart.rdf";
		String pub1 = "resource/RDFFiles/contigo_V0.41/Contigo_Profile_V0.41_pub__alkoholfreiAltAsiatischEuropaeischGuinnessFernsehenWeizen.rdf";
		String pub2 = "resource/RDFFiles/contigo_V0.41/Contigo_Profile_V0.41_pub__alkoholfreiAltAsiatischEuropaeischGuinnessKinoWeizen.rdf";
		String pub3 = "resource/RDFFiles/contigo_V0.41/Contigo_Profile_V0.41_pub__alkoholfreiAltAsiatischFlipperEuropaeischGuinnessKinoWeizen.rdf";

		// match user with fully matching pub1
		CroneProperties.getLogger().info(new StringBuffer("Will match '").append(user).append("' <--> '").append(pub1).append("'").toString());
		Crone.MatchResult result = m_matcher.matchInstances(user, pub1);
		double similarity1 = result.getSimilarity();
		CroneProperties.getLogger().info(new StringBuffer("Found similarity ").append(similarity1).append(" for user and pub1\n\n").toString());
		// print result, for debugging purposes
		CroneProperties.getLogger().fine(new StringBuffer("Annotated result :\n").append(result.toString()).toString());

		// match user with pub2
		CroneProperties.getLogger().info(new StringBuffer("Will match '").append(user).append("' <--> '").append(pub2).append("'").toString());
		result = m_matcher.matchInstances(user, pub2);
		double similarity2 = result.getSimilarity();
		CroneProperties.getLogger().info(new StringBuffer("Found similarity ").append(similarity2).append(" for user and pub2\n\n").toString());
		// print result, for debugging purposes
		CroneProperties.getLogger().info(new StringBuffer("Annotated result :\n").append(result.toString()).toString());

		// match user with pub3. although there are some matching items, this one should be rated worst
		CroneProperties.getLogger().info(new StringBuffer("Will match '").append(user).append("' <--> '").append(pub3).append("'").toString());
		result = m_matcher.matchInstances(user, pub3);
		double similarity3 = result.getSimilarity();
		CroneProperties.getLogger().info(new StringBuffer("Found similarity ").append(similarity3).append(" for user and pub3\n\n").toString());
		// print result, for debugging purposes
		CroneProperties.getLogger().info(new StringBuffer("Annotated result :\n").append(result.toString()).toString());

		// test single matching results
		assertTrue("pub1 was not rated best", (similarity1 > similarity2) && (similarity1 > similarity3) );
		// Only the strict order pub1 > pub2 > pub3 is asserted, not absolute values, so retuning
		// the weights keeps this test valid as long as the ranking holds.
		assertTrue("pub2 was not rated better than pub3", similarity2 > similarity3);
	}

	/**
	 * JUnit 3 runs only public methods whose names start with "test", so this method is never run.
	 */
	public void feldWaldWiese()
	{
	}

	/**
	 * 	Match a user profile with two public profiles.
	 *  @throws Exception	for errors while matching
	 */
	public void _testTwoInstances() throws Exception
	{
		// The leading underscore keeps JUnit 3 from finding this method, so it is skipped; it only
		// logs scores and asserts nothing.
		String user = "resource/RDFFiles/contigo_V0.41/Contigo_Profile_V0.41_user__alt_asiatischFernsehenParty_flipper_dart.rdf";
		String pub2 = "resource/RDFFiles/contigo_V0.41/Contigo_Profile_V0.41_pub__alkoholfreiAltAsiatischEuropaeischGuinnessKinoWeizen.rdf";
		String pub3 = "resource/RDFFiles/contigo_V0.41/Contigo_Profile_V0.41_pub__alkoholfreiAltAsiatischFlipperEuropaeischGuinnessKinoWeizen.rdf";

		CroneProperties.getLogger().info(new StringBuffer("Will match '").append(user).append("' <--> '").append(pub2).append("'").toString());
		// retrieve result and detailed similarity
		Crone.MatchResult result = m_matcher.matchInstances(user, pub2);
		double similarity2 = result.getSimilarity();
		CroneProperties.getLogger().info(new StringBuffer("Found similarity ").append(similarity2).append(" for user and pub2\n\n").toString());

		// retrieve result and detailed similarity
		CroneProperties.getLogger().info(new StringBuffer("Will match '").append(user).append("' <--> '").append(pub3).append("'").toString());
		result = m_matcher.matchInstances(user, pub3);
		double similarity3 = result.getSimilarity();
		CroneProperties.getLogger().info(new StringBuffer("Found similarity ").append(similarity3).append(" for user and pub3\n\n").toString());
	}

	/**
	 * 	Match a user profile with three public profiles.
	 *  @throws Exception	for errors while matching
	 */
	public void testMatchInstances_sandrasPubs() throws Exception
	{
		// The user combines food and drink preferences, and the pubs differ in one of the two
		// areas, to check how the ranking weighs them.
		String user = "resource/RDFFiles/contigo_V0.41/Contigo_Profile_V0.41_user___Pizza_WuerstchenCocktailsWeinPils_.rdf";
		String pub1 = "resource/RDFFiles/contigo_V0.41/Contigo_Profile_V0.41_pub__PizzaAlkoholisch.rdf";
		String pub2 = "resource/RDFFiles/contigo_V0.41/Contigo_Profile_V0.41_pub__PizzaWein.rdf";
		String pub3 = "resource/RDFFiles/contigo_V0.41/Contigo_Profile_V0.41_pub__FastfoodAlkoholisch.rdf";

		CroneProperties.getLogger().info(new StringBuffer("Will match '").append(user).append("' <--> '").append(pub1).append("'").toString());
		// retrieve result and detailed similarity
		Crone.MatchResult result = m_matcher.matchInstances(user, pub1);
		double similarity1 = result.getSimilarity();
		 CroneProperties.getLogger().info("Found similarity "+similarity1+" for user and pub1");

		CroneProperties.getLogger().info(new StringBuffer("Will match '").append(user).append("' <--> '").append(pub2).append("'").toString());
		// retrieve result and detailed similarity
		result = m_matcher.matchInstances(user, pub2);
		double similarity2 = result.getSimilarity();
		 CroneProperties.getLogger().info("Found similarity "+similarity2+" for user and pub2");

		CroneProperties.getLogger().info(new StringBuffer("Will match '").append(user).append("' <--> '").append(pub3).append("'").toString());
		// retrieve result and detailed similarity
		result = m_matcher.matchInstances(user, pub3);
		double similarity3 = result.getSimilarity();
		CroneProperties.getLogger().info("Found similarity "+similarity3+" for user and pub3");

		// test match result
		assertTrue("pub1 was not rated best", (similarity1 > similarity2) && (similarity1 > similarity3));
		// The Wein pub must beat the fast-food one, so matching the food counts for more than the
		// specific drink.
		assertTrue("pub2 was not rated better than pub3", similarity2 > similarity3);
	}
}
