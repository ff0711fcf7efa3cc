/*
 * Maps the Parse class "AppAuth" to a ParseObject subclass with no accessors.
 */
package com.ralbenex.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("AppAuth")
public class AppAuth extends ParseObject {
}
