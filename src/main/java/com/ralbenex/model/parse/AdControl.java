/*
 * Maps the Parse class "ADControl" to a ParseObject subclass with no accessors.
 */
package com.ralbenex.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("ADControl")
public class AdControl extends ParseObject {
}
