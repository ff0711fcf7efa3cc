/*
 * Plain holder for two strings, a primary and a secondary value.
 */
package com.pridavo.light.model;

public class AddressPair {

    public String  primary;
    public String secondary;

}
