package com.jalrovio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseOpenHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void newDatabaseHasEveryTableAndColumnAtVersion6() {
        SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getReadableDatabase();
        assertEquals(6, db.getVersion());
        for (String table : new String[] {DatabaseOpenHelper.TABLE_NAME_BEACON, DatabaseOpenHelper.TABLE_NAME_SHOP_ACTION,
                DatabaseOpenHelper.TABLE_NAME_BEACON_SHOP, DatabaseOpenHelper.TABLE_NAME_NEWS}) {
            // The table name is the failure message, so the report names the missing table.
            assertTrue(table, !columns(db, table).isEmpty());
        }
        assertTrue(columns(db, DatabaseOpenHelper.TABLE_NAME_BEACON_NOTIFICATION_HIS).containsAll(List.of("control_id", "action_id")));
        assertTrue(columns(db, DatabaseOpenHelper.TABLE_NAME_BEACON_NOTIFICATION_HIS_TRANS_FIL).containsAll(List.of("control_id", "action_id")));
        assertTrue(columns(db, DatabaseOpenHelper.TABLE_NAME_EVENT).contains("mypage_non_disp_flg"));
        assertTrue(columns(db, DatabaseOpenHelper.TABLE_NAME_SHOP).contains("brand_ids"));
        assertTrue(columns(db, DatabaseOpenHelper.TABLE_NAME_BEACON_ACTION).contains("purchase_item_cd"));
    }

    @Test
    public void upgradeFromVersion3RunsOnlyLaterStepsAndKeepsRows() {
        // Only the tables that steps 4 to 6 alter; rerunning step 2 or 3 would fail on them.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("masterdata"), null);
        old.execSQL("create table " + DatabaseOpenHelper.TABLE_NAME_SHOP + " (shop_id integer, update_datetime text)");
        old.execSQL("create table " + DatabaseOpenHelper.TABLE_NAME_BEACON_ACTION + " (beacon_action_id integer)");
        old.execSQL("create table " + DatabaseOpenHelper.TABLE_NAME_EVENT + " (event_id integer)");
        old.execSQL("insert into " + DatabaseOpenHelper.TABLE_NAME_SHOP + " values (7, '2026-01-01')");
        old.execSQL("insert into " + DatabaseOpenHelper.TABLE_NAME_EVENT + " values (8)");
        // Version 3 makes the helper take its upgrade path from 3 to 6 instead of creating the
        // tables.
        old.setVersion(3);
        old.close();

        SQLiteDatabase db = new DatabaseOpenHelper(context).getWritableDatabase();
        assertEquals(6, db.getVersion());
        assertTrue(columns(db, DatabaseOpenHelper.TABLE_NAME_BEACON_ACTION).contains("purchase_item_cd"));
        try (Cursor shop = db.rawQuery("select shop_id, brand_ids from " + DatabaseOpenHelper.TABLE_NAME_SHOP, null);
             Cursor event = db.rawQuery("select event_id, mypage_non_disp_flg from " + DatabaseOpenHelper.TABLE_NAME_EVENT, null)) {
            assertTrue(shop.moveToFirst() && event.moveToFirst());
            assertEquals(7, shop.getInt(0));
            // Rows survive the upgrade: the added brand_ids column is NULL for the old shop row,
            // while the added mypage_non_disp_flg reads 0 for the old event row.
            assertTrue(shop.isNull(1));
            assertEquals(8, event.getInt(0));
            assertEquals(0, event.getInt(1));
        }
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("pragma table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                // Column 1 of table_info is the column name.
                names.add(c.getString(1));
            }
        }
        return names;
    }
}
