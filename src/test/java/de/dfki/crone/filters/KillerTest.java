package de.dfki.crone.filters;

import de.dfki.crone.CroneProperties;

import junit.framework.TestCase;

public class KillerTest extends TestCase {

    public void testProcess() {
        // Placeholder test that only logs; the assertions are done in the other test classes named
        // in the message.
        CroneProperties.getLogger().info("Killer functionality still tested in 'CroneTest' and 'CroneSimpleTest'");
    }
}
