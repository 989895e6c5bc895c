/*
 * Robolectric tests that drive the app's file screens against the test server from AppTestBase,
 * then read the server's store folder directly to check the bytes that arrived or left. Each test
 * logs in, opens a screen, taps list rows by their shown name, answers the dialogs, and hands a
 * picker's or camera's result back to its caller with returnResult. Screens load and upload in the
 * background, so the tests poll with waitUntil instead of asserting at once. The helpers at the
 * end find rows through the adapter items' name column, which works for every list screen used
 * here.
 */
package com.zalralia.mclient.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.rentaza.mclient.activity.adapter.ImageZoomView;
import com.rentaza.mclient.activity.adapter.ZoomState;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import mserver.Records;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Files: the phone disk, the local file picker, attachments, archives, camera, image preview, upload queue. */
@Config(shadows = FileTest.LayoutTabActivity.class)
public class FileTest extends AppTestBase {

	/** Robolectric's TabActivity hands out a TabHost of its own; the device's is the one of the layout. */
	@Implements(TabActivity.class)
	public static class LayoutTabActivity extends ShadowTabActivity {
		/**
		 * Robolectric injects the activity being shadowed here, so the shadow can look up views in
		 * that activity's own layout.
		 */
		@RealObject
		private TabActivity real;

		/**
		 * openDisk asks for the tab host to read a tab's spec by tag; returning the layout's view
		 * gives it the tabs the activity actually added.
		 */
		@Implementation
		protected TabHost getTabHost() {
			// The cast fails if the layout's tabhost view is not a TabHost.
			return (TabHost) real.findViewById(android.R.id.tabhost);
		}
	}

	// The forms' tabs use AppTestBase.RealTabHost; not the disk's tabs: their content is an activity,
	// which Robolectric cannot start inside a LocalActivityManager, so the disk tests create it from the
	// tab's intent.

	// ---- the phone disk ----

	@Test
	public void diskBrowsesFoldersAndOpensAFileThroughTheCache() throws Exception {
		// Area "1" is the user's own disk: one folder row followed by one file row at the root.
		ActivityHDFileList disk = openDisk("1");
		assertEquals(list("docs", "readme.txt"), names(disk));
		click(disk, "docs");
		waitForRows(disk, "plan.txt");
		// Inside a subfolder, two navigation rows come before the folder's entries, so one file
		// gives three rows.
		assertEquals(list("[根目录]", "[向上..]", "plan.txt"), names(disk));
		click(disk, "plan.txt");
		// Opening a file first downloads it into the cache folder under its own name, then starts
		// an ACTION_VIEW intent whose data path is that cached copy.
		Intent view = nextIntent(disk);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		File cached = new File(view.getData().getPath());
		assertEquals(new File(disk.getCacheDir(), "plan.txt"), cached);
		assertArrayEquals(serverFile("disk/1/demo/demo1/docs/plan.txt"), Files.readAllBytes(cached.toPath()));
		// Tapping the up row reloads the parent folder in the background, so the test waits for a
		// root entry to appear.
		click(disk, "[向上..]");
		waitForRows(disk, "readme.txt");
	}

	@Test
	public void diskDownloadsAFileIntoAFolderPickedOnThePhone() throws Exception {
		ActivityHDFileList disk = openDisk("1");
		// On a file row, the long-press dialog's item 0 downloads; the picker then asks for a
		// destination folder.
		longClick(disk, "readme.txt");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ActivityFileChoice choice = next(disk, ActivityFileChoice.class);
		File folder = phoneFolder();
		browseTo(choice, folder);
		// RightButton accepts the picker's current folder, not a file, as the download target.
		choice.findViewById(R.id.RightButton).performClick();
		returnResult(disk, choice);
		assertEquals("下载成功", title(waitForAlert()));
		assertArrayEquals(serverFile("disk/1/demo/demo1/readme.txt"),
				Files.readAllBytes(new File(folder, "readme.txt").toPath()));
	}

	@Test
	public void diskUploadsAPickedFileIn64KiBChunks() throws Exception {
		ActivityHDFileList disk = openDisk("1");
		click(disk, "docs");
		waitForRows(disk, "plan.txt");
		File local = new File(phoneFolder(), "scan.bin");
		byte[] bytes = new byte[150000];
		// The fixed seed makes the content reproducible, so a failure can be rerun with the same
		// bytes.
		new Random(9).nextBytes(bytes);
		Files.write(local.toPath(), bytes);
		// Options item 0 opens the picker for an upload into the folder currently shown.
		shadowOf(disk).clickMenuItem(0);
		ActivityFileChoice choice = next(disk, ActivityFileChoice.class);
		browseTo(choice, local.getParentFile());
		// Picker rows for files are named by their full path, and tapping one finishes the picker
		// with it.
		click(choice, local.getPath());
		returnResult(disk, choice);
		AlertDialog done = waitForAlert();
		assertEquals("文件上传成功", message(done));
		// Dismissing the success dialog reloads the folder, so the new file appears only after
		// this tap.
		done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitForRows(disk, "scan.bin");
		assertArrayEquals(bytes, serverFile("disk/1/demo/demo1/docs/scan.bin"));
	}

	@Test
	public void diskCreatesAFolderAndDeletesFilesAndFolders() throws Exception {
		ActivityHDFileList disk = openDisk("1");
		// Options item 1 asks for a folder name in a dialog; its positive button creates the
		// folder on the server.
		shadowOf(disk).clickMenuItem(1);
		AlertDialog create = waitForAlert();
		find(create.getWindow().getDecorView(), EditText.class).setText("reports");
		create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		confirm("文件夹创建成功");
		waitForRows(disk, "reports");
		assertTrue(new File(server.store().dir(), "disk/1/demo/demo1/reports").isDirectory());

		longClick(disk, "reports");
		// On a folder row, item 0 of the long-press dialog deletes. On a file row (153) delete is
		// item 1, because item 0 there is download.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		confirm("文件删除成功");
		longClick(disk, "readme.txt");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		confirm("文件删除成功");
		// Each delete reloads the list on its own, so the test waits for a list where both rows
		// are gone.
		waitUntil("the refreshed list", () -> !names(disk).contains("readme.txt") && !names(disk).contains("reports"));
		assertFalse(new File(server.store().dir(), "disk/1/demo/demo1/readme.txt").exists());
	}

	@Test
	public void publicAreaOnlyBrowsesAndDownloads() throws Exception {
		// Area "2" is the shared area: its options menu adds nothing and its long press offers
		// fewer actions.
		ActivityHDFileList disk = openDisk("2");
		assertEquals(list("policy", "notice.txt"), names(disk));
		assertEquals(0, menuOf(disk).size());
		ListView lv = listView(disk);
		// Position 0 is the folder row; a false return means the long press is not consumed, so no
		// dialog opens for folders.
		assertFalse(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0));
		longClick(disk, "notice.txt");
		// On a file the long-press dialog offers only download.
		assertEquals(1, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		click(disk, "notice.txt");
		Intent view = nextIntent(disk);
		assertArrayEquals(serverFile("disk/2/demo/notice.txt"),
				Files.readAllBytes(new File(view.getData().getPath()).toPath()));
	}

	@Test
	public void diskShowsTheServersErrorWhenAFileIsGone() throws Exception {
		ActivityHDFileList disk = openDisk("1");
		// Removing the file from the store before the tap makes the server answer with an error,
		// which the screen shows with the file name.
		new File(server.store().dir(), "disk/1/demo/demo1/readme.txt").delete();
		click(disk, "readme.txt");
		assertEquals("文件不存在: readme.txt", message(waitForAlert()));
		// After the error no viewer is started, so the started-activity queue stays empty.
		assertEquals(null, shadowOf(disk).getNextStartedActivity());
	}

	// ---- the local file picker ----

	@Test
	public void pickerBrowsesUpAndHomeAndPicksAFile() throws Exception {
		ActivityHDFileList disk = openDisk("1");
		File local = new File(phoneFolder(), "note.txt");
		Files.write(local.toPath(), "note".getBytes());
		shadowOf(disk).clickMenuItem(0);
		ActivityFileChoice choice = next(disk, ActivityFileChoice.class);
		// At the start folder the picker shows no home row; once below it, home and up come before
		// the entries.
		assertFalse(names(choice).contains("home"));
		browseTo(choice, local.getParentFile());
		// The list is home, up, then the folder's single file, named by full path.
		assertEquals(list("home", "up", local.getPath()), names(choice));
		click(choice, "up");
		assertEquals(local.getParentFile().getParent(), choice.getFilePath());
		click(choice, "home");
		// Home goes back to "/", the picker's start folder.
		assertEquals("/", choice.getFilePath());
		browseTo(choice, local.getParentFile());
		click(choice, local.getPath());
		// Picking a file finishes the picker at once and passes the file back through two extras:
		// its plain name and its full path.
		assertTrue(choice.isFinishing());
		Intent picked = shadowOf(choice).getResultIntent();
		assertEquals("note.txt", picked.getStringExtra("fileName"));
		assertEquals(local.getPath(), picked.getStringExtra("fileLocation"));
	}

	// ---- record attachments ----

	@Test
	@Config(shadows = { RealTabHost.class, RealTabSpec.class })
	public void recordAttachmentsListAndOpenAndDownloadOne() throws Exception {
		// The view form's attachment screen lists the record's files and offers no options menu,
		// so it cannot add files.
		ActivityMultiAttachView attach = openAttachments(false);
		assertEquals(list("contract.txt", "photos.zip"), names(attach));
		assertEquals(0, menuOf(attach).size());
		click(attach, "contract.txt");
		// Tapping an attachment row opens a dialog: item 0 opens, item 1 downloads, and item 2
		// (used by the edit test) deletes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent view = nextIntent(attach);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(new File(attach.getCacheDir(), "contract.txt").getPath(), view.getData().getPath());
		// The stored location "2026/contract.txt" resolves under disk/attach in the server's
		// store.
		assertArrayEquals(serverFile("disk/attach/2026/contract.txt"),
				Files.readAllBytes(new File(view.getData().getPath()).toPath()));

		downloadToThePhone(attach, "contract.txt");
		assertArrayEquals(serverFile("disk/attach/2026/contract.txt"),
				Files.readAllBytes(new File(phoneFolder(), "contract.txt").toPath()));
	}

	@Test
	@Config(shadows = { RealTabHost.class, RealTabSpec.class })
	public void archiveAttachmentListsItsEntriesAndViewsAndDownloadsOne() throws Exception {
		ActivityMultiAttachView attach = openAttachments(false);
		click(attach, "photos.zip");
		// For an archive, item 0 opens a list of the archive's entries instead of a viewer.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ActivityRarAttachList archive = next(attach, ActivityRarAttachList.class);
		waitForRows(archive, "memo.txt");
		assertEquals(list("list.txt", "site.txt", "memo.txt"), names(archive));
		click(archive, "memo.txt");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent view = nextIntent(archive);
		// Entry contents are decoded as UTF-8, so they must match the server's archive byte for
		// byte.
		assertEquals("备忘：下周复查。\n", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8"));

		downloadToThePhone(archive, "site.txt");
		assertEquals("现场记录：设备完好。\n", new String(Files.readAllBytes(new File(phoneFolder(), "site.txt").toPath()), "UTF-8"));
	}

	@Test
	@Config(shadows = { RealTabHost.class, RealTabSpec.class })
	public void editedRecordAddsAFileAndUploadsIt() throws Exception {
		ActivityMultiAttachView attach = openAttachments(true);
		File local = new File(phoneFolder(), "spec.bin");
		// Exactly 65536 bytes fills one chunk with no tail, the boundary case next to the disk
		// test's partial last chunk.
		byte[] bytes = new byte[64 * 1024];
		new Random(3).nextBytes(bytes);
		Files.write(local.toPath(), bytes);
		// On the edit form, options item 1 adds a file from the picker; item 0 opens the camera.
		shadowOf(attach).clickMenuItem(1);
		ActivityFileChoice choice = next(attach, ActivityFileChoice.class);
		browseTo(choice, phoneFolder());
		click(choice, local.getPath());
		returnResult(attach, choice);
		waitForRows(attach, "spec.bin");
		click(attach, "contract.txt");
		// Dialog item 2 removes the row from view, but the row's entry in the result is kept and
		// marked delete.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(list("photos.zip", "spec.bin"), names(attach));
		Intent result = attachResult(attach);
		// Result extras are keyed by each row's original position: "0" is the removed contract
		// with name, location and action, and "2" is the added file.
		assertEquals(list("contract.txt", "2026/contract.txt", "delete"), result.getStringArrayListExtra("0").subList(0, 3));
		List<String> added = result.getStringArrayListExtra("2");
		// An added entry holds name, local path, "add" and, at index 3, the server location, so
		// confirming the screen has already uploaded it.
		assertEquals(list("spec.bin", local.getPath(), "add"), added.subList(0, 3));
		assertArrayEquals(bytes, serverFile("disk/attach/" + added.get(3)));
	}

	/** Taps the row, picks 下载文件 and saves the file into the phone folder. */
	private void downloadToThePhone(Activity from, String name) throws Exception {
		// Dialog item 1 downloads; RightButton accepts phoneFolder as the target, and the dialog
		// title confirms success.
		click(from, name);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ActivityFileChoice choice = next(from, ActivityFileChoice.class);
		browseTo(choice, phoneFolder());
		choice.findViewById(R.id.RightButton).performClick();
		returnResult(from, choice);
		assertEquals("下载成功", title(waitForAlert()));
	}

	/** The attachment screen's result, after its confirm button. */
	private static Intent attachResult(ActivityMultiAttachView attach) {
		// The confirm button sets the result intent, which the shadow keeps even though nothing
		// consumes it.
		attach.findViewById(R.id.RightButton).performClick();
		return shadowOf(attach).getResultIntent();
	}

	/** Logs in, opens record C001 of t_contract (view or edit form) and taps its attachment field. */
	private ActivityMultiAttachView openAttachments(boolean edit) {
		// The action map has the shape of a server menu action, so UrlAction opens the form for
		// record C001 directly.
		ActivityGridMenu menu = logInAsMember();
		Map<String, Object> url = new HashMap<String, Object>();
		url.put("actionType", edit ? "forward_edit" : "forward_view");
		url.put("dto", "t_contract");
		url.put("lytn", "f_contract");
		url.put("pkey", "C001");
		UrlAction.doAction(menu, url, null);
		Class<? extends Activity> type = edit ? ActivityEditForm.class : ActivityViewForm.class;
		final Activity form = next(menu, type);
		// The form builds its fields after loading the record; the test waits until the view with
		// id 2 is an EditText that already holds text.
		waitUntil("the attachment field", () -> form.findViewById(2) instanceof EditText
				&& ((EditText) form.findViewById(2)).getText().length() > 0);
		ViewGroup row = (ViewGroup) form.findViewById(2).getParent();
		// The field's row also holds an image button, which opens the attachment screen.
		find(row, android.widget.ImageButton.class).performClick();
		return next(form, ActivityMultiAttachView.class);
	}

	private static Menu menuOf(Activity activity) {
		// A fresh RoboMenu filled by onCreateOptionsMenu shows only what the screen adds, so a
		// size of 0 means no options.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	// ---- the camera ----

	@Test
	@Config(shadows = { RealTabHost.class, RealTabSpec.class })
	public void cameraPreviewsCapturesToTheCacheDropsAndSavesAPhotoThatIsUploaded() throws Exception {
		ActivityMultiAttachView attach = openAttachments(true);
		shadowOf(attach).clickMenuItem(0);
		ActivityCameraView camera = next(attach, ActivityCameraView.class);
		SurfaceHolder holder = ((SurfaceView) camera.findViewById(R.id.surface_camera)).getHolder();
		// No real surface exists in the test, so the surface callbacks are called directly with a
		// 480×320 size.
		camera.surfaceCreated(holder);
		camera.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 320);
		// The camera is read from the private field, and the preview size it chose must be one the
		// device reports as supported.
		Camera device = (Camera) ReflectionHelpers.getField(camera, "mCamera");
		assertTrue(shadowOf(device).isPreviewing());
		Camera.Parameters p = device.getParameters();
		assertTrue(p.getPreviewSize().width + "x" + p.getPreviewSize().height, p.getSupportedPreviewSizes().contains(p.getPreviewSize()));

		File dropped = snap(camera);
		// Dropping a snap deletes its cache file and shows the snap button again for another try.
		camera.findViewById(R.id.snap_drop).performClick();
		assertFalse(dropped.exists());
		assertEquals(View.VISIBLE, camera.findViewById(R.id.snap).getVisibility());

		File saved = snap(camera);
		camera.findViewById(R.id.snap_save).performClick();
		Intent result = shadowOf(camera).getResultIntent();
		assertEquals(saved.getPath(), result.getStringExtra("fileLocation"));
		returnResult(attach, camera);
		waitForRows(attach, saved.getName());
		List<String> added = attachResult(attach).getStringArrayListExtra("2");
		// Index 4 of an added entry marks where the file came from; for a camera photo it is
		// "camera".
		assertEquals("camera", added.get(4));
		assertArrayEquals(Files.readAllBytes(saved.toPath()), serverFile("disk/attach/" + added.get(3)));
	}

	/** Takes a picture; returns the file it went to in the cache. */
	private static File snap(ActivityCameraView camera) {
		// The picture is taken in the background; the save button becomes visible only when the
		// file is written.
		camera.findViewById(R.id.snap).performClick();
		waitUntil("the save button", () -> camera.findViewById(R.id.snap_save).getVisibility() == View.VISIBLE);
		// The cache file's name is kept only in a private field, so it is read by reflection.
		File f = new File(camera.getCacheDir(), (String) ReflectionHelpers.getField(camera, "tempFileName"));
		assertTrue(f.getPath(), f.isFile());
		return f;
	}

	// ---- the image preview ----

	@Test
	public void imagePreviewPagesThroughTheServersPagesAndZoomsAndPans() throws Exception {
		logInAsMember();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityImage.class);
		// These extras make the screen ask the server for page images of a stored file; the test
		// waits for a total of 3 pages.
		intent.putExtra("fileName", "contract.txt");
		intent.putExtra("fileLocation", "2026/contract.txt");
		intent.putExtra("dataFrom", "");
		intent.putExtra("tag", "file");
		ActivityImage image = launch(ActivityImage.class, intent);
		ImageZoomView zoom = find(image.getWindow().getDecorView(), ImageZoomView.class);
		waitUntil("the first page", () -> (Integer) ReflectionHelpers.getField(image, "totalPage") == 3);
		// Options item 0 goes back a page and item 1 goes forward; at either end a toast is shown
		// instead.
		shadowOf(image).clickMenuItem(0);
		assertEquals("当前已是第一页", ShadowToast.getTextOfLatestToast());
		shadowOf(image).clickMenuItem(1);
		// Two forward taps move from page 1 to 3, and the third at 370 hits the end.
		shadowOf(image).clickMenuItem(1);
		waitUntil("the last page", () -> (Integer) ReflectionHelpers.getField(image, "currentPage") == 3);
		shadowOf(image).clickMenuItem(1);
		assertEquals("当前已是最后一页", ShadowToast.getTextOfLatestToast());

		ZoomState state = waitForZoomState(zoom);
		// A 60-pixel drag to the right lowers pan X below the centre value 0.5, while pan Y stays
		// at 0.5.
		touch(zoom, MotionEvent.ACTION_DOWN, 100, 100);
		touch(zoom, MotionEvent.ACTION_MOVE, 160, 100);
		assertTrue(state.getPanX() < 0.5f);
		assertEquals(0.5f, state.getPanY(), 0.001f);
		// The pointer index shifted into the action marks the second finger going down. The
		// spacing grows from 50 to 100, so zoom becomes 100 / 50 = 2.
		pinch(zoom, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50);
		pinch(zoom, MotionEvent.ACTION_MOVE, 100);
		assertEquals(2f, state.getZoom(), 0.001f);

		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent own = new Intent(RuntimeEnvironment.getApplication(), ActivityImage.class);
		// The "file" extra carries a local File, so the screen shows that 40×30 PNG instead of
		// server pages.
		own.putExtra("file", png);
		ImageZoomView photo = find(launch(ActivityImage.class, own).getWindow().getDecorView(), ImageZoomView.class);
		ZoomState photoState = waitForZoomState(photo);
		touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
		touch(photo, MotionEvent.ACTION_MOVE, 160, 100);
		assertTrue(photoState.getPanX() < 0.5f);
	}

	private static ZoomState waitForZoomState(final ImageZoomView zoom) {
		// mState is set only once the image has loaded, so it is polled before being returned.
		waitUntil("the page image", () -> ReflectionHelpers.getField(zoom, "mState") != null);
		return (ZoomState) ReflectionHelpers.getField(zoom, "mState");
	}

	private static void touch(View v, int action, float x, float y) {
		// A single-pointer event at time 0 with no meta state, which is enough for the view's
		// touch handling.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Two fingers, spread apart by the spacing around (100, 100). */
	private static void pinch(View v, int action, float spacing) {
		// The two pointers sit on one row at 100 ± spacing/2, so their distance equals spacing;
		// for example 50 gives x = 75 and 125.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 100 + (i == 0 ? -spacing / 2 : spacing / 2);
			coords[i].y = 100;
		}
		// Pressure and size are 1 for both pointers, and the other fields are 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	// ---- the upload queue ----

	@Test
	public void uploadQueueShowsATaskWhoseFileIsGoneAsFailedAndRetriesIt() throws Exception {
		logInAsMember();
		File local = new File(phoneFolder(), "later.bin");
		// The local file is written only after the first try, so that try fails and the saved task
		// is in state 102.
		ServiceController<AsyncUploadServer> service = startQueue(uploadTask(local, "upload/queue/later.bin"));
		waitUntil("the first try failed", () -> "102".equals(savedState()));
		Files.write(local.toPath(), "now it is here".getBytes());
		// The info screen shows the task in a row whose id is the task id, 7.
		ActivityUploadInfo info = launch(ActivityUploadInfo.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityUploadInfo.class));
		assertEquals("上传失败", taskLabel(info));
		info.findViewById(R.id.RightButton).performClick();
		// The retry button starts the service with reupload set; the test feeds that intent to the
		// same controller as start id 2.
		Intent retry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertTrue(retry.getBooleanExtra("reupload", false));
		service.withIntent(retry).startCommand(0, 2);
		waitUntil("the task uploaded", () -> "上传成功".equals(taskLabel(info)));
		assertEquals("now it is here", new String(serverFile("disk/attach/upload/queue/later.bin")));
		service.destroy();
	}

	@Test
	public void uploadQueueShowsATaskWhoseSaveIsRefusedAsFailed() throws Exception {
		logInAsMember();
		File local = new File(phoneFolder(), "refused.bin");
		Files.write(local.toPath(), "kept".getBytes());
		HashMap<String, Object> task = uploadTask(local, "upload/queue/refused.bin");
		((Map) ((Map) ((Map) task.get("jsonMessage")).get("button")).get("url")).put("dto", "t_none");
		ServiceController<AsyncUploadServer> service = startQueue(task);
		waitUntil("the save refused", () -> "102".equals(savedState()));
		ActivityUploadInfo info = launch(ActivityUploadInfo.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityUploadInfo.class));
		assertEquals("上传失败", taskLabel(info));
		service.destroy();
	}

	@Test
	public void uploadQueueTakesATaskQueuedWhileAnotherUploads() throws Exception {
		logInAsMember();
		File big = new File(phoneFolder(), "big.bin");
		// Three million zero bytes keep the first upload running while the second task is queued.
		Files.write(big.toPath(), new byte[3000000]);
		File small = new File(phoneFolder(), "small.bin");
		Files.write(small.toPath(), "small".getBytes());
		ServiceController<AsyncUploadServer> service = startQueue(uploadTask(big, "upload/queue/big.bin"));
		// An uploads folder in the store is taken as the sign that the first upload has started.
		waitUntil("the first upload going", () -> new File(server.store().dir(), "uploads").isDirectory());
		HashMap<String, Object> second = uploadTask(small, "upload/queue/small.bin");
		// The second task gets its own ids (8 and 81), so it does not collide with the first
		// task's 7 and 71.
		second.put("id", 8);
		((Map) ((Map) second.get("uploadFiles")).get("0")).put("id", 81);
		service.withIntent(new Intent(RuntimeEnvironment.getApplication(), AsyncUploadServer.class)
				.putExtra("uploadInfo", second)).startCommand(0, 2);
		// Finished tasks leave the saved list, so an empty list means both tasks completed.
		waitUntil("both tasks done", () -> MServerSettingInfoDAO.getInstance().readObject("uploadFileInfo.cfg").isEmpty());
		assertEquals("small", new String(serverFile("disk/attach/upload/queue/small.bin")));
		assertEquals(3000000, serverFile("disk/attach/upload/queue/big.bin").length);
		service.destroy();
	}

	/** The state of the one task of the saved upload list (what the upload screen shows). */
	private static String savedState() {
		// Returns null while the saved list is missing or holds any number of tasks other than
		// one; otherwise it returns that task's state as a string, such as "102".
		Map tasks = MServerSettingInfoDAO.getInstance().readObject("uploadFileInfo.cfg");
		return tasks == null || tasks.size() != 1 ? null : String.valueOf(((Map) tasks.values().iterator().next()).get("state"));
	}

	/** A queued task: one file to upload to lcn, then the save of record C001 that lists it. */
	private static HashMap<String, Object> uploadTask(File local, String lcn) {
		// The file entry starts in state 103 with progress 0, and lcn is its target location under
		// disk/attach.
		HashMap<String, Object> file = new HashMap<String, Object>();
		file.put("id", 71);
		file.put("fileName", local.getName());
		file.put("fileNamePath", local.getPath());
		file.put("lcn", lcn);
		file.put("state", 103);
		file.put("progress", 0);
		HashMap<String, Object> files = new HashMap<String, Object>();
		files.put("0", file);
		HashMap<String, Object> url = new HashMap<String, Object>();
		url.put("actionType", "save");
		url.put("dto", "t_contract");
		HashMap<String, Object> button = new HashMap<String, Object>();
		button.put("id", "save");
		button.put("url", url);
		// The form data names the attach field with value "1" and one file row, matching the file
		// being uploaded.
		HashMap<String, Object> fi = new HashMap<String, Object>();
		fi.put("fname", local.getName());
		fi.put("lcn", lcn);
		HashMap<String, Object> attach = new HashMap<String, Object>();
		attach.put("value", "1");
		attach.put("fi", new ArrayList<Object>(java.util.Collections.singletonList(fi)));
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("attach", attach);
		HashMap<String, Object> formData = new HashMap<String, Object>();
		formData.put("key", "C001");
		formData.put("data", data);
		HashMap<String, Object> json = new HashMap<String, Object>();
		json.put("button", button);
		json.put("buttonActionType", "save");
		json.put("dataObjectName", "t_contract");
		json.put("formData", formData);
		HashMap<String, Object> task = new HashMap<String, Object>();
		// Task id 7 is also the id of the task's row on the info screen, which taskLabel looks up.
		task.put("id", 7);
		task.put("uploadFiles", files);
		task.put("jsonMessage", json);
		return task;
	}

	private static ServiceController<AsyncUploadServer> startQueue(HashMap<String, Object> task) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AsyncUploadServer.class);
		intent.putExtra("uploadInfo", task);
		// Builds and creates the service, then delivers the task as start id 1; later intents
		// reuse this controller.
		return Robolectric.buildService(AsyncUploadServer.class, intent).create().startCommand(0, 1);
	}

	private static String taskLabel(ActivityUploadInfo info) {
		View task = info.findViewById(7);
		// Returns null while the info screen has no row for the task yet.
		return task == null ? null : ((TextView) task.findViewById(R.id.task_name)).getText().toString();
	}

	// ---- helpers ----

	/** A folder on the phone (the app's files folder), empty. */
	private static File phoneFolder() {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "phone");
		// The phone folder is created if missing; files written by earlier steps of a test stay in
		// it.
		f.mkdirs();
		return f;
	}

	/** Browses the picker from its start (the root) down to the folder, one folder tap at a time. */
	private static void browseTo(ActivityFileChoice choice, File folder) {
		List<File> path = new ArrayList<File>();
		// Collects every ancestor below the root, nearest-to-root first; for /a/b the list is [/a,
		// /a/b].
		for (File f = folder.getAbsoluteFile(); f.getParentFile() != null; f = f.getParentFile()) {
			path.add(0, f);
		}
		for (File f : path) {
			// Picker folder rows are also named by full path, so each step taps the next deeper
			// folder.
			click(choice, f.getPath());
		}
		assertEquals(folder.getAbsolutePath(), choice.getFilePath());
	}

	private static String title(AlertDialog d) {
		// String.valueOf turns a missing title into "null" instead of throwing.
		return String.valueOf(shadowOf(d).getTitle());
	}

	private static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** Waits for the success dialog with this message and taps its button. */
	private static void confirm(String msg) {
		AlertDialog d = waitForAlert();
		assertEquals(msg, message(d));
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Running the main looper lets the work posted by the tap, such as a list reload, run
		// before the caller goes on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Logs in with the phone disk on (settings: HD), taps its tile and shows the area's list. */
	private ActivityHDFileList openDisk(String area) {
		ActivityLogin login = startToLogin();
		ActivitySetting setting = openSettings(login);
		((EditText) setting.findViewById(R.id.url)).setText(server.url());
		((CheckBox) setting.findViewById(R.id.isHD)).setChecked(true);
		saveSettings(login, setting);
		ActivityGridMenu menu = logIn(login, "demo", "demo1", "123456", ActivityGridMenu.class);
		GridView grid = (GridView) menu.findViewById(10001);
		// The disk tile is expected as the last item of the menu grid, and its title is checked
		// before the tap.
		int tile = grid.getAdapter().getCount() - 1;
		assertEquals("手机硬盘", ((Map) grid.getAdapter().getItem(tile)).get("itemTitle"));
		grid.performItemClick(null, tile, tile);
		ActivityHDFileTab tab = next(menu, ActivityHDFileTab.class);
		if (!area.equals("1")) {
			((RadioGroup) tab.findViewById(R.id.states)).check(Integer.parseInt(area));
		}
		Intent content = shadowOf(shadowOf(tab.getTabHost()).getSpecByTag(area)).getContentAsIntent();
		// The tab's content intent is launched as a separate activity, then the test waits for the
		// first rows.
		final ActivityHDFileList disk = launch(ActivityHDFileList.class, new Intent(content));
		waitUntil("the disk list", new Callable<Boolean>() {
			public Boolean call() {
				return listView(disk).getAdapter().getCount() > 0;
			}
		});
		return disk;
	}

	private static List<String> list(String... names) {
		// A mutable ArrayList so it compares equal to the list built by names.
		List<String> l = new ArrayList<String>();
		for (String n : names) {
			l.add(n);
		}
		return l;
	}

	private byte[] serverFile(String path) throws Exception {
		// Paths are relative to the server's store folder.
		return Files.readAllBytes(new File(server.store().dir(), path).toPath());
	}

	/** The disk rows' names (fname). */
	static List<String> names(Activity activity) {
		ListAdapter a = listView(activity).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			// A row's name is the map's fname, the first element of a String array, or else the
			// item's string form, which covers each list screen's adapter.
			names.add(item instanceof Map ? (String) ((Map) item).get("fname")
					: item instanceof String[] ? ((String[]) item)[0] : String.valueOf(item));
		}
		return names;
	}

	static void click(Activity activity, String name) {
		int i = names(activity).indexOf(name);
		assertTrue(name + " in " + names(activity), i >= 0);
		// The list's current names go into the failure message; the click passes the row's
		// position as both position and id.
		listView(activity).performItemClick(null, i, i);
	}

	static void longClick(Activity activity, String name) {
		int i = names(activity).indexOf(name);
		assertTrue(name + " in " + names(activity), i >= 0);
		ListView lv = listView(activity);
		// Calls the long-click listener directly, so the list must have one.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, i, i);
	}

	static void waitForRows(final Activity activity, final String name) {
		// Polls until a row with this name appears, since lists load in the background.
		waitUntil(name + " listed", new Callable<Boolean>() {
			public Boolean call() {
				return names(activity).contains(name);
			}
		});
	}

	/** The next activity intent started (from any screen). */
	static Intent nextIntent(final Activity from) {
		// A one-element array lets the callback hand back the intent it found.
		final Intent[] started = new Intent[1];
		waitUntil("an intent started", new Callable<Boolean>() {
			public Boolean call() {
				// Each call takes the next intent off the started queue, so the first non-null one
				// is returned and removed.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}
}
