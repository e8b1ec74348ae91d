/*
 * Receives every submitted Logger event, whether or not publishing is enabled.
 */
package com.torsalia.common.log;

public interface LogInterceptor
{
    void log(final Logger.Event logEvent);
}
