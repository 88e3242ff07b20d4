/*
 * Shows one diary entry fetched from the server by id and lets its owner delete, share or edit it.
 * onCreate binds the views, attaches click handlers, reads the intent extras and starts an async
 * detail request. Its callback fills the shared `diary` bean, builds the title date, lays out the
 * picture views and refreshes the screen. Delete and edit both end the same way: they set result
 * code 100 with `isEdited` and `isBbabyFeed` extras, then finish. `diaryId`, `isBabyFeed` and
 * `requestParams` are shared by the request, share and result paths.
 */
package com.obnolio.ubaby.activity.diary;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.dayima.v2.activity.menu.ShareIntent;
import com.obnolio.dayima.v2.activity.forum.DisplayImageActivity;
import com.obnolio.dayima.v2.activity.topic.logic.SpanHelper;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.SampleBase;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.model.diary.DiaryListBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaryContentShow extends SampleBase {
	
	/**
	 * Decoded in the detail callback from the integer `diaryDate`, read as yyyymmdd digits.
	 */
	private int year;
	private int month;
	private int day;
	
	private TextView tvContent,  tvSendTime, tvAuthority, tvDel, tvShare, tvEdit;
	private RelativeLayout bottomGroup;
	private LinearLayout imgArea;
	/**
	 * Title text of month, day and weekday, built in the detail callback and passed to setTitleBar
	 * by refreshView.
	 */
	private String dateText;
	
	/**
	 * Screen width minus about 18.7 dp, the widest a picture may be laid out; falls back to about
	 * 301 dp only if that difference is negative.
	 */
	private int maxImageWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(18.666666667)< 0 ? MiscUtils.dpToPx(301.333333333) : MiscUtils.getScreenWidth() - MiscUtils.dpToPx(18.666666667);
	/**
	 * Side of the square placeholder used in no-image browse mode off Wi-Fi: a third of the screen
	 * width, or about 107 dp if that third is zero.
	 */
	private int thumbSize = MiscUtils.getScreenWidth()/3 > 0 ? MiscUtils.getScreenWidth()/3 : MiscUtils.dpToPx(106.666666667);
	private ImageLoader imageLoader = new ImageLoader(ApplicationManager.getContext());// 缓存
	/**
	 * Created anew on every delete tap; confirm and cancel both dismiss it.
	 */
	protected MessageDialog deleteDialog;
	
	/**
	 * Filled in place by the detail callback; pictures are appended, not cleared, so each
	 * successful response adds to the list.
	 */
	private DiaryListBean diary = new DiaryListBean();
	
	/**
	 * Read from the "dairy_id" extra with a default of 1, and sent as "id" by both the detail and
	 * delete requests.
	 */
	private int diaryId;
	
	/**
	 * Overwritten by each request before it is sent; it is not read again afterwards.
	 */
	private List<BasicNameValuePair> requestParams;
	
	/**
	 * When true, refreshView shows the bottom action group and the visibility label; otherwise
	 * both are gone.
	 */
	private boolean isSelfLookFlag = false;
	/**
	 * Taken from the detail response; shareDiary substitutes a fixed URL when it is empty.
	 */
	private String shareUrl;
	/**
	 * Set true after a delete or a successful edit and returned to the caller in the result
	 * intent.
	 */
	private boolean  isEdited = false;
	/**
	 * Starts from the "isBbabyFeed" extra and is overwritten by a non-empty `diaryType` in the
	 * response; it picks the share title and is echoed in results.
	 */
	private boolean isBabyFeed = false;
	/**
	 * Only passed through to the edit screen.
	 */
	private boolean isFromList = false;
	private boolean isEditSuccess = false;
	/**
	 * 初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
		setListeners();
		// Must follow setupViews, because the callback's refreshView writes to the views found
		// there.
		loadData();
		// The detail callback hides this after rendering and on error.
		showLoading();
	}
	/**
	 * 初始化控件
	 */
	private void setupViews() {
		tvContent= (TextView) findViewById(R.id.tv_diary_content);
		imgArea = (LinearLayout) findViewById(R.id.ll_diary_imgArea);
		tvSendTime = (TextView) findViewById(R.id.tv_send_time);
		tvAuthority = (TextView) findViewById(R.id.tv_authority);
		tvDel = (TextView) findViewById(R.id.tv_del);
		tvShare = (TextView) findViewById(R.id.tv_share);
		tvEdit = (TextView) findViewById(R.id.tv_edit);
		bottomGroup = (RelativeLayout) findViewById(R.id.ll_bottom_group);
	}
	
	/**
	 * 为控件加监听事件
	 */
	private void setListeners() {
		tvDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog = new MessageDialog(MiscUtils.getStringResource(R.string.dialog_title_27), "是否删除日记",
						new DialogListener() {
							@Override
							public View getContentView() {
								return null;
							}
				
							@Override
							public void onNeutral() {
				  	
							}
				
							@Override
							public void onConfirm() {
								// An empty second argument makes buildRequestParams omit
								// "queryType", so the delete request carries only "id".
								requestParams = buildRequestParams("" + diaryId, "");
								ApiClient
										.getInstance()
										.requestAsync("user@diary", "deleteDiary", requestParams, new NetConfig.JsonCallback() {
							    @Override
								public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException,
										IllegalArgumentException, NoSuchMethodException,
										InstantiationException, IllegalAccessException,
										InvocationTargetException {
								// A successful delete is reported to the caller as an edit, with
								// the current diary kind.
								MiscUtils.logObjectDetail("删除成功了");
								isEdited = true;
								Intent intent = new Intent();
								intent.putExtra("isBbabyFeed", isBabyFeed);
								intent.putExtra("isEdited", isEdited);
								// The result must be set before finish so the caller receives it.
								setResult(100, intent);
								finish();
												}
       				
                               @Override
								public void onError(JSONObject jsonObject, ErrorInfo errorInfo) {
								// On failure the screen stays open and only a message is logged.
								if (errorInfo != null && StringUtils.isNotEmpty2((CharSequence) errorInfo.message)) {
								MiscUtils.logMessage(errorInfo.message);
								} else {
								MiscUtils.logObjectDetail("你的网络好像罢工了，日记删除失败");
												}
											}						
										});
								// Dismissed as soon as the request is queued, without waiting for
								// the response.
								deleteDialog.dismiss();
							}
  					
							@Override
							public void onCancel() {
								deleteDialog.dismiss();
							}
						}, 2);
				deleteDialog.show();	
			}
		});
		
		tvShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the tap under this activity's simple class name before opening the share
				// screen.
				PageTracker.getInstance().track(new String[]{
						getContext().getClass().getSimpleName(),
						PageTracker.TrackEvent.Mydiary_DiaryDetail_Share.toKey()});
				shareDiary();
			}
		});
		
		tvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageTracker.getInstance().track(new String[]{
						getContext().getClass().getSimpleName(),
						PageTracker.TrackEvent.Mydiary_DiaryDetail_Edit.toKey()});
				// Opens the editor on the same diary with request code 100; onActivityResult
				// reacts only to result code 200.
				Intent intent = new Intent(getContext(), AddDiaryActivity.class);
				intent.putExtra("dairy_id", diaryId);
				intent.putExtra("isedit", true);
				intent.putExtra("isBbabyFeed", isBabyFeed);
				intent.putExtra("isFromList", isFromList);
				startActivityForResult(intent, 100);
			}
		});
		
	}
	
	/**
	 * 加载日记数据
	 */
	private void loadData() {  
       readIntentExtras();
       requestDiaryDetail();
	}
	
	private void readIntentExtras() {
		
		diaryId = getIntent().getIntExtra("dairy_id", 1);
		isSelfLookFlag = getIntent().getBooleanExtra("IsSelfLook", false);
		isBabyFeed = getIntent().getBooleanExtra("isBbabyFeed", false);
		isFromList = getIntent().getBooleanExtra("isFromList", false);
	}
	
	private void requestDiaryDetail() {		
		// Query type "1" is sent with the id for the detail lookup.
		requestParams = buildRequestParams("" + diaryId,"1");
		ApiClient
		.getInstance()
		.requestAsync("user@diary", "queryDiaryDetail", requestParams, new NetConfig.JsonCallback() {
			@Override
		    public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException,
				IllegalArgumentException, NoSuchMethodException,
				InstantiationException, IllegalAccessException,
				InvocationTargetException {
				// An "errno" of 1 stops here, so views stay empty and the loading indicator stays
				// shown.
				if (jsonObject.has("errno") && jsonObject.getInt("errno") == 1) {
				   return;
				}
				// Server time, used as the reference point for the "time ago" text built from
				// `createDateLine`.
				String timestamp = jsonObject.getString("timestamp");
				if (jsonObject.has("diary")) {
					JSONObject json = jsonObject.getJSONObject("diary");		
					diary.textContent = json.getString("content");
					// Any non-zero value counts as open.
					diary.isOpen = json.getInt("isOpen") != 0;
					String createDateLine = json.getString("createDateLine");
					diary.lastSendTime = "最后编辑于:" + BaseProvider.formatTimeAgo(createDateLine, timestamp);
					String diaryType = json.getString("diaryType");
					// An empty `diaryType` keeps the value from the intent; "user" means a normal
					// diary and any other text a feeding diary.
					if (!TextUtils.isEmpty(diaryType)) {
						if (diaryType.equals("user")) {
							isBabyFeed = false;
						}else {
							isBabyFeed = true;
						}
					}
					// The first four digits give the year, the next two the month and the last two
					// the day.
					int diaryDate = json.getInt("diaryDate");
					year = diaryDate/10000;
				    month = (diaryDate/100)%100;
					day = diaryDate%100;
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, month-1);//这里需要注意的是0代表的是一月
					calendar.set(Calendar.DAY_OF_MONTH, day);
					// The Calendar DAY_OF_WEEK value is turned into the weekday label that follows
					// 周 in the title.
					String weekDay = MiscUtils.getLabel(calendar.get(Calendar.DAY_OF_WEEK));
					dateText = ""+ month +"月"+day+"日  周"+weekDay;
					shareUrl = json.getString("shareUrl");
					// getJSONArray throws if "imageList" is absent, which ends the callback before
					// refreshView.
					JSONArray imageList = json.getJSONArray("imageList"); 
					if (null != imageList && imageList.length() > 0) {
					   for (int i = 0; i < imageList.length(); i++) {
						   JSONObject obj = imageList.getJSONObject(i);
						   PictureItem pictureItem = new PictureItem();
						   pictureItem.id = obj.getInt("id");
						   // Both URLs start as the same path; addPictures may later rewrite
						   // originalPic to a resized URL.
						   pictureItem.thumbnail = obj.getString("imagePath");
						   pictureItem.originalPic = obj.getString("imagePath");
						   // Width and height are parsed only when non-empty; non-numeric text
						   // throws NumberFormatException.
						   if (!TextUtils.isEmpty(obj.getString("imageWidth"))) {
							   pictureItem.width = Float.parseFloat(obj.getString("imageWidth").toString());
						   }
						   if (!TextUtils.isEmpty(obj.getString("imageHeight"))) {
							   pictureItem.height = Float.parseFloat(obj.getString("imageHeight").toString());
						   }
						   diary.pictures.add(pictureItem);
					    }
					}
				}
					// Runs even when the response has no "diary" object, rendering whatever the
					// bean already holds.
					refreshView();
					hideLoading();
		        }
			
			@Override
			public void onError(JSONObject jsonObject, ErrorInfo errorInfo) {
				// A user-visible network message is shown only when no JSON body came back.
				if (jsonObject == null) {
					MiscUtils.logResource(R.string.public_refresh_net_err);
				}
				hideLoading();
			}
		});
    }
	
	/**
	 * Needs at least two arguments, because index 1 is read. Null or empty values are omitted, so
	 * ("42", "1") gives id=42 and queryType=1, while ("42", "") gives only id=42.
	 */
	public static List<BasicNameValuePair> buildRequestParams(String... strings) {
		List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
		if (!TextUtils.isEmpty(strings[0])) 
		requestParams.add(new BasicNameValuePair("id", strings[0]));
		if (!TextUtils.isEmpty(strings[1])) 
		requestParams.add(new BasicNameValuePair("queryType", strings[1]));
		return requestParams;
	}
	/**
	 * 刷新界面
	 */
	private void refreshView() {
		setTitleBar(true, dateText);
		setTextOrHide(tvContent, diary.textContent);
		addPictures(diary.pictures, imgArea, diary.pictures.size());
		tvSendTime.setText(diary.lastSendTime);
		// Sharing is offered only for diaries open to others.
		if (diary.isOpen) {
			tvAuthority.setText("允许其他人查看");
			tvShare.setVisibility(View.VISIBLE);
		}else {
			tvAuthority.setText("不允许其他人查看");
			tvShare.setVisibility(View.GONE);
		}
		if (isSelfLookFlag) {
			bottomGroup.setVisibility(View.VISIBLE);
			tvAuthority.setVisibility(View.VISIBLE);
		}else {
			bottomGroup.setVisibility(View.GONE);
			tvAuthority.setVisibility(View.GONE);
		}
	}	
	/**
	 * 当文字内容不为空设置文字内容，为空时隐藏控件
	 */
	private void setTextOrHide(TextView tv, String content) {
		if (!TextUtils.isEmpty(content)) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(content);
		}else {
			tv.setVisibility(View.GONE);
		}
	}
	
    /**
     * Each picture with a non-empty URL gets an inflated item that is sized, tagged with its index
     * in picList and loaded. Pictures are skipped without reindexing, so the tag matches
     * `diary.pictures` for the click listener.
     */
    private void addPictures(ArrayList<PictureItem> picList,
        	LinearLayout pictureListView, int pic_count) {
      		for (int i = 0; i < pic_count; i++) {
      			final PictureItem pictureItem = picList.get(i);
      			if (!TextUtils.isEmpty(pictureItem.originalPic)) {
      				RelativeLayout item = (RelativeLayout) MiscUtils.inflateView(R.layout.topic_pic_area);
      				LinearLayout.LayoutParams lp;
      				// Sizing cases: no-image mode off Wi-Fi gives a square thumbnail; a picture
      				// wider than maxImageWidth is scaled to that width keeping its aspect ratio;
      				// any other picture keeps its natural size.
      				if (PrefsHelper.getBoolean("key_group_without_map_browse_mode")
 		        		&& !NetworkUtils.isWifiConnected(ApplicationManager.getContext())) {
      	   				lp = new LinearLayout.LayoutParams(thumbSize, thumbSize);
      				}else if (pictureItem.width > maxImageWidth) {
 		        		int newW = maxImageWidth;
 		        		int newH = (int) (maxImageWidth * (pictureItem.height / pictureItem.width));
 		        		// Scaled heights are capped at five times maxImageWidth. With a max of
 		        		// 1000 and a 2000×12000 picture, newH is 6000, above 5000, so newW =
 		        		// 1000·5000/6000 = 833, newH = 5000, and a resized URL is requested.
 		        		if (newH > maxImageWidth * 5) {
 		        			newW = (int) ((float) (maxImageWidth * (maxImageWidth * 5)) / newH);
 		        			newH = maxImageWidth * 5;
 		        			lp = new LinearLayout.LayoutParams(newW, newH);
 		        			pictureItem.originalPic = LinkBuilder.buildPageUrl(pictureItem.originalPic, newW, newH, 100);
 		        		} else {
 		        			lp = new LinearLayout.LayoutParams(maxImageWidth, (int) (maxImageWidth * (pictureItem.height / pictureItem.width)));
 		        		}
 		        	} else {
 		        		lp = new LinearLayout.LayoutParams((int) pictureItem.width, (int) pictureItem.height);
 		        	}
      				// Margins are raw pixels, 4 above and below each picture.
      				lp.setMargins(0, 4, 0, 4);
      				item.setLayoutParams(lp);
      				pictureListView.addView(item);
      				item.setTag(i);
      				loadPicture(pictureItem.originalPic, item, picClickListener);
      	    }
      	} 
      		// The picture area is hidden when no item was added.
      		if (pictureListView.getChildCount() ==  0) {
      			pictureListView.setVisibility(View.GONE);
      		} else {
      			pictureListView.setVisibility(View.VISIBLE);
      		}
    }
    
    /**
     * In no-image mode off Wi-Fi only the placeholder drawable is set and nothing is downloaded;
     * the click listener is attached in both cases.
     */
    public void loadPicture(String url, RelativeLayout item, View.OnClickListener listener) {
		if (PrefsHelper.getBoolean("key_group_without_map_browse_mode")
        		&& !NetworkUtils.isWifiConnected(ApplicationManager.getContext())) {
			((RecyclingImageView) item.findViewById(R.id.pic_area_img)).setBackgroundDrawable(ApplicationManager.getContext().getResources().getDrawable(R.drawable.comm_icon_pic_party));
		} else {
			loadImage(url, item);
		}
		item.setOnClickListener(listener);
	}
    
    private void loadImage(String url, RelativeLayout item) {
		RecyclingImageView imgView = (RecyclingImageView) item.findViewById(R.id.pic_area_img);
		// Hides the tap-to-load text, so later taps on this item take the viewer path in
		// picClickListener.
		item.findViewById(R.id.topic_pic_area_txt_click).setVisibility(View.GONE);
		SpanHelper.setViewSize(imgView, -1, -1);
		android.view.ViewGroup.LayoutParams lp = imgView.getLayoutParams();
		IconEffect listImgEffect = IconEffect.TopicListImgEffect;
		// The shared effect is reset before each display so earlier state does not carry over.
		listImgEffect.resetState();
		if (!TextUtils.isEmpty(url)) {
				// The placeholder stays as the background while the loader fetches into the view.
				imgView.setBackgroundDrawable(ApplicationManager.getContext().getResources().getDrawable(R.drawable.comm_icon_pic_party));
				imageLoader.displayImage(url, imgView, listImgEffect);
		}else{
			imgView.setBackgroundDrawable(ApplicationManager.getContext().getResources().getDrawable(R.drawable.comm_icon_pic_party));
		}
	}
    
    /**
     * A tap while the tap-to-load text is visible resizes the item and loads its picture. Any
     * other tap opens the picture's link in a web page if it has one, else the full image viewer.
     * Exceptions, such as a bad tag, are caught, so that tap does nothing.
     */
    View.OnClickListener picClickListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		try {
    				 if (v.findViewById(R.id.topic_pic_area_txt_click).getVisibility() == View.VISIBLE) {
    					  // The tag holds the picture index set in addPictures.
    					  int index = Integer.parseInt(v.getTag().toString());
    					  ((TextView) v.findViewById(R.id.topic_pic_area_txt_click)).setClickable(false);
    					  ((TextView) v.findViewById(R.id.topic_pic_area_txt_click)).setText("努力加载中...");
    					  PictureItem item = diary.pictures.get(index);
    					  android.view.ViewGroup.LayoutParams lp;
 		                      // The width is capped at maxImageWidth keeping the aspect ratio;
 		                      // smaller pictures use their natural size.
 		                      if (item.width > maxImageWidth) {
 		                    	  lp = new LinearLayout.LayoutParams(maxImageWidth, (int) (maxImageWidth * (item.height / item.width)));
 		                      } else {
 		                          lp = new LinearLayout.LayoutParams((int) item.width, (int) item.height);
 		                      } 
                        v.setLayoutParams(lp);
                        loadImage(item.originalPic, (RelativeLayout) v);
 		    
    				 } else {
 		                 int index = Integer.parseInt(v.getTag().toString());
 		                 String url = diary.pictures.get(index).linkUrl;
 		                  if (!TextUtils.isEmpty(url)) {
 						WebIntent intent = new WebIntent(DiaryContentShow.this);
 						intent.setBannerId("-1");
 						intent.setTagUrl(url);
 						intent.setFromType("");
 						startActivity(intent);
 					} else {
 			                 Intent intent = new Intent();
 			                 intent.setClass(ApplicationManager.getContext(),
 				    						DisplayImageActivity.class);
 			                 // The whole picture list goes to the viewer; the start index is added
 			                 // only when the tag is an Integer, which addPictures sets by
 			                 // autoboxing.
 			                 intent.putExtra("image_url_array",  diary.pictures);
 			                 if (v.getTag() != null && v.getTag() instanceof Integer) {
 				                intent.putExtra("image_list_index", ((Integer) v.getTag()).intValue());
 			                 }
 			                 MiscUtils.startNewTask(intent);
                    		}
    		        }
            } catch (Exception e) {
                	
            }
    	}
    };
    /**
     * 分享日记
     */
    private void shareDiary() {
   	       if (diary == null) {
   		         return;
   	       }
   	       ShareIntent intent = new ShareIntent(getContext());
   	       String tmpContent = diary.textContent;
   	       String tmpWap = shareUrl ;
   	       String content;
   	       // Empty diary text is replaced by a fixed slogan; the content is shortened before being
   	       // set.
   	       if (TextUtils.isEmpty(tmpContent)) {
   		        content = " 好孕妈--生的漂亮";
   	       } else {
   		        content = tmpContent;
   	       }
   	       String wapUrl;
   	       // Without a server share URL, a fixed fallback address is used for both share targets.
   	       if (TextUtils.isEmpty(tmpWap)) {
   		        wapUrl = "http://share.example";
   	      } else {
   		        wapUrl = tmpWap;
   	      }
   	      intent.setImgPath("");
   	      intent.setContent(StringUtils.truncate(content, 100));
          intent.setAddNumFlag("isAddNum");
   	      intent.setShareUrl(wapUrl);
   	      intent.setWbUrl(wapUrl);
   	      intent.setWbImgPath("");

   	      String userNick = User.getUserNick();
   	      String title;
   	      // The title says feeding diary or pregnancy diary according to isBabyFeed, prefixed with
   	      // the user's nickname.
   	      if (isBabyFeed) {
   	    	  title = userNick + "的喂养日记";
   	      }else {
   	    	  title = userNick + "的好孕日记";
   	      }
   	      if (TextUtils.isEmpty(title)) {
   	    	  intent.setShareTitle("好孕妈");
   	      }else {
       		  intent.setShareTitle(StringUtils.truncate(title, 15));
   	      }
   	      if (diary.pictures != null && diary.pictures.size() > 0) {
           String logoPath = diary.pictures.get(0).originalPic + "@100w_100h_1e_1c_80Q.jpg";
   	      }
       	
       	  intent.setWbTitle(title);
           // Started with request code 0; onActivityResult acts only on result code 200, which
           // this screen's own code does not produce.
           startActivityForResultDirect(intent, 0); 
    }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Handles the edit screen's reply. On success it forwards the edited state and finishes
    	// with result 100; on failure it shows a save-failed message and stays.
    	if (resultCode == 200 &&  data != null) {
    		 isEditSuccess = data.getBooleanExtra("isEditSuccess", false);
    		if (isEditSuccess) {
    		   isEdited = true;
    		   Intent intent = new Intent();
    		   // This local value shadows the field, so the kind reported is the edit screen's,
    		   // not this screen's.
    		   boolean isBabyFeed = data.getBooleanExtra("isBbabyFeed", false);
			   intent.putExtra("isEdited", isEdited);
			   intent.putExtra("isBbabyFeed", isBabyFeed);
			   setResult(100, intent);
			   finish();
    		}else {
			  MiscUtils.logMessage("你的网络罢工了，日记保存失败");
    		}
    	}
    	// Called in every case, after the local handling.
    	super.onActivityResult(requestCode, resultCode, data);
		
}

}
