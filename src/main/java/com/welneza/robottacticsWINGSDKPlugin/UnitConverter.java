package com.welneza.robottacticsWINGSDKPlugin;

/**
 This util class will have methods for unit conversion
 */
public class UnitConverter {

    // Converts microseconds to seconds, rounded to two decimals
    public static float microsToSeconds(long micros) {
        // Example: 1,234,567 micros becomes 123.4567, rounds to 123, then 1.23 seconds.
        return Math.round(
                (micros/1e6f)*100.0f) / 100.0f;
    } // end microsToSeconds
}
