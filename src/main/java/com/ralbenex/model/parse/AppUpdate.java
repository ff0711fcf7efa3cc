/*
 * Maps the Parse class "AppUpdate" to a ParseObject subclass with no accessors.
 */
package com.ralbenex.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("AppUpdate")
public class AppUpdate extends ParseObject {
}
