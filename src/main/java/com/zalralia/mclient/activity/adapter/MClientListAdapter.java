/*
 * List adapter for a table-like view. Position 0 is always a header row, and positions 1..n show
 * recordList entries at index position - 1. Every row is an MClientListItemView that receives the
 * shared labelColorList and fieldWidthList, so one style list governs all rows. setRecordList
 * fills those lists from the style data of the first record.
 */
package com.zalralia.mclient.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rentaza.mclient.common.MClientFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// 列表数据适配器（根据动态表单页面的数据展列表）
@SuppressWarnings("deprecation")
public class MClientListAdapter extends BaseAdapter
{
	/**
	 * msel is passed unchanged to every row view.
	 */
	private boolean msel = false;
	private Context context;// 上下文
	private List<Map<String, Object>> recordList;// 记录集合列表数据
	private List<Map<String, Object>> listFields;// 列表视图字段列表
	/**
	 * These lists are passed by reference to each row view and are only ever appended to in
	 * setRecordList, so each non-empty call adds further entries.
	 */
	private ArrayList<HashMap<String, Object>> labelColorList = new ArrayList<HashMap<String, Object>>();// 每个字段的标签的颜色集合
	private ArrayList<HashMap<String, Object>> fieldWidthList = new ArrayList<HashMap<String, Object>>();// 字段的宽度集合

	public MClientListAdapter(Context context, List<Map<String, Object>> recordList, List<Map<String, Object>> listFields, boolean msel)
	{
		this.context = context;
		this.recordList = recordList;
		this.listFields = listFields;
		this.msel = msel;
	}

	@Override
	public int getCount()
	{
		// 如果没有数据，那么就显示一条空的列表头信息
		if (recordList == null)
		{
			return 1;
		} else
		{
			// e.g. 3 records give a count of 4: the header plus 3 data rows.
			return recordList.size() + 1;// 多出的一行为表头
		}
	}

	@Override
	public Object getItem(int position)
	{
		// 第一个被认为是表头
		if (position > 0)
		{
			// The header offset shifts the index, e.g. position 2 returns record 1; position 0
			// returns null.
			return (Object) recordList.get(position - 1);
		} else
		{
			return null;
		}
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	// 两种视图类型：表头和数据行
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	// 获取视图类型
	@Override
	public int getItemViewType(int position)
	{
		// Having separate view types means a recycled view only comes back for rows of its own
		// type.
		if (position == 0)
			return 0;
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MClientListItemView listItemView;
		if (convertView == null)
		{
			if (position > 0)
			{
				listItemView = new MClientListItemView(this.context, this.recordList.get(position - 1), this.listFields, labelColorList, fieldWidthList, msel);
			} else
			{
				listItemView = new MClientListItemView(this.context, null, this.listFields, labelColorList, fieldWidthList, msel);
			}
		} else
		{
			// Data rows reuse the recycled view; the header is always built again instead.
			if (position > 0)
			{
				listItemView = (MClientListItemView) convertView;
			} else
			{
				listItemView = new MClientListItemView(this.context, null, this.listFields, labelColorList, fieldWidthList, msel);
			}
		}
		// setData runs for every row, whether new or reused, so a recycled view shows the current
		// record.
		if (position > 0)
		{
			listItemView.setData(this.recordList.get(position - 1), position);
		} else
		{
			listItemView.setData(null, position);
		}
		return listItemView;
	}

	public boolean areAllItemsSelectable()
	{
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// The header row is disabled, so it cannot be clicked or selected.
		return position != 0;
	}

	@SuppressWarnings("unchecked")
	public void setRecordList(List<Map<String, Object>> recordList)
	{
		this.recordList = recordList;
		// A null or empty list is still stored, but the style lists are left as they are.
		if (recordList == null || recordList.size() == 0)
		{
			return;
		}
		// Styles are read only from the first record and reach every row through the shared lists.
		Map<String, Object> rowData = recordList.get(0);
		if (rowData != null)
		{
			Map<String, Map> listDataMap = (Map<String, Map>) rowData.get("data");
			if (listDataMap != null)
			{
				Iterator<String> it = listDataMap.keySet().iterator();
				while (it.hasNext())
				{
					String fieldName = (String) it.next();
					Map<String, Map> filedDataMap = listDataMap.get(fieldName);
					if (filedDataMap != null && filedDataMap.get("style") != null)
					{
						Map<String, String> style = (Map<String, String>) filedDataMap.get("style");
						if (style.get("label_color") != null)
						{
							HashMap<String, Object> m = new HashMap<String, Object>();
							// label_color is parsed as hex with full opacity added, e.g. "FF0000"
							// gives 0xFF000000 + 0xFF0000 = 0xFFFF0000; text that is not hex
							// throws a NumberFormatException.
							m.put("labelColor", 0xFF000000 + Integer.parseInt(style.get("label_color"), 16));
							m.put("fieldName", fieldName);
							labelColorList.add(m);
						}
						if (style.get("width") != null)
						{
							HashMap<String, Object> m = new HashMap<String, Object>();
							int WidthPixels = MClientFunction.getWidthPixels();
							int mWidth = Integer.parseInt(style.get("width"));
							// width is a percentage of the screen, e.g. 720 px and "25" gives
							// round(18000 / 100.0) = 180 px.
							m.put("fieldWidth", Math.round((WidthPixels * mWidth) / 100.0f));
							m.put("fieldName", fieldName);
							fieldWidthList.add(m);
						}

					}
				}
			}
		}
	}
}
