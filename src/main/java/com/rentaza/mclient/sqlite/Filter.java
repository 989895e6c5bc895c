/*
 * Holds one query condition, made of a field name, a value and a mode from 1 to 5. getSql renders
 * it as a WHERE fragment that DBHelper.query joins with AND. Values are written into the SQL text
 * as literals rather than bound. The name is quoted as an identifier with double quotes doubled,
 * and string values are wrapped in single quotes with single quotes doubled.
 */
package com.rentaza.mclient.sqlite;

import java.util.Arrays;

/**
 * 查询过滤条件
 *
 */
public class Filter
{
    /** 查询方式：等于 */
    public static int MODE_EQUAL = 1;
    /** 查询方式：包含 */
    public static int MODE_LIKE = 2;
    /** 查询方式：从 */
    public static int MODE_MIN = 3;
    /** 查询方式：到 */
    public static int MODE_MAX = 4;
    /** 查询方式：属于 */
    public static int MODE_IN = 5;
    /** 过滤字段名 */
    private String name;
    /** 过滤字段值 */
    private Object value;
    /** 查询方式 */
    private int mode;

    /**
     * 获取过滤字段名
     *
     * @return 过滤字段名
     */
    public String getName()
    {
        return name;
    }

    /**
     * 设置过滤字段名
     *
     * @param name 过滤字段名
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * 获取过滤字段值
     *
     * @return 过滤字段值
     */
    public Object getValue()
    {
        return value;
    }

    /**
     * 设置过滤字段值
     *
     * @param value 过滤字段值
     */
    public void setValue(Object value)
    {
        this.value = value;
    }

    /**
     * 获取查询方式
     *
     * @return 查询方式
     */
    public int getMode()
    {
        return mode;
    }

    /**
     * 设查询方式
     *
     * @param mode 查询方式
     */
    public void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * 获取sql
     * 
     * @return sql
     */
    public String getSql()
    {
        String sql = null;
        String name = quoteName(this.name);
        // Cases are the literals 1 to 5, matching the MODE_ constants. Any other mode leaves sql
        // null.
        switch (mode)
        {
            // 等于
            case 1 :
                // Strings are quoted, and other values are appended as their toString. A number
                // gives "name" = 5, and a null value gives "name" = null.
                if (this.value instanceof String)
                {
                    sql = name + " = '" + escape(this.value) + "'";
                }
                else
                {
                    sql = name + " = " + this.value;
                }
                break;
            // 包含
            case 2 :
                // The value is always turned into quoted text. In LIKE a doubled % is just two
                // wildcards, so this matches the value anywhere in the field. % and _ inside the
                // value are not escaped and act as wildcards.
                sql = name + " LIKE '%%" + escape(this.value) + "%%'";
                break;
            // 从
            case 3 :
                if (this.value instanceof String)
                {
                    sql = name + " >= '" + escape(this.value) + "'";
                }
                else
                {
                    sql = name + " >= " + this.value;
                }
                break;
            // 到
            case 4 :
                if (this.value instanceof String)
                {
                    sql = name + " <= '" + escape(this.value) + "'";
                }
                else
                {
                    sql = name + " <= " + this.value;
                }
                break;
            // 属于
            case 5 :
                sql = name + " IN (" + toInList(this.value) + ")";
                break;
        }
        return sql;
    }

    /**
     * 转义字符串常量中的单引号
     *
     * @param value 过滤字段值
     * @return 转义后的字符串
     */
    private static String escape(Object value)
    {
        // A null value becomes the text null.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 将字段名作为标识符引用
     *
     * @param name 过滤字段名
     * @return 引用后的字段名
     */
    private static String quoteName(String name)
    {
        // For example, the name a"b becomes "a""b".
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    /**
     * 构造属于查询的值列表
     *
     * @param value 过滤字段值（集合、数组或逗号分隔的字符串）
     * @return 值列表
     */
    private static String toInList(Object value)
    {
        // Accepts a collection, an array or a comma-separated string. Numbers are written bare.
        // Anything else is trimmed, stripped of one pair of enclosing single quotes with doubled
        // quotes undone, then re-escaped and quoted. The string 1, 'it''s',x gives
        // '1','it''s','x', and commas inside quoted items are still split on.
        Iterable<?> items;
        if (value instanceof Iterable)
        {
            items = (Iterable<?>) value;
        }
        else if (value instanceof Object[])
        {
            items = Arrays.asList((Object[]) value);
        }
        else
        {
            items = Arrays.asList(String.valueOf(value).split(","));
        }
        StringBuilder sb = new StringBuilder();
        for (Object item : items)
        {
            if (sb.length() > 0)
            {
                sb.append(",");
            }
            if (item instanceof Number)
            {
                sb.append(item);
            }
            else
            {
                String s = String.valueOf(item).trim();
                if (s.length() >= 2 && s.startsWith("'") && s.endsWith("'"))
                {
                    s = s.substring(1, s.length() - 1).replace("''", "'");
                }
                sb.append('\'').append(escape(s)).append('\'');
            }
        }
        return sb.toString();
    }
}
