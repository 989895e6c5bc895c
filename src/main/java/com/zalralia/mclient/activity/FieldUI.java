/*
 * Builds Android views for form fields described by field maps, and later fills them from row
 * data, choosing each branch by the first character of the string FieldUtil.getFieldType returns.
 * The methods come in creator/filler pairs: list cells, edit forms (two builders), view forms and
 * query forms. Each filler casts the view it is given according to the same type code, so it must
 * receive the view its paired creator returned for that field. User actions flow back to the
 * hosting activity: focus changes go to FieldOnFocusChangeInterface.onFocusChange, button and
 * touch taps go to didSelectRowAtIndex with the view's id, and some edit boxes push their text to
 * setDataForFormula and updateFormulaData on blur. Check-box listeners write "1" or "0" back into
 * the caller's data map or QueryField, which is how those edits leave this code.
 */
package com.zalralia.mclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.rentaza.mclient.common.DrawableContainer;
import com.rentaza.mclient.common.FieldUtil;
import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;
import com.rentaza.mclient.model.QueryField;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static helpers and declares no fields, so nothing is kept between calls; any lasting
 * state lives in the listeners, which capture the activity, the field map, the data map and the
 * views passed to each call.
 */
public class FieldUI{
	
	/**
	 * Creates an empty single-line cell for one list column; setFieldDataForList puts the text or
	 * icons in later. Every branch ellipsizes at the end and passes fontColor unchanged to
	 * UICreator.setListItemTextColor, so the branches differ only in alignment, padding and, for
	 * option codes, whether a row of icon slots is built instead of text.
	 */
	public static View createFieldForList(Context context, Map<String,Object> field, int fontColor){
		
		View view = null;
		try{
		// Only the first character of the type string picks the branch. A null or empty type
		// string throws here, and the catch below then builds the same left-aligned TextView as
		// the default branch, so a view is returned for any input.
		switch(FieldUtil.getFieldType(field).charAt(0)){
		case '1':
		case '6':
		case '7':
		case 'E':
		{
			TextView tview = new TextView(context);
			view = tview;
			// This group of codes is right-aligned with 5 pixels of right padding; most others are
			// left-aligned with 5 pixels of left padding.
			tview.setGravity(Gravity.RIGHT);
			tview.setPadding(0, 0, 5, 0);
			tview.setSingleLine(true);
			tview.setMaxLines(1);
			UICreator.setListItemTextColor(tview, fontColor);
			tview.setEllipsize(TruncateAt.END);
		}
			break;
		case 'H':
		case 'I':
		case 'K':
		case 'L':
			// getFieldOptionsType decides between text and icons: zero gives a TextView that will
			// show option labels, any positive count gives that many ImageView slots.
			// setFieldDataForList tells the two apart with instanceof TextView, so this choice and
			// that check must stay in step.
			int num = FieldUtil.getFieldOptionsType(field);
			if(num == 0){
				TextView tview = new TextView(context);
				view = tview;
				tview.setGravity(Gravity.LEFT);
				tview.setPadding(5, 0, 0, 0);
				tview.setSingleLine(true);
				tview.setMaxLines(1);
				UICreator.setListItemTextColor(tview, fontColor);
				tview.setEllipsize(TruncateAt.END);
			}else{
				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setPadding(5, 0, 0, 0);
				// Each slot is 28 by 28 raw pixels with 5 pixels of right padding, so num 3 gives
				// a row of three icons side by side. A negative count skips the loop and leaves an
				// empty row.
				LinearLayout.LayoutParams ivParam = new LinearLayout.LayoutParams(28,28);
				for(int x=0;x<num;x++){
					ImageView iconView = new ImageView(context);
					iconView.setPadding(0, 0, 5, 0);
					layout.addView(iconView,ivParam);
				}	
				view = layout;
			}
			break;
		case '2':
		case '3':
		case '4':
		case 'C':			
		case 'D':
		case 'F':
		case 'G':
		case '5':
		case 'M':
		case 'Y':
		case 'T':
		case 'R':
		case 'Q':
		case '9':
		case 'A':
		case '8':
		case 'U':
		case 'N':
		case 'V':
		case 'P':
		case 'O':
		case 'W':
		case 'S':
		case 'J':
		case 'X':{
			TextView tview = new TextView(context);
			view = tview;
			tview.setGravity(Gravity.LEFT);
			tview.setPadding(5, 0, 0, 0);
			tview.setSingleLine(true);
			tview.setMaxLines(1);
			UICreator.setListItemTextColor(tview, fontColor);
			tview.setEllipsize(TruncateAt.END);
		}
			break;
		case 'B':
		{
			TextView tview = new TextView(context);
			view = tview;
			// Cells for 'B' are centered with no padding, so the check mark that
			// setFieldDataForList writes sits in the middle of the column.
			tview.setGravity(Gravity.CENTER);
			tview.setSingleLine(true);
			tview.setMaxLines(1);
			UICreator.setListItemTextColor(tview, fontColor);
			tview.setEllipsize(TruncateAt.END);
		}
			break;
		default:{
			TextView tview = new TextView(context);
			view = tview;
			tview.setGravity(Gravity.LEFT);
			tview.setPadding(5, 0, 0, 0);
			tview.setSingleLine(true);
			tview.setMaxLines(1);
			UICreator.setListItemTextColor(tview, fontColor);
			tview.setEllipsize(TruncateAt.END);
		}
			break;
		}
		}catch(Exception e){
			// The fallback cell matches the default branch: left-aligned, single-line, ellipsized.
			// The exception is only printed, so the caller cannot tell that the type lookup
			// failed.
			e.printStackTrace();
			TextView tview = new TextView(context);
			view = tview;
			tview.setGravity(Gravity.LEFT);
			tview.setPadding(5, 0, 0, 0);
			tview.setSingleLine(true);
			tview.setMaxLines(1);
			UICreator.setListItemTextColor(tview, fontColor);
			tview.setEllipsize(TruncateAt.END);
		}
		return view;
	}
	/**
	 * 给列表字段设置显示内容
	 * @param view
	 * @param item
	 * @param datas
	 */
	@SuppressWarnings("unchecked")	
	public static void setFieldDataForList(View view,Map<String,Object> item, Map datas){
		// view must be the one createFieldForList made for this same item: most branches cast it
		// to TextView, and the option branch casts it to a LinearLayout of ImageViews when it is
		// not a TextView. A ClassCastException or any other failure is caught and printed, and the
		// cell keeps whatever it showed before.
		try{
		switch(FieldUtil.getFieldType(item).charAt(0)){
		case '1':
		case '2':
		case '5':		
		case '6':
		case '7':			
		case '9':
		case '8':
		case 'A':
		case 'D':
		case 'F':
		case 'G':
		case 'C':
		case 'O':
		case 'N':
		case 'T':
		case 'R':
		case 'M':
		case 'V':
		case 'Q':
		case 'P':
		case 'X':
		case 'W':
		case 'Y':
		case 'E':{
			// A label under "lbl" wins over the raw "value"; with neither the cell is set to the
			// empty string, so it never keeps text from an earlier call.
			if(((String)datas.get("lbl"))!=null){
				FieldUtil.setListFieldData((TextView)view, (String)datas.get("lbl"));
			}else{
				FieldUtil.setListFieldData((TextView)view, ((String)datas.get("value"))==null?"":(String)datas.get("value"));
			}
		}
			break;
		case 'H':
		case 'I':
		case 'K':
		case 'L':{
			// The option definitions come from the field map, not from the row data; the row's
			// "value" holds the chosen entries, which are mapped through these options to labels
			// or to icon keys.
			Map<String,Object> options = FieldUtil.getFieldSelectOption(item);	
			if(view instanceof TextView){
				Map<String,String> itemMap = FieldUtil.splitSelectItems2Map(options);
				// replaceMultItemLable turns the stored value into display text using the map from
				// splitSelectItems2Map; a null value goes in as the empty string.
				FieldUtil.setListFieldData((TextView)view, FieldUtil.replaceMultItemLable((String)datas.get("value")==null?"":(String)datas.get("value"), itemMap));
			}else{
				Map<String,String> iconsMap = FieldUtil.splitSelectIcons2Map(options);
				// replaceMultIconsIndex yields one drawable key per chosen entry, in order, and
				// slot i of the icon row shows entry i.
				List<String> iconIndexList = FieldUtil.replaceMultIconsIndex((String)datas.get("value")==null?"":(String)datas.get("value"), iconsMap);
				LinearLayout layout = (LinearLayout)view;
				// Walks every slot, not every key: a slot past the end of the key list, or one
				// whose key is null, is cleared with resource 0. Example: three slots and keys
				// ["a", null] show the drawable for "a" in slot 0 and leave slots 1 and 2 empty;
				// keys beyond the slot count are not shown.
				for(int i=0;i<layout.getChildCount();i++){
					ImageView iconView = (ImageView)layout.getChildAt(i);
					// Clearing at the start of each pass means a slot never keeps the image from
					// an earlier call, whichever branch runs next.
					iconView.setImageResource(0);
					if(i>=iconIndexList.size()){
						iconView.setImageResource(0);
					}else{
						if(iconIndexList.get(i)==null){
							iconView.setImageResource(0);
						}else{
							iconView.setImageResource(DrawableContainer.getInstance().getDrawable(iconIndexList.get(i)));
						}
					}
				}
			}
		}
			break;
		case 'B':{
			// The value is parsed as an int: null or "" count as 0 and show nothing, any nonzero
			// number such as "1" or "2" shows a check mark. A non-numeric string makes parseInt
			// throw; the catch prints it and the cell keeps its old text.
			int boolVal = 0;
			if(!(datas.get("value") == null || datas.get("value").equals(""))){
				boolVal = Integer.parseInt((String)datas.get("value"));
			}
			if(boolVal == 0){
				FieldUtil.setListFieldData((TextView)view, "");
			}else{
				FieldUtil.setListFieldData((TextView)view, "√");
			}
		}
		break;
		case 'J':
		case 'S':{
			// File codes keep their files as a list of maps under "fi"; only the first entry's
			// "fname" is shown. A missing or empty list clears the cell, and a null "fname" shows
			// as "".
			List<Map<String,String>> files = (List<Map<String, String>>) datas.get("fi");
			Map<String,String> fileMap = null;
			if(files!=null&&files.size()>0){
				fileMap = files.get(0);
			}
			if(fileMap==null){
				((TextView)view).setText("");
			}else{
				FieldUtil.setListFieldData((TextView)view, fileMap.get("fname")==null?"":fileMap.get("fname"));
			}
		}
			break;
		case '3':
		case '4':
		case 'U':
			// These codes show only the label; without "lbl" the cell is blank even when "value"
			// is set.
			FieldUtil.setListFieldData((TextView)view, ((String)datas.get("lbl"))==null?"":(String)datas.get("lbl"));
			break;
		default:{
			if(((String)datas.get("lbl"))!=null){
				FieldUtil.setListFieldData((TextView)view, (String)datas.get("lbl"));
			}else{
				FieldUtil.setListFieldData((TextView)view, ((String)datas.get("value"))==null?"":(String)datas.get("value"));
			}
		}
			break;
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建编辑表单字段，返回包含标签和字段值的布局
	 * @param activity
	 * @param row
	 * @param appItem
	 * @param pos
	 * @param lWidth
	 * @param halfWidth 是否为一行显示2列
	 * @return
	 */
	public static View createFieldForEditForm2(Activity activity,ViewGroup row,Map appItem,int pos,int lWidth,boolean halfWidth){
		// Builds the label, required marker and value view for one edit-form field and returns the
		// outer layout, unlike createFieldForEditForm, which adds its row to the table itself and
		// returns the value view. Every branch gives the value view id pos and tag appItem; the
		// click listeners read that id back to tell the activity which row was tapped, and
		// setDataForEditForm needs the value view, not this layout.
		LinearLayout layout = null;
		// A "lbls" key switches layout: "1" stacks the label above the value, any other value
		// keeps them side by side. Without the key a default LinearLayout is used.
		if(appItem.containsKey("lbls")){
			layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			if(appItem.get("lbls").equals("1")){
				layout.setOrientation(LinearLayout.VERTICAL);
			}
		}else{
			layout = new LinearLayout(activity);
		}			
		int fontColor = FieldUtil.getFormFieldFontColor(appItem);
		float fontSize = FieldUtil.getFormFieldFontSize(appItem);
		String fontStyle = FieldUtil.getFormFieldFontStyle(appItem);
		int fontLColor = FieldUtil.getFormFieldLabelColor(appItem);
		float fontLSize = FieldUtil.getFormFieldLabelSize(appItem);
		String fontLStyle = FieldUtil.getFormFieldLabelStyle(appItem);
		// appItem must hold Boolean objects under "rdy" and "rqd"; a missing key unboxes null and
		// throws a NullPointerException, and this method has no catch. Both values are captured by
		// the listeners below, so they are fixed for the life of the view.
		boolean read = (Boolean)appItem.get("rdy");
		boolean submit = (Boolean)appItem.get("rqd");
		//创建标签
		TextView labelText = UICreator.createFormFieldLabel(layout.getContext(), FieldUtil.getFieldLabel(appItem), lWidth,fontLColor,fontLSize,fontLStyle);
		//创建是否必填的标签
		TextView submitText = UICreator.createRequiredLineView(layout.getContext(), submit);
		// One shared forwarder hands focus changes to the activity, which must implement
		// FieldOnFocusChangeInterface; any other Activity throws ClassCastException the first time
		// a field's focus changes.
		OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {	
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				FieldOnFocusChangeInterface _self = (FieldOnFocusChangeInterface)activity;
				_self.onFocusChange(v, hasFocus);
			}
		};
		//计算除了标签的Layout宽度
		int fieldWidth = MClientFunction.getWidthPixels()-85;
		if(appItem.containsKey("lbls")){
			if(appItem.get("lbls").equals("1")||appItem.get("lbls").equals("2")){
				fieldWidth = MClientFunction.getWidthPixels()-5;
			}
		}
	
		//将标签加入到Layout中
		LinearLayout labelLayout = new LinearLayout(layout.getContext());
		// The label gets a fixed width of lWidth pixels, so labels in rows built with the same
		// lWidth line up; the required marker and the value view follow it in the same horizontal
		// labelLayout.
		ViewGroup.LayoutParams labelparams = new ViewGroup.LayoutParams(lWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		labelLayout.addView(labelText, labelparams);
		labelLayout.addView(submitText);
		//创建字段值
		String fieldType = FieldUtil.getFieldType(appItem);
		// Halving comes after the "lbls" adjustment, so a two-column row splits whatever width
		// that step chose; integer division drops the odd pixel.
		if(halfWidth){
			fieldWidth = fieldWidth/2;
		}
		View fieldView2 = null;
		switch(fieldType.charAt(0)){
			case '1':
			case '2':{
				TextView valueText = new TextView(layout.getContext());
				fieldView2 = valueText;
				valueText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				valueText.setWidth(fieldWidth);
				valueText.setSingleLine(true);
				UICreator.setFormFontAttr(valueText, fontColor, fontSize, fontStyle);
				// Read-only text is disabled and made unfocusable, so it cannot take input, yet it
				// still carries the shared focus listener.
				if(read){
					valueText.setEnabled(false);
					valueText.setFocusable(false);
				}
				valueText.setOnFocusChangeListener(onFocusChangeListener);
				labelLayout.addView(fieldView2);
				layout.addView(labelLayout);
				fieldView2.setId(pos);
				fieldView2.setTag(appItem);
			}
			break;
			case '3':
			case '4':
			case 'U':{				
				// Selector taps do nothing when the field is read-only. The listener expects the
				// tapped button's tag to be the value view, whose id (pos) goes to whichever of
				// ActivityEditForm or ActivityCustomForm hosts the form; any other activity gets
				// no callback.
				OnClickListener l = new OnClickListener() {					
					@Override
					public void onClick(View v) {
						if(!read){
							View view = (View)v.getTag();
							if(activity instanceof ActivityEditForm){
								((ActivityEditForm)activity).didSelectRowAtIndex(view.getId(), read);
							}else if(activity instanceof ActivityCustomForm){
								((ActivityCustomForm)activity).didSelectRowAtIndex(view.getId(), read);
							}
						}
					}
				};
				// The box is 50 pixels narrower than the field width to leave room for the search
				// button added next; its text comes from "lbl" when setDataForEditForm fills it.
				EditText editValue = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth - 50, true,true);
				fieldView2 = editValue;
				UICreator.setFormFontAttr(editValue, fontColor, fontSize, fontStyle,true);
				labelLayout.addView(editValue);
				ImageButton selectButton = UICreator.createFormFieldSelector(layout.getContext(),editValue,android.R.drawable.ic_menu_search,l);
				selectButton.setOnFocusChangeListener(onFocusChangeListener);
				labelLayout.addView(selectButton);
				layout.addView(labelLayout);
				fieldView2.setId(pos);
				fieldView2.setTag(appItem);
			
			}
			break;
			case '5':
			case '6':
			case '7':
			case 'E':
			case 'F':
			case 'O':{
				// The last argument is the field's read flag rather than the fixed true that the
				// selector-backed branches pass.
				EditText editValue = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth, true,read);
				fieldView2 = editValue;
				UICreator.setFormFontAttr(editValue, fontColor, fontSize, fontStyle,read);
				editValue.setOnFocusChangeListener(onFocusChangeListener);
				// Input type is picked again from the same first character: the numeric codes
				// accept signed decimals such as -12.5, 'O' masks input as a password, and '5' and
				// 'F' keep the default from createFormFieldEditValue.
				switch(fieldType.charAt(0)){
				case '6':
				case '7':
				case 'E':
					editValue.setInputType(InputType.TYPE_CLASS_NUMBER |InputType.TYPE_NUMBER_FLAG_DECIMAL |InputType.TYPE_NUMBER_FLAG_SIGNED);
					break;
				case 'O':
					editValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					break;
				}
				labelLayout.addView(fieldView2);
				layout.addView(labelLayout);
				// 失去焦点时把值交给公式计算
				editValue.setOnFocusChangeListener(new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {								
						// A view keeps one focus listener, so this one replaces the activity
						// forwarder set above, and on these fields the activity's onFocusChange is
						// not called. On losing focus the current text goes as a map of "name" and
						// "value" to setDataForFormula, then updateFormulaData is called with
						// appItem; that order stores the new value before the update runs.
						if(!hasFocus){
							String value = editValue.getText().toString();
							Map<String,Object> dataMap = new HashMap<String,Object>();
							String fieldName = FieldUtil.getFieldName(appItem);
							dataMap.put("name", fieldName);	
							dataMap.put("value", value);
							if(activity instanceof ActivityCustomForm){
							((ActivityCustomForm)activity).setDataForFormula(dataMap);
							((ActivityCustomForm)activity).updateFormulaData(appItem);
							}else if(activity instanceof ActivityEditForm){
							((ActivityEditForm)activity).setDataForFormula(dataMap);
							((ActivityEditForm)activity).updateFormulaData(appItem);
							}
						}
					}
				});
				fieldView2.setId(pos);
				fieldView2.setTag(appItem);
			}
			break;
			case '8':
			case 'G':{
				// These codes build an EditText directly instead of through UICreator and do not
				// call setSingleLine; read-only disables it and removes focus.
				EditText editValue = new EditText(layout.getContext());
				UICreator.setFormFontAttr(editValue, fontColor, fontSize, fontStyle,read);
				editValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				editValue.setWidth(fieldWidth);
				editValue.setOnFocusChangeListener(onFocusChangeListener);
				if(read){
					editValue.setEnabled(false);
					editValue.setFocusable(false);
				}
				labelLayout.addView(editValue);
				layout.addView(labelLayout);
				fieldView2 = editValue;
				fieldView2.setId(pos);
				fieldView2.setTag(appItem);
			}
			break;
			//电话号码，手机号码
			case '9':
			case 'Q':{
				// This box is used only when the field is editable; in read-only mode it is
				// dropped for a fixed box plus a call button, and fieldView2 is reassigned so the
				// id and tag below land on the box that is actually shown.
				EditText editValue = new EditText(layout.getContext());
				editValue.setWidth(fieldWidth);
				editValue.setSingleLine(true);
				fieldView2 = editValue;
				if(read){
					// In read-only mode the button still reports the tap, and the activity
					// receives read as true.
					OnClickListener l = new OnClickListener() {						
						@Override
						public void onClick(View v) {
							View view = (View)v.getTag();
							if(activity instanceof ActivityEditForm){
								((ActivityEditForm)activity).didSelectRowAtIndex(view.getId(), read);
							}else if(activity instanceof ActivityCustomForm){
								((ActivityCustomForm)activity).didSelectRowAtIndex(view.getId(), read);
							}
						}
					};
					EditText editText = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth - 50, true,true);
					fieldView2 = editText;
					UICreator.setFormFontAttr(editText, fontColor, fontSize, fontStyle,true);
					labelLayout.addView(editText);
					ImageButton callButton = UICreator.createFormFieldSelector(layout.getContext(),editText,android.R.drawable.ic_menu_call,l);
					callButton.setOnFocusChangeListener(onFocusChangeListener);
					labelLayout.addView(callButton);
					layout.addView(labelLayout);					
				}else{
					UICreator.setFormFontAttr(editValue, fontColor, fontSize, fontStyle,false);
					// Editable phone fields use the phone input type on a single-line box as wide
					// as fieldWidth, with the activity focus forwarder.
					editValue.setInputType(InputType.TYPE_CLASS_PHONE);
					editValue.setOnFocusChangeListener(onFocusChangeListener);
					labelLayout.addView(editValue);
					layout.addView(labelLayout);
				}
				fieldView2.setId(pos);
				fieldView2.setTag(appItem);
			}
			break;
			//Email
			case 'A':{
				EditText editValue = new EditText(layout.getContext());
				editValue.setWidth(fieldWidth);
				editValue.setSingleLine(true);
				fieldView2 = editValue;
				// Same read-only split as the phone branch, with a send icon on the button and an
				// email input type when editable.
				if(read){
					OnClickListener l = new OnClickListener() {						
						@Override
						public void onClick(View v) {
							View view = (View)v.getTag();
							if(activity instanceof ActivityEditForm){
								((ActivityEditForm)activity).didSelectRowAtIndex(view.getId(), read);
							}else if(activity instanceof ActivityCustomForm){
								((ActivityCustomForm)activity).didSelectRowAtIndex(view.getId(), read);
							}
						}
					};
					EditText editText = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth - 50, true,true);
					fieldView2= editText;
					UICreator.setFormFontAttr(editText, fontColor, fontSize, fontStyle,true);
					labelLayout.addView(editText);
					ImageButton callButton = UICreator.createFormFieldSelector(layout.getContext(),editText, android.R.drawable.ic_menu_send,l);
					callButton.setOnFocusChangeListener(onFocusChangeListener);
					labelLayout.addView(callButton);
					layout.addView(labelLayout);					
				}else{
					UICreator.setFormFontAttr(editValue, fontColor, fontSize, fontStyle,false);
					editValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					editValue.setOnFocusChangeListener(onFocusChangeListener);
					labelLayout.addView(editValue);
					layout.addView(labelLayout);
				}	
				fieldView2.setId(pos);
				fieldView2.setTag(appItem);
			}
			break;
			//布尔字段
			case 'B':{
				// Read-only check boxes are made non-clickable rather than disabled, so taps do
				// nothing while the view stays enabled; setDataForEditForm sets the checked state
				// and the listener that writes it back.
				CheckBox valueCheck = new CheckBox(layout.getContext());
				fieldView2 = valueCheck;
				valueCheck.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				valueCheck.setOnFocusChangeListener(onFocusChangeListener);
				if(read){
					valueCheck.setClickable(false);
				}
				labelLayout.addView(valueCheck);
				layout.addView(labelLayout);
				fieldView2.setId(pos);
				fieldView2.setTag(appItem);
			}			
			break;
			//时间选择字段，日期选择字段
			case 'C':
			case 'D':{
				// Picking is left to the activity: the box is built with fixed flags, and the
				// calendar button reports the row unless the field is read-only.
				OnClickListener clickListener = new OnClickListener() {					
					@Override
					public void onClick(View v) {
						if(!read){
							View view = (View)v.getTag();
							if(activity instanceof ActivityEditForm){
								((ActivityEditForm)activity).didSelectRowAtIndex(view.getId(), read);
							}else if(activity instanceof ActivityCustomForm){
								((ActivityCustomForm)activity).didSelectRowAtIndex(view.getId(), read);
							}
						}
					}
				};
				EditText editValue = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth - 50, true,true);
				labelLayout.addView(editValue);
				fieldView2 = editValue;
				UICreator.setFormFontAttr(editValue, fontColor, fontSize, fontStyle,true);
				ImageButton selectButton = UICreator.createFormFieldSelector(layout.getContext(),editValue,android.R.drawable.ic_menu_my_calendar,clickListener);
				selectButton.setOnFocusChangeListener(onFocusChangeListener);
				labelLayout.addView(selectButton);
				layout.addView(labelLayout);
				fieldView2.setId(pos);
				fieldView2.setTag(appItem);
			}
			break;
			//静态自动补全下拉框,行内自动补全
			case 'H':
			case 'K':{
				// This AutoCompleteTextView is made unfocusable below for every field, not only
				// read-only ones, so it acts as a tap target; a down-arrow drawable sits at its
				// right edge.
				AutoCompleteTextView autoView = new AutoCompleteTextView(layout.getContext());
				fieldView2 = autoView;
				autoView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				autoView.setWidth(fieldWidth);
				autoView.setTag(appItem);
				autoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bearrow_down_float, 0);
				autoView.setFocusable(false);
				autoView.setOnTouchListener(new OnTouchListener() {				
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// On finger-up the native handler runs with the input type briefly set to
						// TYPE_NULL so it does not raise the soft keyboard, then the type is
						// restored, the cursor moved to the end, and the activity told the row by
						// the view's own id. Returning true consumes every touch event, including
						// the ones that are not ACTION_UP.
						if(MotionEvent.ACTION_UP==event.getAction()){
							int inType = autoView.getInputType(); // backup the input type
							autoView.setInputType(InputType.TYPE_NULL); // disable soft input
							autoView.onTouchEvent(event); // call native handler
							autoView.setInputType(inType); // restore input type
							autoView.setSelection(autoView.getText().length());
							if(activity instanceof ActivityEditForm){
								((ActivityEditForm)activity).didSelectRowAtIndex(v.getId(), read);
							}else if(activity instanceof ActivityCustomForm){
								((ActivityCustomForm)activity).didSelectRowAtIndex(v.getId(), read);
							}
						}
						return true;
					}
				});		
				if(read){
					autoView.setEnabled(false);
					autoView.setFocusable(false);
				}
				labelLayout.addView(autoView);
				layout.addView(labelLayout);
				fieldView2.setId(pos);
				fieldView2.setTag(appItem);
			}
			break;
			case 'I':
			case 'L':{
				OnClickListener l = new OnClickListener() {			
					
					@Override
					public void onClick(View v) {
						if(!read){
							View view = (View)v.getTag();
							if(activity instanceof ActivityEditForm){
								((ActivityEditForm)activity).didSelectRowAtIndex(view.getId(), read);
							}else if(activity instanceof ActivityCustomForm){
								((ActivityCustomForm)activity).didSelectRowAtIndex(view.getId(), read);
							}
						}
					}
				};
				// With zero option icons the value is a fixed text box; otherwise a horizontal row
				// of iconCount slots, each 33 by 33 with 5-pixel top and bottom margins and
				// centered vertically, fills fieldWidth - 50. setDataForEditForm tells the two
				// apart with instanceof EditText.
				int iconCount = FieldUtil.getFieldOptionsType(appItem);
				View view = null;
				if(iconCount==0){
					view = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth - 50, true,true);
					UICreator.setFormFontAttr((EditText)view, fontColor, fontSize, fontStyle,true);
				}else{
					LinearLayout.LayoutParams oneLayoutLP = new LinearLayout.LayoutParams(fieldWidth - 50, ViewGroup.LayoutParams.FILL_PARENT);			
					LinearLayout oneLayout = new LinearLayout(layout.getContext());
					oneLayout.setLayoutParams(oneLayoutLP);
					oneLayout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams ivParam = new LinearLayout.LayoutParams(33,33);
					ivParam.gravity = android.view.Gravity.CENTER_VERTICAL;
					ivParam.setMargins(0, 5, 0, 5);
					for(int i=0;i<iconCount;i++){					
						ImageView iv = new ImageView(activity);
						iv.destroyDrawingCache();
						iv.setDrawingCacheEnabled(false);
						oneLayout.addView(iv,ivParam);
					}	
					view = oneLayout;
				}
				labelLayout.addView(view);
				// The selector button is built against whichever view was chosen, box or icon row,
				// and that view gets the id and tag below.
				ImageButton selectButton = UICreator.createFormFieldSelector(layout.getContext(),view,android.R.drawable.ic_menu_more,l);
				selectButton.setOnFocusChangeListener(onFocusChangeListener);
				labelLayout.addView(selectButton);
				layout.addView(labelLayout);
				fieldView2 = view;
				fieldView2.setId(pos);
				fieldView2.setTag(appItem);
			}
			break;
			//文件字段
			case 'J':
			case 'Y':{
				// File taps are reported whether or not the field is read-only; the read flag goes
				// along for the activity to act on.
				OnClickListener l = new OnClickListener() {		
					
					@Override
					public void onClick(View v) {
						View view = (View)v.getTag();
						if(activity instanceof ActivityEditForm){
							((ActivityEditForm)activity).didSelectRowAtIndex(view.getId(), read);
						}else if(activity instanceof ActivityCustomForm){
							((ActivityCustomForm)activity).didSelectRowAtIndex(view.getId(), read);
						}
					}
				};
				EditText editText = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth - 50, true,true);
				fieldView2 = editText;
				UICreator.setFormFontAttr(editText, fontColor, fontSize, fontStyle,true);
				labelLayout.addView(editText);
				ImageButton picButton = UICreator.createFormFieldSelector(layout.getContext(),editText,android.R.drawable.ic_menu_gallery,l);
				picButton.setOnFocusChangeListener(onFocusChangeListener);
				labelLayout.addView(picButton);
				layout.addView(labelLayout);
				fieldView2.setId(pos);
				fieldView2.setTag(appItem);
			}
			break;
			//验证码字段
			case 'N':
			{
				// The code box is 90 pixels narrower than the field width to make room for the 90
				// by 50 image beside it; on a 720-pixel screen with no "lbls", 635 - 90 = 545. The
				// image's tag is the code box.
				EditText codeEdit = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth - 90, true,false);
				fieldView2 = codeEdit;
				UICreator.setFormFontAttr(codeEdit, fontColor, fontSize, fontStyle,false);
				labelLayout.addView(codeEdit);
				final ImageView imageView = new ImageView(layout.getContext());
				imageView.setAdjustViewBounds(true);
				imageView.setMaxHeight(50);
				imageView.setMaxWidth(90);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setTag(codeEdit);				
				imageView.setPadding(5, 2, 5, 9);
				labelLayout.addView(imageView,new LinearLayout.LayoutParams(90,50));
				layout.addView(labelLayout);
				// The image is fetched asynchronously with the field's dto and name; on success
				// the returned bytes are decoded with BitmapFactory and shown, and errors go to
				// the listener's default handling. The layout is returned before the image
				// arrives, and setDataForEditForm leaves this field alone.
				MServerDAO.getInstance().getAuthCodeAsync(FieldUtil.getFieldDto(appItem), FieldUtil.getFieldName(appItem), new DAOAsyncListener() {					
					@Override
					public void onSuccess(DAOReturnObject doReturnObject) {
						byte[] aByte = (byte[])doReturnObject.getReturnObject();
						Bitmap bm = BitmapFactory.decodeByteArray(aByte, 0, aByte.length);
						imageView.setImageBitmap(bm);					
					}
					@Override
					public void onError(DAOReturnObject doReturnObject) {					
						super.onError(doReturnObject);
					}
				});
				fieldView2.setId(pos);
				fieldView2.setTag(appItem);
			}
			break;
			case 'S':{
				// Editable image fields get a box with a gallery button like file fields.
				// Read-only ones become an ImageView that starts INVISIBLE and is filled later by
				// setDataForEditForm through getImagePreView; a tap on it reports its own id with
				// read forced to true.
				if(!read){
					OnClickListener l = new OnClickListener() {		
						
						@Override
						public void onClick(View v) {
							View view = (View)v.getTag();
							if(activity instanceof ActivityEditForm){
								((ActivityEditForm)activity).didSelectRowAtIndex(view.getId(), read);
							}else if(activity instanceof ActivityCustomForm){
								((ActivityCustomForm)activity).didSelectRowAtIndex(view.getId(), read);
							}
						}
					};
					EditText editText = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth - 50, true,true);
					fieldView2 = editText;
					UICreator.setFormFontAttr(editText, fontColor, fontSize, fontStyle,true);
					labelLayout.addView(editText);
					ImageButton picButton = UICreator.createFormFieldSelector(layout.getContext(),editText,android.R.drawable.ic_menu_gallery,l);
					picButton.setOnFocusChangeListener(onFocusChangeListener);
					labelLayout.addView(picButton);
					layout.addView(labelLayout);
				}else{
					ImageView imageView = new ImageView(layout.getContext());
					fieldView2 = imageView;
					imageView.setFocusable(true);
					imageView.setClickable(true);
					imageView.setEnabled(true);
					imageView.setVisibility(View.INVISIBLE);
					imageView.setAdjustViewBounds(true);
					imageView.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							if(activity instanceof ActivityEditForm){
								((ActivityEditForm)activity).didSelectRowAtIndex(imageView.getId(), true);
							}else if(activity instanceof ActivityCustomForm){
								((ActivityCustomForm)activity).didSelectRowAtIndex(imageView.getId(), true);
							}
						}
					});
					labelLayout.addView(imageView);
					layout.addView(labelLayout);
				}
				fieldView2.setId(pos);
				fieldView2.setTag(appItem);
			}
			break;
			//地图签到字段T
			case 'T':
			{		
				// Location taps reach the activity whatever the read flag; the box itself is built
				// with fixed flags.
				OnClickListener l = new OnClickListener() {					
					@Override
					public void onClick(View v) {
						View view = (View)v.getTag();
						if(activity instanceof ActivityEditForm){
							((ActivityEditForm)activity).didSelectRowAtIndex(view.getId(), read);
						}else if(activity instanceof ActivityCustomForm){
							((ActivityCustomForm)activity).didSelectRowAtIndex(view.getId(), read);
						}
					}
				};
				EditText editText = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth - 50, true,true);
				fieldView2 = editText;
				UICreator.setFormFontAttr(editText, fontColor, fontSize, fontStyle,true);
				labelLayout.addView(editText);
				ImageButton mapButton = UICreator.createFormFieldSelector(layout.getContext(),editText,android.R.drawable.ic_menu_mylocation,l);
				mapButton.setOnFocusChangeListener(onFocusChangeListener);
				labelLayout.addView(mapButton);
				layout.addView(labelLayout);
				fieldView2.setId(pos);
				fieldView2.setTag(appItem);
			}
			break;
			default:{
				// Codes not listed above get one box sized to the full field width, with read as
				// the last argument and the activity focus forwarder.
				EditText fNameEdit = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth, true,read);
				fieldView2 = fNameEdit;
				UICreator.setFormFontAttr(fNameEdit, fontColor, fontSize, fontStyle,read);
				fNameEdit.setOnFocusChangeListener(onFocusChangeListener);
				labelLayout.addView(fieldView2);
				layout.addView(labelLayout);
				fieldView2.setId(pos);
				fieldView2.setTag(appItem);
			}	
			break;
		}
		return layout;
	}
	/**
	 * 创建编辑表单字段
	 * @param activity
	 * @param table
	 * @param appItem
	 * @return
	 */
	public static View createFieldForEditForm(Activity activity,ViewGroup table,Map appItem){
		// Builds the same kinds of value views as createFieldForEditForm2, but adds its row to
		// table straight away and returns the value view instead of the row. Without "lbls" the
		// row is a TableRow, so label and value fall into the table's columns. No id or tag is set
		// on the value view here, so the index the click listeners send is whatever id the caller
		// gives that view.
		LinearLayout layout = null;
		if(appItem.containsKey("lbls")){
			layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			if(appItem.get("lbls").equals("1")){
				layout.setOrientation(LinearLayout.VERTICAL);
			}
		}else{
			layout = new TableRow(activity);
		}
		int fontColor = FieldUtil.getFormFieldFontColor(appItem);
		float fontSize = FieldUtil.getFormFieldFontSize(appItem);
		String fontStyle = FieldUtil.getFormFieldFontStyle(appItem);
		int fontLColor = FieldUtil.getFormFieldLabelColor(appItem);
		float fontLSize = FieldUtil.getFormFieldLabelSize(appItem);
		String fontLStyle = FieldUtil.getFormFieldLabelStyle(appItem);
		// Same precondition as in createFieldForEditForm2: "rdy" and "rqd" must hold Boolean
		// objects or the unboxing throws.
		boolean read = (Boolean)appItem.get("rdy");
		boolean submit = (Boolean)appItem.get("rqd");
		//创建标签
		TextView labelText = UICreator.createFormFieldLabel(layout.getContext(), FieldUtil.getFieldLabel(appItem), FieldUtil.getFieldLabelWidth(appItem),fontLColor,fontLSize,fontLStyle);
		//创建是否必填的标签
		TextView submitText = UICreator.createRequiredLineView(layout.getContext(), submit);
		// The label width comes from the field map through getFieldLabelWidth, and the label sits
		// directly in the row; the required marker opens the nested labelLayout, ahead of the
		// value.
		layout.addView(labelText);
		// The row is attached to the table, filling its width and wrapping its height, before the
		// value view is built and added to it.
		table.addView(layout, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {	
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				FieldOnFocusChangeInterface _self = (FieldOnFocusChangeInterface)activity;
				_self.onFocusChange(v, hasFocus);
			}
		};
		//计算除了标签的Layout宽度
		int fieldWidth = MClientFunction.getWidthPixels()-105;
		if(appItem.containsKey("lbls")){
			if(appItem.get("lbls").equals("1")||appItem.get("lbls").equals("2")){
				fieldWidth = MClientFunction.getWidthPixels()-5;
			}
		}
		LinearLayout labelLayout = new LinearLayout(layout.getContext());
		labelLayout.addView(submitText);
		View fieldView = null;
		//创建字段值
		String fieldType = FieldUtil.getFieldType(appItem);	
		switch(fieldType.charAt(0)){
			// Only this method and createFieldForViewForm build a WebView, for '0'; JavaScript and
			// zoom are turned on and the cache is cleared before setDataForEditForm loads the
			// value as HTML.
			case '0':{
				WebView webView = UICreator.createFormFiledWebViewValue(layout.getContext());
				fieldView = webView;
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setBuiltInZoomControls(true);
				webView.clearCache(true);
				labelLayout.addView(fieldView);
				layout.addView(labelLayout);
			}
			break;
			case '1':
			case '2':{
				TextView valueText = new TextView(layout.getContext());
				fieldView = valueText;
				valueText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				valueText.setWidth(fieldWidth);
				valueText.setSingleLine(true);
				UICreator.setFormFontAttr(valueText, fontColor, fontSize, fontStyle);
				if(read){
					valueText.setEnabled(false);
					valueText.setFocusable(false);
				}
				valueText.setOnFocusChangeListener(onFocusChangeListener);
				labelLayout.addView(fieldView);
				layout.addView(labelLayout);
			}
			break;
			case '3':
			case '4':
			case 'U':{				
				OnClickListener l = new OnClickListener() {					
					@Override
					public void onClick(View v) {
						if(!read){
							View view = (View)v.getTag();
							if(activity instanceof ActivityEditForm){
								((ActivityEditForm)activity).didSelectRowAtIndex(view.getId(), read);
							}else if(activity instanceof ActivityCustomForm){
								((ActivityCustomForm)activity).didSelectRowAtIndex(view.getId(), read);
							}
						}
					}
				};
				EditText editValue = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth - 50, true,true);
				fieldView = editValue;
				UICreator.setFormFontAttr(editValue, fontColor, fontSize, fontStyle,true);
				labelLayout.addView(editValue);
				ImageButton selectButton = UICreator.createFormFieldSelector(layout.getContext(),editValue,android.R.drawable.ic_menu_search,l);
				selectButton.setOnFocusChangeListener(onFocusChangeListener);
				labelLayout.addView(selectButton);
				layout.addView(labelLayout);
			}
			break;
			case '5':
			case '6':
			case '7':
			case 'E':
			case 'O':{
				// As in createFieldForEditForm2, the formula listener attached further down
				// replaces the forwarder set on this box.
				EditText editValue = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth, true,read);
				fieldView = editValue;
				UICreator.setFormFontAttr(editValue, fontColor, fontSize, fontStyle,read);
				editValue.setOnFocusChangeListener(onFocusChangeListener);
				switch(fieldType.charAt(0)){
				case '6':
				case '7':
				case 'E':
					editValue.setInputType(InputType.TYPE_CLASS_NUMBER |InputType.TYPE_NUMBER_FLAG_DECIMAL |InputType.TYPE_NUMBER_FLAG_SIGNED);
					break;
				case 'O':
					editValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					break;
				}
				labelLayout.addView(fieldView);
				layout.addView(labelLayout);
				// 失去焦点时把值交给公式计算
				editValue.setOnFocusChangeListener(new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {								
						if(!hasFocus){
							String value = editValue.getText().toString();
							Map<String,Object> dataMap = new HashMap<String,Object>();
							String fieldName = FieldUtil.getFieldName(appItem);
							dataMap.put("name", fieldName);	
							dataMap.put("value", value);
							if(activity instanceof ActivityCustomForm){
							((ActivityCustomForm)activity).setDataForFormula(dataMap);
							((ActivityCustomForm)activity).updateFormulaData(appItem);
							}else if(activity instanceof ActivityEditForm){
							((ActivityEditForm)activity).setDataForFormula(dataMap);
							((ActivityEditForm)activity).updateFormulaData(appItem);
							}
						}
					}
				});
			}
			break;
			// Unlike createFieldForEditForm2, 'F' joins this plain group here rather than the
			// formula group, so its value is not sent to setDataForFormula on blur.
			case '8':
			case 'F':
			case 'G':{
				EditText editValue = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth, true,read);
				fieldView = editValue;
				UICreator.setFormFontAttr(editValue, fontColor, fontSize, fontStyle,read);
				editValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				editValue.setWidth(fieldWidth);
				editValue.setOnFocusChangeListener(onFocusChangeListener);
				if(read){
					editValue.setEnabled(false);
					editValue.setFocusable(false);
				}
				labelLayout.addView(fieldView);
				layout.addView(labelLayout);	
			}
			break;
			//电话号码，手机号码
			case '9':
			case 'Q':{
				// Same read-only swap as in createFieldForEditForm2: the returned fieldView is the
				// box actually placed in the row, not the one created first.
				EditText editValue = new EditText(layout.getContext());
				fieldView = editValue;
				editValue.setWidth(fieldWidth);
				editValue.setSingleLine(true);
				if(read){
					OnClickListener l = new OnClickListener() {						
						@Override
						public void onClick(View v) {
							View view = (View)v.getTag();
							if(activity instanceof ActivityEditForm){
								((ActivityEditForm)activity).didSelectRowAtIndex(view.getId(), read);
							}else if(activity instanceof ActivityCustomForm){
								((ActivityCustomForm)activity).didSelectRowAtIndex(view.getId(), read);
							}
						}
					};
					EditText editText = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth - 50, true,true);
					fieldView= editText;
					UICreator.setFormFontAttr(editText, fontColor, fontSize, fontStyle,true);
					labelLayout.addView(editText);
					ImageButton callButton = UICreator.createFormFieldSelector(layout.getContext(),editText, android.R.drawable.ic_menu_call,l);
					callButton.setOnFocusChangeListener(onFocusChangeListener);
					labelLayout.addView(callButton);
					layout.addView(labelLayout);					
				}else{
					UICreator.setFormFontAttr(editValue, fontColor, fontSize, fontStyle,false);
					editValue.setInputType(InputType.TYPE_CLASS_PHONE);
					editValue.setOnFocusChangeListener(onFocusChangeListener);
					labelLayout.addView(fieldView);
					layout.addView(labelLayout);
				}	
			}
			break;
			//Email
			case 'A':{
				EditText editValue = new EditText(layout.getContext());
				fieldView = editValue;
				editValue.setWidth(fieldWidth);
				editValue.setSingleLine(true);
				if(read){
					OnClickListener l = new OnClickListener() {						
						@Override
						public void onClick(View v) {
							View view = (View)v.getTag();
							if(activity instanceof ActivityEditForm){
								((ActivityEditForm)activity).didSelectRowAtIndex(view.getId(), read);
							}else if(activity instanceof ActivityCustomForm){
								((ActivityCustomForm)activity).didSelectRowAtIndex(view.getId(), read);
							}
						}
					};
					EditText editText = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth - 50, true,true);
					fieldView = editText;
					UICreator.setFormFontAttr(editText, fontColor, fontSize, fontStyle,true);
					labelLayout.addView(editText);
					ImageButton callButton = UICreator.createFormFieldSelector(layout.getContext(),editText, android.R.drawable.ic_menu_send,l);
					callButton.setOnFocusChangeListener(onFocusChangeListener);
					labelLayout.addView(callButton);
					layout.addView(labelLayout);					
				}else{
					UICreator.setFormFontAttr(editValue, fontColor, fontSize, fontStyle,false);
					editValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					editValue.setOnFocusChangeListener(onFocusChangeListener);
					labelLayout.addView(fieldView);
					layout.addView(labelLayout);
				}	
			}
			break;
			//布尔值
			case 'B':{
				CheckBox valueCheck = new CheckBox(layout.getContext());
				fieldView = valueCheck;
				valueCheck.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				valueCheck.setOnFocusChangeListener(onFocusChangeListener);
				if(read){
					valueCheck.setClickable(false);
				}
				labelLayout.addView(valueCheck);
				layout.addView(labelLayout);
			}			
			break;
			//时间选择字段，日期选择字段
			case 'C':
			case 'D':{
				OnClickListener clickListener = new OnClickListener() {					
					@Override
					public void onClick(View v) {
						if(!read){
							View view = (View)v.getTag();
							if(activity instanceof ActivityEditForm){
								((ActivityEditForm)activity).didSelectRowAtIndex(view.getId(), read);
							}else if(activity instanceof ActivityCustomForm){
								((ActivityCustomForm)activity).didSelectRowAtIndex(view.getId(), read);
							}
						}
					}
				};
				EditText editValue = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth - 50, true,true);
				fieldView = editValue;
				UICreator.setFormFontAttr(editValue, fontColor, fontSize, fontStyle,true);
				labelLayout.addView(editValue);
				ImageButton selectButton = UICreator.createFormFieldSelector(layout.getContext(),editValue,android.R.drawable.ic_menu_my_calendar,clickListener);
				selectButton.setOnFocusChangeListener(onFocusChangeListener);
				labelLayout.addView(selectButton);
				layout.addView(labelLayout);
			}
			break;
			//静态自动补全下拉框,行内自动补全
			case 'H':
			case 'K':{
				AutoCompleteTextView autoView = new AutoCompleteTextView( layout.getContext() );
				fieldView = autoView;
				autoView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				autoView.setWidth(fieldWidth);
				autoView.setTag(appItem);
				autoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bearrow_down_float, 0);
				// Same keyboard-suppressing touch handling as in createFieldForEditForm2, except
				// that here an editable view is not made unfocusable.
				autoView.setOnTouchListener(new OnTouchListener() {				
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(MotionEvent.ACTION_UP==event.getAction()){
							int inType = autoView.getInputType(); // backup the input type
							autoView.setInputType(InputType.TYPE_NULL); // disable soft input
							autoView.onTouchEvent(event); // call native handler
							autoView.setInputType(inType); // restore input type
							autoView.setSelection(autoView.getText().length());
							if(activity instanceof ActivityEditForm){
								((ActivityEditForm)activity).didSelectRowAtIndex(v.getId(), read);
							}else if(activity instanceof ActivityCustomForm){
								((ActivityCustomForm)activity).didSelectRowAtIndex(v.getId(), read);
							}
						}
						return true;
					}
				});
				if(read){
					autoView.setEnabled(false);
					autoView.setFocusable(false);
				}
				labelLayout.addView(fieldView);
				layout.addView(labelLayout);
			}
			break;
			case 'I':
			case 'L':{
				OnClickListener l = new OnClickListener() {			
					
					@Override
					public void onClick(View v) {
						if(!read){
							View view = (View)v.getTag();
							if(activity instanceof ActivityEditForm){
								((ActivityEditForm)activity).didSelectRowAtIndex(view.getId(), read);
							}else if(activity instanceof ActivityCustomForm){
								((ActivityCustomForm)activity).didSelectRowAtIndex(view.getId(), read);
							}
						}
					}
				};
				// Box-or-icon choice as in createFieldForEditForm2; the returned view is whichever
				// was built, and setDataForEditForm must receive that same view.
				int iconCount = FieldUtil.getFieldOptionsType(appItem);
				View view = null;
				if(iconCount==0){
					view = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth - 50, true,true);
					UICreator.setFormFontAttr((EditText)view, fontColor, fontSize, fontStyle,true);
				}else{
					LinearLayout.LayoutParams oneLayoutLP = new LinearLayout.LayoutParams(fieldWidth - 50, ViewGroup.LayoutParams.FILL_PARENT);			
					LinearLayout oneLayout = new LinearLayout(layout.getContext());
					oneLayout.setLayoutParams(oneLayoutLP);
					oneLayout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams ivParam = new LinearLayout.LayoutParams(33,33);
					ivParam.gravity = android.view.Gravity.CENTER_VERTICAL;
					ivParam.setMargins(0, 5, 0, 5);
					for(int i=0;i<iconCount;i++){					
						ImageView iv = new ImageView(activity);
						iv.destroyDrawingCache();
						iv.setDrawingCacheEnabled(false);
						oneLayout.addView(iv,ivParam);
					}	
					view = oneLayout;
				}
				labelLayout.addView(view);
				ImageButton selectButton = UICreator.createFormFieldSelector(layout.getContext(),view,android.R.drawable.ic_menu_more,l);
				selectButton.setOnFocusChangeListener(onFocusChangeListener);
				labelLayout.addView(selectButton);
				layout.addView(labelLayout);
				fieldView = view;
			}
			break;
			//文件字段
			case 'J':
			case 'Y':{
				OnClickListener l = new OnClickListener() {		
					
					@Override
					public void onClick(View v) {
						View view = (View)v.getTag();
						if(activity instanceof ActivityEditForm){
							((ActivityEditForm)activity).didSelectRowAtIndex(view.getId(), read);
						}else if(activity instanceof ActivityCustomForm){
							((ActivityCustomForm)activity).didSelectRowAtIndex(view.getId(), read);
						}
					}
				};
				EditText editText = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth - 50, true,true);
				fieldView = editText;
				UICreator.setFormFontAttr(editText, fontColor, fontSize, fontStyle,true);
				labelLayout.addView(editText);
				ImageButton picButton = UICreator.createFormFieldSelector(layout.getContext(),editText,android.R.drawable.ic_menu_gallery,l);
				picButton.setOnFocusChangeListener(onFocusChangeListener);
				labelLayout.addView(picButton);
				layout.addView(labelLayout);
			}
			break;
			//验证码字段
			case 'N':
			{
				// Same asynchronous code image as in createFieldForEditForm2; the image's tag is
				// fieldView, which at this point is the code box.
				EditText codeEdit = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth - 90, true,false);
				fieldView = codeEdit;
				UICreator.setFormFontAttr(codeEdit, fontColor, fontSize, fontStyle,false);
				labelLayout.addView(fieldView);
				final ImageView imageView = new ImageView(layout.getContext());
				imageView.setAdjustViewBounds(true);
				imageView.setMaxHeight(50);
				imageView.setMaxWidth(90);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setTag(fieldView);				
				imageView.setPadding(5, 2, 5, 9);
				labelLayout.addView(imageView,new LinearLayout.LayoutParams(90,50));
				layout.addView(labelLayout);
				MServerDAO.getInstance().getAuthCodeAsync(FieldUtil.getFieldDto(appItem), FieldUtil.getFieldName(appItem), new DAOAsyncListener() {					
					@Override
					public void onSuccess(DAOReturnObject doReturnObject) {
						byte[] aByte = (byte[])doReturnObject.getReturnObject();
						Bitmap bm = BitmapFactory.decodeByteArray(aByte, 0, aByte.length);
						imageView.setImageBitmap(bm);					
					}
					@Override
					public void onError(DAOReturnObject doReturnObject) {					
						super.onError(doReturnObject);
					}
				});
			}
			break;
			case 'S':{
				if(!read){
					OnClickListener l = new OnClickListener() {		
						
						@Override
						public void onClick(View v) {
							View view = (View)v.getTag();
							if(activity instanceof ActivityEditForm){
								((ActivityEditForm)activity).didSelectRowAtIndex(view.getId(), read);
							}else if(activity instanceof ActivityCustomForm){
								((ActivityCustomForm)activity).didSelectRowAtIndex(view.getId(), read);
							}
						}
					};
					EditText editText = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth - 50, true,true);
					fieldView = editText;
					UICreator.setFormFontAttr(editText, fontColor, fontSize, fontStyle,true);
					labelLayout.addView(editText);
					ImageButton picButton = UICreator.createFormFieldSelector(layout.getContext(),editText,android.R.drawable.ic_menu_gallery,l);
					picButton.setOnFocusChangeListener(onFocusChangeListener);
					labelLayout.addView(picButton);
					layout.addView(labelLayout);
				}else{
					// Read-only image view: hidden until the activity's preview call fills it, and
					// a tap reports its own id with read forced to true.
					ImageView imageView = new ImageView(layout.getContext());
					fieldView = imageView;
					imageView.setFocusable(true);
					imageView.setClickable(true);
					imageView.setEnabled(true);
					imageView.setVisibility(View.INVISIBLE);
					imageView.setAdjustViewBounds(true);
					imageView.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							if(activity instanceof ActivityEditForm){
								((ActivityEditForm)activity).didSelectRowAtIndex(imageView.getId(), true);
							}else if(activity instanceof ActivityCustomForm){
								((ActivityCustomForm)activity).didSelectRowAtIndex(imageView.getId(), true);
							}
						}
					});
					labelLayout.addView(imageView);
					layout.addView(labelLayout);
				}
			}
			break;
			//地图签到字段T
			case 'T':
			{		
				OnClickListener l = new OnClickListener() {					
					@Override
					public void onClick(View v) {
						View view = (View)v.getTag();
						if(activity instanceof ActivityEditForm){
							((ActivityEditForm)activity).didSelectRowAtIndex(view.getId(), read);
						}else if(activity instanceof ActivityCustomForm){
							((ActivityCustomForm)activity).didSelectRowAtIndex(view.getId(), read);
						}
					}
				};
				EditText editText = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth - 50, true,true);
				fieldView = editText;
				UICreator.setFormFontAttr(editText, fontColor, fontSize, fontStyle,true);
				labelLayout.addView(editText);
				ImageButton mapButton = UICreator.createFormFieldSelector(layout.getContext(),editText,android.R.drawable.ic_menu_mylocation,l);
				mapButton.setOnFocusChangeListener(onFocusChangeListener);
				labelLayout.addView(mapButton);
				layout.addView(labelLayout);
			}
			break;
			default:{
				EditText fNameEdit = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth, true,read);
				fieldView = fNameEdit;
				UICreator.setFormFontAttr(fNameEdit, fontColor, fontSize, fontStyle,read);
				fNameEdit.setOnFocusChangeListener(onFocusChangeListener);
				labelLayout.addView(fieldView);
				layout.addView(labelLayout);
			}		
			break;
		}
		// Only the value view is returned; the label and row stay reachable through table.
		return fieldView;
	}
	/**
	 * 设置编辑表单字段的数据
	 * @param activity
	 * @param view
	 * @param appItem
	 * @param data
	 * @param selectOptions
	 */
	@SuppressWarnings({ "unchecked" })
	public static void setDataForEditForm(final Activity activity,View view,Map appItem,Map data,Map selectOptions){
		// Fills a view built by createFieldForEditForm or createFieldForEditForm2 from one row's
		// data map, casting by the same type code, so a view of another kind fails its cast. Any
		// exception is printed and shown in an alert whose single button finishes the activity, so
		// one bad field closes the whole form.
		try{
		String fieldType = FieldUtil.getFieldType(appItem);
		Log.i("FieldUI", "fieldType.charAt(0):"+fieldType.charAt(0));
		switch(fieldType.charAt(0)){
			case '0':{	
				String changevalue = (String)data.get("value")==null?"":(String)data.get("value");
				WebView webView = (WebView)view;
				// The value is loaded as UTF-8 HTML with a null base URL; a null value loads an
				// empty page.
				webView.loadDataWithBaseURL(null, changevalue, "text/html","UTF-8", null);
			}
			break;
			case '1':
			case '2':{
				TextView textView = (TextView)view;
				textView.setText(((String)data.get("value"))==null?"":(String)data.get("value"));
			}
			break;
			case '3':
			case '4':
			case 'U':{
				EditText textView = (EditText)view;
				// These codes display "lbl" rather than "value"; a null label clears the box.
				textView.setText(((String)data.get("lbl"))==null?"":(String)data.get("lbl"));
			}
			break;
			case '5':
			case '6':
			case '7':
			case 'E':		
			case '8':
			case 'F':
			case 'G':
			case 'A':
			case 'O':
			case 'Q':
			case 'T':
			case '9':
			case 'C':
			case 'D':
			{
				// data must not be null: these logs only report it, and the lookups that follow
				// would throw and end in the alert.
				Log.d("aData", (data == null)+"");
				Log.d("editText", (view == null)+"");
				EditText editText = (EditText)view;
				// An "r" entry that is present and not "" is cast to Boolean and passed with the
				// box to setFormFontAttr; a non-empty value that is not a Boolean throws
				// ClassCastException and ends in the alert.
				if(data.get("r")!=null&&!data.get("r").equals("")){
					boolean read = (Boolean)data.get("r");
					UICreator.setFormFontAttr(editText, read);
				}
				editText.setText(((String)data.get("value"))==null?"":(String)data.get("value"));
			}
			break;
			//布尔值
			case 'B':{
				CheckBox check = (CheckBox)view;
				String aTmp = (String)data.get("value");
				// null, "" and "0" leave the box unchecked; any other string, such as "1" or
				// "yes", checks it.
				if(aTmp==null||aTmp.equals("")||aTmp.equals("0")){
					check.setChecked(false);
				}else{
					check.setChecked(true);
				}
				// The listener is attached after setChecked, so filling the box does not write
				// back; later toggles store "1" or "0" into the data map the caller passed.
				// Calling this method again replaces the listener with one bound to the new map.
				check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							data.put("value", "1");
						}else{
							data.put("value", "0");
						}
					}
				});
			}
			break;
			case 'H':
			case 'K':
			case 'I':
			case 'L':{
				Map<String,String> options = new HashMap<String,String>();
				// A box shows option labels, an icon row shows drawables. The options come from
				// selectOptions under the field's name when that entry exists, and otherwise from
				// the field map's own options; the same lookup is repeated in the icon branch.
				if(view instanceof EditText){	
					EditText autoText = (EditText)view;
					if(selectOptions!=null){
						Map<String,Object> tmp = (Map<String,Object>)selectOptions.get(FieldUtil.getFieldName(appItem));
						if (tmp == null) {
							options = FieldUtil.splitSelectItems2Map(FieldUtil.getFieldSelectOption(appItem));
						} else {
							options = FieldUtil.splitSelectItems2Map(tmp);
						}
					}else{
						options = FieldUtil.splitSelectItems2Map(FieldUtil.getFieldSelectOption(appItem));
					}
					autoText.setText(FieldUtil.replaceMultItemLable(((String)data.get("value"))==null?"":(String)data.get("value"),options));
				}else{	
					LinearLayout linear = (LinearLayout)view;
					if(selectOptions!=null){
						Map<String,Object> tmp = (Map<String,Object>)selectOptions.get(FieldUtil.getFieldName(appItem));
						if (tmp == null) {
							options = FieldUtil.splitSelectIcons2Map(FieldUtil.getFieldSelectOption(appItem));
						} else {
							options = FieldUtil.splitSelectIcons2Map(tmp);
						}
					}else{
						options = FieldUtil.splitSelectIcons2Map(FieldUtil.getFieldSelectOption(appItem));
					}
					// One drawable key per chosen entry, in order; a null value is passed as "".
					List<String> iconsIndexList = FieldUtil.replaceMultIconsIndex(((String)data.get("value"))==null?"":(String)data.get("value"), options);
					for(int i=0;i<linear.getChildCount();i++){
						ImageView iconView = (ImageView)linear.getChildAt(i);
						// Slots beyond the key list, or with a null key, get background 0; here
						// icons are set as background resources, while setFieldDataForList sets
						// the image resource.
						if(i>=iconsIndexList.size()){
							iconView.setBackgroundResource(0);
						}else{
							if(iconsIndexList.get(i)==null){
								iconView.setBackgroundResource(0);
							}else{
								iconView.setBackgroundResource(DrawableContainer.getInstance().getDrawable(iconsIndexList.get(i)));
							}
						}
					}
				}
			}
			break;
			case 'J':{
				EditText editText = (EditText)view;
				// 'J' shows only the first file's name; 'Y' below joins every non-empty name.
				List<Map<String,String>> mapList = (List<Map<String,String>>)data.get("fi");
				Map<String,String> fi = null;
				if(mapList!=null&&mapList.size()>0){
					fi = mapList.get(0);
				}
				if(fi==null){
					editText.setText("");
				}else{
					editText.setText(fi.get("fname")==null?"":fi.get("fname"));
				}
			}
			break;
			// Nothing to fill: the code image and the empty box come from the creator and its
			// asynchronous fetch.
			case 'N':
			break;
			case 'Y':{
				EditText editText = (EditText)view;
				List<Map<String,String>> fileInfos = (List<Map<String,String>>)data.get("fi");
				// Names are joined with commas, skipping null or empty ones, and the trailing
				// comma is cut. Example: "a.jpg", "" and "b.png" give "a.jpg,b.png"; with no
				// usable names the box is cleared.
				String texts = "";
				if(fileInfos!=null){
					for(int i=0;i<fileInfos.size();i++){
						Map<String,String> fi = fileInfos.get(i);
						if(fi.get("fname")!=null&&!fi.get("fname").equals("")){
							texts += fi.get("fname")+",";
						}
					}
				}
				if(texts.equals("")){
					editText.setText("");
				}else{
					texts = texts.substring(0, texts.length()-1);
					editText.setText(texts);
				}
			}
			break;
			case 'S':{
				// An editable image field was built as a box and shows the first file's name. A
				// read-only one is an ImageView handed to the activity's getImagePreView with
				// "download", the entry's "df" and "fname" (each "" when absent), its "lcn" and a
				// width; nothing happens when there is no file or no "lcn".
				if(view instanceof EditText){
					EditText editText = (EditText)view;
					List<Map<String,String>> mapList = (List<Map<String,String>>)data.get("fi");
					Map<String,String> fi = null;
					if(mapList!=null&&mapList.size()>0){
						fi = mapList.get(0);
					}
					if(fi==null){
						editText.setText("");
					}else{
						editText.setText(fi.get("fname")==null?"":fi.get("fname"));
					}
				}else if(view instanceof ImageView){
					ImageView imageView = (ImageView)view;
					List<Map<String,String>> mapList = (List<Map<String,String>>)data.get("fi");
					Map<String,String> fi = null;
					if(mapList!=null&&mapList.size()>0){
						fi = mapList.get(0);
					}
					if(fi!=null){
						String filePath = fi.get("lcn");
						if(filePath!=null){
							// Preview width is screen width minus 83, or minus 3 when "lbls" is
							// "1" or "2"; on 720 pixels, 637 or 717.
							int pixeWidth = MClientFunction.getWidthPixels()-83;
							if(appItem.containsKey("lbls")){
								if(appItem.get("lbls").equals("1")||appItem.get("lbls").equals("2")){
									pixeWidth = MClientFunction.getWidthPixels()-3;
								}
							}
							String dataFrom = "";
							if(fi.get("df")!=null){
								dataFrom = fi.get("df");
							}
							String fileName = "";
							if(fi.get("fname")==null){
								fileName = "";
							}else{
								fileName = fi.get("fname");
							}
							// Any activity that is not an ActivityEditForm is cast to
							// ActivityCustomForm; another type throws and ends in the alert.
							if(activity instanceof ActivityEditForm){
								((ActivityEditForm)activity).getImagePreView("download", dataFrom, fileName, filePath,imageView,pixeWidth);
							}else{
								((ActivityCustomForm)activity).getImagePreView("download", dataFrom, fileName, filePath,imageView,pixeWidth);
							}
						}
					}
				}
			}
			break;
			default:
			{					
				EditText editText = (EditText)view;
				editText.setText(((String)data.get("value"))==null?"":(String)data.get("value"));
			}
			break;
		}
		}catch(Exception e){
			e.printStackTrace();
			// The alert shows the exception's toString; its only button finishes the activity.
			new AlertDialog.Builder(activity)
			.setTitle("错误信息")
			.setMessage(e.toString())
			.setNeutralButton("关闭", new android.content.DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			}).show();
		}
	}
	
	
	/**
	 * 创建查看表单字段
	 * @param activity
	 * @param tableLayout
	 * @param appItem
	 * @return
	 */
	public static View createFieldForViewForm(ActivityViewForm activity,ViewGroup tableLayout,Map appItem){
		// Builds a display-only row, adds it to tableLayout and returns the value view, as
		// createFieldForEditForm does. Most codes become a text value; the codes that get a button
		// keep a box whose button reports the view's id to ActivityViewForm.didSelectRowAtIndex,
		// which takes no read flag. No id is set here, so that id comes from the caller.
		LinearLayout layout = null;
		if(appItem.containsKey("lbls")){
			layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			if(appItem.get("lbls").equals("1")){
				layout.setOrientation(LinearLayout.VERTICAL);
			}
		}else{
			layout = new TableRow(activity);
		}			
		//创建标签
		int fontColor = FieldUtil.getFormFieldFontColor(appItem);
		float fontSize = FieldUtil.getFormFieldFontSize(appItem);
		String fontStyle = FieldUtil.getFormFieldFontStyle(appItem);
		int fontLColor = FieldUtil.getFormFieldLabelColor(appItem);
		float fontLSize = FieldUtil.getFormFieldLabelSize(appItem);
		String fontLStyle = FieldUtil.getFormFieldLabelStyle(appItem);
		TextView labelText = UICreator.createFormFieldLabel(layout.getContext(), FieldUtil.getFieldLabel(appItem), FieldUtil.getFieldLabelWidth(appItem),fontLColor,fontLSize,fontLStyle);
		// The row centers its children vertically so the label lines up with taller value views
		// such as the icon row or check box.
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(labelText);
		tableLayout.addView(layout, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		//计算除了标签的Layout宽度
		int fieldWidth = MClientFunction.getWidthPixels()-103;
		if(appItem.containsKey("lbls")){
			if(appItem.get("lbls").equals("1")||appItem.get("lbls").equals("2")){
				fieldWidth = MClientFunction.getWidthPixels()-3;
			}
		}
		
		// hlayout holds the value and any button to the right of the label, inside the row.
		LinearLayout hlayout = new LinearLayout(layout.getContext());
		//创建字段值
		String fieldType = FieldUtil.getFieldType(appItem);
		View fieldView = null;
		switch(fieldType.charAt(0)){
			case '0':{
				WebView webView = UICreator.createFormFiledWebViewValue(layout.getContext());
				fieldView = webView;
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setBuiltInZoomControls(true);
				webView.clearCache(true);
				hlayout.addView(fieldView);
				layout.addView(hlayout);
			}
			break;
			case '1':
			case '2':
			case 'V':
			case 'W':
			case 'M':
			case 'X':
			case '3':
			case '4':
			case 'U':
			case 'E':
			case 'O':
			case 'R':
			{
				TextView textView = UICreator.createFormFiledTextValue(layout.getContext(), fieldWidth,true);
				fieldView = textView;
				UICreator.setFormFontAttr(textView, fontColor, fontSize, fontStyle);
				hlayout.addView(fieldView);
				layout.addView(hlayout);
			}
			break;
			case '5':
			case '6':
			case '7':
			case 'C':
			case 'D':{
				TextView textView = UICreator.createFormFiledTextValue(layout.getContext(), fieldWidth,true);
				fieldView = textView;
				UICreator.setFormFontAttr(textView, fontColor, fontSize, fontStyle);
				hlayout.addView(fieldView);
				layout.addView(hlayout);
			}
			break;
			case '8':
			case 'F':
			case 'G':
			{
				EditText editValue = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth, false,true);
				fieldView = editValue;
				UICreator.setFormFontAttr(editValue, fontColor, fontSize, fontStyle,true);
				hlayout.addView(fieldView);
				layout.addView(hlayout);
			}
			break;
			case 'A':
			case 'Q':
			case '9':
			{
				// Only a type string exactly equal to "A" gets the send icon; the other codes in
				// this group, and longer strings starting with 'A', keep the call icon.
				int iconId = android.R.drawable.ic_menu_call;
				if(fieldType.equals("A")){
					iconId = android.R.drawable.ic_menu_send;
				}
				OnClickListener clickListener = new OnClickListener() {				
					@Override
					public void onClick(View v) {						
						View view = (View)v.getTag();
						activity.didSelectRowAtIndex(view.getId());
					}
				};
				EditText editText = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth - 50, true,true);
				fieldView= editText;
				UICreator.setFormFontAttr(editText, fontColor, fontSize, fontStyle,true);
				hlayout.addView(editText);
				ImageButton callButton = UICreator.createFormFieldSelector(layout.getContext(),editText, iconId,clickListener);
				hlayout.addView(callButton);
				layout.addView(hlayout);	
			}
			break;
			//布尔字段
			case 'B':{
				CheckBox valueCheck = new CheckBox(layout.getContext());
				fieldView = valueCheck;
				// Disabled outright in this form, and setDataForViewForm adds no listener, so the
				// state can only be shown.
				valueCheck.setEnabled(false);
				valueCheck.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				hlayout.addView(valueCheck);
				layout.addView(hlayout);
			}		
			break;
			case 'H':
			case 'K':
			case 'I':
			case 'L':{
				// Zero icons gives a text value; otherwise an icon row with no width set, unlike
				// the edit forms' fieldWidth - 50. setDataForViewForm branches on instanceof
				// TextView to match.
				int iconCount = FieldUtil.getFieldOptionsType(appItem);
				if(iconCount==0){
				TextView textView = UICreator.createFormFiledTextValue(layout.getContext(), fieldWidth,true);
				fieldView = textView;
				UICreator.setFormFontAttr(textView, fontColor, fontSize, fontStyle);
				hlayout.addView(fieldView);
				layout.addView(hlayout);
				}else{
				LinearLayout iLayout = new LinearLayout(layout.getContext());
				fieldView = iLayout;
				iLayout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams ivParam = new LinearLayout.LayoutParams(33,33);
				ivParam.gravity = android.view.Gravity.CENTER_VERTICAL;
				ivParam.setMargins(0, 5, 0, 5);
				for(int i=0;i<iconCount;i++){
					ImageView iv = new ImageView(activity);
					iv.destroyDrawingCache();
					iv.setDrawingCacheEnabled(false);
					iLayout.addView(iv,ivParam);
				}	
				hlayout.addView(fieldView);
				layout.addView(hlayout);
				}
			}
			break;
			case 'J':
			case 'Y':{
				OnClickListener clickListener = new OnClickListener() {					
					@Override
					public void onClick(View v) {
						View view = (View)v.getTag();
						activity.didSelectRowAtIndex(view.getId());
					}
				};
				EditText editText = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth - 50, true,true);
				fieldView = editText;
				UICreator.setFormFontAttr(editText, fontColor, fontSize, fontStyle,true);
				hlayout.addView(editText);
				ImageButton picButton = UICreator.createFormFieldSelector(layout.getContext(),editText,android.R.drawable.ic_menu_gallery, clickListener);
				hlayout.addView(picButton);
				layout.addView(hlayout);	
			}
			break;
			case 'S':{
					ImageView imageView = new ImageView(layout.getContext());
					fieldView = imageView;
					imageView.setFocusable(true);
					imageView.setClickable(true);
					imageView.setEnabled(true);
					// Starts INVISIBLE; setDataForViewForm passes it to getImagePreView when the
					// data has a file with "lcn", and a tap reports its id.
					imageView.setVisibility(View.INVISIBLE);
					imageView.setAdjustViewBounds(true);
					imageView.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							activity.didSelectRowAtIndex(imageView.getId());
						}
					});
					hlayout.addView(imageView);
					layout.addView(hlayout);
			}
			break;
			//地图签到字段
			case 'T':{
				OnClickListener clickListener = new OnClickListener() {					
					@Override
					public void onClick(View v) {
						View view = (View)v.getTag();
						activity.didSelectRowAtIndex(view.getId());
					}
				};
				EditText editText = UICreator.createFormFieldEditValue(layout.getContext(), fieldWidth - 50, true,true);
				fieldView = editText;
				UICreator.setFormFontAttr(editText, fontColor, fontSize, fontStyle,true);
				hlayout.addView(editText);
				ImageButton picButton = UICreator.createFormFieldSelector(layout.getContext(),editText,android.R.drawable.ic_menu_mylocation, clickListener);
				hlayout.addView(picButton);
				layout.addView(hlayout);
			}
			break;
			default:{
				TextView textView = UICreator.createFormFiledTextValue(layout.getContext(), fieldWidth,true);
				fieldView = textView;
				UICreator.setFormFontAttr(textView, fontColor, fontSize, fontStyle);
				hlayout.addView(fieldView);
				layout.addView(hlayout);
			}
			break;
		}
		return fieldView;
	}
	
	/**
	 * Fills views from createFieldForViewForm with the same casting contract and error alert as
	 * setDataForEditForm, but attaches no listener and writes nothing back into data.
	 */
	@SuppressWarnings({ "unchecked" })
	public static void setDataForViewForm(final Activity activity,View view,Map appItem,Map data,Map selectOptions){
		try{
		String fieldType = FieldUtil.getFieldType(appItem);
		switch(fieldType.charAt(0)){
			case '0':{				
				String showValue = (String)data.get("value")==null?"":(String)data.get("value");		
				Html.ImageGetter imgGetter = new Html.ImageGetter() {						
					public Drawable getDrawable(String source) {
						Drawable drawable = null;
						try {
							drawable = Drawable.createFromStream(new java.net.URL(source).openStream(),"tmp.jpg");
							Log.i("drawable1", "drawable1" + drawable);
							drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						return drawable;
					}
				};
				// The value is loaded as UTF-8 HTML with a null base URL; null loads an empty
				// page.
				WebView webView = (WebView)view;
				webView.loadDataWithBaseURL(null, showValue, "text/html","UTF-8", null);
			}
			break;
			case '1':
			case '2':
			case 'V':
			case 'W':
			case 'M':
			case 'F':
			case 'Q':
			case 'X':
			case 'G':
			case 'E':
			case 'O':
			case 'R':
			case '5':
			case '6':
			case '7':
			case '8':
			case 'P':
			case 'A':
			case 'T':
			case '9':
			case 'C':
			case 'D':
			
			{
				// Several of these codes were built as boxes with buttons ('A', '9', 'Q', 'T',
				// 'C', 'D'); EditText is a TextView, so this cast covers them as well as the plain
				// text values.
				TextView textView = (TextView)view;
				textView.setText(((String)data.get("value"))==null?"":(String)data.get("value"));
			}
			break;
			case '3':
			case '4':
			case 'U':
			{
				TextView textView = (TextView)view;
				// These codes show "lbl"; a null label blanks the view even when "value" is set.
				textView.setText(((String)data.get("lbl"))==null?"":(String)data.get("lbl"));
			}
			break;
			//布尔值
			case 'B':{
				CheckBox check = (CheckBox)view;
				String aTmp = (String)data.get("value");
				if(aTmp==null||aTmp.equals("")||aTmp.equals("0")){
					check.setChecked(false);
				}else{
					check.setChecked(true);
				}
			}
			break;
			case 'J':{
				EditText editText = (EditText)view;
				List<Map<String,String>> mapList = (List<Map<String,String>>)data.get("fi");
				Map<String,String> fi = null;
				if(mapList!=null&&mapList.size()>0){
					fi = mapList.get(0);
				}
				if(fi==null){
					editText.setText("");
				}else{
					editText.setText(fi.get("fname")==null?"":fi.get("fname"));
				}
			}
			break;
			case 'Y':{
				// The view was built as a box with a gallery button; only the first file's name is
				// shown for 'J', while 'Y' below joins them all.
				EditText editText = (EditText)view;
				List<Map<String,String>> fileInfos = (List<Map<String,String>>)data.get("fi");
				// Same joining as in setDataForEditForm: "a.jpg", "" and "b.png" give
				// "a.jpg,b.png".
				String texts = "";
				if(fileInfos!=null){
					for(int i=0;i<fileInfos.size();i++){
						Map<String,String> fi = fileInfos.get(i);
						if(fi.get("fname")!=null&&!fi.get("fname").equals("")){
							texts += fi.get("fname")+",";
						}
					}
				}
				if(texts.equals("")){
					editText.setText("");
				}else{
					texts = texts.substring(0, texts.length()-1);
					editText.setText(texts);
				}
			}
			break;
			case 'S':{
					// Cast without a type check, since createFieldForViewForm builds an ImageView
					// for every 'S' field; the activity must be an ActivityViewForm or the preview
					// call throws.
					ImageView imageView = (ImageView)view;
					List<Map<String,String>> mapList = (List<Map<String,String>>)data.get("fi");
					Map<String,String> fi = null;
					if(mapList!=null&&mapList.size()>0){
						fi = mapList.get(0);
					}
					if(fi!=null){
						String filePath = fi.get("lcn");
						if(filePath!=null){
							// Same preview width as the edit form: screen width minus 83, or minus
							// 3 for "lbls" "1" or "2".
							int pixeWidth = MClientFunction.getWidthPixels()-83;
							if(appItem.containsKey("lbls")){
								if(appItem.get("lbls").equals("1")||appItem.get("lbls").equals("2")){
									pixeWidth = MClientFunction.getWidthPixels()-3;
								}
							}
							String dataFrom = "";
							if(fi.get("df")!=null){
								dataFrom = fi.get("df");
							}
							String fileName = "";
							if(fi.get("fname")==null){
								fileName = "";
							}else{
								fileName = fi.get("fname");
							}
							((ActivityViewForm)activity).getImagePreView("download", dataFrom, fileName, filePath,imageView,pixeWidth);
						}
					}
			}
			break;
			case 'H':
			case 'K':
			case 'I':
			case 'L':{
				Map<String,String> options = new HashMap<String,String>();
				// Checks TextView here, where setDataForEditForm checks EditText, because the view
				// form's text value is a plain TextView.
				if(view instanceof TextView){	
					TextView autoText = (TextView)view;
					if(selectOptions!=null){
						Map<String,Object> tmp = (Map<String,Object>)selectOptions.get(FieldUtil.getFieldName(appItem));
						if (tmp == null) {
							options = FieldUtil.splitSelectItems2Map(FieldUtil.getFieldSelectOption(appItem));
						} else {
							options = FieldUtil.splitSelectItems2Map(tmp);
						}
					}else{
						options = FieldUtil.splitSelectItems2Map(FieldUtil.getFieldSelectOption(appItem));
					}
					
					autoText.setText(FieldUtil.replaceMultItemLable(((String)data.get("value"))==null?"":(String)data.get("value"),options));
				}else{	
					LinearLayout linear = (LinearLayout)view;
					if(selectOptions!=null){
						Map<String,Object> tmp = (Map<String,Object>)selectOptions.get(FieldUtil.getFieldName(appItem));
						if (tmp == null) {
							options = FieldUtil.splitSelectIcons2Map(FieldUtil.getFieldSelectOption(appItem));
						} else {
							options = FieldUtil.splitSelectIcons2Map(tmp);
						}
					}else{
						options = FieldUtil.splitSelectIcons2Map(FieldUtil.getFieldSelectOption(appItem));
					}
					List<String> iconsIndexList = FieldUtil.replaceMultIconsIndex(((String)data.get("value"))==null?"":(String)data.get("value"), options);
					// Same slot rule as the edit form: slots past the key list or with a null key
					// get background 0.
					for(int i=0;i<linear.getChildCount();i++){
						ImageView iconView = (ImageView)linear.getChildAt(i);
						if(i>=iconsIndexList.size()){
							iconView.setBackgroundResource(0);
						}else{
							if(iconsIndexList.get(i)==null){
								iconView.setBackgroundResource(0);
							}else{
								iconView.setBackgroundResource(DrawableContainer.getInstance().getDrawable(iconsIndexList.get(i)));
							}
						}
					}
				}
			}
			break;
			default:
			{					
				// Unlisted codes were built as TextViews, so this cast holds for them.
				TextView textView = (TextView)view;
				textView.setText(((String)data.get("value"))==null?"":(String)data.get("value"));
			}
			break;
		}
		}catch(Exception e){
			e.printStackTrace();
			new AlertDialog.Builder(activity)
			.setTitle("错误信息")
			.setMessage(e.toString())
			.setNeutralButton("关闭", new android.content.DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			}).show();
		}
	}
	
	
	
	/**	 
	 * 创建查询表单单个字段，用于创建高级查询表单
	 * 	布局样式为 label、mode、value
	 * @param activity  ActivityQueryForm
	 * @param selfLayout
	 * @param queryField QueryField
	 * @return
	 */
	public static View createFieldForQueryForm(final ActivityQueryForm activity,ViewGroup selfLayout,final QueryField queryField){
		// Appends a label, a mode text and a value view for one query condition straight into
		// selfLayout, in that order, and returns the value view. Selector codes wrap the box and a
		// button in a LinearLayout; each button reports the value view's id to
		// activity.didSelectRowAtIndex, with no read-only check. No id is set here, so that id
		// comes from the caller.
		View indexField = null;
		String fieldType = FieldUtil.getFieldType(queryField.getItem());
		TextView labelText = UICreator.createQueryFormFieldLabel(selfLayout.getContext(), queryField);
		selfLayout.addView(labelText);
		TextView modeText = UICreator.createQueryFormMode(selfLayout.getContext(), queryField);
		selfLayout.addView(modeText);
		OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {	
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				FieldOnFocusChangeInterface _self = activity;
				_self.onFocusChange(v, hasFocus);
			}
		};
		// Width is screen width minus 120 for plain boxes, and 40 less again beside a button; on
		// 720 pixels, 600 and 560.
		int fieldWidth = MClientFunction.getWidthPixels()-120;
		switch(fieldType.charAt(0)){
			case 'U':
			case '3':
			case '4':
			{
				OnClickListener clickListener = new OnClickListener() {					
					@Override
					public void onClick(View v) {	
						View view = (View)v.getTag();
						activity.didSelectRowAtIndex(view.getId());
					}
				};
				LinearLayout linear = new LinearLayout(selfLayout.getContext());
				EditText editValue = UICreator.createFormFieldEditValue(selfLayout.getContext(), fieldWidth - 40, true,true);
				indexField = editValue;
				linear.addView(editValue);
				ImageButton selectButton = UICreator.createFormFieldSelector(selfLayout.getContext(),editValue,android.R.drawable.ic_menu_search,clickListener);
				selectButton.setOnFocusChangeListener(onFocusChangeListener);
				linear.addView(selectButton);
				selfLayout.addView(linear);
			}
			break;
			case 'J':
			// File codes share one gallery button; unlike the other selectors in this method it
			// gets no focus forwarder.
			case 'Y':
			case 'S':
			{
				OnClickListener clickListener = new OnClickListener() {					
					@Override
					public void onClick(View v) {	
						View view = (View)v.getTag();
						activity.didSelectRowAtIndex(view.getId());
					}
				};
				LinearLayout linear = new LinearLayout(selfLayout.getContext());
				EditText editValue = UICreator.createFormFieldEditValue(selfLayout.getContext(), fieldWidth - 40, true,true);
				indexField = editValue;
				linear.addView(editValue);
				ImageButton selectButton = UICreator.createFormFieldSelector(selfLayout.getContext(),editValue,android.R.drawable.ic_menu_gallery,clickListener);
				linear.addView(selectButton);
				selfLayout.addView(linear);
			}
			break;
			//时间日期选择
			case 'C':
			case 'D':{
				OnClickListener clickListener = new OnClickListener() {					
					@Override
					public void onClick(View v) {
						
						View view = (View)v.getTag();
						activity.didSelectRowAtIndex(view.getId());
					}
				};
				LinearLayout linear = new LinearLayout(selfLayout.getContext());
				EditText editValue = UICreator.createFormFieldEditValue(selfLayout.getContext(), fieldWidth - 40, true,true);
				indexField = editValue;
				linear.addView(editValue);
				ImageButton selectButton = UICreator.createFormFieldSelector(selfLayout.getContext(),editValue,android.R.drawable.ic_menu_my_calendar,clickListener);
				selectButton.setOnFocusChangeListener(onFocusChangeListener);
				linear.addView(selectButton);
				selfLayout.addView(linear);
				}
				break;
			case '1':
			case '2':{
				EditText valueEdit = new EditText(selfLayout.getContext());
				indexField = valueEdit;
				valueEdit.setGravity(Gravity.CENTER_VERTICAL |Gravity.LEFT);
				valueEdit.setWidth(fieldWidth);
				// These two codes get grey text, set directly rather than through UICreator.
				valueEdit.setTextColor(Color.GRAY);
				valueEdit.setSingleLine(true);
				valueEdit.setOnFocusChangeListener(onFocusChangeListener);
				selfLayout.addView(indexField);
			}
			break;
			case '5':
			case '6':
			case '7':
			//电话号码
			case '9':
			//邮箱
			case 'A':
			case 'E':
			case 'F':
			//密码
			case 'O':
			case 'Q':
			{
				EditText valueEdit = new EditText(selfLayout.getContext());
				indexField = valueEdit;
				valueEdit.setGravity(Gravity.CENTER_VERTICAL |Gravity.LEFT);
				valueEdit.setWidth(fieldWidth);
				valueEdit.setSingleLine(true);
				valueEdit.setOnFocusChangeListener(onFocusChangeListener);
				// Input type by code: signed decimal for the numeric codes, the phone keypad for
				// '9' and 'Q', email for 'A', masked for 'O'; '5' and 'F' keep the default.
				switch(fieldType.charAt(0)){
				case '6':
				case '7':
				case 'E':
					valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER |InputType.TYPE_NUMBER_FLAG_DECIMAL |InputType.TYPE_NUMBER_FLAG_SIGNED);
					break;
				case '9':
					valueEdit.setInputType(InputType.TYPE_CLASS_PHONE);
					break;
				case 'A':
					valueEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					break;
				case 'Q':
					valueEdit.setInputType(InputType.TYPE_CLASS_PHONE);
					break;
				case 'O':
					valueEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					break;
				}
				selfLayout.addView(indexField);
			}
			break;
			case 'G':
			case '8':{
				// Plain box without setSingleLine or an input type, the same width as the other
				// plain boxes.
				EditText valueEdit = new EditText(selfLayout.getContext());
				indexField = valueEdit;
				valueEdit.setGravity(Gravity.CENTER_VERTICAL |Gravity.LEFT);
				valueEdit.setWidth(fieldWidth);
				valueEdit.setOnFocusChangeListener(onFocusChangeListener);
				selfLayout.addView(indexField);
			}
			break;
			//布尔值
			case 'B':{
				// setDataForQueryForm sets this check box and attaches the listener that stores
				// "1" or "0" in the QueryField.
				CheckBox valueCheck = new CheckBox(selfLayout.getContext());
				indexField = valueCheck;
				valueCheck.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				valueCheck.setOnFocusChangeListener(onFocusChangeListener);
				selfLayout.addView(indexField);
				}			
			break;
			case 'H':
			case 'K':
			case 'I':
			case 'L':{
				OnClickListener clickListener = new OnClickListener() {					
					@Override
					public void onClick(View v) {	
						View view = (View)v.getTag();
						activity.didSelectRowAtIndex(view.getId());
					}
				};
				LinearLayout linear = new LinearLayout(selfLayout.getContext());
				// Option codes never show icons in the query form; the chosen labels appear in a
				// box with a "more" button.
				EditText editValue = UICreator.createFormFieldEditValue(selfLayout.getContext(), fieldWidth - 40, true,true);
				indexField = editValue;
				linear.addView(editValue);
				ImageButton selectButton = UICreator.createFormFieldSelector(selfLayout.getContext(),editValue,android.R.drawable.ic_menu_more,clickListener);
				selectButton.setOnFocusChangeListener(onFocusChangeListener);
				linear.addView(selectButton);
				selfLayout.addView(linear);
			}
			break;
			default:{
				EditText valueEdit = new EditText(selfLayout.getContext());
				indexField = valueEdit;
				valueEdit.setGravity(Gravity.CENTER_VERTICAL |Gravity.LEFT);
				valueEdit.setWidth(fieldWidth);
				valueEdit.setSingleLine(true);
				valueEdit.setOnFocusChangeListener(onFocusChangeListener);
				selfLayout.addView(indexField);
			}
			break;
		}
		return indexField;
	}
	
	
	public static void setDataForQueryForm(Activity activity,View view,QueryField queryField){
		// Copies a QueryField's current value or label into the view createFieldForQueryForm
		// returned, casting by type code. Selector and file codes show getLabel; option codes
		// translate getFieldValue through the field map's own options. Any exception raises the
		// same alert that finishes the activity.
		try{
		queryField.getField();
		Map queryFieldMap = (Map)queryField.getItem().get("rfld");
		String fieldType = FieldUtil.getFieldType(queryField.getItem());
		switch(fieldType.charAt(0)){
			case '1':
			case '2':
			case '9':
			case '5':
			case '6':
			case 'A':
			case 'Q':
			case 'C':
			case 'D':
			case 'E':
			case 'O':
			case 'G':
			case 'F':
			case 'T':
			case '8':
			case '7':
			{
				EditText editText = (EditText)view;
				// A null field value clears the box.
				editText.setText(queryField.getFieldValue()==null?"":queryField.getFieldValue());
			}
			break;
			case '3':
			case '4':
			case 'U':
			{
				EditText editText = (EditText)view;
				editText.setText(queryField.getLabel()==null?"":queryField.getLabel());
			}
			break;
			//下拉框
			case 'H':
			case 'I':
			case 'K':
			case 'L':
			{
				EditText editText = (EditText)view;
				Map<String,Object> selectOption = FieldUtil.getFieldSelectOption(queryField.getItem());
				Map<String,String> selectItems = FieldUtil.splitSelectItems2Map(selectOption);
				// Labels come from the field's own options only; a null value goes in as "".
				editText.setText(FieldUtil.replaceMultItemLable(queryField.getFieldValue()==null?"":queryField.getFieldValue(), selectItems));
			}
			break;
			case 'J':
			case 'S':
			case 'Y':
			{
				EditText editText = (EditText)view;
				editText.setText(queryField.getLabel()==null?"":queryField.getLabel());
			}
			break;
			//复选框
			case 'B':{
				CheckBox checkBox = (CheckBox)view;
				// A null value is read as "0", so the box starts unchecked; "" and "0" also
				// uncheck, any other string checks it.
				String aTmp = queryField.getFieldValue()==null?"0":queryField.getFieldValue();
				if(aTmp == null || aTmp.equals("")||aTmp.equals("0")){
					checkBox.setChecked(false);
				}else{
					checkBox.setChecked(true);
				}
			    // Attached after the initial setChecked so loading does not overwrite the
			    // QueryField; each later toggle stores "1" or "0" through setFieldValue.
			    checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {					
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							queryField.setFieldValue("1");
						}else{
							queryField.setFieldValue("0");
						}
					}
				});
			}
			break;
			default:{	
				EditText editText = (EditText)view;
				editText.setText(queryField.getFieldValue()==null?"":queryField.getFieldValue());
			}
			break;
		}
	}catch(Exception e){
		e.printStackTrace();
		// The alert shows the exception's toString; its only button finishes the activity.
		new AlertDialog.Builder(activity)
		.setTitle("错误信息")
		.setMessage(e.toString())
		.setNeutralButton("关闭", new android.content.DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		}).show();
	}
	}
}
