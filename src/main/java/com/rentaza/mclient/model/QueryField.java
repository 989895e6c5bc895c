/*
 * Holds one search condition for a form field: the field name, the entered value, a comparison
 * mode code and a label, plus raw maps for the item and field definitions. getModeText turns the
 * mode code into the Chinese word shown for that comparison.
 */
package com.rentaza.mclient.model;

import java.io.Serializable;
import java.util.Map;

public class QueryField implements Serializable
{
    /**
     * Mode codes are strings compared with equals, so queryMode must hold exactly one of these
     * values; codes 1 to 5 match the numbers of Filter's MODE_ constants.
     */
    public final static String NO_QUERY = "0";
    public final static String ACCURATE_QUERY = "1";
    public final static String MISTINESS_QUERY = "2";
    public final static String SCOPE_QUERY_FORM = "3";
    public final static String SCOPE_QUERY_TO = "4";
    public final static String BELONG_QUERY = "5";

    private Map item;
    private String fieldName;
    private String fieldValue;
    private String queryMode;
    private Map field;
    private String label;
    private String relfieldName;

    public Map getItem()
    {
        return item;
    }

    public void setItem(Map item)
    {
        this.item = item;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    public String getFieldValue()
    {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue)
    {
        this.fieldValue = fieldValue;
    }

    public Map getField()
    {
        return field;
    }

    public void setField(Map field)
    {
        this.field = field;
    }

    public String getQueryMode()
    {
        return queryMode;
    }

    public void setQueryMode(String queryMode)
    {
        this.queryMode = queryMode;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getRelfieldName()
    {
        return relfieldName;
    }

    public void setRelfieldName(String relfieldName)
    {
        this.relfieldName = relfieldName;
    }

    /**
     * Each equals call is made on the constant, so a null queryMode raises no exception and falls
     * through. NO_QUERY and any unknown code also return null, so callers that display the text
     * must allow for null.
     */
    public String getModeText()
    {
        if (ACCURATE_QUERY.equals(queryMode))
        {
            return "等于";
        }
        else if (MISTINESS_QUERY.equals(queryMode))
        {
            return "包含";
        }
        else if (SCOPE_QUERY_FORM.equals(queryMode))
        {
            return "从";
        }
        else if (SCOPE_QUERY_TO.equals(queryMode))
        {
            return "到";
        }
        else if (BELONG_QUERY.equals(queryMode))
        {
             return "属于";
        }
        return null;
    }
}
