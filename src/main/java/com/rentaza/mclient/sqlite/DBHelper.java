/*
 * Single shared access point to the app's SQLite database, which setDatabase must supply before
 * any other call. Table schemas are read back from sqlite_master into TableStruct, and the generic
 * insert, update, delete and select build their SQL from its field list and primary key.
 * sys_sync_mobile_data_object keeps the last sync time per logical table. Each data table's
 * sys_mobile_update_flag marks rows: 0 or 2 are uploaded as updates, -1 as deletes, and download
 * writes 1.
 */
package com.rentaza.mclient.sqlite;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rentaza.mclient.common.MClientException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库访问
 *
 */

public class DBHelper
{
    private static final String TAG = "DBDemo_DBHelper";

    /** 单例模式 */
    private static DBHelper instance = null;

    /**
     * Cache of parsed structures keyed by table name, checked first by showTable. createTable and
     * dropTable evict the table's entry, so its schema is read again from sqlite_master.
     */
    private static Map<String, TableStruct> tableStructMap = new HashMap<String, TableStruct>();

    /**
     * Creates the instance lazily under the class lock. It has no connection until setDatabase is
     * called, so any query before that fails on a null database.
     */
    public static synchronized DBHelper getInstance()
    {
        if (instance == null)
        {
            instance = new DBHelper();
        }
        return instance;
    }

    private SQLiteDatabase database;

    private DBHelper()
    {
    }

    /**
     * 初始化数据库连接
     *
     * @param db 数据库连接
     */
    public void setDatabase(SQLiteDatabase db)
    {
        // IF NOT EXISTS lets this run on every start. The table holds one row per data object
        // name, with last_sync_time defaulting to 0.
        this.database = db;
        // 创建同步记录表
        this.database
                .execSQL("CREATE TABLE IF NOT EXISTS sys_sync_mobile_data_object (data_object_name TEXT PRIMARY KEY,last_sync_time INTEGER DEFAULT 0);");
    }

    /**
     * 创建表
     *
     * @param table 表结构
     */
    public void createTable(TableStruct table)
    {
        try
        {
            // The cache entry is evicted only after the statement succeeds. Any exception is
            // logged and rethrown as MClientException naming the table.
            database.execSQL(table.getCreateTableSql());
            tableStructMap.remove(table.getTableName());
        }
        catch (Exception e)
        {
            Log.e(TAG, "Create Table " + table.getTableName() + " err,table exists.");
            throw new MClientException("创建表 " + table.getTableName() + " 出错", e);
        }
    }

    /**
     * 删除表
     *
     * @param tableName 表名
     */
    public void dropTable(String tableName)
    {
        try
        {
            // IF EXISTS makes dropping a missing table a no-op. Only SQLException is wrapped;
            // other exceptions pass through unchanged.
            database.execSQL("DROP TABLE IF EXISTS " + tableName);
            tableStructMap.remove(tableName);
        }
        catch (SQLException e)
        {
            Log.e(TAG, "Drop Table " + tableName + " err,table exists.");
            throw new MClientException("卸载表 " + tableName + " 出错", e);
        }
    }

    /**
     * 读取表结构
     *
     * @param tableName 表名
     * @return 表结构
     */
    public TableStruct showTable(String tableName)
    {
        TableStruct tableStruct = tableStructMap.get(tableName);

        // On a cache miss the stored CREATE statement text is parsed. A missing table returns
        // null, and callers such as upsert, delete and query then throw NullPointerException when
        // they ask it for the primary key.
        if (tableStruct == null)
        {
            String sql = "select sql from sqlite_master where type='table' and tbl_name=?";

            Cursor cur = database.rawQuery(sql, new String[]{String.valueOf(tableName)});
            // moveToFirst on an empty cursor leaves it after the last row, so isAfterLast being
            // true means no match. Every lookup in this class uses this test.
            cur.moveToFirst();
            if (cur.isAfterLast())
            {
                cur.close();
                return null;
            }
            else
            {
                String sqlString = cur.getString(0);
                cur.close();
                tableStruct = new TableStruct(sqlString);
            }
        }

        return tableStruct;
    }

    /**
     * 获取逻辑表上次同步时间
     *
     * @param dataObjectName 逻辑表名称
     * @return 上次同步时间（long）
     */
    public long getLastSyncTimeOfDataObject(String dataObjectName)
    {
        // A logical table with no row yet reads as last synced at 0.
        long lastSyncTime = 0L;

        String sql = "select last_sync_time from sys_sync_mobile_data_object where data_object_name=?";

        Cursor cur = database.rawQuery(sql, new String[]{String.valueOf(dataObjectName)});
        cur.moveToFirst();
        if (cur.isAfterLast())
        {
            cur.close();
        }
        else
        {
            lastSyncTime = cur.getLong(0);
            cur.close();
        }

        return lastSyncTime;
    }

    /**
     * 设置逻辑表上次同步时间
     *
     * @param dataObjectName 逻辑表名称
     * @param lastSyncTime 上次同步时间（long）
     */
    public void setLastSyncTimeOfDataObject(String dataObjectName, long lastSyncTime)
    {
        String sql = "select last_sync_time from sys_sync_mobile_data_object where data_object_name=?";

        Cursor cur = database.rawQuery(sql, new String[]{String.valueOf(dataObjectName)});
        cur.moveToFirst();
        // With no row yet the method inserts one. Otherwise it updates the existing row, rewriting
        // data_object_name to the same value along with the new time.
        if (cur.isAfterLast())
        {
            cur.close();
            sql = "INSERT INTO sys_sync_mobile_data_object (data_object_name,last_sync_time) VALUES (?,?)";

            Object[] values = {dataObjectName, lastSyncTime};
            database.execSQL(sql, values);

        }
        else
        {
            cur.close();
            sql = "UPDATE sys_sync_mobile_data_object SET data_object_name = ?,last_sync_time = ? WHERE data_object_name = ?";

            Object[] values = {dataObjectName, lastSyncTime, dataObjectName};
            database.execSQL(sql, values);
        }
    }

    /**
     * 插入或更新数据
     *
     * @param tableName 表名
     * @param newRecord 插入或更新数据
     */
    public void upsert(String tableName, Map newRecord)
    {
        // 获取表结构
        TableStruct tableStruct = showTable(tableName);

        // 获取主键
        String id = (String) newRecord.get(tableStruct.getPrimaryKey());

        // The key is cast to String, so the record must hold the primary key as a String; a Long
        // there throws ClassCastException.
        upsert(tableName, id, newRecord);
    }

    /**
     * 插入或更新数据
     *
     * @param tableName 表名
     * @param id 主键
     * @param newRecord 插入或更新数据
     */
    public void upsert(String tableName, String id, Map newRecord)
    {
        // 获取表结构
        TableStruct tableStruct = showTable(tableName);

        // 检查表是否存在主键值对应的记录
        String sql = "select sys_mobile_update_flag from " + tableName + " where " + tableStruct.getPrimaryKey()
                + " = ?";
        // Selecting sys_mobile_update_flag means the table must have that column. Only whether a
        // row comes back matters here.
        Cursor cur = database.rawQuery(sql, new String[]{id});
        cur.moveToFirst();

        // 记录不存在则插入数据
        if (cur.isAfterLast())
        {
            cur.close();
            sql = "INSERT INTO " + tableName + " (";
            String paramStr = " VALUES(";
            List paramList = new ArrayList();
            Iterator it = newRecord.keySet().iterator();
            // Columns and placeholders follow keySet order, and values are bound rather than
            // inlined. For keys a and b, 'INSERT INTO t (a ,b ,' loses its last two characters,
            // and the final SQL is 'INSERT INTO t (a ,b) VALUES( ? , ?)'. An empty record produces
            // malformed SQL, and execSQL throws.
            while (it.hasNext())
            {
                Object key = it.next();
                sql += (key + " ,");
                paramStr += " ? ,";
                paramList.add(newRecord.get(key));
            }
            sql = sql.substring(0, sql.length() - 2);
            paramStr = paramStr.substring(0, paramStr.length() - 2);
            sql += (")" + paramStr + ")");

            database.execSQL(sql, paramList.toArray());

        }
        // 记录存在则更新数据
        else
        {
            cur.close();
            sql = "UPDATE " + tableName + " SET ";
            List paramList = new ArrayList();
            Iterator it = newRecord.keySet().iterator();
            while (it.hasNext())
            {
                Object key = it.next();
                sql += (key + "= ? ,");
                paramList.add(newRecord.get(key));
            }
            sql = sql.substring(0, sql.length() - 2);
            sql += (" WHERE " + tableStruct.getPrimaryKey() + "= ?");
            // The key is bound last so it fills the WHERE placeholder that follows all the SET
            // placeholders.
            paramList.add(id);

            database.execSQL(sql, paramList.toArray());
        }
    }

    /**
     * 删除记录
     *
     * @param tableName 表名
     * @param id 主键
     */
    public void delete(String tableName, String id)
    {
        // 获取表结构
        TableStruct tableStruct = showTable(tableName);

        // Removes the row outright by primary key. deleteOfDownload also ends up here, so
        // downloaded deletes leave no -1 flag behind.
        String sql = "DELETE FROM " + tableName + " WHERE " + tableStruct.getPrimaryKey() + " = ?";
        database.execSQL(sql, new Object[]{id});
    }

    /**
     * 查询数据
     *
     * @param tableName 表名
     * @param filterList 过滤条件
     * @param pc 翻页控制
     * @return 查询数据集
     */
    public RecordSet query(String tableName, List<Filter> filterList, PageControl pc)
    {
        // 获取表结构
        TableStruct tableStruct = showTable(tableName);
        // Columns are listed in TableStruct field order, so the cursor position pos used below
        // lines up with the same field when values are read back.
        String sql = "SELECT ";
        List fieldNameList = new ArrayList();
        for (FieldStruct fieldStruct : tableStruct.getFields())
        {
            sql += (fieldStruct.getName() + " ,");
        }
        sql = sql.substring(0, sql.length() - 2);
        sql += " FROM " + tableName;
        if (filterList != null && filterList.size() != 0)
        {
            // 增加过滤条件
            sql += " WHERE ";
            // Each filter's SQL text is inlined and joined with AND; two filters give WHERE "a" =
            // 1 AND "b" >= 2.
            for (Filter filter : filterList)
            {
                sql += filter.getSql() + " AND ";
            }
            // 去掉末尾的 " AND "
            sql = sql.substring(0, sql.length() - 5);
        }

        Cursor cur = database.rawQuery(sql, null);
        cur.moveToFirst();

        List records = new ArrayList();
        while (cur.isAfterLast() == false)
        {
            Map record = new HashMap();
            int pos = 0;
            for (FieldStruct fieldStruct : tableStruct.getFields())
            {
                // Values are read by declared type: INTEGER as Long, NUMERIC as Double, and TEXT
                // or any unrecognized type as String.
                if (fieldStruct.getType() == FieldStruct.INTEGER)
                {
                    record.put(fieldStruct.getName(), cur.getLong(pos));
                }
                else if (fieldStruct.getType() == FieldStruct.NUMERIC)
                {
                    record.put(fieldStruct.getName(), cur.getDouble(pos));
                }
                else
                {
                    record.put(fieldStruct.getName(), cur.getString(pos));
                }
                pos++;
            }
            records.add(record);
            cur.moveToNext();
        }
        cur.close();

        RecordSet rs = new RecordSet();
        // pc is only attached to the result. The SQL has no paging clause, so every matching row
        // is read.
        rs.setPageControl(pc);
        rs.setRecordList(records);
        return rs;
    }

    /**
     * 查询数据
     *
     * @param tableName 表名
     * @param primaryKey 主键值
     * @return 查询数据集
     */
    public Map queryByKey(String tableName, String primaryKey)
    {
        // 获取表结构
        TableStruct tableStruct = showTable(tableName);
        String sql = "SELECT ";
        List fieldNameList = new ArrayList();
        for (FieldStruct fieldStruct : tableStruct.getFields())
        {
            sql += (fieldStruct.getName() + " ,");
        }
        sql = sql.substring(0, sql.length() - 2);
        sql += " FROM " + tableName + " WHERE " + tableStruct.getPrimaryKey() + " = ?";
        String[] args = new String[]{primaryKey};
        Cursor cur = database.rawQuery(sql, args);
        cur.moveToFirst();

        // Only the first row is used, with the same type mapping as query; no match returns null.
        if (cur.isAfterLast() == false)
        {
            Map record = new HashMap();
            int pos = 0;
            for (FieldStruct fieldStruct : tableStruct.getFields())
            {
                if (fieldStruct.getType() == FieldStruct.INTEGER)
                {
                    record.put(fieldStruct.getName(), cur.getLong(pos));
                }
                else if (fieldStruct.getType() == FieldStruct.NUMERIC)
                {
                    record.put(fieldStruct.getName(), cur.getDouble(pos));
                }
                else
                {
                    record.put(fieldStruct.getName(), cur.getString(pos));
                }
                pos++;
            }
            cur.close();
            return record;
        }

        cur.close();
        return null;
    }

    /**
     * 判断本地表与逻辑表是否一致
     *
     * @param dataObjectConfig 逻辑表设置
     * @return 是否一致
     */
    public boolean isTableSame(Map dataObjectConfig)
    {
        // Every configured field must match a local column; extra local columns such as
        // sys_mobile_update_flag are not checked. With no local table each field fails, so the
        // result is false, unless the field list is empty, which returns true.
        String dataObjectName = (String) dataObjectConfig.get("dataObjectName");
        // 获取本地表结构
        TableStruct tableStruct = showTable(dataObjectName);

        List<Map> fieldList = (List<Map>) dataObjectConfig.get("fields");
        for (Map field : fieldList)
        {
            if (!isFieldSame(field, tableStruct))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断本地表字段设置与逻辑表是否一致
     *
     * @param field 逻辑表字段设置
     * @param tableStruct 本地表结构
     * @return 是否一致
     */
    private boolean isFieldSame(Map field, TableStruct tableStruct)
    {
        if (tableStruct != null)
        {
            String fieldName = (String) field.get("name");
            List<FieldStruct> fieldStructList = tableStruct.getFields();
            for (FieldStruct fieldStruct : fieldStructList)
            {
                // Names are compared case-sensitively, and FieldStruct stores lower-cased names. A
                // configured name with capitals never matches and counts as different.
                if (fieldName.equals(fieldStruct.getName()))
                {
                    // primateflag must be present as a Boolean; a null value throws on unboxing.
                    boolean primateflag = (Boolean) field.get("primateflag");

                    if (primateflag != fieldStruct.isPrimaryKey())
                    {
                        return false;
                    }
                    if (getFieldType(field) == fieldStruct.getType())
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 根据逻辑表字段设置获取对应的本地表字段类型
     *
     * @param field 逻辑表设置
     * @return 字段类型
     */
    public static int getFieldType(Map field)
    {
        int type = 0;
        // The first character of the type code picks the local type. An empty type string throws
        // StringIndexOutOfBoundsException.
        switch (((String) field.get("type")).charAt(0))
        {
            case '1' :
                // For code 1 the formula's return type decides. Return types 1, 4 and 5 give
                // INTEGER when numDecimal is 0 and NUMERIC otherwise; return type 4 with
                // numDecimal 2 gives NUMERIC. Any other return type gives TEXT.
                String formulaReturnType = (String) field.get("formulaReturnType");
                int numDecimal;
                // 数值型
                if (formulaReturnType.equals("1") || formulaReturnType.equals("4") || formulaReturnType.equals("5"))
                {
                    numDecimal = (Integer) field.get("numDecimal");
                    if (numDecimal == 0)
                    {
                        type = FieldStruct.INTEGER;
                    }
                    else
                    {
                        type = FieldStruct.NUMERIC;
                    }
                }
                else
                {
                    type = FieldStruct.TEXT;
                }
                break;

            case '2' :
            case '3' :
            case '4' :
            case '5' :
            case '8' :
            case '9' :
            case 'A' :
            case 'C' :
            case 'D' :
            case 'F' :
            case 'G' :
            case 'H' :
            case 'I' :
            case 'J' :
            case 'K' :
            case 'L' :
            case 'M' :
            case 'N' :
            case 'O' :
            case 'P' :
            case 'Q' :
            case 'R' :
            case 'S' :
            case 'T' :
            case 'U' :
            case 'V' :
            case 'W' :
            case 'X' :
            case 'Y' :
                type = FieldStruct.TEXT;
                break;

            case '6' :
            case '7' :
            case 'E' :
                type = FieldStruct.NUMERIC;
                break;

            case 'B' :

                type = FieldStruct.INTEGER;
                break;

            // Codes not listed above fall back to TEXT, the same as the long list of letters.
            default :
                type = FieldStruct.TEXT;
                break;
        }

        return type;
    }

    /**
     * 更新本地记录(下载同步)
     *
     * @param dataObjectName 逻辑表名
     * @param newRecord 更新数据集
     */
    public void updateOfDownload(String dataObjectName, Map newRecord)
    {
        // The data map holds one List per field in the [name, newValue, originalValue, type]
        // layout that AsyncUploadTask also builds. Index 1, the new value, is the one stored.
        Map dataMap = (Map) newRecord.get("data");

        // 获取表结构
        TableStruct tableStruct = showTable(dataObjectName);
        Map recordMap = new HashMap();
        for (FieldStruct fieldStruct : tableStruct.getFields())
        {
            List data = (List) dataMap.get(fieldStruct.getName());
            // Fields missing from data are written as null, overwriting any local value.
            Object value = data == null ? null : data.get(1);
            recordMap.put(fieldStruct.getName(), value);
        }
        // Flag 1 keeps downloaded rows out of the upload queries, which select only flags 0, 2 and
        // -1. The upsert then takes the key from this map, so that value must be a String.
        recordMap.put("sys_mobile_update_flag", 1);
        upsert(dataObjectName, recordMap);
    }

    /**
     * 删除记录(下载同步)
     *
     * @param dataObjectName 逻辑表名
     * @param key 主键值
     */
    public void deleteOfDownload(String dataObjectName, String key)
    {
        delete(dataObjectName, key);
    }

    /**
     * 获取本地记录同步状态
     *
     * @param dataObjectName 逻辑表名
     * @param key 主键值
     * @return 同步状态
     */
    public int getSysMobileUpdateFlagOfRecord(String dataObjectName, String key)
    {
        // 获取表结构
        TableStruct tableStruct = showTable(dataObjectName);

        // 100 lies outside the flags 0, 1, 2 and -1 used elsewhere, so callers can tell a missing
        // row apart from every stored state.
        int sysMobileUpdateFlag;
        // 检查表是否存在主键值对应的记录
        String sql = "select sys_mobile_update_flag from " + dataObjectName + " where " + tableStruct.getPrimaryKey()
                + "= ?";
        Cursor cur = database.rawQuery(sql, new String[]{key});
        cur.moveToFirst();

        if (cur.isAfterLast())
        {
            cur.close();
            // 数据不存在
            sysMobileUpdateFlag = 100;
        }
        else
        {
            sysMobileUpdateFlag = cur.getInt(0);
            cur.close();
        }

        return sysMobileUpdateFlag;
    }

    /**
     * 获取待上传记录数
     *
     * @param dataObjectName 逻辑表名
     * @return 上传数据量（新增+修改)、删除数据量
     */
    public Map getMobileDataMap(String dataObjectName)
    {
        Map dataMap = new HashMap();

        // count(*) always yields one row, so reading column 0 after moveToFirst needs no empty
        // check. updateCount covers flags 0 and 2, and deleteCount below covers -1.
        String sql = "select count(*) from " + dataObjectName
                + " where sys_mobile_update_flag= 0 or sys_mobile_update_flag = 2";
        Cursor cur = database.rawQuery(sql, null);
        cur.moveToFirst();

        dataMap.put("updateCount", cur.getInt(0));
        cur.close();

        sql = "select count(*) from " + dataObjectName + " where sys_mobile_update_flag= -1";
        cur = database.rawQuery(sql, null);
        cur.moveToFirst();
        dataMap.put("deleteCount", cur.getInt(0));
        cur.close();
        return dataMap;
    }

    /**
     * 获取待上传更新记录
     *
     * @param dataObjectName 逻辑表名
     * @return 记录列表
     */
    public List<Map> getUploadRecordsOfUpdate(String dataObjectName)
    {
        // 获取表结构
        TableStruct tableStruct = showTable(dataObjectName);
        String sql = "SELECT ";
        List fieldNameList = new ArrayList();
        for (FieldStruct fieldStruct : tableStruct.getFields())
        {
            sql += (fieldStruct.getName() + " ,");
        }
        sql = sql.substring(0, sql.length() - 2);
        // Uses the same column order and type mapping as query, limited to rows flagged 0 or 2.
        sql += " FROM " + dataObjectName + " WHERE sys_mobile_update_flag = 0 OR sys_mobile_update_flag = 2";

        Cursor cur = database.rawQuery(sql, null);
        cur.moveToFirst();

        List records = new ArrayList();
        while (cur.isAfterLast() == false)
        {
            Map record = new HashMap();
            int pos = 0;
            for (FieldStruct fieldStruct : tableStruct.getFields())
            {
                if (fieldStruct.getType() == FieldStruct.INTEGER)
                {
                    record.put(fieldStruct.getName(), cur.getLong(pos));
                }
                else if (fieldStruct.getType() == FieldStruct.NUMERIC)
                {
                    record.put(fieldStruct.getName(), cur.getDouble(pos));
                }
                else
                {
                    record.put(fieldStruct.getName(), cur.getString(pos));
                }
                pos++;
            }
            records.add(record);
            cur.moveToNext();
        }
        cur.close();

        return records;
    }

    /**
     * 获取待上传删除记录
     *
     * @param dataObjectName 逻辑表名
     * @return 记录列表
     */
    public List<String> getUploadRecordsOfDelete(String dataObjectName)
    {
        // 获取表结构
        TableStruct tableStruct = showTable(dataObjectName);
        // Returns only the primary key values, read as strings, of rows flagged -1.
        String sql = "SELECT " + tableStruct.getPrimaryKey() + " FROM " + dataObjectName
                + " WHERE sys_mobile_update_flag = -1";

        Cursor cur = database.rawQuery(sql, null);
        cur.moveToFirst();

        List records = new ArrayList();
        while (cur.isAfterLast() == false)
        {
            records.add(cur.getString(0));
            cur.moveToNext();
        }
        cur.close();

        return records;
    }
}
