/*
 * Static, process-wide test coordinates, so whoever sets them must reset them.
 */
package org.jallator.android.moapp2;

/**
 * Fixed coordinates for testing: {latitude, longitude}. While null, LocationProvider sends no
 * mock fixes.
 */
public class MockLocation {
    public static double[] coordinates;
}
