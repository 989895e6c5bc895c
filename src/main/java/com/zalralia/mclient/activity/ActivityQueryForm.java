/*
 * Builds a query-condition form from the "item" list of a list layout, lets the user fill each
 * condition through text input, date pickers, option lists or lookup screens, and passes the
 * resulting filter list on. onCreate turns every item with a nonzero qmode into a QueryField (two
 * for a range), creates one row per field with view ids 1..n and the QueryField as the view's tag,
 * then refreshActivity fills the rows from the incoming queryFilter. didSelectRowAtIndex stores
 * the row in currentItemIndex and opens a picker, and the picker callbacks and onActivityResult
 * write the chosen value back to that row's QueryField. The confirm button calls getQueryFilter
 * and either returns the filter as a result, opens ActivityList or opens ActivityReport.
 */
package com.zalralia.mclient.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.rentaza.mclient.common.FieldUtil;
import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;
import com.rentaza.mclient.model.QueryField;
import com.zalralia.mclient.activity.adapter.MClientSpinnerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定义: 查询条件设置.
 */
public class ActivityQueryForm extends ActivityBase implements FieldOnFocusChangeInterface {

    /**
     * Filter maps handed in by the caller, each keyed by fld, type and value; they prefill the
     * rows and are merged into the output of getQueryFilter.
     */
    private ArrayList queryFilter = new ArrayList();
    /**
     * One entry per form row, in the same order as the row view ids 1..n; a range item adds two
     * consecutive entries.
     */
    private ArrayList<QueryField> queryFields = new ArrayList<QueryField>();
    private int page;
    /**
     * When true and no reportDefId is set, confirming opens ActivityList directly instead of
     * returning a result to the caller.
     */
    private boolean queryFirst = false;
    private String layoutName;
    private String dataObjectName;
    private String reportDefId;
    /**
     * Layout map whose "item" list decides which rows are built; if extras do not carry it,
     * onCreate throws a NullPointerException and ends in the error dialog.
     */
    private Map<String, Object> listLayout;

    /**
     * View id of the row last selected; the asynchronous lookups, option dialogs and
     * onActivityResult all use it to find the QueryField to update, so a newer selection sends
     * pending results to the newer row.
     */
    private int currentItemIndex;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        try {
	         // This must run before setContentView, which comes later in this method; Android
	         // rejects window features requested after content is set.
	         requestWindowFeature(Window.FEATURE_NO_TITLE);

             // Keys absent from extras leave the field defaults in place, so queryFilter stays an
             // empty list and queryFirst stays false.
             Bundle extras = getIntent().getExtras();
             if (extras != null) {
                 reportDefId = extras.getString("reportDefId");
                 if(extras.containsKey("queryFilter"))
                     queryFilter = (ArrayList)extras.get("queryFilter");
                 if(extras.containsKey("dataObjectName"))
                     dataObjectName = extras.getString("dataObjectName");
                 if(extras.containsKey("layoutName"))
                     layoutName = extras.getString("layoutName");
                 if(extras.containsKey("listLayout"))
                     listLayout = (Map<String, Object>)extras.get("listLayout");
                 if(extras.containsKey("page"))
                     page = extras.getInt("page");
                 if(extras.containsKey("queryFirst"))
                     queryFirst = extras.getBoolean("queryFirst");
             }               
             // Items with a null, empty or "0" qmode get no row; a qmode that is not a number
             // makes parseInt throw, which lands in the catch below.
             List<Map> fieldList = (List<Map>)listLayout.get("item");                    
             for(Map listField : fieldList){
                 String queryMode = (String)listField.get("qmode");
                 if(queryMode == null || queryMode.length() == 0)
                     continue;
                 if(Integer.parseInt(queryMode)==0)
                     continue;
                 Map field = (Map)listField.get("fld");
                 Map relationField = (Map)listField.get("rfld");
                 String fieldName = (String)field.get("name");
                 // Example: an item on field "amount" with qmode "3" yields QueryFields
                 // ("amount","3") and ("amount","4"), both sharing the same field and item maps,
                 // so the range is edited in two rows.
                 if(queryMode.equals("3")){
                     //范围查询, 拆分为查询类型3和4两个条件
                     QueryField queryField = new QueryField();
                     queryField.setField(field);
                     queryField.setQueryMode("3");
                     queryField.setFieldName(fieldName);
                     // The relation name is read from the field's robj key, and only when the item
                     // also has an rfld map.
                     if(relationField != null)
                         queryField.setRelfieldName((String)field.get("robj"));                     
                     queryField.setItem(listField);
                     queryFields.add(queryField) ;
                     queryField = new QueryField();
                     queryField.setField(field);
                     queryField.setQueryMode("4");
                     queryField.setFieldName(fieldName);
                     if(relationField != null)
                         queryField.setRelfieldName((String)field.get("robj"));                     
                     queryField.setItem(listField);
                     queryFields.add(queryField) ;                     
                 }else{
                     QueryField queryField = new QueryField();
                     queryField.setField(field);
                     queryField.setQueryMode(queryMode);
                     queryField.setFieldName(fieldName);
                     if(relationField != null)
                         queryField.setRelfieldName((String)field.get("robj"));
                     queryField.setItem(listField);
                     queryFields.add(queryField) ;                    
                 }
             }
             
	        ScrollView scrollPane = new ScrollView(this);
	        LayoutParams scrollPaneParams = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			scrollPane.setLayoutParams(scrollPaneParams);
			
    		TableLayout tableLayout= new TableLayout(this);  
    		
    		// Blank spacer row, 10 pixels tall and as wide as the screen, above the first
    		// condition.
    		TextView sectionView = new TextView(this);		
    		sectionView.setSingleLine(true);
    		sectionView.setWidth(MClientFunction.getWidthPixels());
    		sectionView.setHeight(10);
    		tableLayout.addView(sectionView);  
    		
    		// Ids start at 1 and follow queryFields order; refreshActivity, getQueryFilter and the
    		// reset menu rebuild the same id-to-field mapping by counting, so queryFields must not
    		// be reordered after this loop.
    		int i = 1;
            for(QueryField queryField : queryFields){
                Map field = queryField.getField();
                TableRow tableRow = new TableRow(this);
    		    tableLayout.addView(tableRow, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT)); 		    
    		    // FieldUI builds the row content and returns the input view; its id and tag let
    		    // findViewById recover both the view and its QueryField later.
    		    View valueView = FieldUI.createFieldForQueryForm(this, tableRow, queryField);
                valueView.setId(i);
                valueView.setTag(queryField);                
    		    // A separator line follows every row.
    		    View view = UICreator.createItemLineView(this);
    		    tableLayout.addView(view);
    		    i++;
            }
    		scrollPane.addView(tableLayout);    		
    	            	             
	         LinearLayout linealayout = new LinearLayout(this);
	         linealayout.setOrientation(LinearLayout.VERTICAL);	         
	         LayoutInflater inflate = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	         // The inflated title bar gets a fixed height of 48 pixels above the scrolling form.
	         LinearLayout titleView = (LinearLayout) inflate.inflate(R.layout.title, null);
	         LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams
	                    (LayoutParams.FILL_PARENT, 48);

	         linealayout.addView(titleView, lp);
	         linealayout.addView(scrollPane);
	         setContentView(linealayout);
             // Confirm handler with three routes: with reportDefId it opens the report, and
             // otherwise queryFirst decides between opening the list and returning the filter.
             OnClickListener titleRightBtnClickListener = new OnClickListener() {
                 public void onClick(View view) {
                     MClientFunction.notifyClicked(ActivityQueryForm.this); 
                     if(reportDefId == null){
                         if(queryFirst){
                             // The list screen receives the same object, layout names and layout,
                             // starting again from page 1.
                             Intent intent = new Intent(ActivityQueryForm.this, ActivityList.class);
                             ArrayList queryFilter = getQueryFilter();
                             intent.putExtra("queryFilter", queryFilter);
                             intent.putExtra("dataObjectName", dataObjectName);
                             intent.putExtra("layoutName", layoutName);
                             intent.putExtra("listLayout", (HashMap<String, Object>) listLayout);
                             intent.putExtra("page", 1);
                             startActivity(intent);
                             finish();
                         }else{
                             Intent intent = new Intent();
                             ArrayList queryFilter = getQueryFilter();
                             Log.d("M-Client", "queryFilter:"+queryFilter);
                             intent.putExtra("queryFilter", queryFilter);
                             // Result code 1 carries the new filter back, so the caller's
                             // onActivityResult can rerun its query.
                             setResult(1,intent);         
                             finish();
                         }                                            
                     }else{
                         ArrayList queryFilter = getQueryFilter();
                         Log.d("M-Client", "queryFilter:"+queryFilter);
                         Intent intent = new Intent(ActivityQueryForm.this, ActivityReport.class);
                         intent.putExtra("reportDefId", reportDefId);
                         // The report screen reads the filter under the key "filter", not
                         // "queryFilter".
                         intent.putExtra("filter", queryFilter);
                         startActivity(intent);
                         finish();
                     }
                 }
             };
             UICreator.setTitleView(this, "查询条件",  true,"确定", titleRightBtnClickListener);
			// Runs after setContentView so that findViewById can resolve the row ids assigned
			// above.
			refreshActivity();
        } catch (Exception e) {
            // Any failure during setup shows the exception text, and closing the dialog finishes
            // the activity.
            e.printStackTrace();
            new AlertDialog.Builder(this)
            .setTitle("错误信息")
            .setMessage(e.toString())
            .setNeutralButton("关闭",  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int sumthin) {
                    finish();                    
                }
            }).show();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Item id 0 is the reset entry handled in onOptionsItemSelected.
    	menu.add(Menu.NONE, 0, Menu.NONE, "重置").setIcon(android.R.drawable.ic_menu_revert);
    	return super.onCreateOptionsMenu(menu);
    }  

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MClientFunction.notifyClicked(this); 
        boolean result = false;
        switch(item.getItemId()){
       	case 0:
            // Reset re-tags every row with its QueryField and then calls refreshActivity, which
            // reloads values from the incoming queryFilter; the form therefore returns to the
            // values it opened with, not to blank, and anything entered since is overwritten.
            Bundle extras = getIntent().getExtras();
            if(queryFields != null){
                int i = 1;
                for(QueryField queryField : queryFields){
                    View valueView = findViewById(i);
                    valueView.setTag(queryField);
                    i++;
                }
            }
       	    refreshActivity();
    		result = true;
    		break;
    	default:
    	    result = super.onOptionsItemSelected(item);
    		break;
    	}
    	return result;
    }

	/**
	 * The index is a row view id assigned in onCreate. The first character of the field type picks
	 * the picker: 3 or 4 single lookup screen, D date and time, C date, H, I, K or L option list,
	 * U multi-lookup screen; any other type does nothing.
	 */
	public void didSelectRowAtIndex(int index) {
		try {
		    MClientFunction.notifyClicked(this); 
		    
		    // Stored before any asynchronous work so that callbacks and activity results update
		    // this same row.
		    currentItemIndex = index;
			View view = this.findViewById(index);
			view.requestFocus();  
		    QueryField queryField = (QueryField)view.getTag();
		    String fieldName = queryField.getFieldName();
			Map item = queryField.getItem();
			Log.d("M-Client", "didSelectRowAtIndex:"+String.valueOf(index));
    		Map field = queryField.getField();
		    Map relationField = (Map)queryField.getItem().get("rfld");
            String fieldType = FieldUtil.getFieldType(item);
            switch(fieldType.charAt(0)){
				 case '3':
				 case '4':
				 {
   				     final String dataObjectName = (String)field.get("robj");
		             List tmpFilter = null;
		             if(item.containsKey("lpft"))
		                 tmpFilter = (List)item.get("lpft");
		             else
		                 tmpFilter = new ArrayList();
		             // The item's lpft filter is copied so the lookup gets its own list; if the
		             // copy returns null, an empty list is used.
		             final List queryFilter = MClientFunction.copyListOrMap(tmpFilter) != null?(List) MClientFunction.copyListOrMap(tmpFilter):new ArrayList();
			         MClientProgressDialog.show(this, "数据初始化", false, null);
			         // Loads the related object's list layout named by lplyt in the background,
			         // with a progress dialog shown until one of the callbacks dismisses it.
			         MServerDAO.getInstance().getListConfigAsync(dataObjectName, (String)item.get("lplyt"), null, null, new DAOAsyncListener(){

						@Override
						public void onSuccess(DAOReturnObject returnObject) {
				            MClientProgressDialog.dismiss();
				            Intent intent = new Intent(ActivityQueryForm.this, ActivityLookup.class);
				            intent.putExtra("dataObjectName", dataObjectName);
				            HashMap<String, Object> listLayout = (HashMap<String, Object>)returnObject.getReturnObject();
				            intent.putExtra("listLayout", listLayout);
				            intent.putExtra("queryFilter", (ArrayList)queryFilter);
				            intent.putExtra("page", 1);
				            // Request code 2 is handled in onActivityResult, which reads key and
				            // description from the result.
				            ActivityQueryForm.this.startActivityForResult(intent, 2);
						}

						@Override
						public void onError(DAOReturnObject returnObject) {
				            MClientProgressDialog.dismiss();
				            final int returnCode = returnObject.getReturnCode();
				            new AlertDialog.Builder(ActivityQueryForm.this)
				            .setTitle("错误信息")
				            .setMessage(returnObject.getReturnMessage())
				            .setNeutralButton("关闭",  new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dlg, int sumthin) {
				                    // Only return code 3 also sets result 103 and finishes this
				                    // screen; other errors just close the alert.
				                    if(returnCode == 3){
					                    ActivityQueryForm.this.setResult(ACTIVITY_RESULT_CODE_LOGOUT);
					                    finish();
				                    }
				                }
				            }).show();
						}

						@Override
						public void setProgressMessage(String message) {
		                    MClientProgressDialog.setMessage(message);	
						}
			         });
				 }
				 break;
			     case 'D':
				 case 'C':
				 {
					final View myView = view;
					final QueryField myQueryField = queryField;
					final Calendar c;
					// The current value is parsed with the pattern for its type so the pickers
					// open on it; 'D' uses the date_time pattern and 'C' the date pattern.
					String myStr = queryField.getFieldValue();
					if(fieldType.charAt(0) == 'D')
					    c = MClientFunction.getFormatCalendar(myStr,MClientFunction.getFormatPatternByType("date_time"));
					else
						c = MClientFunction.getFormatCalendar(myStr,MClientFunction.getFormatPatternByType("date"));
					if(fieldType.charAt(0) == 'D'){
						DatePickerDialog datePickerDialog = new DatePickerDialog(this,
								new DatePickerDialog.OnDateSetListener() {

									public void onDateSet(DatePicker datePicker, final int year, final int monthOfYear, final int dayOfMonth) {
										// After the date is chosen a 24-hour time dialog opens,
										// and the value is written only once both date and time
										// are set.
										TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityQueryForm.this,
												new TimePickerDialog.OnTimeSetListener() {
													public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

														c.set(Calendar.YEAR, year);
														c.set(Calendar.MONTH, monthOfYear);
														c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
														c.set(Calendar.HOUR_OF_DAY, hourOfDay);
														c.set(Calendar.MINUTE, minute);
														// The value is formatted with the same date_time
														// pattern used for parsing, and the row view is
														// redrawn.
														myQueryField.setFieldValue(MClientFunction.getFormatPatternByType("date_time").format(c.getTime()));
														FieldUI.setDataForQueryForm(ActivityQueryForm.this, myView, myQueryField);
													}
												},
												c.get(Calendar.HOUR_OF_DAY), 
												c.get(Calendar.MINUTE),
												true);
										timePickerDialog.show();

									}
								},
								c.get(Calendar.YEAR), 
								c.get(Calendar.MONTH), 
								c.get(Calendar.DAY_OF_MONTH)
							);
						datePickerDialog.show();
					}else{
   					    DatePickerDialog datePickerDialog = new DatePickerDialog(this,
							new DatePickerDialog.OnDateSetListener() {

								public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

									// 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH; the
									// month is zero-based, as DatePicker delivers it.
									c.set(1, year);
									c.set(2, monthOfYear);
									c.set(5, dayOfMonth);
									myQueryField.setFieldValue(MClientFunction.getFormatPatternByType("date").format(c.getTime()));
									FieldUI.setDataForQueryForm(ActivityQueryForm.this, myView, myQueryField);
								}

							},
							c.get(1),
							c.get(2),
							c.get(5)
					    );
					datePickerDialog.show();
					}
	
				}
				 break;
				 case 'H':
				 case 'I':
				 case 'K':
				 case 'L':
		             // Options come from the "so" map of the relation field when there is one,
		             // otherwise of the field; a missing "so" or "list" leaves an empty option
		             // list.
		             Map listLayout = new HashMap();		               
		                if(relationField != null)
		                    listLayout = (Map)relationField.get("so");
		                else
		                    listLayout = (Map)field.get("so");
		                List<Map<String,Object>> itemList = new ArrayList<Map<String,Object>>();
		                if(listLayout != null){
		                    if(listLayout.get("list") != null)
		                        itemList = (List<Map<String,Object>>)listLayout.get("list");
		                }
		               String itemStr = "";
		                if(queryField.getFieldValue() != null)
				               itemStr = queryField.getFieldValue();
		                // The stored value is a comma-separated list of selected codes; empty
		                // parts are dropped, so "a,,b" gives [a, b] and a null value gives no
		                // selections.
		                String items[] = itemStr.split(",");
		                final List<String> selectedItems = new ArrayList<String>();
		                for(String item1 : items){
				               if(item1.length() == 0)
				                   continue;
				               selectedItems.add(item1);
				        }
						boolean ismultiselect = true;
						if(fieldType.equals("H") || fieldType.equals("K"))
				               ismultiselect = false;
						final boolean myIsMultiSelect = ismultiselect;
						final List<Map<String,Object>> myItemList = itemList;
				        final Dialog dialog = new Dialog(
								    this,R.style.Custom_Dialog1);
				        OnItemClickListener itemClickListener = new OnItemClickListener() {
				          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				            MClientFunction.notifyClicked(ActivityQueryForm.this);
					        Log.d("M-Client", "OnItemClickListener");
					        // Multi-select taps flip the item's "selected" flag and redraw the
					        // list, leaving the dialog open until a button is pressed.
					        if(myIsMultiSelect){
					            Object selectedObj = myItemList.get(position).get("selected");
					            boolean selected = selectedObj == null ? false : (Boolean)selectedObj;
					            selected = !selected;
					            myItemList.get(position).put("selected", selected);
    					        ((MClientSpinnerAdapter)parent.getAdapter()).notifyDataSetChanged();    					        
					        }else{
					            // A single-select tap writes the item's v (empty if absent) into
					            // the current row and closes the dialog.
					            Map item = myItemList.get(position);
					            Log.d("M-Client", "item:"+item);
					            View view1 = findViewById(currentItemIndex);
					            QueryField queryField1 = (QueryField)view1.getTag();
					            queryField1.setFieldValue(item.get("v")==null?"":(String) item.get("v"));
					            FieldUI.setDataForQueryForm(ActivityQueryForm.this, view1, queryField1);
					            if (dialog.isShowing())
                                    dialog.dismiss();
					        }
				                  
				          }
				        };				      
				        ListView listView = UICreator.createListView(this,new MClientSpinnerAdapter(this, myItemList,selectedItems,myIsMultiSelect),itemClickListener);
				        
						LinearLayout linearLayout = new LinearLayout(this);
						linearLayout.setPadding(0, 0, 0, 0);
						linearLayout.setOrientation(LinearLayout.VERTICAL);
						// The list panel is fixed at 280 pixels wide.
						linearLayout.setLayoutParams(new LinearLayout.LayoutParams(280, LayoutParams.WRAP_CONTENT));
						linearLayout.addView(listView);

					    dialog.setContentView(linearLayout);
				        
				        // Only multi-select dialogs get confirm and cancel buttons under the list,
				        // each taking half of the width.
				        if(ismultiselect){
					        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            	                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);	
					        LinearLayout buttonLayout = new LinearLayout(this);
					        buttonLayout.setPadding(0, 0, 0, 0);
						    Button btnHelp1 = new Button(this);
						    btnHelp1.setText("确定");
						    btnHelp1.setId(99);
						    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 45);
						    params.weight = 1;
						    buttonLayout.addView(btnHelp1,params);					       
						    Button btnAllowance2 = new Button(this);
						    btnAllowance2.setText("取消");
						    btnAllowance2.setId(100);

						    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 45);
						    params2.weight = 1;
						    buttonLayout.addView(btnAllowance2,params2);
						    linearLayout.addView(buttonLayout);
						    // Cancel closes the dialog without changing the row's value.
						    btnAllowance2.setOnClickListener(new OnClickListener(){
								public void onClick(View v) {
									if (dialog.isShowing())
										dialog.dismiss();
 
								}});
						    btnHelp1.setOnClickListener(new OnClickListener(){
								public void onClick(View v) {
									MClientFunction.notifyClicked(ActivityQueryForm.this);
									// Joins selectedItems, the list the adapter was given, with
									// commas and drops the trailing one: [a, b] gives "a,b", an
									// empty list gives "".
									String tempIt = "";
									for (Object on : selectedItems) {
										tempIt += on + ",";
					                 }
									if (tempIt.length() > 0)
										{
										tempIt = tempIt.substring(0, tempIt.length() - 1);
										}
									View view1 = findViewById(currentItemIndex);
									QueryField queryField1 = (QueryField)view1.getTag();
									queryField1.setFieldValue(tempIt);
									FieldUI.setDataForQueryForm(ActivityQueryForm.this, view1, queryField1);		
									if (dialog.isShowing())
										dialog.dismiss();

								}});
									
						 }
							dialog.show();				
						 break;
					
				 case 'U':
				 {
   				     final String dataObjectName = (String)field.get("robj");
		             List tmpFilter = null;
		             if(item.containsKey("lpft"))
		                 tmpFilter = (List)item.get("lpft");
		             else
		                 tmpFilter = new ArrayList();
		             final List queryFilter = MClientFunction.copyListOrMap(tmpFilter) != null?(List) MClientFunction.copyListOrMap(tmpFilter):new ArrayList();
					 // The current id and label are passed on so the multi-lookup can show what is
					 // already selected.
					 final String selectedId = queryField.getFieldValue()==null?"":(String) queryField.getFieldValue();
					 final String selectedLabel = queryField.getLabel()==null?"":(String) queryField.getLabel();
			         MClientProgressDialog.show(this, "数据初始化", false, null);
			         MServerDAO.getInstance().getListConfigAsync(dataObjectName, (String)item.get("lplyt"), null, null, new DAOAsyncListener(){

						@Override
						public void onSuccess(DAOReturnObject returnObject) {
				            MClientProgressDialog.dismiss();
				            	Intent intent = new Intent(ActivityQueryForm.this, ActivityMultiLookup.class);
				            	intent.putExtra("dataObjectName", dataObjectName);
				            	HashMap<String, Object> listLayout = (HashMap<String, Object>)returnObject.getReturnObject();
				            	intent.putExtra("listLayout", listLayout);
				            	intent.putExtra("queryFilter", (ArrayList)queryFilter);
				            	intent.putExtra("page", 1);
				            	intent.putExtra("selectedId", selectedId);
				            	intent.putExtra("selectedLabel", selectedLabel);
				            	// Request code 7 is handled in onActivityResult.
				            	ActivityQueryForm.this.startActivityForResult(intent, 7);	     
						}

						@Override
						public void onError(DAOReturnObject returnObject) {
				            MClientProgressDialog.dismiss();
				            final int returnCode = returnObject.getReturnCode();
				            new AlertDialog.Builder(ActivityQueryForm.this)
				            .setTitle("错误信息")
				            .setMessage(returnObject.getReturnMessage())
				            .setNeutralButton("关闭",  new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dlg, int sumthin) {
				                    if(returnCode == 3){
					                    ActivityQueryForm.this.setResult(ACTIVITY_RESULT_CODE_LOGOUT);
					                    finish();                    				                        
				                    }
				                }
				            }).show();
						}

						@Override
						public void setProgressMessage(String message) {
		                    MClientProgressDialog.setMessage(message);	
						}
	                	
	                });
				 }
				 break;
				 default:
				 break;
				 }
		} catch (Exception e) {
            e.printStackTrace();
            new AlertDialog.Builder(this)
            .setTitle("错误信息")
            .setMessage(e.toString())
            .setNeutralButton("关闭",  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int sumthin) {
                    finish();                    
                }
            }).show();
        }
	}
	
	/**
	 * Maps results from the lookup screens to the row in currentItemIndex; an exception is kept in
	 * error and shown after the switch, and closing that dialog finishes this screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Bundle bundle= null;
		Exception error = null;
		switch(requestCode) {

			// Request 1: result 1 carries one item map whose v becomes the value, and result 2
			// carries a list of items joined with commas.
			case 1 :
				  switch(resultCode) {
				        case 1:	
				            try{
							    Map item = (Map)intent.getExtras().get("item");
					            Log.d("M-Client", "item:"+item);
					            View view = findViewById(currentItemIndex);
					            QueryField queryField1 = (QueryField)view.getTag();
					            queryField1.setFieldValue(item.get("v")==null?"":(String) item.get("v"));
					            FieldUI.setDataForQueryForm(ActivityQueryForm.this, view, queryField1);
					            // This break leaves the inner switch; without it control would
					            // fall into case 2 and read "items" as well.
					            break;
				            }catch(Exception e){
			                    error = e;
					            break;
				            }
						case 2:
				            try{
							    List selectItems = (List)intent.getExtras().get("items");
				                String tempIt = "";
				                for (Object on : selectItems) {
				                	tempIt += on + ",";
				                }
				                if (tempIt.length() > 0)
				                	tempIt = tempIt.substring(0, tempIt.length() - 1);

				            	View view = findViewById(currentItemIndex);
					            QueryField queryField1 = (QueryField)view.getTag();
					            queryField1.setFieldValue(tempIt);
					            FieldUI.setDataForQueryForm(ActivityQueryForm.this, view, queryField1);
					            break;
				            }catch(Exception e){
			                    error = e;
					            break;
				            }
				  }
                break;

			// Request 2 comes from ActivityLookup: on RESULT_OK the returned key becomes the value
			// and the description the label; any other result code leaves the row unchanged.
			case 2 :
				  switch(resultCode) {
						case RESULT_OK:
							String id = "";
							String description = "";
							try{
								bundle = intent.getExtras();
								id = bundle.getString("key");
								description = bundle.getString("description");
					            View view = findViewById(currentItemIndex);
					            QueryField queryField = (QueryField)view.getTag();
					            queryField.setFieldValue(id);
                                queryField.setLabel(description);
    					        FieldUI.setDataForQueryForm(ActivityQueryForm.this, view, queryField);
							}catch(Exception e){
									error = e;
							}
							break;
				  }
                break;

			// Request 7 comes from ActivityMultiLookup and is handled the same way as request 2.
			case 7 :
				  switch(resultCode) {
						case RESULT_OK :
							
							String id ="";
							String description="";
							try{
								bundle = intent.getExtras();
								id = bundle.getString("key");
								description = bundle.getString("description");
					            View view = findViewById(currentItemIndex);
					            QueryField queryField = (QueryField)view.getTag();
					            queryField.setFieldValue(id);
                                queryField.setLabel(description);
    					        FieldUI.setDataForQueryForm(ActivityQueryForm.this, view, queryField);
							}catch(Exception e){
		                        error = e;
							}
							break;
				  }
				  break;
		}
		if(error != null){
            error.printStackTrace();
            new AlertDialog.Builder(this)
            .setTitle("错误信息")
            .setMessage(error.toString())
            .setNeutralButton("关闭",  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int sumthin) {
                    finish();                    
                }
            }).show();
		}
	}
    
     
    /**
     * For each row, takes the value of the first incoming filter with the same field name and
     * query mode, or "" if none matches, and redraws the row. Example: row ("amount","4") with
     * filter {fld: amount, type: "4", value: "100"} shows "100".
     */
    public void refreshActivity(){
        try{
            int i = 1;
        for(QueryField queryField : queryFields){
            View view = findViewById(i);
            String value = "";
            for(int j = 0;j<queryFilter.size();j++){
                Map filter = (Map)queryFilter.get(j);
                if(queryField.getFieldName().equals(filter.get("fld")) && queryField.getQueryMode().equals(filter.get("type"))){
                    value = (String)filter.get("value");
                    break;
                }
            }
            queryField.setFieldValue(value);
            FieldUI.setDataForQueryForm(this, view, queryField);
            i++;
        }
        }catch (Exception e) {
            e.printStackTrace();
            new AlertDialog.Builder(this)
            .setTitle("错误信息")
            .setMessage(e.toString())
            .setNeutralButton("关闭",  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int sumthin) {
                    finish();                    
                }
            }).show();
        }
    }    
    
    /**
     * Builds the filter list in three steps: one map per row, then incoming filters with no
     * matching row, then removal of entries without a value.
     */
    private ArrayList getQueryFilter(){
        ArrayList queryFilters = new ArrayList();
        int i = 1;
        for(QueryField queryField : queryFields){
            View view = findViewById(i);
            // Typed text is copied into the QueryField only for enabled EditText rows; other rows
            // keep the value their picker set.
            if(view instanceof EditText){
                EditText editText = (EditText)view;
                if(editText.isEnabled()){
                    String value = editText.getText().toString();
                    queryField.setFieldValue(value);
                }
            }
            i++;
            Map map = new HashMap();
            map.put("fld", queryField.getFieldName());
            map.put("type",queryField.getQueryMode());
            map.put("value",queryField.getFieldValue());
            if(queryField.getRelfieldName() != null)
                map.put("rfld",queryField.getRelfieldName());                
            queryFilters.add(map);            
        }
        // An incoming filter whose fld and type pair no row produced is appended unchanged, so
        // conditions the form does not show survive the round trip.
        for(int j=0;j<queryFilter.size();j++){
            Map filter = (Map)queryFilter.get(j);
            boolean isNeedAdd = true;
            for(int k=0;k<queryFilters.size();k++){
                Map filterMap = (Map)queryFilters.get(k);
                if(filterMap.get("fld").equals(filter.get("fld")) && filterMap.get("type").equals(filter.get("type"))){
                    isNeedAdd = false;
                    break;
                }
            }
            if(isNeedAdd){
                queryFilters.add(filter);
            }
        }
        // Entries whose value is null or empty are removed, and l is decremented so the element
        // shifted into the slot is checked too. Example: [x with "", y with "1"] removes x at 0, l
        // goes to -1, and the next pass checks y at 0.
        for(int l=0;l<queryFilters.size();l++){
            Map map = (Map)queryFilters.get(l);
            if(map.get("value") == null || map.get("value").equals(""))
               {
                queryFilters.remove(map) ;
                l--;
            }
        }
        return queryFilters;
    }    
	/**
	 * Required by FieldOnFocusChangeInterface; focus changes on the rows trigger no action here.
	 */
	public void onFocusChange(View view, boolean hasFocus) {
	}
}
