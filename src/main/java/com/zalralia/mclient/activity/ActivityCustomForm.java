/*
 * Shows and edits a custom form. UrlAction (forward_custom_form) opens it with "formInfo" (the
 * getCustomFormAsync reply), "initialValues" and "keyValue". formInfo carries layout and record
 * together: "lbl" (title), "stn" (sections), "btn" (buttons), "key", "data" and "so" as in a form
 * record, "dto" (the object name handed to the buttons) and "id" (the form, used to reload it and
 * for its formulas).
 *
 * Everything else is ActivityEditForm: pickers, formulas, required fields, "save" through
 * MClientFunction.buttonForwardAction and results 101/102. Only the layout differs: the fields
 * stand two a row, built by FieldUI.createFieldForEditForm2, which gives each value view its id
 * (1 up) and item tag itself.
 */
package com.zalralia.mclient.activity;

import android.os.Bundle;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.rentaza.mclient.common.FieldUtil;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义单据
 */
public class ActivityCustomForm extends ActivityEditForm {

	private Map<String, Object> formInfo;

	@Override
	protected void readExtras(Bundle bundle) {
		formInfo = (Map<String, Object>) bundle.get("formInfo");
		initialValues = (List) bundle.get("initialValues");
		keyValue = bundle.getString("keyValue");
		formLayout = formInfo;
		dataObjectName = formInfo.get("dto") == null ? "" : (String) formInfo.get("dto");
		layoutName = formInfo.get("id") == null ? "" : (String) formInfo.get("id");
	}

	// 一行两个字段, each section starting a new row
	@Override
	protected void addSectionFields(TableLayout tableLayout, List<Map> appItems, int itemIndex) {
		TableRow row = null;
		for (Map appItem : appItems) {
			if (row == null || row.getChildCount() == 2) {
				row = new TableRow(this);
				tableLayout.addView(row);
				tableLayout.addView(UICreator.createItemLineView(this));
			}
			row.addView(FieldUI.createFieldForEditForm2(this, row, appItem, itemIndex++,
					FieldUtil.getFieldLabelWidth(appItem), true));
		}
	}

	/**
	 * Shows formInfo the first time; later (result 101 of a screen opened here) reads the form
	 * again with getCustomFormAsync.
	 */
	@Override
	public void refreshActivity() {
		if (formData == null) {
			showFormInfo();
			return;
		}
		MClientProgressDialog.show(this, "数据初始化", false, null);
		Object recordKey = formData.get("key");
		MServerDAO.getInstance().getCustomFormAsync(recordKey == null ? keyValue : recordKey.toString(),
				layoutName, initialValues, null, null,
				new ProgressListener() {
					public void onSuccess(DAOReturnObject returnObject) {
						MClientProgressDialog.dismiss();
						formInfo = (Map<String, Object>) returnObject.getReturnObject();
						formLayout = formInfo;
						showFormInfo();
					}
				});
	}

	// formInfo 中的记录部分作为 formData
	private void showFormInfo() {
		try {
			formData = new HashMap<String, Object>();
			formData.put("key", formInfo.get("key") == null ? keyValue : formInfo.get("key"));
			formData.put("data", formInfo.get("data"));
			formData.put("so", formInfo.get("so"));
			reloadDataOfMasterView();
		} catch (Exception e) {
			showError(e.toString(), true);
		}
	}
}
