// Stand-in for the Facebook Audience Network SDK, which no registry serves: no network, answers no
// fill unless a test hands it ads. Ad is what every ad type is.
package com.facebook.ads;

public interface Ad {
}
