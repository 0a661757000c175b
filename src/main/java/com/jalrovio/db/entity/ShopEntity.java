/*
 * Immutable value for one shop row as ShopDao builds it. The coordinates are boxed Doubles, so a
 * NULL column stays null instead of becoming 0.0, and shops without a position can be told apart.
 */
package com.jalrovio.db.entity;

/**
 * 店舗情報マスタの1行
 */
public class ShopEntity {
	private final int shopId;
	private final String brandIds;
	private final Double latitude;
	private final Double longitude;

	public ShopEntity(int shopId, String brandIds, Double latitude, Double longitude) {
		this.shopId = shopId;
		this.brandIds = brandIds;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getShopId() {
		return shopId;
	}

	public String getBrandIds() {
		return brandIds;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}
}
