package com.torsalia.common.log;

/**
 * A common interface to capture screen information on UI components to go into a logging event.
 *
 *
 */
public interface Screen extends LoggerConstants
{

    /**
     * Values should come from the SCREEN_ constants so that lint can check them.
     */
    @ScreenName
    String getScreenName();

    String getScreenId();

    @ScreenName
    String getReferrerName();

    /**
     * May return null; callers treat a null referrer as absent.
     */
    String getReferrerId();
}
