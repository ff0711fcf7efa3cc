package com.pridavo.cache;

import com.squareup.okhttp.MediaType;

/**
 * Media types of the bodies HttpCache posts.
 */
public final class MediaTypes {
    public static final MediaType DEFAULT = MediaType.parse("application/json; charset=utf-8");
}
