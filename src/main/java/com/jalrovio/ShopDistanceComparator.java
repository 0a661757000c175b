/*
 * Orders shops by their distance from one reference Location, nearest first, with shops lacking
 * coordinates after all others.
 */
package com.jalrovio;

import android.location.Location;
import android.location.LocationManager;

import java.util.Comparator;

public class ShopDistanceComparator implements Comparator<Shop> {

    private Location mLocation;

    public ShopDistanceComparator(Location location) {
        this.mLocation = location;
    }

    public ShopDistanceComparator(double latitude, double longitude) {
        Location location = new Location(LocationManager.PASSIVE_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        mLocation = location;
    }

    @Override
    public int compare(Shop a, Shop b) {
        if (a.distanceFrom(mLocation) == b.distanceFrom(mLocation)) {
            return 0;
        } else if (a.distanceFrom(mLocation) == null) {
            return 1;
        } else if (b.distanceFrom(mLocation) == null) {
            return -1;
        }
        // Sorts in ascending order: for distances 120.5 and 80.0 the result is positive, so the
        // 80.0 shop comes first.
        return Float.compare(a.distanceFrom(mLocation), b.distanceFrom(mLocation));
    }

}
