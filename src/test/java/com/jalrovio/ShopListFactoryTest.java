/*
 * Checks ShopListFactory and ShopDistanceComparator against rows written straight into the shop
 * table of a real database, with a fixed Tokyo position as the current location. Lists are
 * requested per request code, which is the first argument to get.
 */
package com.jalrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;

import com.jalrovio.db.DatabaseOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopListFactoryTest {
    private final SQLiteDatabase db = new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    private final Location tokyo = location(35.681, 139.767);

    @Test
    public void getSortsLocatedUndeletedShopsNearestFirst() {
        insert(1, "34.702", "135.495", false); // 大阪
        insert(2, "35.690", "139.700", false); // 新宿
        insert(3, null, "139.767", false);
        insert(4, "35.681", "139.767", true);
        // Shop 3 lacks a latitude and shop 4 is deleted, so only 2 and 1 remain. Shop 2 is about 6
        // km away (0.067° of longitude at 35.7° N) and shop 1 about 400 km, so 2 comes first.
        assertEquals(Arrays.asList(2, 1), ids(ShopListFactory.get(101, tokyo, db)));
    }

    @Test
    public void getCachesPerRequestUntilNeedsRecreate() {
        insert(1, "34.702", "135.495", false);
        // get caches one list per request code, so the row inserted below stays invisible to 102.
        // needsRecreate() then drops the cache for every code, which the 103 assertion checks.
        List<Shop> first = ShopListFactory.get(102, tokyo, db);
        ShopListFactory.get(103, tokyo, db);
        insert(2, "35.690", "139.700", false);
        assertSame(first, ShopListFactory.get(102, tokyo, db));
        ShopListFactory.needsRecreate();
        assertEquals(Arrays.asList(2, 1), ids(ShopListFactory.get(102, tokyo, db)));
        assertEquals(Arrays.asList(2, 1), ids(ShopListFactory.get(103, tokyo, db)));
    }

    @Test
    public void comparatorSortsShopsWithoutCoordinatesLast() {
        Shop unknown = new Shop(1, null, null, null);
        Shop near = new Shop(2, null, 35.690, 139.700);
        Shop far = new Shop(3, null, 34.702, 135.495);
        List<Shop> shops = new ArrayList<>(Arrays.asList(unknown, far, near));
        shops.sort(new ShopDistanceComparator(tokyo));
        assertEquals(Arrays.asList(2, 3, 1), ids(shops));
        // A shop missing either coordinate counts as unknown, and two unknown shops compare equal.
        assertEquals(0, new ShopDistanceComparator(tokyo).compare(unknown, new Shop(4, null, 35.0, null)));
    }

    private void insert(int shopId, String latitude, String longitude, boolean deleted) {
        ContentValues values = new ContentValues();
        values.put("shop_id", shopId);
        // Coordinates go in as strings because ShopDao reads them with getString and parses them;
        // null leaves the column NULL.
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("update_datetime", "2026-12-01 00:00:00");
        // true is stored as 1, so ShopDao's delete_flg filter drops the row.
        values.put("delete_flg", deleted);
        db.insertOrThrow(DatabaseOpenHelper.TABLE_NAME_SHOP, null, values);
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.PASSIVE_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static List<Integer> ids(List<Shop> shops) {
        List<Integer> ids = new ArrayList<>();
        for (Shop shop : shops) {
            ids.add(shop.getShopId());
        }
        return ids;
    }
}
