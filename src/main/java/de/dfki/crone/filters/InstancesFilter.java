package de.dfki.crone.filters;

import de.dfki.crone.Crone;

/**
 * Abstract Instances filter interface
 *
 */
public abstract class InstancesFilter {

    /**
     * implements all transformations to be applied to the query and case instance trees
     * right before the actual matching algorithm is applied.
     * @param oneMatch
     * @return true if any checks passed, false otherwise.
     */
    public abstract boolean process(Crone.MatchMetadata oneMatch);

}
