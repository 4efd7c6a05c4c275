package com.pb.spectrum.api.datetime;

/**
 * An immutable date and time, held as milliseconds since the epoch.
 */
public final class DateTime
{
    /**
     * No time zone is stored; the value is an instant in epoch milliseconds.
     */
    private final long timeInMilliSeconds;

    public DateTime(long timeInMilliSeconds)
    {
        this.timeInMilliSeconds = timeInMilliSeconds;
    }

    public long getTimeInMilliSeconds()
    {
        return timeInMilliSeconds;
    }
}
