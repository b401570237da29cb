package com.parse;

/** Test helper: Parse keeps its set-up in statics, which outlive one Robolectric test. */
public class ParseReset {
    public static void destroy() {
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
