/*
 * Runs one MediaRecorder per recording inside a process-wide singleton. startRecording creates the
 * file and recorder and fires the start listener, stopRecording finalizes and releases the
 * recorder, and cancelRecording also deletes the file. outputPath keeps the latest file until a
 * cancel clears it.
 */
package com.obnolio.ubaby.chatroom;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.util.UUID;

/**
 *
 * 语音录制
 */
public class VoiceRecorder {
	
	private boolean 		recording;          //录音状态
	private MediaRecorder 	mediaRecorder;
	public  OnRecordStartListener listener;
	private String saveDir; //对存储路径
	private static VoiceRecorder instance = null;
	private String outputPath;
	private String fileSuffix=".amr";//默认录音格式为.amr
	
	/**
	 * Only the first call's saveDir is used; later calls return the existing instance unchanged.
	 */
	public static VoiceRecorder getInstance(String saveDir){
	    if(instance == null){
	    	synchronized (VoiceRecorder.class) {
	    		if(instance == null){
	    			instance= new VoiceRecorder(saveDir);
				}
			}
	    	
	    }
	    return instance;
	}
	
	private VoiceRecorder(String saveDir){
		this.saveDir = saveDir;
	}
	
	//监听录制前的回调
	public interface OnRecordStartListener{
		public void onStart();
	}
	
	/**
	 * 设置回调
	 * @param listener 录音开始回调
	 */
	public void setStartListener(OnRecordStartListener listener){
		this.listener = listener;
	}
	
	/**
	 * 开始录音
	 */
	public void startRecording(){
		try {
			// Cleared first so getVoiceLevel returns 1 unless this start succeeds; on any failure
			// the exception is printed, recording stays false and the listener is not called.
			recording = false;
			File dir = new File(saveDir);
			if(!dir.exists()){
				dir.mkdirs();
			}
			
			String savePath = generateFileName();
			File targetFile = new File(dir, savePath);
			// Set before prepare, so even a failed start leaves outputPath naming the intended
			// file.
			outputPath = targetFile.getAbsolutePath();
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setOutputFile(targetFile.getAbsolutePath());
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// Encoding is AMR narrowband mono at 12200 bps whatever fileSuffix holds; the suffix
			// only names the file.
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			//设置录音声道，1为单声道，2为双声道（立体声）
			mediaRecorder.setAudioChannels(1);
			mediaRecorder.setAudioEncodingBitRate(12200);
			// MediaRecorder itself stops after 60 000 ms.
			mediaRecorder.setMaxDuration(60*1000);
			mediaRecorder.prepare();
			mediaRecorder.start();
			recording = true;
			
			if(listener != null){
				listener.onStart();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	private String generateFileName(){
		return UUID.randomUUID().toString() +fileSuffix;
	}
	
	
	/**
	 * 设置录音文件后缀名以哪种格式存储，
	 * @param suffix 文件后缀名
	 */
	public void setFileSuffix(String suffix){
		fileSuffix = suffix;
	}
	
	/**
	 * 获取当前音量等级
	 * @param maxLevel 最大等级
	 * @return 1 到 maxLevel 之间的等级
	 */
	public int getVoiceLevel(int maxLevel){
		if(recording){
			try {
				// Scales the peak amplitude (0 to 32767) by maxLevel / 32768 plus 1: with maxLevel
				// 7, 0 gives 1, 16384 gives 3 + 1 = 4, and 32767 gives 6 + 1 = 7.
				return mediaRecorder.getMaxAmplitude() * maxLevel / 0x8000+1 ;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 1;
	}
	
	/**
	 * 停止录音并释放录音器
	 */
	public void stopRecording(){
		if (mediaRecorder != null) {
			try{
			    mediaRecorder.setOnErrorListener(null);
			    mediaRecorder.setOnInfoListener(null);
			    mediaRecorder.setPreviewDisplay(null);
			    // Errors from stop() are logged and ignored so that release below still runs.
			    mediaRecorder.stop();
			    mediaRecorder.reset();
			} catch (IllegalStateException e) {  
				Log.i     ("Exception", Log.getStackTraceString(e));
	        }  
		    catch (RuntimeException e) {  
		    	Log.i     ("Exception", Log.getStackTraceString(e));
	        }
		    catch (Exception e) {  
		    	Log.i     ("Exception", Log.getStackTraceString(e));
	        }
		    mediaRecorder.release();
		}
	    // Nulling the recorder makes a later call, such as the one inside cancelRecording, a
	    // no-op.
	    mediaRecorder = null;
	}
	
	/**
	 * 取消录音并删除录音文件
	 */
	public void cancelRecording(){
		stopRecording();
		if(outputPath!= null){
			// After deletion outputPath is null, so getOutputPath returns null until the next
			// start.
			new File(outputPath).delete();
			outputPath = null;
		}
	}
	
	/**
	 * @return 录音文件路径
	 */
	public String getOutputPath(){
		return outputPath;
	}

}
