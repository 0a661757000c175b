/*
 * Caches distance-sorted shop lists in a static map keyed by a caller-chosen request id. get
 * returns the cached list when present; otherwise it reads all shops from the database, drops
 * those without both coordinates, and sorts the rest from the given location. needsRecreate
 * empties the cache, so the next get for each id rebuilds. The location is used only when
 * building, so a cached list keeps the order of the location it was built with.
 */
package com.jalrovio;

import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import com.jalrovio.db.dao.ShopDao;
import com.jalrovio.db.entity.ShopEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 近い順にソートした店舗リストを提供します。
 */
public class ShopListFactory {
    /**
     * Pool of shoplist instances for cache
     */
    private static HashMap<Integer, List<Shop>> pool;

    private static boolean needsRecreate = false;

    private static final String TAG = "ShopListFactory";

    private ShopListFactory() {
        pool = new HashMap<Integer, List<Shop>>();
    }

    /**
     * ShopList取得
     *
     * @param request 識別用ID
     * @param location　基準位置
     */
    public synchronized static List<Shop> get(int request, Location location, SQLiteDatabase database) {
        // pool is created lazily here; create writes into pool and so relies on get or the
        // constructor having made it first.
        if (pool == null) {
            pool = new HashMap<Integer, List<Shop>>();
        }
        List<Shop> shopList = pool.get(request);
        if (shopList == null || needsRecreate) {
            shopList = create(request, location, database);
            // The flag is reset after one rebuild, but needsRecreate also cleared the map, so
            // other ids still rebuild on their first get.
            needsRecreate = false;
        }
        return shopList;
    }

    /**
     * ShopListを新規作成
     */
    public static List<Shop> create(int request, Location location, SQLiteDatabase database) {
        List<Shop> shopList = createShopList(database);
        Collections.sort(shopList, new ShopDistanceComparator(location));
        pool.put(request, shopList);
        return shopList;
    }

    public synchronized static void needsRecreate() {
        needsRecreate = true;
        if (pool != null) {
            pool.clear();
        }
    }

    /**
     * Shopリストを作成 (緯度・経度情報を持つShopのみのリスト)
     */
    private static List<Shop> createShopList(SQLiteDatabase database) {
        Log.d(TAG, "createShopList()");
        List<Shop> result = new ArrayList<Shop>();

        ShopDao dao = new ShopDao(database);
        Iterable<ShopEntity> shopEntities = dao.findAll();
        for (ShopEntity shopEntity : shopEntities) {
            if (shopEntity.getLatitude() != null && shopEntity.getLongitude() != null) {
                Shop shop = new Shop(shopEntity.getShopId(), shopEntity.getBrandIds(), shopEntity.getLatitude(),
                        shopEntity.getLongitude());
                result.add(shop);
            }
        }
        return result;
    }
}
