/*
 * Maps the Parse class "NiceAppsPackage" to a ParseObject subclass with no accessors.
 */
package com.ralbenex.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("NiceAppsPackage")
public class NiceAppsPackage extends ParseObject {
}
