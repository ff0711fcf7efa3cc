/*
 * Pairs a string label with an integer count in public fields.
 */
package com.pridavo.light.model;

public class LabeledCount {
    public String label;
    public int count;
}
