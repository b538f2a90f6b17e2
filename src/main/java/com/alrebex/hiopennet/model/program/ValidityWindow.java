/*
 * Immutable time window in epoch milliseconds, with a label and a numeric flag kept as text.
 */
package com.alrebex.hiopennet.model.program;

public class ValidityWindow {
    private final long startMillis;
    private final long endMillis;
    private final String label;
    private final String flag;

    public ValidityWindow(long startMillis, long endMillis, String label, String flag) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.label = label;
        this.flag = flag;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Both ends count: with start 1000 and end 2000, a clock reading of exactly 2000 still returns
     * true.
     */
    public boolean isWithinWindow() {
        long now = System.currentTimeMillis();
        return now >= startMillis && now <= endMillis;
    }

    public int getFlagValue() {
        // Throws NumberFormatException when flag is null or not an integer; any nonzero value,
        // such as 7 or -1, maps to 1.
        int value = Integer.parseInt(flag);
        return (value == 0) ? 0 : 1;
    }
}
