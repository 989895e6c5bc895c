/*
 * Maps image file names such as "12.png" to the app's drawable resource IDs, and maps a map's
 * actionType string to a built-in Android menu icon. The name table is a static map that the first
 * call to getInstance fills. Later calls return the same instance without rebuilding it. Because
 * getDrawable is an instance method, a caller has to go through getInstance first, and that call
 * guarantees the map exists before any lookup. getUrlIcon is static and independent of the table,
 * returning platform android.R IDs rather than the app's own R IDs.
 */
package com.rentaza.mclient.common;

import com.zalralia.mclient.activity.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片容器类
 */
public class DrawableContainer{
	/**
	 * Holds the single instance; it stays null until the first getInstance call.
	 */
	private static DrawableContainer instance =null;
	/**
	 * Shared by all callers and written only inside getInstance; getDrawable reads from it.
	 */
	private static Map<String,Integer> map = null;
	
	/**
	 * 获取图片容器的单例模式
	 */
	public static DrawableContainer getInstance() {
		// On the second and later calls this returns at once, so the map below is built exactly
		// once.
		if(instance!=null){
			return instance;
		}else{
			// After creating the instance, execution falls through past the if/else to fill the
			// map; only this first-call path reaches the puts.
			instance = new DrawableContainer();
		}
		// Keys are file names with the .png extension, and values are the drawable IDs of the
		// app's R class.
		map = new HashMap<String, Integer>();
		map.put("0.png", R.drawable.menu_0);
		map.put("1.png", R.drawable.menu_1);
		map.put("2.png", R.drawable.menu_2);
		map.put("3.png", R.drawable.menu_3);
		map.put("4.png", R.drawable.menu_4);
		map.put("5.png", R.drawable.menu_5);
		map.put("6.png", R.drawable.menu_6);
		map.put("7.png", R.drawable.menu_7);
		map.put("8.png", R.drawable.menu_8);
		map.put("9.png", R.drawable.menu_9);
		map.put("10.png", R.drawable.menu_10);
		map.put("11.png", R.drawable.menu_11);
		map.put("12.png", R.drawable.menu_12);
		map.put("13.png", R.drawable.menu_13);
		map.put("14.png", R.drawable.menu_14);
		map.put("15.png", R.drawable.menu_15);
		map.put("16.png", R.drawable.menu_16);
		map.put("17.png", R.drawable.menu_17);
		map.put("18.png", R.drawable.menu_18);
		map.put("19.png", R.drawable.menu_19);
		// No entry is made for "20.png", so getDrawable("20.png") returns null.
		map.put("21.png", R.drawable.menu_21);
		map.put("22.png", R.drawable.menu_22);
		map.put("23.png", R.drawable.menu_23);
		map.put("24.png", R.drawable.menu_24);
		map.put("25.png", R.drawable.menu_25);
		map.put("26.png", R.drawable.menu_26);
		map.put("27.png", R.drawable.menu_27);
		map.put("28.png", R.drawable.menu_28);
		map.put("29.png", R.drawable.menu_29);
		map.put("30.png", R.drawable.menu_30);
		map.put("31.png", R.drawable.menu_31);
		map.put("32.png", R.drawable.menu_32);
		map.put("33.png", R.drawable.menu_33);
		map.put("34.png", R.drawable.menu_34);
		map.put("35.png", R.drawable.menu_35);
		// An alias, so "menu.png" resolves to the same resource as "0.png".
		map.put("menu.png", R.drawable.menu_0);
		
		
		// Keys "36.png" through "40.png" are absent, so lookups of them return null, like any
		// other unknown key.
		map.put("41.png", R.drawable.menu_41);
		map.put("42.png", R.drawable.menu_42);
		map.put("43.png", R.drawable.menu_43);
		map.put("44.png", R.drawable.menu_44);
		map.put("45.png", R.drawable.menu_45);
		map.put("46.png", R.drawable.menu_46);
		map.put("47.png", R.drawable.menu_47);
		map.put("48.png", R.drawable.menu_48);
		map.put("49.png", R.drawable.menu_49);
		map.put("50.png", R.drawable.menu_50);
		map.put("51.png", R.drawable.menu_51);
		map.put("52.png", R.drawable.menu_52);
		map.put("53.png", R.drawable.menu_53);
		map.put("54.png", R.drawable.menu_54);
		map.put("55.png", R.drawable.menu_55);
		map.put("56.png", R.drawable.menu_56);
		map.put("57.png", R.drawable.menu_57);
		map.put("58.png", R.drawable.menu_58);
		map.put("59.png", R.drawable.menu_59);
		map.put("60.png", R.drawable.menu_60);
		map.put("61.png", R.drawable.menu_61);
		map.put("62.png", R.drawable.menu_62);
		map.put("63.png", R.drawable.menu_63);
		map.put("64.png", R.drawable.menu_64);
		map.put("65.png", R.drawable.menu_65);
		map.put("66.png", R.drawable.menu_66);
		map.put("67.png", R.drawable.menu_67);
		map.put("68.png", R.drawable.menu_68);
		map.put("69.png", R.drawable.menu_69);
		map.put("70.png", R.drawable.menu_70);
		map.put("71.png", R.drawable.menu_71);
		map.put("72.png", R.drawable.menu_72);
		map.put("73.png", R.drawable.menu_73);
		map.put("74.png", R.drawable.menu_74);
		map.put("75.png", R.drawable.menu_75);
		map.put("76.png", R.drawable.menu_76);
		map.put("77.png", R.drawable.menu_77);
		map.put("78.png", R.drawable.menu_78);
		map.put("79.png", R.drawable.menu_79);
		map.put("80.png", R.drawable.menu_80);
		map.put("81.png", R.drawable.menu_81);
		map.put("82.png", R.drawable.menu_82);
		map.put("83.png", R.drawable.menu_83);
		map.put("84.png", R.drawable.menu_84);
		map.put("85.png", R.drawable.menu_85);
		map.put("86.png", R.drawable.menu_86);
		map.put("87.png", R.drawable.menu_87);
		map.put("88.png", R.drawable.menu_88);
		map.put("89.png", R.drawable.menu_89);
		map.put("90.png", R.drawable.menu_90);
		map.put("91.png", R.drawable.menu_91);
		map.put("92.png", R.drawable.menu_92);
		map.put("93.png", R.drawable.menu_93);
		map.put("94.png", R.drawable.menu_94);
		map.put("95.png", R.drawable.menu_95);
		map.put("96.png", R.drawable.menu_96);
		map.put("97.png", R.drawable.menu_97);
		map.put("98.png", R.drawable.menu_98);
		map.put("99.png", R.drawable.menu_99);
		
		map.put("100.png", R.drawable.menu_100);
		map.put("101.png", R.drawable.menu_101);
		map.put("102.png", R.drawable.menu_102);
		map.put("103.png", R.drawable.menu_103);
		map.put("104.png", R.drawable.menu_104);
		map.put("105.png", R.drawable.menu_105);
		map.put("106.png", R.drawable.menu_106);
		map.put("107.png", R.drawable.menu_107);
		map.put("108.png", R.drawable.menu_108);
		map.put("109.png", R.drawable.menu_109);
		
		map.put("110.png", R.drawable.menu_110);
		map.put("111.png", R.drawable.menu_111);
		map.put("112.png", R.drawable.menu_112);
		map.put("113.png", R.drawable.menu_113);
		map.put("114.png", R.drawable.menu_114);
		map.put("115.png", R.drawable.menu_115);
		map.put("116.png", R.drawable.menu_116);
		map.put("117.png", R.drawable.menu_117);
		map.put("118.png", R.drawable.menu_118);
		map.put("119.png", R.drawable.menu_119);
		
		map.put("120.png", R.drawable.menu_120);
		map.put("121.png", R.drawable.menu_121);
		map.put("122.png", R.drawable.menu_122);
		map.put("123.png", R.drawable.menu_123);
		map.put("124.png", R.drawable.menu_124);
		map.put("125.png", R.drawable.menu_125);
		map.put("126.png", R.drawable.menu_126);
		map.put("127.png", R.drawable.menu_127);
		map.put("128.png", R.drawable.menu_128);
		map.put("129.png", R.drawable.menu_129);
		
		
		map.put("130.png", R.drawable.menu_130);
		map.put("131.png", R.drawable.menu_131);
		map.put("132.png", R.drawable.menu_132);
		map.put("133.png", R.drawable.menu_133);
		map.put("134.png", R.drawable.menu_134);
		map.put("135.png", R.drawable.menu_135);
		map.put("136.png", R.drawable.menu_136);
		map.put("137.png", R.drawable.menu_137);
		map.put("138.png", R.drawable.menu_138);
		map.put("139.png", R.drawable.menu_139);
		
		map.put("140.png", R.drawable.menu_140);
		map.put("141.png", R.drawable.menu_141);
		map.put("142.png", R.drawable.menu_142);
		map.put("143.png", R.drawable.menu_143);
		map.put("144.png", R.drawable.menu_144);
		map.put("145.png", R.drawable.menu_145);
		map.put("146.png", R.drawable.menu_146);
		map.put("147.png", R.drawable.menu_147);
		map.put("148.png", R.drawable.menu_148);
		map.put("149.png", R.drawable.menu_149);
		
		
		
		map.put("150.png", R.drawable.menu_150);
		map.put("151.png", R.drawable.menu_151);
		map.put("152.png", R.drawable.menu_152);
		map.put("153.png", R.drawable.menu_153);
		map.put("154.png", R.drawable.menu_154);
		map.put("155.png", R.drawable.menu_155);
		map.put("156.png", R.drawable.menu_156);
		map.put("157.png", R.drawable.menu_157);
		map.put("158.png", R.drawable.menu_158);
		map.put("159.png", R.drawable.menu_159);
		
		map.put("160.png", R.drawable.menu_160);
		map.put("161.png", R.drawable.menu_161);
		map.put("162.png", R.drawable.menu_162);
		map.put("163.png", R.drawable.menu_163);
		map.put("164.png", R.drawable.menu_164);
		map.put("165.png", R.drawable.menu_165);
		map.put("166.png", R.drawable.menu_166);
		map.put("167.png", R.drawable.menu_167);
		map.put("168.png", R.drawable.menu_168);
		map.put("169.png", R.drawable.menu_169);
		// This is the last numbered key; any name above "170.png" gets null from getDrawable.
		map.put("170.png", R.drawable.menu_170);
		
		
		// Only the first-call path reaches this return; later calls leave at the early return
		// above.
		return instance;
	} 
	/**
	 * 根据指定的key获取图片资源id
	 * @param key
	 */
	public Integer getDrawable(String key){
		// Returns null for any name not put in getInstance, so callers must handle a null Integer;
		// a null key also gives null, because HashMap accepts null keys.
		return map.get(key);
	}
	
	/**
	 * Works without getInstance and ignores the name table; it reads only the "actionType" entry
	 * of the given map.
	 */
	public static Integer getUrlIcon(Map url){
		Integer drawableId;
		// A null map gets the send icon instead of a lookup.
		if(url == null) return android.R.drawable.ic_menu_send;
		// A non-null map must hold a String under "actionType"; a value of another type fails this
		// cast with ClassCastException.
		String actionType = (String)url.get("actionType");
		// Matching ignores case, so "DELETE" or "Delete" both pick the delete icon. Each test is
		// an exact match, so "report_query" never falls through to the "report" branch.
		if(actionType.equalsIgnoreCase("forward_list")){
			drawableId = android.R.drawable.ic_menu_agenda;
		}else if(actionType.equalsIgnoreCase("forward_edit")){
			drawableId = android.R.drawable.ic_menu_edit;
		}else if(actionType.equalsIgnoreCase("forward_view")){
			drawableId = android.R.drawable.ic_menu_view;
		}else if(actionType.equalsIgnoreCase("delete")){
			drawableId = android.R.drawable.ic_menu_delete;
		}else if(actionType.equalsIgnoreCase("save")){
			drawableId = android.R.drawable.ic_menu_save;
		}else if(actionType.equalsIgnoreCase("biz_service")){
			drawableId = android.R.drawable.ic_menu_manage;
		}else if(actionType.equalsIgnoreCase("report_query")){
			drawableId = android.R.drawable.ic_menu_search;
		}else if(actionType.equalsIgnoreCase("report")){
			drawableId = android.R.drawable.ic_menu_report_image;
		}else{
			// Any actionType not listed above, for example "export", gets the preferences icon.
			drawableId = android.R.drawable.ic_menu_preferences;
		}
		return drawableId;
	}
	
}
