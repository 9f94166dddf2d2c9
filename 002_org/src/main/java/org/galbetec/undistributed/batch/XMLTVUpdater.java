package org.galbetec.undistributed.batch;

/**
 * The batch that publishes the TV guide; here only the class by which DistributeUtil finds its
 * resources.
 */
public class XMLTVUpdater {
}
