package com.zalvidor.psx.capture.reporting.logging;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

/**
 * Class used to get rid of the log noise from running the ApplicationReporter.
 */
public class NoiseFilter extends Filter<ILoggingEvent>
{
    /**
     * This is how we determine if a logging event should be excluded or not.
     *
     * @param loggingEvent
     * @return {@link FilterReply}
     */
    @Override
    public FilterReply decide(ILoggingEvent loggingEvent)
    {
        // If it's the ApplicationReporter, drop the log.
        if (loggingEvent.getLoggerName().contains("ApplicationReporter"))
        {
            // Events from any logger whose name contains "ApplicationReporter" are dropped,
            // whatever their level.
            return FilterReply.DENY;
        }

        // Drop "Accessing hidden method" messages.
        if (loggingEvent.getFormattedMessage().contains("Accessing hidden method"))
        {
            return FilterReply.DENY;
        }

        // NEUTRAL rather than ACCEPT leaves the decision to later filters and the logger's level.
        return FilterReply.NEUTRAL;
    }
}
