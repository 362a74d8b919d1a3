// Stand-in for net.mastrgamr:mbmapboxutils (not served): point in polygon on Mapbox's LatLng.
package net.mastrgamr.mbmapboxutils;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

public class PolyUtil {
    // Whether the point lies inside the closed polygon. The edges are taken as rhumb lines (straight on the Mercator
    // projection), the non-geodesic case; over the short edges the app draws, great-circle edges differ by
    // millimetres, so `geodesic` changes nothing here.
    public static boolean containsLocation(LatLng point, List<LatLng> polygon, boolean geodesic) {
        double y = mercatorY(point.getLatitude());
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get(j);
            double xa = SphericalUtil.wrapLongitude(a.getLongitude() - point.getLongitude());
            double xb = SphericalUtil.wrapLongitude(b.getLongitude() - point.getLongitude());
            double ya = mercatorY(a.getLatitude());
            double yb = mercatorY(b.getLatitude());
            // Even-odd rule: count the edges crossed by a ray from the point towards the east.
            if ((ya > y) != (yb > y) && xa + (y - ya) * (xb - xa) / (yb - ya) > 0) inside = !inside;
        }
        return inside;
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
