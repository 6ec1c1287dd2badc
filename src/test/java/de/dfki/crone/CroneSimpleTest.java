package de.dfki.crone;

import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.core.TransitiveTreeFactory;

import junit.framework.TestCase;

/**
 * 	Test the matching functionality of the Crone class for some simple profiles.
 * 
 * 	@see de.dfki.crone.Crone
 */
public class CroneSimpleTest extends TestCase
{

	// ---------------------------------------------------------------------------- //
	// attributes

	/**
	 * 	The <code>Crone</code> instance which will be tested.
	 */
	private static Crone m_matcher;

	/**
	 * Runs once per class load, so every test method shares one matcher built from one ontology
	 * and one match configuration.
	 */
	static 
	{
		// Must be set before the first logger is obtained, because java.util.logging reads this
		// property only when its LogManager starts.
		System.setProperty("java.util.logging.config.file", "config/DebugLogging.properties");

		// Any exception here fails the class load with this setup error.
		try
		{
			CroneProperties.getLogger().info("read base Ontology");
			String strBaseOntologyPath = "resource/RDFFiles/simpleTest/Contigo_Profile_V0.41.rdfs";
			
            	// select the RDF backend to be used
			TransitiveTreeFactory.setRDFBackend(1);
			// The backend must be selected before this call, and getFirst() keeps only the first
			// tree that comes back, so anything after it is ignored.
			TransitiveTree baseOntology = (TransitiveTree) TransitiveTreeFactory.getTransitiveTreeFromRDF("baseOntology", strBaseOntologyPath, 1, null).getFirst();

			String strRefConfigurationPath = "resource/RDFFiles/simpleTest/matchProperties_simpleTest.rdf";

		    // The configuration file holds the match properties that set the thresholds asserted
		    // below; changing it can move every expected similarity.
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
	 * 	Match two similar Bier instances. 
	 *  @throws Exception	for errors while matching
	 */
	public void testMatchInstances_bier_bit() throws Exception
	{
		String userProfileName = "resource/RDFFiles/simpleTest/_user_____Bier.rdf";
		String pubProfileName = "resource/RDFFiles/simpleTest/_pub__bit.rdf";

		// The profile paths are relative to the working directory, so the tests only find their
		// files when run from the project root.
		CroneProperties.getLogger().info(new StringBuffer("Will match '").append(userProfileName).append("' <--> '").append(pubProfileName).append("'").toString());

		// retrieve result and detailed similarity
		Crone.MatchResult result = m_matcher.matchInstances(userProfileName, pubProfileName);
		
		// print result, for debugging purposes
		CroneProperties.getLogger().fine(new StringBuffer("Annotated result:\n").append(result.toString()).toString());

		// test match result
		assertTrue("Bitburger not recognized as Bier?", (result.getSimilarity() == 1.0) );
	}
	
	/**
	 * 	Match two instances with different Bier: want one, report the other. 
	 *  @throws Exception	for errors while matching
	 */
	public void testMatchInstances_bier_festival() throws Exception
	{
		String userProfileName = "resource/RDFFiles/simpleTest/_user_____Bier.rdf";
		String pubProfileName = "resource/RDFFiles/simpleTest/_pub__festival.rdf";

		CroneProperties.getLogger().info(new StringBuffer("Will match '").append(userProfileName).append("' <--> '").append(pubProfileName).append("'").toString());

		// retrieve result and detailed similarity
		Crone.MatchResult result = m_matcher.matchInstances(userProfileName, pubProfileName);
		
		// print result, for debugging purposes
		CroneProperties.getLogger().fine(new StringBuffer("Annotated result:\n").append(result.toString()).toString());

		// test match result
		assertTrue("Surprisingly found Bier?", (result.getSimilarity() == 0.0) );
	}

	/**
	 * 	Match two instances with different drinks: want Bier, report something like Bier. 
	 *  @throws Exception	for errors while matching
	 */
	public void testMatchInstances_likesBier_festival() throws Exception
	{
		// This "Likes" profile is a soft preference, unlike the "_user_____Bier" profile, which
		// demands Bier and scores 0.0 when it is missing.
		String userProfileName = "resource/RDFFiles/simpleTest/_userLikes_____Bier.rdf";
		String pubProfileName = "resource/RDFFiles/simpleTest/_pub__festival.rdf";

		CroneProperties.getLogger().info(new StringBuffer("Will match '").append(userProfileName).append("' <--> '").append(pubProfileName).append("'").toString());

		// retrieve result and detailed similarity
		Crone.MatchResult result = m_matcher.matchInstances(userProfileName, pubProfileName);
		
		// print result, for debugging purposes
		CroneProperties.getLogger().info(new StringBuffer("Annotated result:\n").append(result.toString()).toString());

		// test match result
		assertTrue("Surprisingly found something similar to Bier", (result.getSimilarity() > 0.4) && (result.getSimilarity() < 0.6) );
	}

	/**
	 * 	Match two instances with different drinks: want Bier, report Wein. 
	 *  @throws Exception	for errors while matching
	 */
	public void testMatchInstances_likesBier_wein() throws Exception
	{
		String userProfileName = "resource/RDFFiles/simpleTest/_userLikes_____Bier.rdf";
		String pubProfileName = "resource/RDFFiles/simpleTest/_pub__wein.rdf";

		CroneProperties.getLogger().info(new StringBuffer("Will match '").append(userProfileName).append("' <--> '").append(pubProfileName).append("'").toString());

		// retrieve result and detailed similarity
		Crone.MatchResult result = m_matcher.matchInstances(userProfileName, pubProfileName);
		
		// print result, for debugging purposes
		CroneProperties.getLogger().fine(new StringBuffer("Annotated result:\n").append(result.toString()).toString());

		// test match result
		assertTrue("Surprisingly found nothing similar to Bier?", (result.getSimilarity() > 0.0) );
		// Together with the assertion above, this keeps the score strictly between 0.0 and 1.0, so
		// a related drink counts for something without passing as Bier.
		assertTrue("Surprisingly found Bier?", (result.getSimilarity() < 1.0) );
	}

	/**
	 * 	Match two instances with different drinks: doesn't want Bier, report Wein. 
	 *  @throws Exception	for errors while matching
	 */
	public void testMatchInstances_doesntLikeBier_wein() throws Exception
	{
		// The negative preference has to pull the score below the 0.5 midpoint even though Wein
		// itself is not Bier.
		String userProfileName = "resource/RDFFiles/simpleTest/_userDoesntLike_____Bier.rdf";
		String pubProfileName = "resource/RDFFiles/simpleTest/_pub__wein.rdf";

		CroneProperties.getLogger().info(new StringBuffer("Will match '").append(userProfileName).append("' <--> '").append(pubProfileName).append("'").toString());

		// retrieve result and detailed similarity
		Crone.MatchResult result = m_matcher.matchInstances(userProfileName, pubProfileName);
		
		// print result, for debugging purposes
		CroneProperties.getLogger().fine(new StringBuffer("Annotated result:\n").append(result.toString()).toString());

		// test match result
		assertTrue("Surprisingly Wein does not degrade matching result", result.getSimilarity() < 0.5);
	}

	/**
	 * 	Match four user profiles with an empty profile. 
	 *  @throws Exception	for errors while matching
	 */
	public void testMatchInstances_BierStuff_empty() throws Exception
	{
		// One pub profile with no content is matched against four users in turn, and every one of
		// them must score exactly 0.0.
		String userProfileName = "resource/RDFFiles/simpleTest/_userNo_____Bier.rdf";
		String pubProfileName = "resource/RDFFiles/simpleTest/_pub__empty.rdf";

		CroneProperties.getLogger().info(new StringBuffer("Will match '").append(userProfileName).append("' <--> '").append(pubProfileName).append("'").toString());

		// retrieve result and detailed similarity
		Crone.MatchResult result = m_matcher.matchInstances(userProfileName, pubProfileName);
		
		// print result, for debugging purposes
		CroneProperties.getLogger().fine(new StringBuffer("Annotated result:\n").append(result.toString()).toString());

		// test match result
		assertTrue("Surprisingly empty pub does not match user who wants no Bier with 0.0", result.getSimilarity() == 0.0);

		// further matches
		userProfileName = "resource/RDFFiles/simpleTest/_userDoesntLike_____Bier.rdf";
		// Each re-match replaces result, so each assertion checks only the call just before it.
		CroneProperties.getLogger().info(new StringBuffer("Will match '").append(userProfileName).append("' <--> '").append(pubProfileName).append("'").toString());
		result = m_matcher.matchInstances(userProfileName, pubProfileName);
		CroneProperties.getLogger().fine(new StringBuffer("Annotated result:\n").append(result.toString()).toString());
		assertTrue("Surprisingly empty pub does not match user who doesn't like Bier with 0.0", result.getSimilarity() == 0.0);

		userProfileName = "resource/RDFFiles/simpleTest/_userLikes_____Bier.rdf";
		CroneProperties.getLogger().info(new StringBuffer("Will match '").append(userProfileName).append("' <--> '").append(pubProfileName).append("'").toString());
		result = m_matcher.matchInstances(userProfileName, pubProfileName);
		CroneProperties.getLogger().fine(new StringBuffer("Annotated result:\n").append(result.toString()).toString());
		assertTrue("Surprisingly empty pub does not match user who likes Bier with 0.0", result.getSimilarity() == 0.0);

		userProfileName = "resource/RDFFiles/simpleTest/_user_____Bier.rdf";
		CroneProperties.getLogger().info(new StringBuffer("Will match '").append(userProfileName).append("' <--> '").append(pubProfileName).append("'").toString());
		result = m_matcher.matchInstances(userProfileName, pubProfileName);
		CroneProperties.getLogger().fine(new StringBuffer("Annotated result:\n").append(result.toString()).toString());
		// A user who must have Bier scores 0.0 on the empty pub, the same as users who avoid Bier.
		assertTrue("Surprisingly empty pub does match user who must have Bier", result.getSimilarity() == 0.0);
	}
	
	/**
	 * 	Match four user profiles with a profile of Wein. 
	 *  @throws Exception	for errors while matching
	 */
	public void testMatchInstances_BierStuff_onlyWein() throws Exception
	{
		String userProfileName = "resource/RDFFiles/simpleTest/_userNo_____Bier.rdf";
		String pubProfileName = "resource/RDFFiles/simpleTest/_pub__wein.rdf";

		CroneProperties.getLogger().info(new StringBuffer("Will match '").append(userProfileName).append("' <--> '").append(pubProfileName).append("'").toString());

		// retrieve result and detailed similarity
		Crone.MatchResult result = m_matcher.matchInstances(userProfileName, pubProfileName);
		// The four scores are kept so they can be compared as a chain: no < doesntLike < likes,
		// while must stays at 0.0.
		double no = result.getSimilarity();
		
		// print result, for debugging purposes
		CroneProperties.getLogger().fine(new StringBuffer("Annotated result:\n").append(result.toString()).toString());

		// test match result
		assertTrue("Surprisingly Wein pub does not match user who wants no Bier", result.getSimilarity() > 0.0);

		// further matches
		userProfileName = "resource/RDFFiles/simpleTest/_userDoesntLike_____Bier.rdf";
		CroneProperties.getLogger().info(new StringBuffer("Will match '").append(userProfileName).append("' <--> '").append(pubProfileName).append("'").toString());
		result = m_matcher.matchInstances(userProfileName, pubProfileName);
		double doesntLike = result.getSimilarity();
		CroneProperties.getLogger().fine(new StringBuffer("Annotated result:\n").append(result.toString()).toString());
		// A strict ban must rate a Bier-free pub lower than a mere dislike does; equal scores fail
		// here.
		assertTrue("Surprisingly Wein pub does match user who wants no Bier better than user who doesn't like Bier", no < doesntLike);

		userProfileName = "resource/RDFFiles/simpleTest/_userLikes_____Bier.rdf";
		CroneProperties.getLogger().info(new StringBuffer("Will match '").append(userProfileName).append("' <--> '").append(pubProfileName).append("'").toString());
		result = m_matcher.matchInstances(userProfileName, pubProfileName);
		double likes = result.getSimilarity();
		CroneProperties.getLogger().fine(new StringBuffer("Annotated result:\n").append(result.toString()).toString());
		// A liking for Bier is expected to raise the score of a Wein pub over a dislike, probably
		// through the partial credit seen in the likesBier tests.
		assertTrue("Surprisingly Wein pub does match user who doesn't like Bier better than user who likes Bier", doesntLike < likes);

		userProfileName = "resource/RDFFiles/simpleTest/_user_____Bier.rdf";
		CroneProperties.getLogger().info(new StringBuffer("Will match '").append(userProfileName).append("' <--> '").append(pubProfileName).append("'").toString());
		result = m_matcher.matchInstances(userProfileName, pubProfileName);
		double must = result.getSimilarity();
		CroneProperties.getLogger().fine(new StringBuffer("Annotated result:\n").append(result.toString()).toString());
		CroneProperties.getLogger().fine(new StringBuffer("Annotated result:\n").append(result.toString()).toString());
		// A hard requirement that is not met gives exactly 0.0 no matter how similar the offered
		// drink is.
		assertTrue("Surprisingly Wein pub does match user who must have Bier", must == 0.0);
	}
}
