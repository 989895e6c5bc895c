/*
 * Robolectric tests that run URL actions from a logged-in menu and follow the screens they start:
 * report and HTML screens, two tree screens, and an image carousel. Each action is a JSON text
 * turned into a map and passed to UrlAction.doAction. The next screen is then checked through the
 * URL its WebView last loaded, the labels its adapter views hold, or the intent it starts. A
 * Robolectric WebView records a URL without loading it, so the tests fetch the page themselves
 * over HTTP, sending the cookie the screen gave CookieManager, and check the server's HTML.
 */
package com.zalralia.mclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.rentaza.mclient.common.JsonUtil;
import com.rentaza.mclient.dao.MServerJsonDAO;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

/** Reports, HTML pages, trees and the picture carousel. */
public class ReportTreeTest extends AppTestBase {

	@Test
	public void aReportQueryWithConditionsOpensTheFormAndTheReportShowsTheRecordsOfItsFilter() throws Exception {
		ActivityGridMenu menu = logInAsMember();
		UrlAction.doAction(menu, url("{actionType: 'report_query', rptid: 'r_dzgg_stat',"
				+ " qflt: [{fld: 'pdate', type: '3', value: '2026-03-01'}]}"), null);
		ActivityQueryForm form = next(menu, ActivityQueryForm.class);
		((EditText) form.findViewById(1)).setText("销售部");
		form.findViewById(R.id.RightButton).performClick();
		String url = loadedUrl(next(form, ActivityReport.class));
		assertEquals(server.url() + "/beapp/AppPageServlet?__action=forward_report&__report_def_id=r_dzgg_stat&dept="
				+ URLEncoder.encode("销售部", "UTF-8") + "&pdate_from=2026-03-01", url);
		// Fetching with the WebView's cookie shows that the screen passed the login session on, so
		// the server answers with the filtered report rather than an error.
		String page = fetchWithWebViewCookies(url);
		assertTrue(page, page.contains("<td>新产品发布会</td><td>销售部</td><td>2026-04-11</td><td>512</td>"));
		assertTrue(page, page.contains("合计 1 条"));
	}

	@Test
	public void aReportQueryWithoutConditionsOpensTheReportAtOnce() throws Exception {
		ActivityGridMenu menu = logInAsMember();
		UrlAction.doAction(menu, url("{actionType: 'report_query', rptid: 'r_dzgg_all'}"), null);
		String url = loadedUrl(next(menu, ActivityReport.class));
		assertEquals(server.url() + "/beapp/AppPageServlet?__action=forward_report&__report_def_id=r_dzgg_all", url);
		String page = fetchWithWebViewCookies(url);
		assertTrue(page, page.contains("新办公楼落成") && page.contains("安全生产月") && page.contains("合计 5 条"));
	}

	@Test
	public void aReportOpensDirectlyWithTheFilterOfItsUrl() throws Exception {
		ActivityGridMenu menu = logInAsMember();
		UrlAction.doAction(menu, url("{actionType: 'report', rptid: 'r_dzgg_stat',"
				+ " qflt: [{fld: 'dept', type: '1', value: '行政部'}]}"), null);
		String page = fetchWithWebViewCookies(loadedUrl(next(menu, ActivityReport.class)));
		assertTrue(page, page.contains("新办公楼落成") && page.contains("安全生产月") && page.contains("<td>215</td>"));
		assertFalse(page, page.contains("春季运动会"));
	}

	@Test
	public void aReportQueryAfterTheSessionEndedClosesTheScreenWith103() throws Exception {
		ActivityGridMenu menu = logInAsMember();
		// Dropping the client's cookies means the server no longer sees the session, while the
		// menu still believes it is logged in.
		MServerJsonDAO.getCookieStore().clear();
		UrlAction.doAction(menu, url("{actionType: 'report_query', rptid: 'r_dzgg_all'}"), null);
		AlertDialog alert = waitForAlert();
		assertEquals("会话已失效，请重新登录!", shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Runs the work the button click posted, so the result code is set before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(103, shadowOf(menu).getResultCode());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void activityHtmlShowsTheServersPageWithTheSessionCookie() throws Exception {
		logInAsMember();
		String path = "AppPageServlet?__action=forward_view&__dto=t_dzgg&__lytn=f_dzgg_form_pic&__key=2";
		// The extra is a path relative to the server; the assertion below shows the screen
		// prefixes it with the server URL and "/beapp/".
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivityHtml.class);
		intent.putExtra("url", path);
		String url = loadedUrl(launch(ActivityHtml.class, intent));
		assertEquals(server.url() + "/beapp/" + path, url);
		String page = fetchWithWebViewCookies(url);
		assertTrue(page, page.contains("<th>标题</th><td>年度销售冠军表彰</td>"));
	}

	@Test
	public void aTreeExpandsANodeFromTheServerAndANodesLinkRunsItsUrl() throws Exception {
		ActivityGridMenu menu = logInAsMember();
		UrlAction.doAction(menu, url("{actionType: 'forward_tree', id: 'org'}"), null);
		final ActivityTree tree = next(menu, ActivityTree.class);
		final ListView list = find(tree.getWindow().getDecorView(), ListView.class);
		assertEquals("行政部,销售部,图片新闻", labels(list));
		// Position 1 is 销售部; its children come from the server on another thread, so the test
		// polls until the list grows from 3 to 5 rows.
		click(list, 1);
		waitUntil("the children of 销售部", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 5;
			}
		});
		assertEquals("行政部,销售部,销售部新闻,销售一组,图片新闻", labels(list));
		// Position 2 is now the child 销售部新闻, whose link opens a report filtered by its parent
		// department.
		click(list, 2);
		String url = loadedUrl(next(tree, ActivityReport.class));
		assertTrue(url, url.endsWith("__report_def_id=r_dzgg_stat&dept=" + URLEncoder.encode("销售部", "UTF-8")));
		// Clicking the expanded node again collapses it, leaving the three top-level nodes.
		click(list, 1);
		assertEquals("行政部,销售部,图片新闻", labels(list));
	}

	@Test
	public void theGridTreeWorksWithTheSameExtras() throws Exception {
		ActivityGridMenu menu = logInAsMember();
		UrlAction.doAction(menu, url("{actionType: 'forward_tree', id: 'org'}"), null);
		// Reuses the intent the menu started for ActivityTree, pointed at ActivityTree2, so both
		// tree screens are fed the same extras.
		Intent intent = startedIntent(menu);
		intent.setClass(menu, ActivityTree2.class);
		ActivityTree2 tree = launch(ActivityTree2.class, intent);
		final AdapterView<?> grid = (AdapterView<?>) tree.findViewById(R.id.treeNodes);
		AdapterView<?> path = (AdapterView<?>) tree.findViewById(R.id.treeSelected);
		click(grid, 1);
		waitUntil("the children of 销售部", new Callable<Boolean>() {
			public Boolean call() {
				// Unlike the list tree, the grid shows only the children of the chosen node, so 2
				// rows replace the 3 top-level nodes.
				return grid.getAdapter().getCount() == 2;
			}
		});
		assertEquals("销售部新闻,销售一组", labels(grid));
		assertEquals("顶级,销售部", labels(path));
		click(grid, 0);
		String url = loadedUrl(next(tree, ActivityReport.class));
		assertTrue(url, url.endsWith("__report_def_id=r_dzgg_stat&dept=" + URLEncoder.encode("销售部", "UTF-8")));
		// The path view lists the chain from the top ("顶级"); clicking its first entry goes back to
		// the top level and shortens the path.
		click(path, 0);
		assertEquals("行政部,销售部,图片新闻", labels(grid));
		assertEquals("顶级", labels(path));
	}

	@Test
	public void theCarouselShowsFiveImagesFromTheServerPagesWithItsIndicatorAndATapRunsTheImagesButton()
			throws Exception {
		ActivityGridMenu menu = logInAsMember();
		UrlAction.doAction(menu, url("{actionType: 'forward_list', dto: 't_dzgg', lytn: 'l_dzgg_list_image'}"), null);
		final MyGuideViewActivity guide = next(menu, MyGuideViewActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePages);
		ViewGroup indicator = (ViewGroup) guide.findViewById(R.id.viewGroup);
		final int[] ids = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.imageView5};
		for (int i = 0; i < ids.length; i++) {
			// Idling the main looper lets the pager build the page; the image itself arrives
			// later, so the wait polls for a bitmap.
			pager.setCurrentItem(i);
			shadowOf(Looper.getMainLooper()).idle();
			final int id = ids[i];
			waitUntil("image " + (i + 1), new Callable<Boolean>() {
				public Boolean call() {
					ImageView image = (ImageView) guide.findViewById(id);
					return image != null && image.getDrawable() instanceof BitmapDrawable;
				}
			});
			ImageView image = (ImageView) guide.findViewById(id);
			assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
			// Exactly one indicator dot, the one at the current page, uses the focused drawable;
			// the other four use the plain one.
			for (int j = 0; j < ids.length; j++) {
				assertEquals(j == i ? R.drawable.page_indicator_focused : R.drawable.page_indicator,
						shadowOf(indicator.getChildAt(j).getBackground()).getCreatedFromResId());
			}
		}
		// The fourth image stands for the record with key "4"; tapping it starts the view form for
		// that record.
		guide.findViewById(R.id.imageView4).performClick();
		Intent view = startedIntent(guide);
		assertEquals(ActivityViewForm.class.getName(), view.getComponent().getClassName());
		assertEquals("4", view.getStringExtra("keyValue"));
	}

	// ---- helpers

	@SuppressWarnings("unchecked")
	private static Map<String, Object> url(String json) throws Exception {
		// org.json accepts the single-quoted strings and unquoted keys used in the tests; JsonUtil
		// turns the JSONObject into the map that UrlAction reads.
		return (Map<String, Object>) JsonUtil.json2Object(new JSONObject(json));
	}

	private static String loadedUrl(Activity activity) {
		WebView web = (WebView) activity.findViewById(R.id.webview);
		return shadowOf(web).getLastLoadedUrl();
	}

	/** What the WebView would show: the page fetched with the cookies the screen handed the WebView. */
	private static String fetchWithWebViewCookies(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Null when the screen set no cookie for this URL; the request then goes without a Cookie
		// header.
		String cookie = CookieManager.getInstance().getCookie(url);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		// Decodes the page as UTF-8, which the Chinese text checks depend on.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static Intent startedIntent(final Activity from) {
		// A one-element array lets the anonymous Callable hand the intent back out, since it may
		// only capture final locals.
		final Intent[] started = new Intent[1];
		waitUntil("an activity started from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so each intent is seen
				// once and a later call yields the next started activity.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	private static void click(AdapterView<?> view, int position) {
		// Clicks with no item view and passes the position as the row id, then idles so the
		// click's posted work and any screen start run at once.
		view.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The "lbl" of each node an adapter view holds. */
	@SuppressWarnings("unchecked")
	private static String labels(AdapterView<?> view) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Each adapter item must be a Map; an item without "lbl" shows up as "null" in the
			// joined text.
			s.append(i == 0 ? "" : ",").append(((Map<String, Object>) view.getAdapter().getItem(i)).get("lbl"));
		}
		return s.toString();
	}
}
