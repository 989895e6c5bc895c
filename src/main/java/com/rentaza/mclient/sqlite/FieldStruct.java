/*
 * Describes one column of a local table: its name, a type code of TEXT, NUMERIC or INTEGER, and
 * whether it is the primary key. Values come either from setters or from parsing one column
 * definition of a CREATE statement. DBHelper reads them to map cursor values and to compare the
 * local schema with configuration.
 */
package com.rentaza.mclient.sqlite;

/**
 * 本地数据库表字段结构
 *
 */
public class FieldStruct
{
    /** 字段类型:文本 */
    public static int TEXT = 1;
    /** 字段类型:数值 */
    public static int NUMERIC = 2;
    /** 字段类型:整数 */
    public static int INTEGER = 3;

    /** 字段名 */
    private String name;
    /** 字段类型 */
    private int type;
    /** 是否主键 */
    boolean primaryKey;

    public FieldStruct()
    {

    }

    /**
     * 字段结构初始化构造方法
     *
     * @param sqlStr 创建字段的sql语句
     */
    public FieldStruct(String sqlStr)
    {
        // Tokens are split on single spaces. 'id TEXT PRIMARY KEY' gives name id, type TEXT and
        // primary key, while 'qty INTEGER' gives a plain INTEGER column. Doubled spaces add empty
        // tokens that shift these positional reads, and a one-word definition throws
        // ArrayIndexOutOfBoundsException.
        String[] strArr = sqlStr.trim().split(" ");
        this.name = strArr[0].toLowerCase();

        String typeName;
        if (strArr[strArr.length - 2].equalsIgnoreCase("PRIMARY") && strArr[strArr.length - 1].equalsIgnoreCase("KEY"))
        {
            this.primaryKey = true;
            typeName = strArr[strArr.length - 3];
        }
        else
        {
            this.primaryKey = false;
            typeName = strArr[strArr.length - 1];
        }

        // An unrecognized type name leaves type at 0, which getTypeOfString reports as null and
        // DBHelper reads as a String.
        if (typeName.equalsIgnoreCase("TEXT"))
        {
            this.type = FieldStruct.TEXT;
        }
        else if (typeName.equalsIgnoreCase("NUMERIC"))
        {
            this.type = FieldStruct.NUMERIC;
        }
        else if (typeName.equalsIgnoreCase("INTEGER"))
        {
            this.type = FieldStruct.INTEGER;
        }

    }

    /**
     * 获取字段名称
     *
     * @return 字段名称
     */
    public String getName()
    {

        return name;
    }

    /**
     * 设置字段名称
     *
     * @param name 字段名称
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * 获取字段类型
     *
     * @return 字段类型
     */
    public int getType()
    {
        return type;
    }

    /**
     * 设置字段类型
     *
     * @param type 字段类型
     */
    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * 获取是否为主键
     *
     * @return 是否为主键
     */
    public boolean isPrimaryKey()
    {
        return primaryKey;
    }

    /**
     * 设置字段是否为主键
     *
     * @param primaryKey 是否为主键
     */
    public void setPrimaryKey(boolean primaryKey)
    {
        this.primaryKey = primaryKey;
    }

    /**
     * 获取类型字符串
     *
     * @return 类型字符串
     */
    public String getTypeOfString()
    {
        String typeName = null;

        // The cases are the literals 1, 2 and 3, so TEXT, NUMERIC and INTEGER must keep those
        // values.
        switch (type)
        {
            case 1 :
                typeName = "TEXT";
                break;
            case 2 :
                typeName = "NUMERIC";
                break;
            case 3 :
                typeName = "INTEGER";
                break;
        }

        return typeName;
    }
}
