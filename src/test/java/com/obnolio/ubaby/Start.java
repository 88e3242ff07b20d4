package com.obnolio.ubaby;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.im.ctrl.IMNotifyManager;
import com.obnolio.im.ctrl.message.MessageListener;
import com.obnolio.im.server.ImServer;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.protobuf.im.MessageProtos;
import com.obnolio.server.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import sun.misc.Unsafe;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part of running the app under Robolectric. It opens the first screen (or the
 * activity named by -Dstart.activity, with -Dstart.extras=key=value,...), follows the activities each
 * one starts, printing their class names, then opens those of -Dstart.then (class:key=value;...,
 * ...) in turn the same way, and writes a PNG of the screen it settles on (-Dstart.png, default
 * target/start.png); with -Dstart.expect=text it fails unless that screen shows the text. Run
 * through the README's start command. The stand-ins of the app's servers (stubs/) run beside it,
 * and the JVM's proxy settings point the app at them. With -Dstart.mobile and -Dstart.password the
 * host registers that account on the first-run screen (reading the code the stand-in texted) and
 * logs in with it where a login screen is opened; -Dstart.title and -Dstart.content are typed into
 * a new forum topic (the content also into a chat, sent), -Dstart.points into the points exchange, -Dstart.name (and the mobile) into a
 * new address, -Dstart.question into a question to the doctors. -Dstart.records names a JSON file
 * of the operator's records that the stand-in's store gets first ({collection: [record, ...]}; a
 * field "file:<path>" becomes the address of that file; a record of matches naming no questionId, a
 * doctor who takes questions, takes the user's once asked, in their IM conversation).
 * -Dstart.im=id[:nick],tag,content;... are messages that user (with that nick) sends the signed-in
 * user, in turn (a doctor's, tag 5, with the questionId and matchId of their match). -Dstart.role=item2 or item3 chooses the first-run role pregnant or mother (item1,
 * preparing, by default) and fills its form; -Dstart.nick names the mother's baby.
 * -Dstart.tap=text,... taps the texts shown on the screen reached, in turn (opening a screen a tap
 * starts; "#id" taps the view of that id, and an activity class is opened in turn), and
 * -Dstart.qualifiers (e.g. +h1000dp) gives the device a taller screen. A dialog that the screen
 * shows is drawn over it, in its middle. The last toast is printed. The device plays the media it
 * is given; -Dstart.latency gives each answer of the stand-in that many ms. -Dstart.pictures=file,...
 * fill the device's gallery (its media store answers the app; asked for a picture, the user picks the
 * first); a screen a tap finished returns its result to the one that asked, which resumes, and one a tap
 * opened that hands on at once is followed to the screen it opens; "@x:y" taps
 * that point of the screen's picture (a button showing only its art); "~" before one presses it long; taps reach a popup too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private static ImServer imServer;
	private static ApiServer apiServer;

	@BeforeClass
	public static void startServers() throws Exception {
		// on a device (which it tells by the VM) Retrofit hands its callbacks to the main thread: the start plays the device
		Constructor<?> android = Class.forName("retrofit2.Platform$Android").getDeclaredConstructor();
		android.setAccessible(true);
		Field platform = Class.forName("retrofit2.Platform").getDeclaredField("PLATFORM"), theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		Unsafe unsafe = (Unsafe) theUnsafe.get(null);
		unsafe.putObject(unsafe.staticFieldBase(platform), unsafe.staticFieldOffset(platform), android.newInstance());
		imServer = ImServer.start(0);
		apiServer = ApiServer.start(0, imServer);
		apiServer.setAsProxy();
		// -Dstart.latency: ms that each answer takes, as over a slower network
		apiServer.latency = Long.getLong("start.latency", 0);
		String records = System.getProperty("start.records");
		if (records != null) {
			// the operator's content (products, doctors, broadcasts ...): {collection: [record, ...], ...}
			JSONObject store = new JSONObject(new String(Files.readAllBytes(Paths.get(records)), StandardCharsets.UTF_8));
			for (Iterator<String> names = store.keys(); names.hasNext(); ) {
				String name = names.next();
				for (int i = 0; i < store.getJSONArray(name).length(); i++) {
					// a field "file:<path>" is the address of that file (its extension kept), published by the stand-in
					JSONObject record = store.getJSONArray(name).getJSONObject(i);
					for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
						String key = keys.next(), path = record.optString(key);
						if (path.startsWith("file:")) record.put(key, apiServer.addFile(Files.readAllBytes(Paths.get(path.substring(5)))) + path.substring(path.lastIndexOf('.')));
					}
					// a doctor who takes a question (a match naming none) takes the one the user asks
					if (name.equals("matches") && !record.has("questionId")) takers.add(record);
					else apiServer.add(name, record);
				}
			}
		}
	}

	@AfterClass
	public static void stopServers() {
		apiServer.stop();
		imServer.stop();
	}

	@Test
	public void start() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the device plays the media it is given (ten minutes each)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		String pictures = System.getProperty("start.pictures");
		if (pictures != null) {
			// the pictures in the device's gallery: in its DCIM folder, listed by its media store
			Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
			for (String picture : pictures.split(",")) {
				File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + new File(picture).getName());
				file.getParentFile().mkdirs();
				Files.copy(Paths.get(picture), file.toPath());
				ContentValues row = new ContentValues();
				row.put(MediaStore.Images.Media.DATA, file.getPath());
				row.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
				row.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified() / 1000);
				RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
			}
		}
		if (System.getProperty("start.qualifiers") != null) RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers"));
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5c1ba2d4e0f3a987");
		Activity activity = follow(System.getProperty("start.activity", "com.obnolio.ubaby.activity.core.Launcher"),
				System.getProperty("start.extras", "").split(","));
		for (String then : System.getProperty("start.then", "").split(",")) {
			otherSide();
			if (!then.isEmpty()) activity = follow(then.split(":")[0], then.contains(":") ? then.split(":", 2)[1].split(";") : new String[0]);
		}
		// the screens below the one reached by taps, that wait for its result
		Deque<Activity> below = new ArrayDeque<>();
		for (String text : System.getProperty("start.tap", "").split(",")) {
			// the texts the user taps on the screen reached, in turn (a screen a tap starts is opened)
			if (text.isEmpty()) continue;
			otherSide();
			// "~text": a long press on it
			boolean hold = text.startsWith("~");
			if (hold) text = text.substring(1);
			// an activity class among them (with its extras) is opened there, as in start.then
			if (text.startsWith("com.")) {
				activity = follow(text.split(":")[0], text.contains(":") ? text.split(":", 2)[1].split(";") : new String[0]);
				below.clear();
				continue;
			}
			// "#id": the view of that id, where it shows no text (a picture)
			View view = null;
			for (int wait = 0; view == null && wait < 50; wait++, Thread.sleep(100), ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)) {
				// a user waits a moment for what is still loading
				// in the popup or dialog the screen shows, or on the screen
				Dialog dialog = ShadowDialog.getLatestDialog();
				PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
				for (View root : new View[]{popup != null && popup.isShowing() ? popup.getContentView() : null, dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null, activity.getWindow().getDecorView()}) {
					if (view == null && root != null) view = text.startsWith("#") ? shown(root, activity.getResources().getIdentifier(text.substring(1), "id", activity.getPackageName()))
							: !text.startsWith("@") ? shows(root, text) : root == activity.getWindow().getDecorView() ? at(root, Float.parseFloat(text.substring(1).split(":")[0]), Float.parseFloat(text.split(":")[1])) : null;
				}
			}
			System.out.println("tap " + text + (view == null ? ": not there" : ""));
			// the view itself, or the row or button around it that takes taps (a disabled button takes the tap and does nothing; a long press reaches the list's item long-click through showContextMenuForChild and taps no row)
			while (view != null && !(view.isEnabled() ? hold ? view.performLongClick() : view.performClick() : view.isClickable()) && view.getParent() instanceof View) {
				if (view.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) view.getParent();
					if (!hold) list.performItemClick(view, list.getPositionForView(view), list.getItemIdAtPosition(list.getPositionForView(view)));
					break;
				}
				view = (View) view.getParent();
			}
			Intent next = null;
			for (int wait = 0; view != null && next == null && wait < 50; wait++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(100);
				next = shadowOf(activity).getNextStartedActivity();
				if (next == null) next = shadowOf(activity.getApplication()).getNextStartedActivity();
				if (next != null && next.getComponent() == null && pick(activity, next)) next = null;
				else if (next == null && activity.isFinishing() && !below.isEmpty()) activity = back(activity, below);
			}
			// a screen that hands on at once (a link's page to the screen it names) is followed there
			while (next != null && next.getComponent() != null) {
				activity = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next, activity, below);
				next = activity.isFinishing() ? waitForNext(activity) : null;
			}
			// a screen that closes as it opens, showing nothing, returns to the one below
			if (next == null && activity.isFinishing() && !below.isEmpty()) activity = back(activity, below);
		}
		View root = activity.getWindow().getDecorView();
		settle(root);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// what the first frame posts (a chart scrolls to its last days) is drawn in the next one
		shadowOf(Looper.getMainLooper()).idle();
		bitmap.eraseColor(0);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Context owner = dialog == null ? null : dialog.getContext();
		while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
		if (dialog != null && dialog.isShowing() && (owner == activity || !(owner instanceof Activity))) {
			// a dialog the screen shows (not one of a screen below it), in the middle of it
			View window = dialog.getWindow().getDecorView();
			canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			// a popup the screen shows (a menu), where it stands
			int[] at = new int[2];
			popup.getContentView().getLocationOnScreen(at);
			canvas.setMatrix(null);
			canvas.translate(at[0], at[1]);
			popup.getContentView().draw(canvas);
		}
		String png = System.getProperty("start.png", "target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("settled on " + activity.getClass().getName() + ", picture in " + png);
		// what the app said last in a toast, which the picture does not hold
		if (ShadowToast.getLatestToast() != null) System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		String expect = System.getProperty("start.expect");
		if (expect != null && shows(root, expect) == null) throw new AssertionError(activity.getClass().getSimpleName() + " does not show " + expect);
	}

	/** The doctors of start.records' matches that name no question, until they take the user's. */
	private static final List<JSONObject> takers = new ArrayList<>();
	private static int imSent;
	/** How often the app's IM client told the start of new messages: it stores them, then tells its listeners in turn. */
	private static volatile int imHeard;
	private static final MessageListener hearing = new MessageListener() {
		@Override
		public void onAdded(List<MessageProtos.Message> messages) {
			imHeard++;
		}

		@Override
		public void onRemoved(List<MessageProtos.Message> messages) {
		}
	};

	/**
	 * The other side's part, once the user is there: the doctors of takers take the user's newest
	 * question, in the IM conversation of asker and doctor; then the messages of -Dstart.im (sender
	 * id,tag,content; ...) reach the signed-in user, in turn, each stored by the app's IM client and
	 * told to its listeners before the next (as a user opens a chat once its messages have come).
	 */
	private static void otherSide() throws Exception {
		JSONArray questions = apiServer.stored("questions");
		for (Iterator<JSONObject> i = takers.iterator(); questions.length() > 0 && i.hasNext(); i.remove()) {
			JSONObject match = i.next(), question = questions.getJSONObject(questions.length() - 1);
			long asker = question.getLong("uid"), doctor = match.getLong("doctorId");
			apiServer.add("matches", match.put("questionId", question.getString("id")).put("conversationId", Math.min(asker, doctor) + ":" + Math.max(asker, doctor)));
		}
		String[] ims = System.getProperty("start.im", "").split(";");
		while (imSent < ims.length && ims[imSent].split(",", 3).length == 3 && takers.isEmpty() && PrefsHelper.getLong("user_id") != 0) {
			String[] im = ims[imSent++].split(",", 3), sender = im[0].split(":");
			// a sender id:nick is a user with that nick, as the IM server knows one who signed in
			if (sender.length > 1) imServer.putUser(Long.parseLong(sender[0]), sender[1], "", "");
			// a doctor's message (tag 5) is of the talk of the question the doctor took: it carries its questionId and matchId
			String content = im[2];
			JSONArray matches = apiServer.stored("matches");
			for (int m = 0; im[1].equals("5") && m < matches.length(); m++) {
				JSONObject match = matches.getJSONObject(m);
				if (match.optString("doctorId").equals(sender[0])) content = new JSONObject(im[2]).put("questionId", match.optString("questionId")).put("matchId", match.optString("matchId")).toString();
			}
			// the message reaches the app before the next step: the start, its IM client's last listener, hears of it after the app's
			IMNotifyManager.removeMessageListener(hearing);
			IMNotifyManager.registMessageListener(hearing);
			int heard = imHeard;
			imServer.sendMessage(Long.parseLong(sender[0]), PrefsHelper.getLong("user_id"), Integer.parseInt(im[1]), content, "");
			for (int wait = 0; imHeard == heard && wait < 50; wait++, Thread.sleep(100)) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	/** Opens the activity named with these key=value extras and follows the activities it starts, to the one it settles on. */
	private static Activity follow(String name, String[] extras) throws Exception {
		Intent intent = new Intent();
		for (String pair : extras) {
			int eq = pair.indexOf('=');
			// true and false are booleans, as a caller's flags are
			if (eq > 0 && pair.substring(eq + 1).matches("true|false")) intent.putExtra(pair.substring(0, eq), Boolean.parseBoolean(pair.substring(eq + 1)));
			else if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
		}
		Activity activity = open(Class.forName(name).asSubclass(Activity.class), intent);
		Deque<Activity> below = new ArrayDeque<>();
		for (int hops = 0; hops < 20; hops++) {
			Intent next = waitForNext(activity);
			if (next == null && activity.isFinishing() && !below.isEmpty()) {
				activity = back(activity, below);
				continue;
			}
			if (next != null && next.getComponent() == null && pick(activity, next)) continue;
			if (next == null || next.getComponent() == null) break;
			activity = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next, activity, below);
		}
		return activity;
	}

	/** Opens the screen that this one (below) starts over it: this one is paused, as on a device, unless it finished. */
	private static Activity open(Class<? extends Activity> cls, Intent intent, Activity activity, Deque<Activity> below) throws InterruptedException {
		if (!activity.isFinishing()) below.push(controllers.get(activity).pause().get());
		return open(cls, intent);
	}

	/** Back to the screen below, that asked for this one's result: it gets that result and is resumed. */
	private static Activity back(Activity activity, Deque<Activity> below) {
		Activity parent = below.pop();
		shadowOf(parent).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		controllers.get(parent).resume();
		return parent;
	}

	/** The gallery app's part where the app asks for a picture (no component): the user picks the first of start.pictures. */
	private static boolean pick(Activity activity, Intent next) {
		if (System.getProperty("start.pictures") == null || !Intent.ACTION_PICK.equals(next.getAction()) && !Intent.ACTION_GET_CONTENT.equals(next.getAction())) return false;
		System.out.println("pick " + System.getProperty("start.pictures").split(",")[0]);
		shadowOf(activity).receiveResult(next, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
		return true;
	}

	/** The device's media store: the gallery's pictures in a table of the columns the app's queries read. */
	public static class Gallery extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table images (_id integer primary key, _data text, _display_name text, date_added integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// a picture's own address (.../media/<id>) is its row
			if (uri.getLastPathSegment().matches("\\d+")) {
				selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
				args = DatabaseUtils.appendSelectionArgs(args, new String[]{uri.getLastPathSegment()});
			}
			return db.query("images", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public String getType(Uri uri) {
			return "image/*";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The view on screen that shows this text (one whose text is it before one that only contains it), or null. */
	private static TextView shows(View view, String text) {
		TextView whole = shows(view, text, true);
		return whole != null ? whole : shows(view, text, false);
	}

	private static TextView shows(View view, String text, boolean whole) {
		if (view instanceof TextView && view.isShown() && (whole ? ((TextView) view).getText().toString().equals(text) : ((TextView) view).getText().toString().contains(text))) return (TextView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = shows(((ViewGroup) view).getChildAt(i), text, whole);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The permissions the first screen asks for: the host grants them. */
	private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};

	/**
	 * Where the start path waits for the user: the views tapped there (in its dialog too), by id name,
	 * in order; "id=p" types the system property p there (or into the first empty field inside it;
	 * "code": the code the stand-in texted to start.mobile). The first row of an activity whose
	 * properties are all set is used.
	 */
	private static final String[][] TAPS = {
			{"Launcher", "dialog_positivebutton"},
			{"GuidePageActivity", "immediatelyExperience"},
			{"LoginAndReg", "regUserTxtNick=start.mobile", "btn_gain_smscode", "regUserPassCode=code", "regUserTxtNewPass=start.password", "checkPro", "registerUserBtn"},
			{"LoginAndReg", "right_btn_try"},
			{"LoginActivity", "userLoginTxtNick=start.mobile", "userLoginTxtPass=start.password", "loginBtn"},
			{"AddTopicActivity", "richEditor=start.title", "richEditor=start.content", "rightTxtView"},
			{"AddDiaryActivity", "et_baseadd_content=start.content", "tv_baseadd_save"},
			{"FeedBabyIllAddAct", "et_baseadd_content=start.content", "tv_baseadd_save"},
			{"ChatActivity", "et_sendmessage=start.content", "btn_send"},
			{"PointShopActivity", "et_basereply_content=start.points", "tv_basereply_send"},
			{"AddAddressActivity", "name=start.name", "tel=start.mobile", "saveAddress"},
			{"AskAboutDoctorActivity", "et_symptom=start.question", "tv_submmit_question"},
			{"SelectedRole", System.getProperty("start.role", "item1")},
			{"SetUserPreparedInfo", "txtPeriodDate", "menu_back_btn", "txtPeriod", "menu_back_btn", "txtCycle", "menu_back_btn", "right_text"},
			{"SetUserPregnantInfo", "iv_no", "periodDateSelectedBtn", "menu_back_btn", "babyNumBtn", "menu_back_btn", "nextInfoBtn",
					"BecomePregnantWay", "menu_back_btn", "userHeight", "menu_back_btn", "userWeight", "menu_back_btn", "userBirthday", "menu_back_btn", "completeBtn"},
			{"SetUserPostnatalInfo", "caesarean_iv_no", "milk_iv_yes", "sym_iv_no", "nextInfoBtn", "userBirthday", "menu_back_btn",
					"userBabySex", "menu_back_btn", "userBirthdayName", "nick=start.nick", "dialog_positivebutton", "completeBtn"},
	};

	/**
	 * The activity this one starts, given a few seconds (some start from a worker thread). Where it
	 * waits for the user, the host taps the views of TAPS first.
	 */
	private static Intent waitForNext(Activity activity) throws InterruptedException {
		for (int wait = 0; wait < 100; wait++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) next = shadowOf(activity.getApplication()).getNextStartedActivity();
			if (next != null || activity.isFinishing()) return next;
			if (wait == 0) tap(activity);
			Thread.sleep(100);
		}
		return null;
	}

	private static void tap(Activity activity) throws InterruptedException {
		for (String[] taps : TAPS) {
			if (!taps[0].equals(activity.getClass().getSimpleName()) || !applies(taps)) continue;
			for (int i = 1; i < taps.length; i++) {
				String[] step = taps[i].split("=");
				int id = activity.getResources().getIdentifier(step[0], "id", activity.getPackageName());
				Dialog dialog = ShadowDialog.getLatestDialog();
				View view = dialog != null && dialog.isShowing() ? shown(dialog.getWindow().getDecorView(), id) : null;
				if (view == null) view = shown(activity.getWindow().getDecorView(), id);
				ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
				if (view == null && pager != null && pager.getAdapter() != null) {
					// pages to the end, as a user does with a guide
					pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
					shadowOf(Looper.getMainLooper()).idle();
					view = shown(activity.getWindow().getDecorView(), id);
				}
				EditText field = view instanceof EditText ? (EditText) view : view == null ? null : emptyField(view);
				System.out.println((step.length > 1 ? "type " : "tap ") + taps[i] + (view == null || step.length > 1 && field == null ? ": not there" : ""));
				if (step.length > 1 && field != null) field.setText(text(step[1]));
				else if (step.length == 1 && view != null) view.performClick();
				// a user's pause before the next tap
				shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
			}
			return;
		}
	}

	/** Whether the properties that a row of TAPS types are all set. */
	private static boolean applies(String[] taps) {
		for (int i = 1; i < taps.length; i++) {
			String[] step = taps[i].split("=");
			if (step.length > 1 && !step[1].equals("code") && System.getProperty(step[1]) == null) return false;
		}
		return true;
	}

	/** The text typed for a property: its value, or the code the stand-in texted to start.mobile (it comes a moment after the tap). */
	private static String text(String property) throws InterruptedException {
		if (!property.equals("code")) return System.getProperty(property);
		String mobile = System.getProperty("start.mobile");
		for (int wait = 0; wait < 50 && apiServer.verifyCode(mobile) == null; wait++) Thread.sleep(100);
		return apiServer.verifyCode(mobile);
	}

	/** The first empty text field inside this view. */
	private static EditText emptyField(View view) {
		if (view instanceof EditText && ((EditText) view).getText().length() == 0) return (EditText) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = emptyField(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The view that takes a tap at this point (x, y in px of the picture), or null. */
	private static View at(View view, float x, float y) {
		if (!view.isShown() || x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) return null;
		for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
			// the child drawn on top first
			View child = ((ViewGroup) view).getChildAt(i), found = at(child, x + view.getScrollX() - child.getLeft(), y + view.getScrollY() - child.getTop());
			if (found != null) return found;
		}
		// a button, or a row of a list (not the list itself)
		return view.isClickable() && !(view instanceof AdapterView) || view.getParent() instanceof AdapterView ? view : null;
	}

	/** The view with this id that is on screen. */
	private static View shown(View view, int id) {
		if (view.getId() == id && view.isShown()) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shown(((ViewGroup) view).getChildAt(i), id);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** What slides or fades in (a menu) is drawn where it arrives, as a user sees it a moment later. */
	private static void settle(View view) {
		view.clearAnimation();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) settle(((ViewGroup) view).getChildAt(i));
	}

	private static <T> T find(View view, Class<T> cls) {
		if (cls.isInstance(view)) return cls.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The controller of each screen opened, that pauses and resumes it. */
	private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

	private static Activity open(Class<? extends Activity> cls, Intent intent) throws InterruptedException {
		System.out.println("start " + cls.getName());
		intent.setClassName("com.obnolio.ubaby", cls.getName());
		// the device gives the screen shown its window focus
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
		controllers.put(controller.get(), controller);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = find(controller.get().getWindow().getDecorView(), WebView.class);
		if (web != null && web.getUrl() != null && shadowOf(web).getWebViewClient() != null) {
			// the browser's part (Robolectric loads no page): the page given has finished loading
			shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
			for (int wait = 0; wait < 30; wait++, Thread.sleep(100)) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		return controller.get();
	}
}
