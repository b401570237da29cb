// Stand-in for Instabug's com.instabug.library.Instabug (the Instabug SDK is served by no registry
// here). No bug reporting; it only keeps the default email it is given.
package com.instabug.library;

public class Instabug {

    private static final Instabug sInstance = new Instabug();

    private volatile String mDefaultEmail;

    private Instabug() {
    }

    public static Instabug getInstance() {
        return sInstance;
    }

    public Instabug setDefaultEmail(String email) {
        mDefaultEmail = email;
        return this;
    }

    public String getDefaultEmail() {
        return mDefaultEmail;
    }
}
