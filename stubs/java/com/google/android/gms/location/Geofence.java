// Stand-in for Google Play services' com.google.android.gms.location.Geofence (Play services are
// served by no registry here). A circular region with a request id; Builder keeps what was set.
package com.google.android.gms.location;

public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    double getLatitude();

    double getLongitude();

    float getRadius();

    int getTransitionTypes();

    long getExpirationDuration();

    final class Builder {
        private String mRequestId;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;
        private int mTransitionTypes;
        /**
         * Defaults to NEVER_EXPIRE in this stub. Play services requires setExpirationDuration to
         * be called before build.
         */
        private long mExpirationDuration = NEVER_EXPIRE;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            mExpirationDuration = durationMillis;
            return this;
        }

        /**
         * Nothing is checked here, so an unset request id, region or transition type gives a
         * geofence with null or zero fields. Play services throws IllegalArgumentException when a
         * parameter is unset or out of range.
         */
        public Geofence build() {
            final String requestId = mRequestId;
            final double latitude = mLatitude;
            final double longitude = mLongitude;
            final float radius = mRadius;
            final int transitionTypes = mTransitionTypes;
            final long expirationDuration = mExpirationDuration;
            return new Geofence() {
                @Override
                public String getRequestId() {
                    return requestId;
                }

                @Override
                public double getLatitude() {
                    return latitude;
                }

                @Override
                public double getLongitude() {
                    return longitude;
                }

                @Override
                public float getRadius() {
                    return radius;
                }

                @Override
                public int getTransitionTypes() {
                    return transitionTypes;
                }

                @Override
                public long getExpirationDuration() {
                    return expirationDuration;
                }

                @Override
                public String toString() {
                    return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius
                            + " transitions=" + transitionTypes + " expires=" + expirationDuration + "]";
                }
            };
        }
    }
}
