/*
 * Reads every shop master row whose delete_flg is 0 into a new list of ShopEntity. It uses the
 * SQLiteDatabase handed to the constructor, which this class never closes; the list is empty when
 * no row matches.
 */
package com.jalrovio.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrovio.db.DatabaseOpenHelper;
import com.jalrovio.db.entity.ShopEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 店舗情報マスタの読み込み
 */
public class ShopDao {
	private final SQLiteDatabase db;

	public ShopDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * 削除されていない全店舗
	 */
	public Iterable<ShopEntity> findAll() {
		List<ShopEntity> result = new ArrayList<ShopEntity>();
		// The projection order fixes the indexes read below: 0 id, 1 brand_ids, 2 latitude, 3
		// longitude. Coordinates are read as text and parsed, so "35.690" becomes 35.69, SQL NULL
		// stays null, and non-numeric text throws NumberFormatException.
		Cursor cursor = db.query(DatabaseOpenHelper.TABLE_NAME_SHOP,
				new String[] {"shop_id", "brand_ids", "latitude", "longitude"},
				"delete_flg = ?", new String[] {"0"}, null, null, null);
		try {
			while (cursor.moveToNext()) {
				result.add(new ShopEntity(cursor.getInt(0), cursor.getString(1),
						cursor.isNull(2) ? null : Double.valueOf(cursor.getString(2)),
						cursor.isNull(3) ? null : Double.valueOf(cursor.getString(3))));
			}
		} finally {
			// Runs even when parsing throws, so the cursor is always closed.
			cursor.close();
		}
		return result;
	}
}
