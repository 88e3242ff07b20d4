package com.obnolio.ubaby.activity.doctor;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.TextView;

import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ask a doctor: a question saved on the ask screen takes the free consultation of its clinic, the
 * doctor who takes it shows among the matched doctors, and the user's talk with the chosen one shows
 * the question, the doctor's answer and the user's next message; pictures picked from the gallery
 * after a capture that failed are all kept.
 */
@RunWith(RobolectricTestRunner.class)
public class AskDoctorTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	@Test
	public void questionReachesTheChosenDoctorAndTheTalkShows() throws Exception {
		signIn("小雨");
		long me = PrefsHelper.getLong("user_id");
		// a pregnant user who gave her birthday asks the obstetrician (产科, clinic 2)
		PrefsHelper.putValue("ubaby_info_mode", "huaiyun");
		PrefsHelper.putValue("info_age", 631152000L);
		api.add("askdoctors", new JSONObject().put("clinic_id", "2").put("doctorId", "0").put("questionNature", "1").put("doctorName", "快速咨询")
				.put("goodAt", "产科医生免费解答").put("priceList", new JSONArray()));
		Activity ask = open(AskAboutDoctorActivity.class, new Intent());
		type(ask, "et_symptom", "孕28周总是腿抽筋怎么办");
		tap(ask, "tv_submmit_question");
		Activity doctors = next(ask);
		String question = doctors.getIntent().getStringExtra("id");
		// the doctor who takes the question, and answers in their conversation
		api.add("matches", new JSONObject().put("questionId", question).put("matchId", "31").put("doctorId", "9001").put("doctorName", "王医生")
				.put("doctorTitle", "主任医师").put("doctorImage", "").put("conversationId", Math.min(me, 9001) + ":" + Math.max(me, 9001))
				.put("prvider", "").put("prompt", "").put("conversation_stat", "医生已接诊").put("doctorInfo", new JSONObject().put("id", "9001")
						.put("doctorName", "王医生").put("doctorTitle", "主任医师").put("hospital", "市妇幼保健院").put("partnerClinic", "产科").put("doctorImage", "")));
		im.sendMessage(9001, me, 5, new JSONObject().put("messageType", "1").put("message", "可以适当补钙").toString(), "");
		tapText(doctors, "快速咨询");
		Activity match = next(doctors);
		tapText(match, "王医生");
		Activity talk = next(match);
		shows(talk, "孕28周总是腿抽筋怎么办");
		shows(talk, "可以适当补钙");
		type(talk, "imText", "需要吃钙片吗");
		tap(talk, "btn_send");
		// the input empties once the server took the message, which then shows in the talk
		for (int wait = 0; wait < 200 && ((TextView) view(talk, "imText")).length() > 0; wait++) {
			idle();
			Thread.sleep(50);
		}
		assertEquals("", ((TextView) view(talk, "imText")).getText().toString());
		shows(talk, "需要吃钙片吗");
	}

	@Test
	public void askScreenGivenAnotherDoctorAsksInTheirClinic() throws Exception {
		signIn("小雨");
		Activity ask = open(AskAboutDoctorActivity.class, new Intent().putExtra("doctorId", "9001").putExtra("questionType", "1").putExtra("hymClinicName", "儿科"));
		new Instrumentation().callActivityOnNewIntent(ask, new Intent().putExtra("doctorId", "9002").putExtra("questionType", "1").putExtra("hymClinicName", "产科"));
		assertEquals("产科", ((TextView) view(ask, "tv_room")).getText().toString());
		imSignedOut(); // the next test's user signs in to IM anew
	}

	@Test
	public void picturesPickedAfterAFailedCaptureAreAllKept() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
		AskAboutDoctorActivity ask = open(AskAboutDoctorActivity.class, new Intent());
		tap(ask, "iv_photo");
		tap(ask, "item_popupwindows_camera"); // the device has no camera app
		tap(ask, "iv_photo");
		tap(ask, "item_popupwindows_Photo");
		shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"))));
		assertEquals(2, ask.selectedImages.size());
	}
}
