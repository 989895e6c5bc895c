package com.rentaza.mclient.sqlite;

/**
 * 翻页控制
 * <p>DBHelper.query takes it and hands it back unchanged in the RecordSet; no caller reads or sets
 * anything on it.
 */
public class PageControl {
}
