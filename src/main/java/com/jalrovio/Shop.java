/*
 * Holds a shop's id, brand id string and optional coordinates, keeping the coordinates in a
 * Location. distanceFrom uses it to measure the straight-line distance in meters from another
 * point, or returns null when either coordinate is missing.
 */
package com.jalrovio;

import android.location.Location;
import android.location.LocationManager;

public class Shop {

    private Location mLocation;

    private Float mDistance;

    private int mShopId;
    private String mBrandIds;
    private Double mLatitude;
    private Double mLongitude;

    public Shop(int shopId, Location location) {
        mShopId = shopId;
        mLocation = location;
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
    }

    /**
     * A null latitude or longitude leaves that Location field at its default. mLatitude or
     * mLongitude stays null, and that is what distanceFrom and the getters test.
     */
    public Shop(int shopId, String brandIds, Double latitude, Double longitude) {
        mShopId = shopId;
        mBrandIds = brandIds;

        Location location = new Location(LocationManager.PASSIVE_PROVIDER);
        if (latitude != null) {
            location.setLatitude(latitude);
        }
        if (longitude != null) {
            location.setLongitude(longitude);
        }
        mLocation = location;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public Float distanceFrom(Location location) {
        if (mLatitude != null && mLongitude != null) {
            return location.distanceTo(this.mLocation);
        } else {
            return null;
        }
    }

    public int getShopId() {
        return mShopId;
    }

    public String getBrandIds() {
        return mBrandIds;
    }

    public Location getLocation() {
        return mLocation;
    }

    /**
     * Returns null when no latitude was given; otherwise the value is read back from mLocation.
     */
    public Double getLatitude() {
        if(mLatitude==null){
            return null;
        }
        return this.mLocation.getLatitude();
    }

    public Double getLongitude() {
        if(mLongitude==null){
            return null;
        }
        return this.mLocation.getLongitude();
    }

    public Float getDistance() {
        return mDistance;
    }
}
