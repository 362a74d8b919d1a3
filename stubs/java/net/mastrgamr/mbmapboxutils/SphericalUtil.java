// Stand-in for net.mastrgamr:mbmapboxutils (not served): great-circle geometry on Mapbox's LatLng, on a sphere of
// the Earth's mean radius.
package net.mastrgamr.mbmapboxutils;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class SphericalUtil {
    static final double EARTH_RADIUS = 6371009;

    // Distance in metres between two points, by the haversine formula.
    public static double computeDistanceBetween(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.getLongitude() - from.getLongitude());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // The point reached from `from` after `distance` metres along the great circle leaving at `heading` degrees
    // clockwise from north.
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        double angle = distance / EARTH_RADIUS;
        double bearing = Math.toRadians(heading);
        double lat1 = Math.toRadians(from.getLatitude());
        double lng1 = Math.toRadians(from.getLongitude());
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angle) + Math.cos(lat1) * Math.sin(angle) * Math.cos(bearing));
        double lng2 = lng1 + Math.atan2(Math.sin(bearing) * Math.sin(angle) * Math.cos(lat1),
                Math.cos(angle) - Math.sin(lat1) * Math.sin(lat2));
        return new LatLng(Math.toDegrees(lat2), wrapLongitude(Math.toDegrees(lng2)));
    }

    static double wrapLongitude(double lng) {
        double wrapped = ((lng + 180) % 360 + 360) % 360 - 180;
        return wrapped == -180 && lng > 0 ? 180 : wrapped;
    }
}
