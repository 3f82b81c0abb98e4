// Stand-in for the steps Google Fit records on the device (com.google.android.gms.fitness is not
// served): a local store, empty until something adds to it (a test, for one).
package com.google.android.gms.fitness;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StepStore {

    private static final List<long[]> STEPS = new ArrayList<>();

    private StepStore() {
    }

    /** Records steps taken at timeMillis. */
    public static synchronized void add(long timeMillis, int steps) {
        STEPS.add(new long[] {timeMillis, steps});
    }

    public static synchronized void clear() {
        STEPS.clear();
    }

    /** Steps recorded in [startMillis, endMillis), one {time, steps} pair each, oldest first. */
    static synchronized List<long[]> between(long startMillis, long endMillis) {
        List<long[]> found = new ArrayList<>();
        for (long[] entry : STEPS) {
            if (entry[0] >= startMillis && entry[0] < endMillis) {
                found.add(entry);
            }
        }
        Collections.sort(found, (a, b) -> Long.compare(a[0], b[0]));
        return found;
    }
}
