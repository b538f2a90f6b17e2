/*
 * Immutable holder of three strings set once in the constructor; the fields are final, so changing
 * any value needs a new instance.
 */
package com.alrebex.hiopennet.model.program;

public class StringTriple {
    private final String first;
    private final String second;
    private final String third;

    public StringTriple(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public String getThird() {
        return third;
    }

    public String getFirst() {
        return first;
    }
}
