package com.pb.spectrum.api.datetime;

/**
 * An immutable date, held as milliseconds since the epoch.
 */
public final class Date
{
    /**
     * Stored as given; the constructor does not strip any time-of-day part.
     */
    private final long timeInMilliSeconds;

    public Date(long timeInMilliSeconds)
    {
        this.timeInMilliSeconds = timeInMilliSeconds;
    }

    public long getTimeInMilliSeconds()
    {
        return timeInMilliSeconds;
    }
}
