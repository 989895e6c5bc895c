/*
 * Drives the record forms and custom lists end to end against the in-process server: each test
 * logs in as a member, opens a screen through UrlAction.doAction with a map built by url, works
 * its widgets, and follows every screen it starts with next and returnResult. Results are checked
 * both on screen and in the server's stored records through Records. The helpers find a form field
 * by scanning view ids from 1 to maxItemIndex and matching the name in the view tag's "fld" map. A
 * screen started for a result only sees that result after returnResult hands it back, so each pick
 * is followed by that call before its field is read.
 */
package com.zalralia.mclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.rentaza.mclient.dao.MServerSettingInfoDAO;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mserver.Records;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Add and edit records, custom forms and custom lists. */
@Config(shadows = { EditFormTest.RealTabHost.class, EditFormTest.RealTabSpec.class })
public class EditFormTest extends AppTestBase {

	@Test
	public void customFormLaysTwoFieldsARowAndSavesItsEdits() throws Exception {
		ActivityGridMenu menu = logInAsMember();
		UrlAction.doAction(menu, url("actionType", "forward_custom_form", "id", "cf_expense", "pkey", "2"), new HashMap());
		final ActivityCustomForm form = next(menu, ActivityCustomForm.class);
		// row climbs to the enclosing TableRow, so one shared object means the two fields sit in
		// the same row and qty starts a new one.
		assertSame(row(form, "bno"), row(form, "title"));
		assertNotSame(row(form, "bno"), row(form, "qty"));
		assertEquals("FY002", text(form, "bno"));
		CheckBox paid = (CheckBox) field(form, "paid");
		assertTrue(paid.isChecked());
		// Record 2 loads with paid checked; this click unchecks it, which the store later holds as
		// "0".
		paid.performClick();
		type(form, "qty", "5");
		// Losing focus on qty triggers the formula; amount is polled because the new value only
		// appears after the main looper runs.
		leave(form, "qty");
		waitUntil("the formula's value", () -> "100".equals(text(form, "amount")));
		save(form, "保存");
		// A plain save sends back the refresh code to the screen that opened the form.
		assertEquals(ActivityNavigationInterface.ACTIVITY_RESULT_CODE_REFRESH, shadowOf(form).getResultCode());
		JSONObject saved = record("2");
		assertEquals("0", Records.value(saved, "paid"));
		assertEquals("5", Records.value(saved, "qty"));
		assertEquals("100", Records.value(saved, "amount"));
	}

	@Test
	public void customListPagesQueriesAndRunsARecordButton() throws Exception {
		ActivityGridMenu menu = logInAsMember();
		UrlAction.doAction(menu, url("actionType", "forward_custom_list", "id", "cl_expense"), new HashMap());
		final ActivityCustomList list = next(menu, ActivityCustomList.class);
		// The first page shows ten records; the view with id 1002 moves to page 2, which holds
		// only keys 11 and 12.
		assertEquals(10, keys(list).size());
		list.findViewById(1002).performClick();
		waitUntil("page 2", () -> keys(list).equals(list("11", "12")));
		list.findViewById(R.id.RightButton).performClick();
		ActivityQueryForm query = next(list, ActivityQueryForm.class);
		((EditText) query.findViewById(1)).setText("FY00");
		query.findViewById(R.id.RightButton).performClick();
		returnResult(list, query);
		waitUntil("the records found", () -> keys(list).size() == 9);
		ListView lv = listView(list);
		// Position 0 is the header, so position 3 is the third record, FY003; item 0 of its button
		// dialog opens that record's custom form.
		lv.performItemClick(null, 3, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ActivityCustomForm form = next(list, ActivityCustomForm.class);
		assertEquals("FY003", text(form, "bno"));
		type(form, "title", "招待(改)");
		save(form, "保存");
		returnResult(list, form);
		// After the form's result is handed back the list reloads, and row 3 must now show the
		// edited title.
		waitUntil("the list refreshed", () -> "招待(改)".equals(((Map) ((Map) ((Map) listView(list).getAdapter().getItem(3))
				.get("data")).get("title")).get("value")));
	}

	@Test
	public void customListReloadAfterAnActionStartsWithAnEmptySelection() throws Exception {
		ActivityGridMenu menu = logInAsMember();
		UrlAction.doAction(menu, url("actionType", "forward_custom_list", "id", "cl_customer"), new HashMap());
		final ActivityCustomList list = next(menu, ActivityCustomList.class);
		select(list, 1);
		// Freezing record 1 succeeds, and the reload must drop the ticked selection: the unfreeze
		// below, with only record 2 ticked, reports one record and record 1 stays frozen.
		pageButton(list, "冻结所选").performClick();
		done("已冻结（1条）");
		waitUntil("the list refreshed", () -> "已冻结".equals(value(list, 1, "status")));
		select(list, 2);
		pageButton(list, "解冻所选").performClick();
		done("已解冻（1条）");
		assertEquals("已冻结", status("1"));
	}

	@Test
	public void queryFirstCustomListOpensItsQueryFormAndConfirmingShowsTheRecordsFound() throws Exception {
		ActivityGridMenu menu = logInAsMember();
		UrlAction.doAction(menu, url("actionType", "forward_custom_list", "id", "cl_expense_q"), new HashMap());
		// This list opens its query form on its own as soon as it starts, before any records are
		// shown.
		final ActivityCustomList list = next(menu, ActivityCustomList.class);
		ActivityQueryForm query = next(list, ActivityQueryForm.class);
		((EditText) query.findViewById(1)).setText("FY01");
		query.findViewById(R.id.RightButton).performClick();
		returnResult(list, query);
		// The query for FY01 leaves exactly keys 10, 11 and 12.
		waitUntil("the records found", () -> keys(list).equals(list("10", "11", "12")));
	}

	@Test
	public void addARecordThenEditItAndFollowTheUrlTheSaveAnswers() throws Exception {
		ActivityGridMenu menu = logInAsMember();
		ActivityEditForm form = openNew(menu);
		assertTrue(field(form, "paid") instanceof CheckBox);
		assertTrue(field(form, "level") instanceof AutoCompleteTextView);
		type(form, "title", "新增测试");
		tapMenu(form, "保存");
		// With bno empty, save only shows this toast and keeps the form; the same menu tap works
		// once bno is filled.
		assertEquals("单号不能为空!", ShadowToast.getTextOfLatestToast());
		type(form, "bno", "FY100");
		type(form, "qty", "3");
		((CheckBox) field(form, "paid")).performClick();
		save(form, "保存");
		assertEquals(ActivityNavigationInterface.ACTIVITY_RESULT_CODE_REFRESH, shadowOf(form).getResultCode());
		returnResult(menu, form);
		// The store holds twelve records before this test, so the new record gets key 13.
		JSONObject added = record("13");
		assertEquals("FY100", Records.value(added, "bno"));
		assertEquals("3", Records.value(added, "qty"));
		assertEquals("1", Records.value(added, "paid"));

		UrlAction.doAction(menu, url("actionType", "forward_edit", "dto", "t_expense", "lytn", "f_expense", "pkey", "13"), new HashMap());
		final ActivityEditForm edit = next(menu, ActivityEditForm.class);
		waitUntil("the record", () -> "FY100".equals(text(edit, "bno")));
		assertEquals("新增测试", text(edit, "title"));
		assertTrue(((CheckBox) field(edit, "paid")).isChecked());
		type(edit, "title", "已修改");
		// "保存并继续" answers with the go-url code instead of refresh; handing it back to the menu
		// opens the saved record in a fresh edit form.
		save(edit, "保存并继续");
		assertEquals(ActivityNavigationInterface.ACTIVITY_RESULT_CODE_GO_URL, shadowOf(edit).getResultCode());
		returnResult(menu, edit);
		final ActivityEditForm again = next(menu, ActivityEditForm.class);
		waitUntil("the saved record opened again", () -> "已修改".equals(text(again, "title")));
		assertEquals("13", again.keyValue);
	}

	@Test
	public void optionAndDatePickersFillTheirFieldsAndTheSavedRecord() throws Exception {
		final ActivityEditForm form = openNew(logInAsMember());
		type(form, "bno", "FY200");
		pick(form, "level");
		ActivitySpinner single = next(form, ActivitySpinner.class);
		// The list shows the option's display text, while the store keeps its code: "紧急" is saved
		// as "2".
		listView(single).performItemClick(null, 1, 0);
		returnResult(form, single);
		assertEquals("紧急", text(form, "level"));
		pick(form, "kinds");
		ActivitySpinner multi = next(form, ActivitySpinner.class);
		// Rows 0 and 2 are ticked in the multi picker and confirmed, giving "交通,住宿" on screen and
		// "a,c" in the store.
		listView(multi).performItemClick(null, 0, 0);
		listView(multi).performItemClick(null, 2, 0);
		multi.findViewById(R.id.RightButton).performClick();
		returnResult(form, multi);
		assertEquals("交通,住宿", text(form, "kinds"));
		pick(form, "bdate");
		// DatePicker months count from zero, so month 11 is December in the field's text.
		setDate(2026, 11, 24);
		waitUntil("the date", () -> "2026-12-24".equals(text(form, "bdate")));
		pick(form, "btime");
		// The date-time field shows a date dialog first and then a time dialog; only hours and
		// minutes are set, so the checks compare the text up to the minutes.
		setDate(2026, 11, 25);
		TimePickerDialog time = (TimePickerDialog) waitForDialog();
		time.updateTime(9, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the date and time", () -> text(form, "btime").startsWith("2026-12-25 09:30:"));
		save(form, "保存");
		JSONObject saved = record("13");
		assertEquals("2", Records.value(saved, "level"));
		assertEquals("a,c", Records.value(saved, "kinds"));
		assertEquals("2026-12-24", Records.value(saved, "bdate"));
		assertTrue(Records.value(saved, "btime").startsWith("2026-12-25 09:30:"));
	}

	@Test
	public void aPickedFileAndAPhotoAreQueuedWithTheSaveAndTheAttachmentListIsUploadedAtOnce() throws Exception {
		final ActivityEditForm form = openNew(logInAsMember());
		type(form, "bno", "FY300");
		// Each of the 8000 NUL characters becomes the line text, making a file large enough to
		// check that the whole content survives the upload.
		String bigBill = new String(new char[8000]).replace("\0", "发票 100元\n");
		File bill = phoneFile("bill.txt", bigBill);
		pick(form, "invoice");
		// In the attachment source dialog item 1 is the file library; item 0, used for the photo,
		// opens the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ActivityFileChoice choice = next(form, ActivityFileChoice.class);
		choose(choice, bill);
		returnResult(form, choice);
		waitUntil("the picked file", () -> "bill.txt".equals(text(form, "invoice")));

		pick(form, "photo");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		final ActivityCameraView camera = next(form, ActivityCameraView.class);
		SurfaceHolder holder = ((SurfaceView) camera.findViewById(R.id.surface_camera)).getHolder();
		// The surface callbacks are invoked by hand so the camera screen gets a 480 by 320 surface
		// before the snap button is pressed.
		camera.surfaceCreated(holder);
		camera.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 320);
		camera.findViewById(R.id.snap).performClick();
		waitUntil("the picture", () -> camera.findViewById(R.id.snap_save).getVisibility() == View.VISIBLE);
		camera.findViewById(R.id.snap_save).performClick();
		final String photo = shadowOf(camera).getResultIntent().getStringExtra("fileName");
		returnResult(form, camera);
		waitUntil("the picked photo", () -> photo.equals(text(form, "photo")));

		File memo = phoneFile("memo.txt", "会议纪要");
		pick(form, "attach");
		final ActivityMultiAttachView attach = next(form, ActivityMultiAttachView.class);
		tapMenu(attach, "从文件库添加");
		ActivityFileChoice choice2 = next(attach, ActivityFileChoice.class);
		choose(choice2, memo);
		returnResult(attach, choice2);
		// Files added in the multi-attachment screen are uploaded at once, which the success toast
		// confirms before the screen is closed.
		waitUntil("the uploaded attachment", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		attach.findViewById(R.id.RightButton).performClick();
		returnResult(form, attach);
		assertEquals("memo.txt", text(form, "attach"));

		tapMenu(form, "保存");
		// Saving finishes the form straight away; the invoice and photo travel with the queued
		// upload service started here.
		assertTrue(form.isFinishing());
		assertEquals(ActivityNavigationInterface.ACTIVITY_RESULT_CODE_REFRESH, shadowOf(form).getResultCode());
		Intent queued = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ServiceController<AsyncUploadServer> service = Robolectric.buildService(AsyncUploadServer.class, queued)
				.create().startCommand(0, 1);
		NotificationManager notes = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service's notification with id 100 carries the intent that opens the upload progress
		// screen.
		Intent open = shadowOf(shadowOf(notes).getNotification(100).contentIntent).getSavedIntent();
		final ActivityUploadInfo info = launch(ActivityUploadInfo.class, open);
		Map task = (Map) queued.getSerializableExtra("uploadInfo");
		// The task map in the intent holds the view ids of the task row and of a progress bar for
		// each file.
		final View taskView = info.findViewById((Integer) task.get("id"));
		waitUntil("the task done", () -> "上传成功".equals(((TextView) taskView.findViewById(R.id.task_name)).getText()));
		for (Object file : ((Map) task.get("uploadFiles")).values()) {
			assertEquals(100, ((ProgressBar) info.findViewById((Integer) ((Map) file).get("id"))).getProgress());
		}
		service.destroy();
		// Once the service is destroyed after finishing, the saved upload task file must be empty.
		assertTrue(MServerSettingInfoDAO.getInstance().readObject("uploadFileInfo.cfg").isEmpty());
		JSONObject data = record("13").getJSONObject("data");
		assertEquals(bigBill, serverFile(data, "invoice", "bill.txt"));
		assertEquals("会议纪要", serverFile(data, "attach", "memo.txt"));
		// The photo's content is not known in advance, so only a non-empty stored file is checked.
		assertTrue(new File(server.store().dir(), "disk/attach/" + file(data, "photo", photo).getString("lcn")).length() > 0);
	}

	@Test
	public void listLookupsFillTheirFieldsBackFillAndSave() throws Exception {
		final ActivityEditForm form = openNew(logInAsMember());
		type(form, "bno", "FY400");
		pick(form, "supplier");
		final ActivityLookup lookup = next(form, ActivityLookup.class);
		waitUntil("the suppliers", () -> keys(lookup).size() == 4);
		// Position 2 picks 上海建工, key S2, and the lookup also back-fills its city into the scity
		// field.
		listView(lookup).performItemClick(null, 2, 0);
		returnResult(form, lookup);
		assertEquals("上海建工", text(form, "supplier"));
		assertEquals("上海", text(form, "scity"));

		pick(form, "supplier2");
		ActivityLookup2 search = next(form, ActivityLookup2.class);
		final GridView grid = (GridView) search.findViewById(R.id.lookupGrid);
		waitUntil("the suppliers", () -> grid.getAdapter().getCount() == 4);
		((EditText) search.findViewById(R.id.searchEdit)).setText("SZH");
		waitUntil("the supplier found by its initials", () -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		returnResult(form, search);
		assertEquals("苏州华强", text(form, "supplier2"));

		pick(form, "bidders");
		ActivityMultiLookup multi = next(form, ActivityMultiLookup.class);
		final ListView lv = listView(multi);
		// Five rows for four suppliers; ticking rows 1 and 4 gives keys S1 and S4.
		waitUntil("the suppliers", () -> lv.getAdapter().getCount() == 5);
		lv.getAdapter().getView(1, null, lv).findViewById(1000).performClick();
		lv.getAdapter().getView(4, null, lv).findViewById(1000).performClick();
		multi.findViewById(R.id.RightButton).performClick();
		returnResult(form, multi);
		assertEquals("北京华联,广州宏达", text(form, "bidders"));

		save(form, "保存");
		JSONObject saved = record("13");
		assertEquals("S2", Records.value(saved, "supplier"));
		assertEquals("上海", Records.value(saved, "scity"));
		assertEquals("S3", Records.value(saved, "supplier2"));
		assertEquals("S1,S4", Records.value(saved, "bidders"));
	}

	@Test
	public void aMultiLookupKeepsEachNameWithItsKeyWhenTwoRecordsShareAName() throws Exception {
		// A second supplier with a duplicate name is added straight to the store before login, so
		// the lookups read it.
		JSONObject suppliers = server.store().object("objects/t_supplier.json");
		suppliers.getJSONArray("records").put(new JSONObject(
				"{key: 'S9', data: {name: {value: '北京华联'}, city: {value: '天津'}}}"));
		server.store().write("objects/t_supplier.json", suppliers);
		final ActivityEditForm form = openNew(logInAsMember());
		pick(form, "bidders");
		ActivityMultiLookup multi = next(form, ActivityMultiLookup.class);
		final ListView lv = listView(multi);
		waitUntil("the suppliers", () -> lv.getAdapter().getCount() == 6);
		lv.getAdapter().getView(1, null, lv).findViewById(1000).performClick();
		lv.getAdapter().getView(2, null, lv).findViewById(1000).performClick();
		lv.getAdapter().getView(5, null, lv).findViewById(1000).performClick();
		// Row 5 is ticked and then unticked, so only rows 1 and 2 remain and the text must keep
		// their own names in that order.
		lv.getAdapter().getView(5, null, lv).findViewById(1000).performClick();
		multi.findViewById(R.id.RightButton).performClick();
		returnResult(form, multi);
		assertEquals("北京华联,上海建工", text(form, "bidders"));
	}

	@Test
	public void treeLookupsFillTheirFieldsAndSave() throws Exception {
		final ActivityEditForm form = openNew(logInAsMember());
		type(form, "bno", "FY500");
		pick(form, "dept");
		ActivityTreeLookup tree = next(form, ActivityTreeLookup.class);
		final ListView lv = listView(tree);
		// Only the top level is listed at first; tapping row 1 expands it to four rows.
		assertEquals(3, lv.getAdapter().getCount());
		lv.performItemClick(null, 1, 0);
		waitUntil("the nodes below 财务部", () -> lv.getAdapter().getCount() == 4);
		// The view with id 3 inside row 2 selects that node, 会计组, saved as D21.
		lv.getAdapter().getView(2, null, lv).findViewById(3).performClick();
		tree.findViewById(R.id.RightButton).performClick();
		returnResult(form, tree);
		assertEquals("会计组", text(form, "dept"));

		pick(form, "dept2");
		ActivityTree2Lookup tree2 = next(form, ActivityTree2Lookup.class);
		final GridView grid = (GridView) tree2.findViewById(R.id.treeNodes);
		((EditText) tree2.findViewById(R.id.searchEdit)).setText("XSB");
		waitUntil("the node found by its initials", () -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		returnResult(form, tree2);
		assertEquals("销售部", text(form, "dept2"));

		save(form, "保存");
		JSONObject saved = record("13");
		assertEquals("D21", Records.value(saved, "dept"));
		assertEquals("D3", Records.value(saved, "dept2"));
	}

	@Test
	public void leavingAFieldAFormulaReadsUpdatesTheFormulasField() throws Exception {
		final ActivityEditForm form = openNew(logInAsMember());
		type(form, "bno", "FY600");
		type(form, "qty", "4");
		leave(form, "qty");
		// With price still empty the formula gives 0; after price 2.5 with qty 4 it gives 10.
		waitUntil("the formula with an empty price", () -> "0".equals(text(form, "amount")));
		type(form, "price", "2.5");
		leave(form, "price");
		waitUntil("the formula's value", () -> "10".equals(text(form, "amount")));
		save(form, "保存");
		assertEquals("10", Records.value(record("13"), "amount"));
	}

	@Test
	public void aRecordOpenedFromItsViewFormWithButtonsIsEditedAndSaved() throws Exception {
		ActivityGridMenu menu = logInAsMember();
		UrlAction.doAction(menu, url("actionType", "forward_view", "dto", "t_expense", "lytn", "f_expense", "pkey", "5"), new HashMap());
		ActivityViewForm view = next(menu, ActivityViewForm.class);
		// The view form shows bno in the view with id 1; its "修改" menu item opens the same record
		// in an edit form.
		waitUntil("the record", () -> "FY005".equals(((TextView) view.findViewById(1)).getText().toString()));
		tapMenu(view, "修改");
		final ActivityEditForm form = next(view, ActivityEditForm.class);
		waitUntil("the record", () -> "FY005".equals(text(form, "bno")));
		type(form, "title", "改过");
		save(form, "保存");
		assertEquals("改过", Records.value(record("5"), "title"));
	}

	@Test
	public void savingARecordDeletedMeanwhileShowsTheServersMessageAndKeepsTheForm() throws Exception {
		ActivityGridMenu menu = logInAsMember();
		UrlAction.doAction(menu, url("actionType", "forward_edit", "dto", "t_expense", "lytn", "f_expense", "pkey", "5"), new HashMap());
		final ActivityEditForm form = next(menu, ActivityEditForm.class);
		waitUntil("the record", () -> "FY005".equals(text(form, "bno")));
		// The record is removed from the store after the form loaded it, so the save hits a
		// missing record.
		Records.delete(server.store(), "t_expense", "5");
		tapMenu(form, "保存");
		AlertDialog error = waitForAlert();
		assertEquals("错误信息", shadowOf(error).getTitle().toString());
		assertEquals("记录5不存在，可能已被删除!", shadowOf(error).getMessage().toString());
		assertFalse(form.isFinishing());
		// record returns null when the key is gone, proving the failed save did not recreate
		// record 5.
		assertNull(record("5"));
	}

	// ---- helpers ----

	static ActivityEditForm openNew(Activity from) {
		// Without a pkey the edit form opens empty for a new record.
		UrlAction.doAction(from, url("actionType", "forward_edit", "dto", "t_expense", "lytn", "f_expense"), new HashMap());
		return next(from, ActivityEditForm.class);
	}

	/** Taps the field's picker: its selector button, or the field itself. */
	static void pick(ActivityEditForm form, String name) {
		View v = field(form, name);
		ViewGroup parent = (ViewGroup) v.getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			// A picker button is recognised by having the field view itself as its tag; fields
			// without one react to a touch release instead.
			if (parent.getChildAt(i) instanceof ImageButton && parent.getChildAt(i).getTag() == v) {
				parent.getChildAt(i).performClick();
				return;
			}
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	static void setDate(int year, int month, int day) {
		DatePickerDialog date = (DatePickerDialog) waitForDialog();
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's callback write the date into the field before the caller reads
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static File phoneFile(String name, String text) throws Exception {
		// Test files go under a "phone" folder in the app's files directory, created when missing.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "phone");
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** Browses the file picker from the root down to the file and taps it. */
	static void choose(ActivityFileChoice choice, File file) {
		List<File> path = new ArrayList<File>();
		// Collects every folder from below the root down to the file, so the picker is walked one
		// level per tap.
		for (File f = file.getAbsoluteFile(); f.getParentFile() != null; f = f.getParentFile()) {
			path.add(0, f);
		}
		for (File f : path) {
			ListView lv = listView(choice);
			int i = 0;
			// Adapter items are path strings; the first one equal to the current step's path is
			// tapped.
			while (!f.getPath().equals(lv.getAdapter().getItem(i))) {
				i++;
			}
			lv.performItemClick(null, i, 0);
		}
	}

	static JSONObject file(JSONObject data, String field, String name) throws Exception {
		// Only the first entry of the field's "fi" array is read; its "lcn" names the file under
		// disk/attach.
		JSONObject fi = data.getJSONObject(field).getJSONArray("fi").getJSONObject(0);
		assertEquals(name, fi.getString("fname"));
		return fi;
	}

	String serverFile(JSONObject data, String field, String name) throws Exception {
		File f = new File(server.store().dir(), "disk/attach/" + file(data, field, name).getString("lcn"));
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static Map<String, Object> url(String... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		// Arguments are read as key, value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException at the missing value.
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	static List<String> list(String... s) {
		List<String> l = new ArrayList<String>();
		for (String x : s) {
			l.add(x);
		}
		return l;
	}

	/** The value view of a form field, by field name. */
	static View field(ActivityEditForm form, String name) {
		for (int id = 1; id <= form.maxItemIndex; id++) {
			View v = form.findViewById(id);
			// Ids with no view are skipped; a found view's tag must be a map whose "fld" map holds
			// the field name.
			if (v != null && name.equals(((Map) ((Map) v.getTag()).get("fld")).get("name"))) {
				return v;
			}
		}
		throw new AssertionError("no field " + name);
	}

	static String text(ActivityEditForm form, String name) {
		return ((TextView) field(form, name)).getText().toString();
	}

	static void type(ActivityEditForm form, String name, String text) {
		((EditText) field(form, name)).setText(text);
	}

	/** The user leaves the field (its focus goes elsewhere). */
	static void leave(ActivityEditForm form, String name) {
		View v = field(form, name);
		// Calls the focus listener directly with hasFocus false instead of moving focus, which is
		// what starts the formula.
		v.getOnFocusChangeListener().onFocusChange(v, false);
	}

	static ViewGroup row(ActivityEditForm form, String name) {
		View v = field(form, name);
		while (!(v instanceof TableRow)) {
			v = (View) v.getParent();
		}
		return (ViewGroup) v;
	}

	/** Taps the form's save button and closes the reply's message. */
	static void save(Activity form, String button) {
		tapMenu(form, button);
		// Waits for the success alert, closes it, then waits until the form finishes; an error
		// alert would fail the title check.
		AlertDialog done = waitForAlert();
		assertEquals("操作成功", shadowOf(done).getTitle().toString());
		done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitUntil("the form closed", form::isFinishing);
	}

	JSONObject record(String key) throws Exception {
		return Records.find(server.store(), "t_expense", key);
	}

	/** The keys of the records a list shows (its first row is the header). */
	static List<String> keys(Activity a) {
		Adapter adapter = listView(a).getAdapter();
		List<String> keys = new ArrayList<String>();
		// Row 0 is the header, so keys start at position 1.
		for (int i = 1; i < adapter.getCount(); i++) {
			keys.add((String) ((Map) adapter.getItem(i)).get("key"));
		}
		return keys;
	}
}
