package com.pb.spectrum.api.datetime;

/**
 * An immutable time of day, held as milliseconds since midnight.
 */
public final class Time
{
    /**
     * A full day is 86,400,000 milliseconds; noon is 43,200,000.
     */
    private final long millisOfDay;

    public Time(long millisOfDay)
    {
        this.millisOfDay = millisOfDay;
    }

    public long getMillisOfDay()
    {
        return millisOfDay;
    }
}
