/*
 * Loads one page of diary entries from the remote API and flattens it into list rows. Each new
 * diary date produces a date-header bean, followed by one content bean per entry. The request
 * parameters are split into fields by readParams, then rebuilt by buildParams whenever reset or
 * refresh runs execute. Date tracking fields persist across pages, so a date spanning two pages
 * gets only one header until reset clears them. The paging cursor is kept both in lastId and in
 * the PageModel.
 */
package com.obnolio.ubaby.views.adapters;

import android.text.TextUtils;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.diary.DiaryListBean;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaryListProvider extends BaseProvider<DiaryListBean> {

	/**
	 * The filter values read from the request parameters; reset and refresh rebuild the parameter
	 * list from these together with a paging cursor.
	 */
	private String diaryType;
	private String isOpen;
	private String diaryUid;
	/**
	 * Paging cursor sent as lastId; set from the initial parameters and replaced by every parsed
	 * response, so refresh continues from the last page loaded.
	 */
	private String lastId;
	
	public DiaryListProvider(List<BasicNameValuePair> params, ResultCallback<List<ViewStateProvider>> callback) {
		super();
		this.params = params;
		this.callback = callback;
		// Runs after the assignments above so the filter fields start out matching the parameters
		// actually sent.
		readParams(params);
	}

	private int year = 0;
	private int pageIndex = 0;
	private int day = 0;
	private int lastDay = 0;
	/**
	 * Date of the last header emitted; kept across pages so a following page that continues the
	 * same date adds no duplicate header.
	 */
	private int lastDate = 0;

	JSONObject lastResponse = null;

	protected ResultCallback<List<ViewStateProvider>> callback = null;

	@Override
	protected void runTask() {		
		// Asynchronous call; both callbacks set state back to 0 before notifying, so the provider
		// is marked idle before the caller sees the result.
		ApiClient.getInstance().requestAsync("user@diary", "queryDiaryList", params, new NetConfig.JsonCallback() {

			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException,
					IllegalAccessException, InvocationTargetException {
				// The page model is updated before parsing, so the cursor is recorded even though
				// parsing may still throw.
				updateLastId(json);
				state = 0;
				if (callback != null) {
					// The parsed rows go to the callback with 1001; the error path passes a null
					// list with 1004.
					callback.onResult(parseDiaryList(json), null, 1001);
				}
			}

			@Override
			public void onError(JSONObject json, ErrorInfo err) {
				state = 0;
				if (null != callback) {
					callback.onResult(null, null, 1004);
				}
				MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
			}
		});
	}

	/**
	 * Builds the flat row list in response order: a date header whenever diaryDate differs from
	 * the previous one, then a content bean per entry, and a closing header bean with no date
	 * after a non-empty page. Returns null rather than an empty list when nothing was produced.
	 */
	private List<ViewStateProvider> parseDiaryList(JSONObject resultJson) throws JSONException {
		List<ViewStateProvider> lists = new ArrayList<ViewStateProvider>();
		lastId = resultJson.getString("lastId");
		if(resultJson.has("diaryList")){
            JSONArray diaryArray = resultJson.getJSONArray("diaryList");
            int count = diaryArray.length();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                	JSONObject diaryObj = diaryArray.getJSONObject(i);
                	int diaryDate = diaryObj.getInt("diaryDate");
                	// diaryDate is split by decimal digits: division by 10000 gives the year, the
                	// next two digits the month and the last two the day; with last four digits
                	// 0405, month and day print as 4 and 5 without padding.
                	year = diaryDate / 10000;
                    day = diaryDate % 100;
                    
                    if (0 == lastDate || lastDate != diaryDate) {
                        DiaryListBean titleBean = new DiaryListBean();
                        titleBean.type_id = 2;
                        titleBean.date = year +"-"+ (diaryDate%10000/100) +"-"+ day;
                        titleBean.viewProvider = DiaryDateItem.class;
                        lastDay = day;
                        lastDate = diaryDate;
                        // Only a header that lands at the start of this page's list is flagged
                        // first.
                        if(lists.size()==0){
                        	titleBean.isFirst = true;
                        }
                        lists.add(titleBean);
                    }
                    
                    DiaryListBean listBean = new DiaryListBean();
                    long changeDate = diaryObj.getLong("changeDate");
                    Date date = new Date(changeDate);
                    // changeDate is treated as epoch milliseconds, and only its hour and minute in
                    // the device's default time zone are kept.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    listBean.time = sdf.format(date);
                    listBean.listId = diaryObj.getInt("id");
                    listBean.type_id = 0;
                    // Any nonzero isOpen value counts as open.
                    listBean.isOpen = diaryObj.getInt("isOpen")==0?false:true;
                    listBean.textContent = diaryObj.getString("content");
                    
                    JSONArray imageArray = diaryObj.getJSONArray("imageList");
                    // Entries whose image list is present but empty get no pictures; every image
                    // object must carry all four fields or parsing throws.
                    if(imageArray!=null && imageArray.length()>0){
                        for(int j=0;j<imageArray.length();j++){
                        	JSONObject imageObj = imageArray.getJSONObject(j);
                        	PictureItem pic = new PictureItem();
                        	pic.id = imageObj.getInt("id");
                        	pic.width = imageObj.getInt("imageWidth");
                        	pic.height = imageObj.getInt("imageHeight");
                        	pic.thumbnail = imageObj.getString("imagePath");
                        	listBean.pictures.add(pic);
                        }
                    }
                    
                    
                    listBean.viewProvider = DiaryContentItem.class;
                    
                    lists.add(listBean);
                }
            }
            if(lists.size()>0){
            	DiaryListBean titleBean = new DiaryListBean();
                titleBean.viewProvider = DiaryDateItem.class;
                lists.add(titleBean);
            }
		}       
        if (lists.size() < 1) {
            lists = null;
        }
        return lists;
	}

	/**
	 * 重建请求参数
	 * 
	 * @param params
	 *            参数
	 * @return 参数集合
	 */
	public static List<BasicNameValuePair> buildParams(String... params) {
		List<BasicNameValuePair> nPairs = new ArrayList<>();
		// Expects at least four values in the order diaryType, isOpen, diaryUid, lastId. The first
		// three are always sent, as empty strings when missing; lastId is omitted when empty.
		if(!TextUtils.isEmpty(params[0])){
			nPairs.add(new BasicNameValuePair("diaryType", params[0]));
		}else{
			nPairs.add(new BasicNameValuePair("diaryType",""));
		}
		if(!TextUtils.isEmpty(params[1])){
			nPairs.add(new BasicNameValuePair("isOpen", params[1]));
		}else{
			nPairs.add(new BasicNameValuePair("isOpen",""));
		}
		if(!TextUtils.isEmpty(params[2])){
			nPairs.add(new BasicNameValuePair("diaryUid", params[2]));
		}else{
			nPairs.add(new BasicNameValuePair("diaryUid",""));
		}
		if(!TextUtils.isEmpty(params[3])){
			nPairs.add(new BasicNameValuePair("lastId", params[3]));
		}
		return nPairs;
	}

	private void readParams(List<BasicNameValuePair> params) {
        // Unrecognised names are ignored, and a repeated name leaves its last value.
        int size = params.size();
        for (int i = 0; i < size; i++) {
            BasicNameValuePair pair = params.get(i);
            if ("diaryType".equals(pair.getName())) {
            	diaryType = pair.getValue();
            } else if ("isOpen".equals(pair.getName())) {
            	isOpen = pair.getValue();
            } else if ("diaryUid".equals(pair.getName())) {
            	diaryUid = pair.getValue();
            } else if ("lastId".equals(pair.getName())) {
            	lastId = pair.getValue();
            }
        }
    }

	@Override
	public void reset() {
        // Starts over from cursor -1 and clears the date tracking, so the first page begins again
        // with a fresh header.
        this.params = buildParams(diaryType, isOpen, diaryUid, "-1");
        year = 0;
		pageIndex = 0;
		day = 0;
		lastDay = 0;
		lastDate = 0;
		execute();
	}

	@Override
	public void refresh() {
        // Requests the next page from the cursor left by the last parse, keeping the date tracking
        // so a continued date adds no new header.
        this.params = buildParams(diaryType,isOpen, diaryUid, lastId);
        execute();
	}
	
    public void setPageModel(PageModel pageModel) {
        this.pageModel = pageModel;
    }

    public PageModel getPageModel() {
        return pageModel;
    }
    
    /**
     * Creates the page model on first use, and only stores a cursor that is present and not "0",
     * so a response with "0" keeps the previous minimum id.
     */
    private void updateLastId(JSONObject resultJson) throws JSONException {
        if(this.pageModel == null){
        	this.pageModel = new PageModel();
        }
        if(resultJson.has("lastId")){
	        if (resultJson.getString("lastId") != null && !resultJson.getString("lastId").equals("0")) {
	        	this.pageModel.setMin_last_id(resultJson.getString("lastId"));
	        }
        }
    }

}
