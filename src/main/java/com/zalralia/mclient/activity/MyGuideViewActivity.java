/*
 * Shows a five-page swipeable picture-news viewer under a title bar, with a row of dot indicators
 * that follows the current page. onCreate inflates the five page layouts and builds the dots, then
 * calls refreshActivity. refreshActivity asks MServerDAO asynchronously for the image list and, on
 * success, fills up to five pages with downloaded bitmaps and click handlers. GuidePageAdapter
 * serves the fixed pageViews list to the ViewPager, and GuidePageChangeListener repaints the dots
 * in imageViews when a page is selected. Each image carries its record map as a tag, which the
 * click handler reads to forward to a form.
 */
package com.zalralia.mclient.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyGuideViewActivity extends Activity{
	
	private ViewPager viewPager;
	/**
	 * Holds the five page views in display order; the adapter and the dot count both read it, so
	 * its size fixes the number of pages.
	 */
	private ArrayList<View> pageViews;
	private ImageView imageView;
	/**
	 * One indicator dot per page, indexed like pageViews; index 0 starts focused.
	 */
	private ImageView[] imageViews;
	private ViewGroup main, group;
	
	private View v1 = null;
	private View v2 = null;
	private View v3 = null;
	private View v4 = null;
	private View v5 = null;
	private TextView tv1,tv2,tv3,tv4,tv5,tv6;
	private ImageView img1,img2,img3,img4,img5;
	/**
	 * Response map from the last successful load; the page images are read from its "rl" entry.
	 */
	private Map<String,Object> listData = new HashMap<String,Object>();
	private List<Map<String, Object>> recordList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content is set, so this has to precede
		// setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //禁止显示TITLE LAYOUT
		
		// 创建新对象
		LayoutInflater inflater = getLayoutInflater();
		// Each page layout must contain the ImageView that refreshActivity later looks up by id,
		// imageView1 in item01 through imageView5 in item05.
		v1 = inflater.inflate(R.layout.item01, null);
		v2 = inflater.inflate(R.layout.item02, null);
		v3 = inflater.inflate(R.layout.item03, null);
		v4 = inflater.inflate(R.layout.item04, null);
		v5 = inflater.inflate(R.layout.item05, null);
		
		// 将要分页显示的View装入数组中
		pageViews = new ArrayList<View>();
		pageViews.add(v1);
		pageViews.add(v2);
		pageViews.add(v3);
		pageViews.add(v4);
		pageViews.add(v5);
				
				
		// 设置背景图片数量
		imageViews = new ImageView[pageViews.size()];
		
		// Stacks the title bar above the pager layout; titleView is added first so it sits on top.
		LinearLayout topLinealayout=new LinearLayout(this);
		topLinealayout.setOrientation(LinearLayout.VERTICAL);
				
		main = (ViewGroup) inflater.inflate(R.layout.guid_img, null);
		LinearLayout titleView = (LinearLayout) inflater.inflate(R.layout.title, null);
		topLinealayout.addView(titleView);
		topLinealayout.addView(main);
		
		group = (ViewGroup)main.findViewById(R.id.viewGroup);
		viewPager = (ViewPager) main.findViewById(R.id.guidePages);
		
		
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(MyGuideViewActivity.this);
			// Each dot is 20 by 20 pixels with 20 pixels of padding on both sides.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20,20));
			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView;
			if (i == 0) {
				//默认选中第一张图片
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}
			group.addView(imageViews[i]);
		}
				
		
		// Starts the asynchronous load; it only fills views already inflated above, so it can run
		// before setContentView.
		refreshActivity();
		setContentView(topLinealayout);
		
		UICreator.setTitleView(MyGuideViewActivity.this,"图片新闻",true,null,null);
		
		// The adapter and listener attach after the dot array is filled, because onPageSelected
		// indexes into imageViews.
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	
		
	}
	
	/**
	 * 加载图片新闻列表
	 * 
	 */
	public void refreshActivity() {
		try {
			//获取图片新闻数据
			MServerDAO.getInstance().getListDataAsync("t_dzgg","l_dzgg_list_image",null,1, new DAOAsyncListener() {

						@Override
						public void onSuccess(DAOReturnObject returnObject) {
							// recordList is created on first use and emptied on each load.
							if (recordList == null)
								recordList = new ArrayList<Map<String, Object>>();
							recordList.clear();
				
							listData = (Map<String, Object>) returnObject.getReturnObject();	
						    
						    // An empty response leaves all five pages as they were.
						    if (listData.isEmpty()){ //判断map是否为空
							    return;
						    }else{
						    //循环打印MAP 
							    Set keySet = listData.keySet();  
							    Iterator iter = keySet.iterator();  
							    // Prints every key and value of the response for debugging;
							    // nothing else reads this loop's output.
							    while (iter.hasNext()) {  
							    	String key = (String) iter.next();  
							    	System.out.println("iter.next()="+key+":"+listData.get(key));  
							    }
							//图片的整个数据 以及跳转表单的参数
							 final View.OnClickListener imgClickListener = new View.OnClickListener(){
							      @Override
							      public void onClick(View view) {
							    	System.out.println(view.getTag());
							    	// The tag is the record map set on the image below; its "btn"
							    	// entry is a list whose first map describes the forward
							    	// action. Example: tapping the second page's image forwards
							    	// with data.get(1) and that record's first button map.
							    	Map<String,Object> data = (Map<String, Object>) view.getTag();  
							    	Map<String,Object> btnField = (Map<String, Object>) ((List<Map<String,Object>>)((Map<String,Object>) view.getTag()).get("btn")).get(0);
							    	
							    	MClientFunction.buttonForwardAction(MyGuideViewActivity.this,btnField,"list_form","f_dzgg_form_pic",data);
							      }
							 };
							
							
							//取轮播数据
							    List<Map<String, Object>> data =((List<Map<String, Object>>)listData.get("rl")) ;
								
								//从layout中取得图片资源
								img1 =(ImageView)v1.findViewById(R.id.imageView1);
								//取得图片的链接URL
								if (data.size() > 0) {
								//绑定图片点击事件
								img1.setOnClickListener(imgClickListener);
								// The image URL sits at record.data.url.value; a record missing
								// any of these levels throws here.
								String src = ((Map<String, Object>) ((Map<String, Object>) data.get(0).get("data")).get("url")).get("value").toString();
								
								// getHttpBitmap blocks until the download finishes or fails; on
								// failure it returns null and the ImageView shows no image.
								Bitmap bitmap = getHttpBitmap(src);
								img1.setImageBitmap(bitmap);
								img1.setTag((Map<String, Object>)data.get(0));
								}
	                       
								// Pages two to five repeat the page-one steps, each guarded by the
								// list size, so a list of three records fills pages one to three
								// and leaves pages four and five untouched.
								img2= (ImageView)v2.findViewById(R.id.imageView2);
								if (data.size() > 1) {
								String src2 = ((Map<String, Object>) ((Map<String, Object>) data.get(1).get("data")).get("url")).get("value").toString();
								Bitmap bitmap2 = getHttpBitmap(src2);
								img2.setImageBitmap(bitmap2); 
								img2.setTag((Map<String, Object>)data.get(1));
								img2.setOnClickListener(imgClickListener);
								}
								
								img3= (ImageView)v3.findViewById(R.id.imageView3);
								if (data.size() > 2) {
								String src3 = ((Map<String, Object>) ((Map<String, Object>) data.get(2).get("data")).get("url")).get("value").toString();
								Bitmap bitmap3 = getHttpBitmap(src3);
								img3.setImageBitmap(bitmap3); 
								img3.setTag((Map<String, Object>)data.get(2));
								img3.setOnClickListener(imgClickListener);
								}
								
								img4= (ImageView)v4.findViewById(R.id.imageView4);
								if (data.size() > 3) {
								String src4 = ((Map<String, Object>) ((Map<String, Object>) data.get(3).get("data")).get("url")).get("value").toString();
								Bitmap bitmap4 = getHttpBitmap(src4);
								img4.setImageBitmap(bitmap4); 
								img4.setTag((Map<String, Object>)data.get(3));
								img4.setOnClickListener(imgClickListener);
								}
								
								img5= (ImageView)v5.findViewById(R.id.imageView5);
								if (data.size() > 4) {
								String src5 = ((Map<String, Object>) ((Map<String, Object>) data.get(4).get("data")).get("url")).get("value").toString();
								Bitmap bitmap5 = getHttpBitmap(src5);
								img5.setImageBitmap(bitmap5); 
								img5.setTag((Map<String, Object>)data.get(4));
								img5.setOnClickListener(imgClickListener);
								}
						    }
							
						};
							
							

						@Override
						public void onError(DAOReturnObject returnObject) {
							// Errors are only printed; the pages keep whatever they showed before.
							int returnCode = returnObject.getReturnCode();
							System.out.println(returnCode);
							
						}

						@Override
						public void setProgressMessage(String message) {
							// Forwards the DAO's progress text to the shared progress dialog.
							MClientProgressDialog.setMessage(message);

						}

					});

		} catch (Exception e) {
			// Failures while starting the request are printed and the pages stay as inflated.
			e.printStackTrace();
		}
	}

       
	/** 
	* 下载网络图片 
	*/  
	public static Bitmap getHttpBitmap(String url) {  
	    URL myFileURL;  
	    Bitmap bitmap = null;  
	    // Returns null when the URL is malformed, the connection fails or times out, or the stream
	    // cannot be decoded.
	    try {  
	        myFileURL = new URL(url);  
	        // 获得连接  
	        HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();  
	        // Applies to establishing the connection only, not to reading the body.
	        conn.setConnectTimeout(6000);//设置超时时间为6000毫秒  
	        conn.setDoInput(true);  
	        conn.setUseCaches(false);//不缓存本地图片  
	        // 将对象转化为inputstream  
	        InputStream is = conn.getInputStream();  
	        // decodeStream returns null if the bytes are not a decodable image.
	        bitmap = BitmapFactory.decodeStream(is);  
	        is.close();  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    }  
	    return bitmap;  
	}  
	
	/**
	 * 指引页面数据适配器
	 */
	private class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Five, the fixed size of pageViews.
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// An identity check is enough because instantiateItem returns the page view itself as
			// its key.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));

		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			// The view is both added to the pager and returned as its key; destroyItem removes the
			// same list entry, and the view stays in pageViews so it can be added again.
			return pageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No state is saved, so restoreState has nothing to do.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void finishUpdate(View arg0) {
		}

	}

	/**
	 * 指引页面Change事件监听器
	 */
	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			for (int i = 0; i < imageViews.length; i++) {
				// Ends with the selected dot focused and every other dot normal; e.g. selecting
				// page 2 focuses imageViews[2] and resets dots 0, 1, 3 and 4.
				imageViews[arg0].setBackgroundResource(R.drawable.page_indicator_focused);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator);
				}
			}
		}

	}
	
	private class TextViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Shows the tapped text view's text as a long toast.
			Toast.makeText(MyGuideViewActivity.this, ((TextView) v).getText(), Toast.LENGTH_LONG).show();
		}
	}
	
	private class ImgViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Map<String, Object> itemMap = new HashMap<String, Object>();
			// Only prints the view's tag.
			System.out.println(v.getTag());
		}
	}
}
