package com.obnolio.ubaby.activity.vaccine;

import android.content.Intent;

import com.obnolio.ubaby.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.obnolio.ubaby.Screens.*;

/**
 * The vaccine list of the home screen's vaccine card: the schedule the server holds, by stage.
 */
@RunWith(RobolectricTestRunner.class)
public class VaccineListTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	@Test
	public void scheduleIsListedByStage() throws Exception {
		JSONObject vaccine = new JSONObject().put("id", 1).put("knowledgeId", "0").put("isMust", 1).put("vname", "乙肝疫苗")
				.put("vdesc", "预防乙型病毒性肝炎").put("vdetail", "第1针").put("isGratis", 1).put("inoculate", 0);
		api.add("vaccinestages", new JSONObject().put("vaccineDateFormat", "").put("sname", "出生24小时内")
				.put("babyVaccineList", new JSONArray().put(vaccine)));
		VaccineShowListAct list = open(VaccineShowListAct.class, new Intent());
		shows(list, "出生24小时内");
		shows(list, "乙肝疫苗");
	}
}
