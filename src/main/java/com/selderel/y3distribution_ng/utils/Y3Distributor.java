/*
 * Application subclass that stores itself in a static field when constructed, so getContext can
 * return it from anywhere; it returns null before then.
 */
package com.selderel.y3distribution_ng.utils;

import android.app.Application;
import android.content.Context;

public class Y3Distributor extends Application 
{
    private static Y3Distributor instance;

    public Y3Distributor()
    {
        instance = this;
    }

    public static Context getContext()
    {
        return instance;
    }
}
