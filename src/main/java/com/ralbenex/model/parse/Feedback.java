/*
 * Parse object for the "Feedback" class; its setters put the content and email fields and return
 * this for chaining.
 */
package com.ralbenex.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Feedback")
public class Feedback extends ParseObject {

    public Feedback setContent(String content) {
        put("content", content);
        return this;
    }

    public Feedback setEmail(String email) {
        put("email", email);
        return this;
    }
}
