/*
 * Maps the Parse class "NiceApps" to a ParseObject subclass with no accessors.
 */
package com.ralbenex.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("NiceApps")
public class NiceApps extends ParseObject {
}
