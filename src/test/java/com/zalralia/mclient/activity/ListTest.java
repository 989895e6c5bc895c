/*
 * These tests drive the record-list screens end to end under Robolectric against the test server
 * in `server`, from AppTestBase. Each test logs in as a member and reaches a customer list, query
 * form, lookup or view form through the menu grid or UrlAction. It then clicks views by id and
 * uses waitUntil until the rows that load asynchronously appear. Assertions check the adapter
 * keys, toasts, dialogs and the server's record store, which tests also change directly with
 * Records.delete to simulate edits made meanwhile. The helpers at the end find records by the
 * "key" of each Map adapter item, and view-form fields by the "fld" Map in each view's tag.
 */
package com.zalralia.mclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mserver.Records;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Record lists, queries, lookups, the view form, delete and business services. */
@Config(shadows = { ListTest.RealTabHost.class, ListTest.RealTabSpec.class })
public class ListTest extends AppTestBase {

	// The first page of ten customer keys. With twelve customers, page 2 of the "list" layout
	// holds keys 11 and 12.
	private static final List<String> PAGE1 = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10");

	@Test
	public void menuRowOpensTheListWhichPagesForwardBackAndByNumber() {
		ActivityGridMenu menu = logInAsMember();
		AdapterView<?> grid = (AdapterView<?>) menu.findViewById(10001);
		// Grid row 1 of the member menu opens the customer list.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		final ActivityList list = next(menu, ActivityList.class);
		waitUntil("page 1", () -> keys(list).equals(PAGE1));
		// The page-count label reads "/2" because twelve records at ten a page make two pages.
		assertEquals("/2", ((TextView) list.findViewById(1004)).getText().toString());
		// On page 1, button 1001 only shows a toast and does not reload.
		list.findViewById(1001).performClick();
		assertEquals("已到第一页,不能前翻!", ShadowToast.getTextOfLatestToast());
		list.findViewById(1002).performClick();
		waitUntil("page 2", () -> keys(list).equals(Arrays.asList("11", "12")));
		list.findViewById(1002).performClick();
		assertEquals("已到最后一页,不能后翻!", ShadowToast.getTextOfLatestToast());
		// A page number too large even for an int gets the same nonexistent-page toast as page 3.
		jump(list, "99999999999");
		assertEquals("指定页不存在!", ShadowToast.getTextOfLatestToast());
		jump(list, "3");
		assertEquals("指定页不存在!", ShadowToast.getTextOfLatestToast());
		jump(list, "1");
		waitUntil("page 1 again", () -> keys(list).equals(PAGE1));
	}

	@Test
	public void scrollListLoadsTheNextPageAtTheEndAndANewQueryStartsAfresh() {
		final ActivityList list = openList("scroll");
		waitUntil("page 1", () -> keys(list).equals(PAGE1));
		ListView lv = listView(list);
		// first=2 plus visible=9 equals total=11, so the last row is in view, and the scroll list
		// appends the next page instead of replacing the rows.
		shadowOf(lv).getOnScrollListener().onScroll(lv, 2, 9, 11);
		waitUntil("page 2 appended", () -> keys(list).size() == 12);
		// A new query replaces the appended rows, so only the matches 1 and 6 remain and not all
		// twelve rows.
		query(list, "华");
		waitUntil("only the records found", () -> keys(list).equals(Arrays.asList("1", "6")));
	}

	@Test
	public void advancedListShowsThumbnailsDownloadedIntoTheCache() {
		final ActivityList list = openList("gallery");
		// Preview bitmaps are keyed by record key. The list is ready once four rows' thumbnails
		// have been downloaded.
		waitUntil("four thumbnails", () -> list.getPreviewBms().size() == 4);
		assertEquals(55, list.getPreviewBms().get("1").getWidth());
		// The download is also written to the activity's cache directory under the image's file
		// name.
		assertTrue(new File(list.getCacheDir(), "logo3.png").isFile());
		View row = listView(list).getAdapter().getView(0, null, listView(list));
		assertNotNull(((ImageView) find(row, ImageView.class)).getDrawable());
	}

	@Test
	public void rowWithOneButtonRunsItAndRowWithSeveralOffersAChoice() throws Exception {
		final ActivityList list = openList("list");
		waitUntil("page 1", () -> keys(list).equals(PAGE1));
		// Position 1 is record 1, because the basic list's position 0 is its header. This row has
		// two buttons, so a choice dialog with two items appears.
		listView(list).performItemClick(null, 1, 0);
		AlertDialog choice = waitForAlert();
		assertEquals(2, choice.getListView().getAdapter().getCount());
		// Choice item 1 leads to the delete confirmation rather than running the action at once.
		shadowOf(choice).clickOnItem(1);
		AlertDialog sure = waitForAlert();
		assertEquals("确定删除该客户吗？", shadowOf(sure).getMessage().toString());
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		done("已删除1条客户记录");
		// After the delete the list reloads, and record 2 becomes the first record.
		waitUntil("the list without it", () -> keys(list).get(0).equals("2"));
		assertNull(Records.find(server.store(), "customer", "1"));
		// With record 1 gone, eleven records remain, so page 2 holds only record 12.
		list.findViewById(1002).performClick();
		waitUntil("page 2", () -> keys(list).equals(Arrays.asList("12")));
		// Record 12's row opens the view form directly, passing its key as "keyValue", instead of
		// showing a choice.
		listView(list).performItemClick(null, 1, 0);
		ActivityViewForm view = next(list, ActivityViewForm.class);
		assertEquals("12", view.getIntent().getStringExtra("keyValue"));
	}

	@Test
	public void selectedRecordsAreDeletedByAPageButton() throws Exception {
		final ActivityList list = openList("list");
		waitUntil("page 1", () -> keys(list).equals(PAGE1));
		// Positions 2 and 3 are keys 2 and 3 because of the header row. After the delete, keys 1
		// and 4 lead the page.
		select(list, 2);
		select(list, 3);
		pageButton(list, "删除所选").performClick();
		done("已删除2条客户记录");
		waitUntil("the list without them", () -> keys(list).subList(0, 2).equals(Arrays.asList("1", "4")));
		assertNull(Records.find(server.store(), "customer", "3"));
	}

	@Test
	public void serviceRunsOnTheSelectedRecordsWithAndWithoutItsMessage() throws Exception {
		final ActivityList list = openList("list");
		waitUntil("page 1", () -> keys(list).equals(PAGE1));
		select(list, 4);
		select(list, 5);
		pageButton(list, "冻结").performClick();
		done("已冻结（2条）");
		// The server store is checked first. Then the list must reload to show the new status in
		// row 4, which holds record 5.
		assertEquals("已冻结", status("5"));
		waitUntil("the list refreshed", () -> "已冻结".equals(value(list, 4, "status")));
		// Counts the success alerts shown so far, so the menu run below can be shown to add none.
		int alerts = successes();
		select(list, 4);
		// Running the same service from the options menu on one selected record completes without
		// a success alert.
		tapMenu(list, "解冻");
		waitUntil("the service done", () -> "正常".equals(status("4")));
		waitUntil("the list refreshed", () -> "正常".equals(value(list, 4, "status")));
		assertEquals(alerts, successes());
	}

	@Test
	public void aReloadAfterAnActionStartsWithAnEmptySelection() throws Exception {
		final ActivityList list = openList("list");
		waitUntil("page 1", () -> keys(list).equals(PAGE1));
		// Selects keys 2 and 4. After they are deleted, positions 1 and 3 hold keys 1 and 3.
		select(list, 2);
		select(list, 4);
		pageButton(list, "删除所选").performClick();
		done("已删除2条客户记录");
		waitUntil("the list without them", () -> keys(list).subList(0, 2).equals(Arrays.asList("1", "3")));
		select(list, 1);
		select(list, 3);
		pageButton(list, "冻结").performClick();
		done("已冻结（2条）");
		assertEquals("已冻结", status("1"));
		assertEquals("已冻结", status("3"));
		// Record 5 stays unchanged, which proves the reload cleared the earlier selection.
		// Positions 2 and 4 would otherwise still have been selected.
		assertEquals("正常", status("5"));
	}

	@Test
	public void aServiceOnASelectionWithARecordDeletedMeanwhileChangesNothing() throws Exception {
		final ActivityList list = openList("list");
		waitUntil("page 1", () -> keys(list).equals(PAGE1));
		select(list, 5);
		select(list, 8);
		// Record 8 disappears on the server after it was selected, so the service on records 5 and
		// 8 fails as a whole.
		Records.delete(server.store(), "customer", "8");
		pageButton(list, "冻结").performClick();
		AlertDialog error = waitForAlert();
		assertEquals("记录8不存在!", shadowOf(error).getMessage().toString());
		// The error names the missing record 8, and record 5 keeps its status, so nothing was
		// applied.
		assertEquals("正常", status("5"));
	}

	@Test
	public void aServiceOnTheLastPageOfAScrollListReloadsEachRecordOnce() throws Exception {
		final ActivityList list = openList("scroll");
		waitUntil("page 1", () -> keys(list).equals(PAGE1));
		ListView lv = listView(list);
		shadowOf(lv).getOnScrollListener().onScroll(lv, 2, 9, 11);
		waitUntil("page 2 appended", () -> keys(list).size() == 12);
		// The row of record 11 on the appended page offers a choice, and item 1 runs the service.
		listView(list).performItemClick(null, 11, 0);
		shadowOf(waitForAlert()).clickOnItem(1);
		done("已冻结（1条）");
		assertEquals("已冻结", status("11"));
		// After the service the scroll list reloads from page 1 only. Keys equal to PAGE1, with no
		// duplicates, show that no record was loaded twice.
		waitUntil("the list from page 1", () -> keys(list).equals(PAGE1));
	}

	@Test
	public void queryFormFiltersByTextOptionAndDateRangeAndResets() {
		final ActivityList list = openList("list");
		waitUntil("page 1", () -> keys(list).equals(PAGE1));
		// The right title-bar button opens the query form for the current list.
		list.findViewById(R.id.RightButton).performClick();
		ActivityQueryForm query = next(list, ActivityQueryForm.class);
		((EditText) query.findViewById(1)).setText("机");
		// Row 2 is an option field and opens a dialog with a ListView of choices. Option 0 writes
		// its text into the field.
		query.didSelectRowAtIndex(2);
		ListView options = find(waitForDialog().getWindow().getDecorView(), ListView.class);
		options.performItemClick(null, 0, 0);
		assertEquals("重点", ((EditText) query.findViewById(2)).getText().toString());
		query.didSelectRowAtIndex(6);
		DatePickerDialog date = (DatePickerDialog) waitForDialog();
		// DatePicker months start at 0, so (2025, 0, 31) becomes "2025-01-31" in row 6.
		date.updateDate(2025, 0, 31);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the callbacks posted by the dialog button, so the field is
		// filled before the assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2025-01-31", ((EditText) query.findViewById(6)).getText().toString());
		// Row 7 is a date-time field. The date dialog is followed by a time dialog.
		query.didSelectRowAtIndex(7);
		DatePickerDialog day = (DatePickerDialog) waitForDialog();
		day.updateDate(2026, 0, 1);
		day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) waitForDialog();
		time.updateTime(8, 0);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the start is compared, so any seconds the form appends do not matter.
		assertTrue(((EditText) query.findViewById(7)).getText().toString().startsWith("2026-01-01 08:00"));
		query.findViewById(R.id.RightButton).performClick();
		// Submitting finishes the query form. returnResult passes its result back to the list,
		// which reloads with the filter.
		returnResult(list, query);
		waitUntil("the records found", () -> keys(list).equals(Arrays.asList("1")));

		list.findViewById(R.id.RightButton).performClick();
		ActivityQueryForm again = next(list, ActivityQueryForm.class);
		// Reopening the query form keeps the criteria of the last query.
		assertEquals("机", ((EditText) again.findViewById(1)).getText().toString());
		((EditText) again.findViewById(1)).setText("电");
		tapMenu(again, "重置");
		// Reset restores the criteria of the query last applied, "机", instead of clearing the
		// field or keeping the unsaved "电".
		assertEquals("机", ((EditText) again.findViewById(1)).getText().toString());
	}

	@Test
	public void lookupsPickTheKeysThatTheQueryFiltersBy() {
		final ActivityList list = openList("list");
		waitUntil("page 1", () -> keys(list).equals(PAGE1));
		list.findViewById(R.id.RightButton).performClick();
		ActivityQueryForm query = next(list, ActivityQueryForm.class);
		// Row 3 opens a single-choice lookup. Position 2 returns key "r2", and the form shows that
		// key's description.
		query.didSelectRowAtIndex(3);
		final ActivityLookup lookup = next(query, ActivityLookup.class);
		waitUntil("the regions", () -> listView(lookup).getAdapter().getCount() > 1);
		listView(lookup).performItemClick(null, 2, 0);
		assertEquals("r2", shadowOf(lookup).getResultIntent().getStringExtra("key"));
		returnResult(query, lookup);
		assertEquals("华东", ((EditText) query.findViewById(3)).getText().toString());
		query.didSelectRowAtIndex(4);
		final ActivityMultiLookup multi = next(query, ActivityMultiLookup.class);
		waitUntil("the regions", () -> listView(multi).getAdapter().getCount() > 1);
		// Row 4's multi-choice lookup joins the descriptions of the checked positions 2 and 4 with
		// a comma.
		check(multi, 2);
		check(multi, 4);
		multi.findViewById(R.id.RightButton).performClick();
		returnResult(query, multi);
		assertEquals("华东,西南", ((EditText) query.findViewById(4)).getText().toString());
		query.findViewById(R.id.RightButton).performClick();
		returnResult(list, query);
		// region r2 and (areas with r2 or r4): customers 2, 7 and 12
		waitUntil("the records found", () -> keys(list).equals(Arrays.asList("2", "7", "12")));
	}

	@Test
	public void queryFirstListOpensTheQueryFormBeforeTheList() {
		ActivityGridMenu menu = logInAsMember();
		// The "search" layout opens the query form before any list. Submitting then starts the
		// list itself instead of returning a result.
		UrlAction.doAction(menu, url("actionType", "forward_list", "dto", "customer", "lytn", "search"), new HashMap());
		ActivityQueryForm query = next(menu, ActivityQueryForm.class);
		((EditText) query.findViewById(1)).setText("东");
		query.findViewById(R.id.RightButton).performClick();
		final ActivityList list = next(query, ActivityList.class);
		waitUntil("the records found", () -> keys(list).equals(Arrays.asList("1", "2")));
	}

	@Test
	public void viewFormShowsMasterAndDetailTabsAndHandsContactsToTheDevice() {
		// The key "1" opens the view form of customer 1, with no initial values.
		final ActivityViewForm form = openView("1", null);
		assertEquals("华东机电", text(form, "name"));
		// Lookup fields show the descriptions of their keys, and a multi-value field shows them
		// joined by commas.
		assertEquals("华北", text(form, "region"));
		assertEquals("华北,华南", text(form, "areas"));
		// The logo is loaded asynchronously into the field's ImageView as a BitmapDrawable.
		waitUntil("the logo preview", () -> ((ImageView) field(form, "logo")).getDrawable() instanceof BitmapDrawable);
		pick(form, "phone");
		// The phone field's button starts a dial intent with a "tel:" URI.
		assertEquals("tel:010-60000000", shadowOf(form).getNextStartedActivity().getDataString());
		pick(form, "email");
		// peek leaves the intent in the queue, so the next get checks the data of the same intent.
		assertEquals(Intent.ACTION_SENDTO, shadowOf(form).peekNextStartedActivity().getAction());
		assertEquals("mailto:info1@example.com", shadowOf(form).getNextStartedActivity().getDataString());
		// The mobile field's button first asks for a choice. Item 1 starts an SMS intent.
		pick(form, "mobile");
		shadowOf(waitForAlert()).clickOnItem(1);
		assertEquals("smsto:13900000000", shadowOf(form).getNextStartedActivity().getDataString());
		((TabHost) form.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ListView contacts = find(((TabHost) form.findViewById(android.R.id.tabhost)).getCurrentView(), ListView.class);
		assertEquals(4, contacts.getAdapter().getCount());
	}

	@Test
	public void formButtonsRunTheServiceAndDeleteGoesToTheList() throws Exception {
		final ActivityViewForm form = openView("2", null);
		// Record 2 is frozen through the form's options menu. The form then reloads and shows the
		// new status.
		tapMenu(form, "冻结");
		done("已冻结（1条）");
		waitUntil("the form refreshed", () -> "已冻结".equals(text(form, "status")));
		tapMenu(form, "删除");
		done("已删除1条客户记录");
		// After a delete the form starts the "list" layout of the customer list instead of staying
		// on a record that no longer exists.
		ActivityList list = next(form, ActivityList.class);
		assertEquals("list", list.getIntent().getStringExtra("layoutName"));
		assertNull(Records.find(server.store(), "customer", "2"));
	}

	@Test
	public void initialValueOfALookupBackFillsTheFormByItsDescription() {
		List<Map<String, Object>> initial = new ArrayList<Map<String, Object>>();
		// The "qflt" entries give initial field values. Here the region field starts with key r2.
		initial.add(new HashMap<String, Object>(url("fld", "region", "value", "r2")));
		// An empty key opens the form for a new record.
		final ActivityViewForm form = openView("", initial);
		// The key r2 is shown by its description, and the lookup's other values fill rtel and hub.
		assertEquals("华东", text(form, "region"));
		assertEquals("400-800-0002", text(form, "rtel"));
		assertEquals("华北", text(form, "hub"));
		Dialog d = ShadowDialog.getLatestDialog();
		// Back-filling must leave no dialog showing, apart from a progress dialog.
		assertTrue(d == null || !d.isShowing() || d instanceof ProgressDialog);
	}

	@Test
	public void listMenuGoesHomeAndLogsOut() {
		ActivityList list = openList("scroll");
		tapMenu(list, "首页");
		// The home menu item sets result code 105.
		assertEquals(105, shadowOf(list).getResultCode());
		final ActivityList other = openList("scroll");
		waitUntil("page 1", () -> keys(other).equals(PAGE1));
		list = other;
		tapMenu(list, "注销");
		AlertDialog sure = waitForAlert();
		assertEquals("确定要注销吗？", String.valueOf(shadowOf(sure).getTitle()));
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Logging out needs the confirmation. It then sets result code 103 and finishes the list.
		assertEquals(103, shadowOf(list).getResultCode());
		assertTrue(list.isFinishing());
	}

	@Test
	public void recordDeletedMeanwhileIsReportedAndTheListStays() throws Exception {
		final ActivityList list = openList("list");
		waitUntil("page 1", () -> keys(list).equals(PAGE1));
		// Record 3 is deleted on the server before it is selected, so the delete fails for a
		// record that no longer exists.
		Records.delete(server.store(), "customer", "3");
		select(list, 3);
		pageButton(list, "删除所选").performClick();
		AlertDialog error = waitForAlert();
		assertEquals("记录3不存在!", shadowOf(error).getMessage().toString());
		// Record 4, the neighbouring record, is untouched, and the list stays open after the
		// error.
		assertNotNull(Records.find(server.store(), "customer", "4"));
		assertTrue(!list.isFinishing());
	}

	// ---- helpers ----

	private ActivityList openList(String lytn) {
		// Each call logs in again and starts the customer list through a "forward_list" action
		// with the given layout name.
		ActivityGridMenu menu = logInAsMember();
		UrlAction.doAction(menu, url("actionType", "forward_list", "dto", "customer", "lytn", lytn), new HashMap());
		return next(menu, ActivityList.class);
	}

	private ActivityViewForm openView(String key, List initial) {
		ActivityGridMenu menu = logInAsMember();
		// An empty key, together with initial values in "qflt", opens a blank form.
		Map<String, Object> url = url("actionType", "forward_view", "dto", "customer", "lytn", "view", "pkey", key);
		if (initial != null) {
			url.put("qflt", new ArrayList(initial));
		}
		UrlAction.doAction(menu, url, new HashMap());
		final ActivityViewForm form = next(menu, ActivityViewForm.class);
		// Waits for the region field to fill. That means every opened record, and every set of
		// initial values, must give a region.
		waitUntil("the record", () -> text(form, "region").length() > 0);
		return form;
	}

	/** The success messages shown so far. */
	private static int successes() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// ProgressDialog extends AlertDialog, so it is excluded explicitly. Only alerts titled
			// "操作成功" are counted.
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog)
					&& "操作成功".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				n++;
			}
		}
		return n;
	}

	private static void jump(ActivityList list, String page) {
		((EditText) list.findViewById(1005)).setText(page);
		list.findViewById(1003).performClick();
	}

	/** A new query typed into the query form's first row (the name). */
	private static void query(ActivityList list, String name) {
		// Submitting the query form and returning its result makes the list reload with only the
		// name filter.
		list.findViewById(R.id.RightButton).performClick();
		ActivityQueryForm query = next(list, ActivityQueryForm.class);
		((EditText) query.findViewById(1)).setText(name);
		query.findViewById(R.id.RightButton).performClick();
		returnResult(list, query);
	}

	private static void check(Activity lookup, int position) {
		ListView lv = listView(lookup);
		// The row is inflated fresh from the adapter. Clicking its CheckBox toggles that position
		// in the lookup.
		View row = lv.getAdapter().getView(position, null, lv);
		find(row, CheckBox.class).performClick();
	}

	static Map<String, Object> url(String... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		// The arguments are read as key, value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** The value view of a view form's field, by field name. */
	private static View field(ActivityViewForm form, String name) {
		// Scans view ids 1 to 99 for a view whose tag is a Map holding, under "fld", a Map whose
		// "name" matches. It fails the test if none matches.
		for (int id = 1; id < 100; id++) {
			View v = form.findViewById(id);
			if (v != null && v.getTag() instanceof Map && name.equals(((Map) ((Map) v.getTag()).get("fld")).get("name"))) {
				return v;
			}
		}
		throw new AssertionError("no field " + name);
	}

	private static String text(ActivityViewForm form, String name) {
		return ((TextView) field(form, name)).getText().toString();
	}

	/** Taps the field's button (call, mail). */
	private static void pick(ActivityViewForm form, String name) {
		View v = field(form, name);
		ViewGroup parent = (ViewGroup) v.getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			// The field's button is an ImageButton sibling whose tag is the value view itself.
			if (parent.getChildAt(i) instanceof ImageButton && parent.getChildAt(i).getTag() == v) {
				parent.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no button at " + name);
	}

	/** The keys of the records a list shows (a basic list's first row is its header). */
	private static List<String> keys(Activity a) {
		Adapter adapter = listView(a).getAdapter();
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Items that are not Maps, such as a basic list's header, are skipped, so the list
			// holds record keys only.
			if (item instanceof Map) {
				keys.add((String) ((Map) item).get("key"));
			}
		}
		return keys;
	}
}
