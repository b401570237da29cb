// Stand-in for com.parse.ParseFacebookUtils (Parse's Facebook utils are served by no registry here
// and are not in parse-android 1.13.1). No Facebook login here: no user is ever linked.
package com.parse;

public final class ParseFacebookUtils {

    private ParseFacebookUtils() {
    }

    public static boolean isLinked(ParseUser user) {
        return false;
    }
}
