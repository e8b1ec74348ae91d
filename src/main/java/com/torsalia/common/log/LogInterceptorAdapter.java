/*
 * Splits the single log callback into one typed handler for each UI event kind, choosing the
 * handler by the event's runtime class.
 */
package com.torsalia.common.log;

public abstract class LogInterceptorAdapter implements LogInterceptor
{
    @Override
    public final void log(final Logger.Event logEvent)
    {
        // The five classes are siblings under UiActionEvent, so the order of these checks does not
        // matter. Any other event, such as a LifecycleEvent, matches no branch and is silently
        // dropped.
        if (logEvent instanceof Logger.SearchEvent)
        {
            logEvent((Logger.SearchEvent) logEvent);
        }
        else if (logEvent instanceof Logger.ShareEvent)
        {
            logEvent((Logger.ShareEvent) logEvent);
        }
        else if (logEvent instanceof Logger.CollectionEvent)
        {
            logEvent((Logger.CollectionEvent) logEvent);
        }
        else if (logEvent instanceof Logger.UiViewEvent)
        {
            logEvent((Logger.UiViewEvent) logEvent);
        }
        else if (logEvent instanceof Logger.MotionEvent)
        {
            logEvent((Logger.MotionEvent) logEvent);
        }
    }

    /**
     * Subclasses must implement all five handlers. The dispatching log() is final, so it cannot be
     * overridden to change the routing.
     */
    protected abstract void logEvent(final Logger.SearchEvent searchEvent);

    protected abstract void logEvent(final Logger.ShareEvent shareEvent);

    protected abstract void logEvent(final Logger.CollectionEvent collectionEvent);

    protected abstract void logEvent(final Logger.UiViewEvent uiViewEvent);

    protected abstract void logEvent(final Logger.MotionEvent motionEvent);
}
