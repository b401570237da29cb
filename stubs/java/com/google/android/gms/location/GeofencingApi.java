// Stand-in for Google Play services' com.google.android.gms.location.GeofencingApi (Play services
// are served by no registry here): registers geofences whose transitions are sent to a
// PendingIntent.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

public interface GeofencingApi {

    PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences,
                                       PendingIntent pendingIntent);
}
