/*
 * Stand-in for the host program: numeric scalars, held in memory.
 */
package com.fendanex.sfi;

import java.util.HashMap;
import java.util.Map;

public final class Scalar {
    private static final Map<String, Double> scalars = new HashMap<String, Double>();

    private Scalar() {
    }

    public static int setValue(String name, double value) {
        scalars.put(name, value);
        return 0;
    }

    public static Double getValue(String name) {
        return scalars.get(name);
    }
}
