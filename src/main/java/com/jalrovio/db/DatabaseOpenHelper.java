/*
 * Builds and migrates a local SQLite database of shop, beacon, visit-history, event and news data.
 * A fresh install runs every schema step from 1 to 6 inside one transaction in onCreate. An
 * existing database runs only the steps above its stored version, in onUpgrade. Each step issues
 * raw CREATE TABLE or ALTER TABLE statements built from the public table-name constants, which
 * other code can also use to query the same tables. getInstance hands out one shared helper.
 */
package com.jalrovio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "masterdata";
	/**
	 * A new schema step needs this raised by one and a call added in both onCreate and onUpgrade,
	 * so fresh and upgraded databases end up with the same tables.
	 */
	private static final int DB_VERSION = 6;
	/**
	 * Each name puts the shared "7036" segment into a fixed pattern, so this one becomes
	 * t_7036_t_td_shp_shop.
	 */
	public static final String TABLE_NAME_SHOP = String.format("t_%s_t_td_shp_shop", "7036");
	public static final String TABLE_NAME_BEACON = String.format("t_%s_t_td_bcn_beacon", "7036");
	public static final String TABLE_NAME_SHOP_ACTION = String.format("t_%s_t_td_shp_shop_action", "7036");
	public static final String TABLE_NAME_BEACON_ACTION = String.format("t_%s_t_td_bcn_beacon_action", "7036");
	public static final String TABLE_NAME_BEACON_SHOP = String.format("t_%s_t_td_bcn_beacon_shop", "7036");
	public static final String TABLE_NAME_BEACON_NOTIFICATION_HIS = String.format("t_%s_t_tt_bcn_beacon_notification_his", "7036");
	/**
	 * Unlike the other names, this one has no "7036" segment.
	 */
	public static final String TABLE_NAME_BEACON_NOTIFICATION_HIS_TRANS_FIL = "t_beacon_notification_his_trans_fil";
	public static final String TABLE_NAME_EVENT = String.format("t_%s_t_td_evt_event", "7036"); // イベント情報TN
	public static final String TABLE_NAME_NEWS = String.format("t_%s_t_td_nws_news", "7036"); // ニュース情報TN

	private static DatabaseOpenHelper instance = null;

	/**
	 * The helper is created lazily, and synchronized keeps two concurrent first calls from
	 * building two helpers. Only the context from the first call is kept; contexts passed later
	 * are ignored.
	 */
	public static synchronized DatabaseOpenHelper getInstance(Context context){
		if(instance == null){
			instance = new DatabaseOpenHelper(context);
		}
		return instance;
	}

	public DatabaseOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// マスターデータの更新順番はupdateDbVersionNNNを参照
		db.beginTransaction();
		try {
			updateDbVersion1(db);
			updateDbVersion2(db);
			updateDbVersion3(db);
			updateDbVersion4(db);
			updateDbVersion5(db);
			updateDbVersion6(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// updateDbVersion1は作成時のみの実行なので、以降のときは不要。
		if(oldVersion < newVersion) {
			db.beginTransaction();
			try {
				// These are separate ifs, not else-ifs, so every missing step runs. The order
				// matters because later steps alter tables that earlier ones create; step 4 alters
				// the event table made in step 3.
				if(oldVersion < 2) {
					updateDbVersion2(db);
				}
				if(oldVersion < 3) {
					updateDbVersion3(db);
				}
				if(oldVersion < 4) {
					updateDbVersion4(db);
				}
				if(oldVersion < 5) {
					updateDbVersion5(db);
				}
				if(oldVersion < 6) {
					updateDbVersion6(db);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Creates the seven base tables. Most of them get an id column declared unique not null,
	 * update and delete timestamps kept as text, and a delete_flg that defaults to 0.
	 */
	private void updateDbVersion1(SQLiteDatabase db) {
		// 店舗情報マスタ：店舗情報
		String shopSql = String.format("create table %s (", TABLE_NAME_SHOP);
		shopSql += "shop_id integer unique not null,";
		shopSql += "latitude text,";
		shopSql += "longitude text,";
		shopSql += "update_datetime text not null,";
		shopSql += "delete_datetime text,";
		shopSql += "delete_flg boolean not null default 0";
		shopSql += ");";
		db.execSQL(shopSql);

		// 店舗情報マスタ：ビーコン情報
		String beaconSql= String.format("create table %s (", TABLE_NAME_BEACON);
		beaconSql += "beacon_id integer unique not null,";
		beaconSql += "proximity_uuid text not null,";
		beaconSql += "major_val integer not null,";
		beaconSql += "minor_val integer not null,";
		beaconSql += "update_datetime text not null,";
		beaconSql += "delete_datetime text,";
		beaconSql += "delete_flg boolean not null default 0";
		beaconSql += ");";
		db.execSQL(beaconSql);

		// 店舗情報マスタ：来店時動作
		String shopActionSql = String.format("create table %s (", TABLE_NAME_SHOP_ACTION);
		shopActionSql += "shop_action_id integer unique not null,";
		shopActionSql += "shop_id integer not null,";
		shopActionSql += "control_id integer not null,";
		shopActionSql += "action_id integer not null,";
		shopActionSql += "control_val integer default 0,";
		shopActionSql += "update_datetime text not null,";
		shopActionSql += "delete_datetime text,";
		shopActionSql += "delete_flg boolean not null default 0";
		shopActionSql += ");";
		db.execSQL(shopActionSql);

		// 店舗情報マスタ：ビーコン反応時動作
		String beaconActionSql = String.format("create table %s (", TABLE_NAME_BEACON_ACTION);
		beaconActionSql += "beacon_action_id integer unique not null,";
		beaconActionSql += "beacon_id integer not null,";
		beaconActionSql += "control_id integer not null,";
		beaconActionSql += "action_id integer not null,";
		beaconActionSql += "control_val integer default 0,";
		beaconActionSql += "update_datetime text not null,";
		beaconActionSql += "delete_datetime text,";
		beaconActionSql += "delete_flg boolean not null default 0";
		beaconActionSql += ");";
		db.execSQL(beaconActionSql);

		// 店舗情報マスタ：ビーコン店舗紐付け
		String beaconShopSql = String.format("create table %s (", TABLE_NAME_BEACON_SHOP);
		beaconShopSql += "beacon_shop_id integer unique not null,";
		beaconShopSql += "beacon_id integer not null,";
		beaconShopSql += "shop_id integer not null,";
		beaconShopSql += "update_datetime text not null,";
		beaconShopSql += "delete_datetime text,";
		beaconShopSql += "delete_flg boolean not null default 0";
		beaconShopSql += ");";
		db.execSQL(beaconShopSql);

		// 店舗情報マスタ：店舗来店履歴（BLE）
		String beaconHistorySql = String.format("create table %s (", TABLE_NAME_BEACON_NOTIFICATION_HIS);
		// This id is unique but nullable, and SQLite lets a unique column hold several NULL rows.
		beaconHistorySql += "beacon_notification_id integer unique,";
		beaconHistorySql += "beacon_id integer,";
		beaconHistorySql += "shop_id integer,";
		beaconHistorySql += "member_id integer not null,";
		beaconHistorySql += "notification_datetime text,";
		beaconHistorySql += "delete_datetime text,";
		beaconHistorySql += "delete_flg boolean not null default 0";
		beaconHistorySql += ");";
		db.execSQL(beaconHistorySql);

		// 来店処理用 一時ファイル
		String beaconHistoryTransFilSql = String.format("create table %s (", TABLE_NAME_BEACON_NOTIFICATION_HIS_TRANS_FIL);
		beaconHistoryTransFilSql += "beacon_id integer,";
		beaconHistoryTransFilSql += "shop_id integer,";
		beaconHistoryTransFilSql += "member_id integer not null,";
		beaconHistoryTransFilSql += "update_datetime text not null";
		beaconHistoryTransFilSql += ");";
		db.execSQL(beaconHistoryTransFilSql);
	}

	private void updateDbVersion2(SQLiteDatabase db){
		// SQLite needs a default when ALTER TABLE adds a NOT NULL column. Existing history rows
		// therefore get control_id 1, and the next statement gives them action_id 0.
		String sql = String.format("alter table %s", TABLE_NAME_BEACON_NOTIFICATION_HIS) + " add control_id integer not null default 1";
		db.execSQL(sql);
		sql = String.format("alter table %s add action_id integer not null default 0",
				TABLE_NAME_BEACON_NOTIFICATION_HIS);
		db.execSQL(sql);

		// 来店処理用 一時ファイル
		sql = String.format("alter table %s add control_id integer not null default 1",
				TABLE_NAME_BEACON_NOTIFICATION_HIS_TRANS_FIL);
		db.execSQL(sql);
		sql = String.format("alter table %s add action_id integer not null default 0",
				TABLE_NAME_BEACON_NOTIFICATION_HIS_TRANS_FIL);
		db.execSQL(sql);
	}

	private void updateDbVersion3(SQLiteDatabase db) {
		// イベント情報マスタのテーブル作成
		String eventSql = String.format("create table %s (", TABLE_NAME_EVENT);
		eventSql += "event_id integer unique,";
		eventSql += "period_start text,";
		eventSql += "period_end text";
		eventSql += ");";
		db.execSQL(eventSql);
		
		// ニュース情報マスタのテーブル作成
		String newsSql = String.format("create table %s (", TABLE_NAME_NEWS);
		newsSql += "news_id integer unique,";
		newsSql += "period_start text,";
		newsSql += "period_end text";
		newsSql += ");";
		db.execSQL(newsSql);
		
	}
	
	private void updateDbVersion4(SQLiteDatabase db){
		// Existing event rows get mypage_non_disp_flg 0.
		String sql = String.format("alter table %s add mypage_non_disp_flg integer not null default 0", TABLE_NAME_EVENT);
		db.execSQL(sql);
	}
	
	private void updateDbVersion5(SQLiteDatabase db){
		// The column is nullable with no default, so existing shop rows read NULL for brand_ids.
		String sql = String.format("alter table %s add brand_ids text", TABLE_NAME_SHOP);
		db.execSQL(sql);
	}

	private void updateDbVersion6(SQLiteDatabase db){
		// Existing beacon-action rows read NULL for purchase_item_cd.
		String sql = String.format("alter table %s add purchase_item_cd text", TABLE_NAME_BEACON_ACTION);
		db.execSQL(sql);
	}
}
