/*
 * Background task keyed by a logical table name. It reads that table's field configuration from a
 * DAOReturnObject and loads the local schema and the rows awaiting update from DBHelper. For each
 * row it builds a record map holding the non-null field values, the table name and the primary key
 * value. The outcome reaches the listener on the UI thread through onPostExecute, chosen by return
 * code.
 */
package com.rentaza.mclient.sqlite;

import android.os.AsyncTask;

import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsyncUploadTask extends AsyncTask<String, String, DAOReturnObject>
{
    private DAOAsyncListener listener;

    /**
     * Must be called before execute, since onProgressUpdate and onPostExecute use the listener
     * without a null check.
     */
    public void setListener(DAOAsyncListener listener)
    {
        this.listener = listener;
    }

    protected DAOReturnObject doInBackground(String... params)
    {
        // Only the first parameter is read, so execute needs at least one argument.
        String dataObjectName = params[0];

        DAOReturnObject ro = null;

        // 获取逻辑表设置
        if (ro.getReturnCode() == 0)
        {
            Map dataObjectConfigMap = (Map) ro.getReturnObject();
            Map dataObjectConfig = (Map) dataObjectConfigMap.get(dataObjectName);
            List<Map> fieldList = (List<Map>) dataObjectConfig.get("fields");
            // 获取本地数据表设置
            DBHelper db = DBHelper.getInstance();
            TableStruct tableStruct = db.showTable(dataObjectName);
            // 获取待上传数据
            List<Map> updateRecordList = db.getUploadRecordsOfUpdate(dataObjectName);

            // 构造更新数据
            for (Map updateRecord : updateRecordList)
            {
                // 构造上传数据
                // 数据格式 <key,List>
                // List:0-fieldName,1-newValue,2-originalValue,3-fieldType
                Map dataMap = new HashMap();
                for (Map fieldConfig : fieldList)
                {
                    // Each entry is [name, value, value, type], with the current value stored as
                    // both the new and the original value. A field qty with value 5 and type B
                    // gives [qty, 5, 5, B]. A field whose value is null is left out.
                    List datas = new ArrayList();

                    String name = (String) fieldConfig.get("name");
                    Object value = updateRecord.get(name);
                    if (value != null)
                    {
                        datas.add(name);
                        datas.add(String.valueOf(value));
                        datas.add(String.valueOf(value));
                        datas.add(fieldConfig.get("type"));

                        dataMap.put(name, datas);
                    }
                }
                Map recordMap = new HashMap();
                recordMap.put("data", dataMap);
                recordMap.put("dataObjectName", dataObjectName);
                recordMap.put("key", updateRecord.get(tableStruct.getPrimaryKey()));

                ro = null;
                ro.getReturnCode();
            }

            // 获取待删除数据
            db.getUploadRecordsOfDelete(dataObjectName);
        }
        else
        {
            // Any nonzero settings code ends the task with code -1, which onPostExecute passes to
            // onError.
            return new DAOReturnObject(-1, "数据上传失败:无法获取本地数据表设置!", null);
        }

        return new DAOReturnObject(0, "数据上传成功!", null);
    }

    protected void onProgressUpdate(String... progress)
    {
        listener.setProgressMessage(progress[0]);
    }

    protected void onPostExecute(DAOReturnObject ro)
    {
        if (ro.getReturnCode() == 0)
        {
            listener.onSuccess(ro);
        }
        else
        {
            listener.onError(ro);
        }
    }
}
