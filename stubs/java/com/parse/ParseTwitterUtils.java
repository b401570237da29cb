// Stand-in for com.parse.ParseTwitterUtils (Parse's Twitter utils are served by no registry here
// and are not in parse-android 1.13.1). No Twitter login here: no user is ever linked.
package com.parse;

public final class ParseTwitterUtils {

    private ParseTwitterUtils() {
    }

    public static boolean isLinked(ParseUser user) {
        return false;
    }
}
