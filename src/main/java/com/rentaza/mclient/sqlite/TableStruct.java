/*
 * Describes a table as a name, a list of field descriptions and the name of its primary-key
 * column. The description is built either by parsing a CREATE TABLE statement or from a
 * configuration map, and getCreateTableSql turns it back into a CREATE TABLE statement. In both
 * constructors, primaryKey ends up holding the last field flagged as a primary key, or stays null
 * if no field is flagged.
 */
package com.rentaza.mclient.sqlite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表字段结构定义
 */
public class TableStruct {
	private String tableName;
	private String primaryKey;
	
	public String getPrimaryKey() {
		return primaryKey;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public List<FieldStruct> getFields() {
		return fields;
	}

	public void setFields(List<FieldStruct> fields) {
		this.fields = fields;
	}

	private List<FieldStruct> fields;
	
	public TableStruct(String sql) {
		// Drops the first 13 characters, the length of "CREATE TABLE ", so the table name comes
		// first in what remains.
		sql = sql.substring(13);
		// Takes everything before "(" as the name; the trim removes any spaces around it.
		String tableName = sql.substring(0, sql.indexOf("("));
		this.tableName = tableName.trim();
		
		// Keeps only the text between the first "(" and the first ")". Splitting on commas then
		// gives one column definition per piece, and each piece is handed to FieldStruct.
		sql = sql.substring(sql.indexOf("(") + 1, sql.indexOf(")"));
		String[] fsqls = sql.split(",");
		
		fields = new ArrayList<FieldStruct>();
		for (int i = 0; i < fsqls.length; i++) {
			FieldStruct field = new FieldStruct(fsqls[i]);
			fields.add(field);
			if (field.isPrimaryKey()){
				primaryKey = field.getName();
			}
		}
	}
	
	/**
	 * Reads the table name from "dataObjectName" and a list of field maps from "fields". Each
	 * field map supplies "name", the primary-key flag under "primateflag", and a type that
	 * DBHelper.getFieldType works out.
	 */
	public TableStruct(Map dataObjectConfig) {
		tableName = (String) dataObjectConfig.get("dataObjectName");
		List<Map> fieldConfigs = (List<Map>) dataObjectConfig.get("fields");

		fields = new ArrayList<FieldStruct>();
		for (Map fieldConfig : fieldConfigs){
			FieldStruct field = new FieldStruct();
			field.setName((String) fieldConfig.get("name"));
			field.setPrimaryKey((Boolean) fieldConfig.get("primateflag"));
			if (field.isPrimaryKey()) {
				primaryKey = field.getName();
			}
			field.setType(DBHelper.getFieldType(fieldConfig));
			
			fields.add(field);
		}

	}
	
	/**
	 * Each field adds "name type", then " PRIMARY KEY" when flagged, then a comma. The fixed
	 * sys_mobile_update_flag column always comes last and absorbs the trailing comma. For example,
	 * a field a with type string INTEGER and key flag set, followed by b TEXT, gives "CREATE TABLE
	 * t(a INTEGER PRIMARY KEY,b TEXT,sys_mobile_update_flag INTEGER DEFAULT 0);".
	 */
	public String getCreateTableSql(){
		String sql = "CREATE TABLE " + tableName + "(";
		for (FieldStruct field : fields){
			sql += field.getName();
			sql += " " + field.getTypeOfString();
			if (field.isPrimaryKey()) {
				sql += " PRIMARY KEY";
			}
			sql += ",";
		}
		sql += "sys_mobile_update_flag INTEGER DEFAULT 0";
		sql += ");";
		
		return sql;
	}
}
