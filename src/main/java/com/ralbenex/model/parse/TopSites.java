/*
 * Maps the Parse class "TopSites" to a ParseObject subclass with no accessors.
 */
package com.ralbenex.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("TopSites")
public class TopSites extends ParseObject {
}
