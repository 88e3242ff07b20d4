/*
 * Lets the user crop a square head image from the picture whose path arrives in the "localPath"
 * intent extra. onCreate calls init, which calls creatBit: it decodes a downsampled,
 * rotation-corrected bitmap, shows it, and three seconds later posts a message. The handler for
 * that message runs getStartValues to fit the bitmap into root, then adds the SelectImgView
 * overlay and the buttons. Layout geometry is kept in public static fields. createCutImg turns the
 * static crop fields of SelectImgView into bitmap pixels, saves the square as a JPEG under
 * STORAGE_DIRECTORY and returns its path with result code 3.
 */
package com.obnolio.dayima.v2.view.setheadview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.AppResources;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SetHeadActivity extends Base  {
	public static final String CUTIMG_KEY="cutimg_key";
	public static final String ISSET_CUTIMG = "isset_cutimg";
	public static String CUTIMG_DIR = "";
	public static final int CUT_OK = 22222; 
    /**
     * Built once, when the class loads, from the external storage root.
     */
    public static final String STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getPath() + "/obnolio/hym/groupicon/";
    private SelectImgView bgImg;
	private ImageView selectImg;
	private Bitmap bitmap;
	private RelativeLayout root;
	private TextView rotateLeftBtn;
	private TextView rotateRightBtn;
	private TextView cancelButton;
	private TextView okButton;
	private Matrix matrix;
	/**
	 * Set by creatBit to the decoded bitmap's width divided by its height.
	 */
	public static double ROOT_PERCENT =1;
	/**
	 * isFit finishes the activity when either side of the bitmap is below this many pixels; it is
	 * also the starting value of limitW and limitH.
	 */
	public static final int minWidth = 100;
	//父控件宽
	public static int width=0;
	//父控件高
	public static int height=0;
	//选择框初始的xy点
	public static int startX=0;
	public static int startY=0;
	//选择框起始宽和高   
	public static int startWidth=0;
	public static int startHeight=0;
	//bitmap在root上面的开始绘制的xy点
	public static int limitX=0;
	public static int limitY=0;
	//可接受的最大宽
	public static int limitW = minWidth;
	//可接受的最大高
	public static int limitH = minWidth;
	
	/**
	 * Created with the instance, so it handles messages on the thread that built the activity. It
	 * acts only on arg1 == 1; the message from createCutImg leaves arg1 at 0 and does nothing
	 * here.
	 */
	Handler handler = new Handler(new android.os.Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.arg1 == 1){
				// getStartValues reads root's width and height, so it needs a measured root; here
				// it runs at least three seconds after creatBit.
				getStartValues();
				bgImg = new SelectImgView(SetHeadActivity.this);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
				bgImg.setLayoutParams(params);
				root.addView(bgImg);
				addBtn();	
				hideLoading();
			}
			return false;
		}
	});
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loading indicator stays up until the delayed handler message hides it.
		showLoading();
		selectImg = (ImageView) findViewById(R.id.selectImg);
		this.setTitle(getString(R.string.forum_btn_txt_4));
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Fits the bitmap inside root at its own aspect ratio, giving limitX/limitY/limitW/limitH, and
	 * sizes a square start box on the shorter fitted side. Example: root 1080x1920 and a 600x400
	 * bitmap take the last branch, so limitW=600, limitH=400, limitX=240, limitY=760, the start
	 * square is 400 and it sits at 340,760.
	 */
	private void getStartValues(){
		height = root.getHeight();
		width = root.getWidth();
		//图片的宽高比
		double bitPer = 1.0*bitmap.getWidth()/bitmap.getHeight();
		//父控件的宽高比
		double rootPer = root.getWidth()*1.0/root.getHeight();
		boolean isOver = false ;
		//过宽比例图片
		if(bitmap.getWidth()>=root.getWidth() && bitPer>rootPer){
			limitW = root.getWidth();
			limitY = (int) ((root.getHeight()-limitW/bitPer)/2);
		}else if(bitPer<rootPer &&bitmap.getHeight()>root.getHeight()){ //过高比例图片
			limitW = (int) (root.getHeight()*bitPer);
			limitY = 0;
			isOver = true;
		}else{
			limitW = bitmap.getWidth();
			limitY = (root.getHeight()-bitmap.getHeight())/2;
		}
		limitH = (int) (limitW/bitPer);
		limitX = (root.getWidth()-limitW)/2;
		
		if(limitW>limitH){
			startWidth = limitH;
			startHeight = limitH;
		}else{
			startWidth = limitW;
			startHeight = limitW;
		}
		// All three branches compute the same position, so the start square is always centred in
		// root.
		if(limitW == root.getWidth()){
			startX = (int) ((root.getWidth()-startWidth)/2);
			startY = (int) ((root.getHeight()-startHeight)/2);
		}else if(isOver){
			startX = (int) ((root.getWidth()-startWidth)/2);
			startY = (int) ((root.getHeight()-startHeight)/2);
		}else{
			startX = (int) ((root.getWidth()-startWidth)/2);
			startY = (int) ((root.getHeight()-startHeight)/2);
		}
	}
	private void creatBit(){
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		String pathString = getIntent().getStringExtra("localPath");
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This bounds-only decode fills outWidth without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathString, opts);
		int inSampleSize = 0;
		// Integer division, e.g. 2000/600 = 3; the decoder rounds the sample size down to a power
		// of two, giving 2 and a width of about 1000. Widths below 600 yield 0, and inSampleSize
		// is then left unset.
		inSampleSize = (opts.outWidth >= 600) ? opts.outWidth / 600
				: inSampleSize;
		// 开始读入图片，此时把options.inJustDecodeBounds 设回false了
		opts.inJustDecodeBounds = false;
		if (inSampleSize > 0) {
			opts.inSampleSize = inSampleSize;
		}
		bitmap = BitmapFactory.decodeFile(pathString, opts);
		// A nonzero degree from AppResources is applied with rotateBitmap before the size checks.
		int degree = AppResources.getImageRotation(pathString);
		if (degree != 0) {
			bitmap = AppResources.rotateBitmap(degree, bitmap);
		}
		// decodeFile returns null when the file cannot be decoded.
		if(bitmap == null){
			Misc.alert(Misc.getStrValue(R.string.aplacation_alert67));
			finish();
		}else{
			ROOT_PERCENT = 1.0*bitmap.getWidth()/bitmap.getHeight();
			 // isFit calls finish() itself for an undersized bitmap, and its return value is
			 // ignored, so the code below runs either way.
			 isFit();
			selectImg.setImageBitmap(bitmap);
			// The worker thread only waits and posts arg1 = 1; the handler does the view work.
			new Thread(new Runnable() {
			
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message message = new Message();
					message.arg1 = 1;
					handler.sendMessage(message);
				}
			}).start();
		}
	}
	/**
	 * A missing or empty path, or an OutOfMemoryError while decoding, shows an alert and closes
	 * the activity.
	 */
	private void init(){
		root = (RelativeLayout) findViewById(R.id.root);
		if(getIntent().getStringExtra("localPath") == null || getIntent().getStringExtra("localPath").equals("")){
			Misc.alert(Misc.getStrValue(R.string.aplacation_alert69));
			finish();
			return;
		}
		try {
			creatBit();
		} catch (OutOfMemoryError e) {
			Misc.alert(Misc.getStrValue(R.string.aplacation_alert68));
			finish();
		}
	}
	/**
	 * Refuses to rotate while selectImg is shorter than 100 px. The rotated copy swaps width and
	 * height; if it throws OutOfMemoryError, the old bitmap stays.
	 */
	private void rotateLeft(){
		if(selectImg.getHeight()<100){
			Misc.alert(Misc.getStrValue(R.string.aplacation_alert70));
		}else{
			int height=bitmap.getHeight();
			int width=bitmap.getWidth();
			matrix = new Matrix();
			matrix.setRotate(-90);
			try {
				bitmap=Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
				selectImg.setImageBitmap(bitmap);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Same as rotateLeft, but turns the bitmap +90 degrees.
	 */
	private void rotateRight(){
		if(selectImg.getHeight()<100){
			Misc.alert(Misc.getStrValue(R.string.aplacation_alert70));
		}else{
			int height=bitmap.getHeight();
			int width=bitmap.getWidth();
			matrix = new Matrix();
			matrix.setRotate(90);
			try {
				bitmap=Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
				selectImg.setImageBitmap(bitmap);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Builds four TextView buttons anchored to root's corners with 13.4dp margins. Cancel sits
	 * bottom-right and OK bottom-left; both rotate buttons sit top-right, and rotate-left's 66.7dp
	 * right margin places it to the left of rotate-right.
	 */
	private void addBtn(){
		cancelButton = new TextView(this);
		okButton = new TextView(this);
		rotateLeftBtn = new TextView(this);
		rotateRightBtn = new TextView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.setMargins(0, 0, Misc.dip2px(Double.valueOf(13.4)), Misc.dip2px(Double.valueOf(13.4)));
		cancelButton.setLayoutParams(params);
		cancelButton.setBackgroundResource(R.drawable.selectimg_cancel_selector);
		cancelButton.setText(R.string.btn_cancle);
	
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params1.setMargins(Misc.dip2px(Double.valueOf(13.4)), 0, 0, Misc.dip2px(Double.valueOf(13.4)));
		okButton.setLayoutParams(params1);
		okButton.setBackgroundResource(R.drawable.selectimg_ok_selector);
		okButton.setText(R.string.btn_ok);
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params2.setMargins(0, Misc.dip2px(Double.valueOf(13.4)), Misc.dip2px(Double.valueOf(13.4)), 0);
		rotateRightBtn.setLayoutParams(params2);
		rotateRightBtn.setBackgroundResource(R.drawable.rotate_right_selector);
		
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params3.setMargins(0, Misc.dip2px(Double.valueOf(13.4)), Misc.dip2px(Double.valueOf(66.7)), 0);
		rotateLeftBtn.setLayoutParams(params3);
		rotateLeftBtn.setBackgroundResource(R.drawable.rotate_left_selector);
	
		root.addView(cancelButton);
		root.addView(okButton);
		root.addView(rotateLeftBtn);
		root.addView(rotateRightBtn);
		
		rotateLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rotation must come first, so that getStartValues reads the new dimensions before
				// the overlay is refreshed and redrawn.
				rotateLeft();
				getStartValues();
				bgImg.setValues();
				bgImg.invalidate();
			}
		});
		rotateRightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rotateRight();
				getStartValues();
				bgImg.setValues();
				bgImg.invalidate();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cropping and writing the file run off the main thread, and okButton is made
				// unclickable before that work starts.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							okButton.setClickable(false);
							showLoading();
							createCutImg();
							hideLoading();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Returns true only when both sides reach minWidth; otherwise it picks the alert by which side
	 * is short.
	 */
	private boolean isFit(){
		boolean flag = false;
		if(minWidth>bitmap.getWidth()&&minWidth>bitmap.getHeight()){
			Misc.alert(Misc.getStrValue(R.string.aplacation_alert71));
			finish();
		}else if(minWidth>bitmap.getWidth()){
			Misc.alert(Misc.getStrValue(R.string.aplacation_alert72));
			finish();
		}else if(minWidth>bitmap.getHeight()){
			Misc.alert(Misc.getStrValue(R.string.aplacation_alert73));
			finish();
		}else{
			flag = true;
		}
		return flag;
	}
	/**
	 * Maps the view-space crop box to bitmap pixels by scaling with bitmap size over displayed
	 * size. Example: a 1200-wide bitmap shown at limitW 600 and limitX 240, with cropX 340, gives
	 * x = 1200*100/600 = 200.
	 */
	private void createCutImg(){
		int x = (int) (bitmap.getWidth()*(SelectImgView.cropX-limitX)/limitW);
		int y = (int) (bitmap.getHeight()*(SelectImgView.cropY-limitY)/limitH);
		int width = (int) (bitmap.getWidth()*SelectImgView.cropWidth/limitW);
		int height = (int) (bitmap.getHeight()*SelectImgView.cropHeight/limitH);
		Bitmap cutBit = null;
		try {
			cutBit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // 创建一个空的bitmap
			int r;
			Canvas canvas = new Canvas(cutBit);
			// r is half the shorter side, so source and destination are squares of side 2r. For a
			// 201x250 crop, r=100: a 200x200 square is drawn into the top-left of a 201x250
			// bitmap.
			r = (int) (Math.min(width, height) / 2.0f);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawBitmap(
					bitmap,
					new Rect(x, y, x + 2 * r, y
							+ 2 * r), new Rect(0, 0, 2 * r, 2 * r),
					paint);
			
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		try {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
			// saveMyBitmap builds its paths from CUTIMG_DIR, so it must be set before the call.
			CUTIMG_DIR = STORAGE_DIRECTORY;
			// The name is the current millisecond time followed by "headicon.jpeg".
			String fileName=System.currentTimeMillis()+"headicon.jpeg";
			saveMyBitmap(cutBit,fileName);
			Intent intent=new Intent() ;
			intent.putExtra("path", CUTIMG_DIR+fileName);
			// The caller receives result code 3 with the saved file's full path under "path".
			this.setResult(3, intent);
			bitmap = null;
			finish();
		} catch (Exception e1) {
			e1.printStackTrace();
		} 
	}
	/**
	 * Writes only when external storage is mounted; otherwise nothing is saved, and createCutImg
	 * still returns the path. It creates the directory and replaces any file with the same name.
	 */
	public void  saveMyBitmap(Bitmap mBitmap,String bitName)  throws IOException {  
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File rootFile=new File(CUTIMG_DIR);
			if(!rootFile.exists()) rootFile.mkdirs();
	        File f = new File(CUTIMG_DIR+bitName); 
	        try {
                if(f.exists()){
                   f.delete();
                }
                f.createNewFile();
                //删除上次保存的文件
                if(Settings.get(CUTIMG_KEY)!=null&&!Settings.get(CUTIMG_KEY).equals("")){
                	File delFile =  new File(CUTIMG_DIR+Settings.get(CUTIMG_KEY) + ".jpeg");
                	if(delFile.exists()){
                		delFile.delete();
                	}
                }
			}
			catch (Exception e) {
				e.printStackTrace();
			}
            try {
                FileOutputStream fOut = new FileOutputStream(f); 
                // JPEG quality 30; an OutOfMemoryError here shows an alert instead of propagating.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 30, fOut);             
                fOut.flush(); 
                fOut.close();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				Misc.alert(Misc.getStrValue(R.string.aplacation_alert74));
			} 
            catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Both lifecycle overrides only delegate to Base.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
}
