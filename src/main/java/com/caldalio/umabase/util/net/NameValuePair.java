package com.caldalio.umabase.util.net;

/**
 * One query parameter: a name and its value as text.
 */
public class NameValuePair
{
    private final String name;
    private final String value;

    public NameValuePair (String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public NameValuePair (String name, long value)
    {
        this (name, Long.toString (value));
    }

    public NameValuePair (String name, double value)
    {
        this (name, Double.toString (value));
    }

    public String getName ()
    {
        return name;
    }

    public String getValue ()
    {
        return value;
    }
}
