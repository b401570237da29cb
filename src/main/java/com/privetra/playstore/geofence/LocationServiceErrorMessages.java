/*
 * Maps a Google Play services ConnectionResult error code to a message read from the app's string
 * resources. Each listed code has its own string, and every other value gets a generic
 * unknown-error string.
 */
package com.privetra.playstore.geofence;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.ConnectionResult;
import com.privetra.playstore.R;

public class LocationServiceErrorMessages {

    /**
     * The class offers only the static lookup, so it is never instantiated.
     */
    private LocationServiceErrorMessages() {
    }

    /**
     * Each case only reads a resource, so the returned text follows the locale of the given
     * context's resources.
     */
    public static String getErrorString(Context context, int errorCode) {

        Resources mResources = context.getResources();

        // Define a string to contain the error message
        String errorString;

        // Decide which error message to get, based on the error code.
        switch (errorCode) {
            // Every case assigns the message and then breaks, so exactly one string is chosen and
            // errorString is always set before the return.
            case ConnectionResult.DEVELOPER_ERROR:
                errorString = mResources.getString(R.string.connection_error_misconfigured);
                break;

            case ConnectionResult.INTERNAL_ERROR:
                errorString = mResources.getString(R.string.connection_error_internal);
                break;

            case ConnectionResult.NETWORK_ERROR:
                errorString = mResources.getString(R.string.connection_error_network);
                break;
            case ConnectionResult.SIGN_IN_REQUIRED:
                errorString = mResources.getString(R.string.connection_error_sign_in_required);
                break;

            case ConnectionResult.INVALID_ACCOUNT:

                errorString = mResources.getString(R.string.connection_error_invalid_account);
                break;

            case ConnectionResult.RESOLUTION_REQUIRED:

                errorString = mResources.getString(R.string.connection_error_needs_resolution);
                break;

            case ConnectionResult.SERVICE_DISABLED:

                errorString = mResources.getString(R.string.connection_error_disabled);
                break;

            case ConnectionResult.SERVICE_INVALID:


                errorString = mResources.getString(R.string.connection_error_invalid);
                break;

            case ConnectionResult.LICENSE_CHECK_FAILED:

                errorString = mResources.getString(R.string.connection_error_license_check_failed);
                break;

            case ConnectionResult.SERVICE_MISSING:

                errorString = mResources.getString(R.string.connection_error_missing);
                break;

            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:

                errorString = mResources.getString(R.string.connection_error_outdated);
                break;

            // Any code without its own case falls through to here. SUCCESS (0), for example, is
            // not listed, so it would get the unknown-error text.
            default:

                errorString = mResources.getString(R.string.connection_error_unknown);
                break;
        }

        // Return the error message
        return errorString;
    }

}
