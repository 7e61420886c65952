package com.garvobex.onesdk.frame.eneity.base;

/**
 * Extra values a channel hands to the base layer with a result; arg1 carries the login timestamp
 * as text.
 */
public class Args {
    public String arg1;
}
