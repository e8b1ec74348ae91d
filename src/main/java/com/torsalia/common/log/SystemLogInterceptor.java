/*
 * Writes each UI event to the Android log as one multi-line message, at error level and under
 * Logger's tag. Each typed handler starts from the fields that all UiActionEvents share, appends
 * the fields specific to its own event type, and logs the result. As a LogInterceptorAdapter, it
 * sees events even while publishing is disabled.
 */
package com.torsalia.common.log;

import android.util.Log;

import java.util.Arrays;

public class SystemLogInterceptor extends LogInterceptorAdapter
{

    @Override
    protected void logEvent(final Logger.SearchEvent searchEvent)
    {
        createLogBuilder(searchEvent)
                .append("Search Keywords", searchEvent.searchKeywords)
                .log();
    }

    @Override
    protected void logEvent(final Logger.ShareEvent shareEvent)
    {
        createLogBuilder(shareEvent)
                .append("Share Provider", shareEvent.shareProvider)
                .log();
    }

    @Override
    protected void logEvent(final Logger.CollectionEvent collectionEvent)
    {
        // Arrays.toString(null) returns the text "null", so this line appears even when no ids
        // were set.
        createLogBuilder(collectionEvent)
                .append("Collection Ids", Arrays.toString(collectionEvent.collectionIds))
                .log();
    }

    @Override
    protected void logEvent(final Logger.UiViewEvent uiViewEvent)
    {
        createLogBuilder(uiViewEvent)
                .log();
    }

    @Override
    protected void logEvent(final Logger.MotionEvent motionEvent)
    {
        createLogBuilder(motionEvent)
                .log();
    }

    /**
     * Takes the raw UiActionEvent type so that all five subclasses share one builder. Null fields
     * are skipped by append.
     */
    private LogBuilder createLogBuilder(final Logger.UiActionEvent uiActionEvent)
    {
        return new LogBuilder()
                .append("Event Id", uiActionEvent.eventId)
                .append("Event Type", uiActionEvent.eventType)

                .append("Screen Name", uiActionEvent.screenName)
                .append("Screen Id", uiActionEvent.screenId)
                .append("Screen Page", uiActionEvent.screenPage)
                .append("Referer Name", uiActionEvent.referrerScreenName)
                .append("Referer Id", uiActionEvent.referrerScreenId)
                .append("Referer Page", uiActionEvent.referrerScreenPage)

                .append("Action Type", uiActionEvent.actionType)
                .append("Target Type", uiActionEvent.targetType)
                .append("Target Id", uiActionEvent.targetId);
    }


    private class LogBuilder
    {
        private StringBuilder mBuilder = new StringBuilder();

        private LogBuilder append(String key, String value)
        {
            // Null values add nothing, so a line such as "[Event Type] : ui_share" appears only
            // for fields that were set.
            if (value != null)
            {
                mBuilder.append(String.format("[%s] : %s\n", key, value));
            }
            return this;
        }

        private void log()
        {
            // Logs at error level regardless of event type, so these entries show up under the
            // strictest log filter.
            Log.e(Logger.TAG, mBuilder.toString());
        }

    }
}
