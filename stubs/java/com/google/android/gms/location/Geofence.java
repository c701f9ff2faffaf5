// Stand-in for Play services location's Geofence (play-services-location is not served here): a circle
// around a point, with the transitions it reports.
package com.google.android.gms.location;

import android.location.Location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private double latitude, longitude;
        private float radius;
        private long expiration = NEVER_EXPIRE;
        private int transitionTypes;
        private int loiteringDelay;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            expiration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * This stub keeps the delay on the builder only and never passes it to the geofence; Play
         * services waits that long inside before reporting a dwell.
         */
        public Builder setLoiteringDelay(int loiteringDelayMs) {
            loiteringDelay = loiteringDelayMs;
            return this;
        }

        public Geofence build() {
            // This stub rejects only a missing request id; Play services also rejects a build with
            // no transition types, no region or no expiration set.
            if (requestId == null) throw new IllegalArgumentException("Request ID not set.");
            return new Circle(requestId, latitude, longitude, radius, transitionTypes,
                    expiration < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + expiration);
        }
    }

    /** The geofence that Builder makes. */
    final class Circle implements Geofence {
        private final String requestId;
        final double latitude, longitude;
        final float radius;
        final int transitionTypes;
        final long expiresAt;

        Circle(String requestId, double latitude, double longitude, float radius, int transitionTypes, long expiresAt) {
            this.requestId = requestId;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.transitionTypes = transitionTypes;
            this.expiresAt = expiresAt;
        }

        @Override
        public String getRequestId() {
            return requestId;
        }

        boolean contains(Location location) {
            float[] distance = new float[1];
            Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
            return distance[0] <= radius;
        }
    }
}
