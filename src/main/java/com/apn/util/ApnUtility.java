/*
 * Writes to the system telephony carriers provider. AddYidongApn inserts a "cmnet" row for MCC 460
 * / MNC 00 and returns its _id. setDefaultApn stores such an _id as the preferred APN.
 */
package com.apn.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

/**
 * APN设置工具：新增中国移动的APN，设置默认APN（content://telephony/carriers）
 */
public class ApnUtility {

	/** APN表 */
	private static final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
	/** 当前默认APN */
	private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	private Context context;

	public ApnUtility(Context context) {
		this.context = context;
	}

	/**
	 * 设置默认APN
	 * 
	 * @param id APN表中的_id
	 */
	public void setDefaultApn(int id) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		// apn_id holds the carriers table _id of the row to prefer. No selection is passed, so the
		// preferapn URI alone names the target.
		values.put("apn_id", id);
		resolver.update(PREFERRED_APN_URI, values, null, null);
		Log.v("apn", "default apn:" + id);
	}

	/**
	 * 新增中国移动cmnet的APN
	 * 
	 * @return 新增APN的_id，没有新增时为-1
	 */
	public int AddYidongApn() {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("name", "中国移动 CMNET");
		values.put("apn", "cmnet");
		values.put("mcc", "460");
		values.put("mnc", "00");
		// numeric is mcc followed by mnc, "460" + "00".
		values.put("numeric", "46000");
		values.put("type", "default");
		// -1 stays when insert returns null. Otherwise parseId reads the last path segment, so
		// .../carriers/12 gives 12, narrowed from long to int.
		int id = -1;
		Uri newRow = resolver.insert(APN_TABLE_URI, values);
		if (newRow != null) {
			id = (int) ContentUris.parseId(newRow);
		}
		return id;
	}
}
