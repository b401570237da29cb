// Stand-in for Instabug's com.instabug.library.Instabug (the Instabug SDK is served by no registry
// here). No bug reporting; the default email it is given is not kept.
package com.instabug.library;

public class Instabug {

    private static final Instabug sInstance = new Instabug();

    private Instabug() {
    }

    public static Instabug getInstance() {
        return sInstance;
    }

    public Instabug setDefaultEmail(String email) {
        return this;
    }
}
