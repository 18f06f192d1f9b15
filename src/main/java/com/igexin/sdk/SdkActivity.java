/*
 * Shows a pushed message as an AlertDialog. onStart reads the message ids, action and popup data
 * from the launching intent's extras. For action "popup" it builds a dialog with an optional image
 * and up to three buttons. Each button listener and the back-key listener broadcast a feedback
 * intent from buildFeedbackIntent and clear sendFeedback; if the activity pauses while the flag is
 * still set, onPause broadcasts feedback with the intent's doactionid. onCreate and
 * onConfigurationChanged store the screen size in ServerConfig, and showPopup scales the image by
 * it.
 */
package com.igexin.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import sdk.config.store.SdkSettings;
import sdk.config.store.ServerConfig;
import sdk.push.model.AppMessage;
import sdk.push.model.PopupButton;
import sdk.net.core.log.CrashLogger;

/**
 * popup dialog浮层
 */
public class SdkActivity extends Activity {

	public static final int DIALOG_SHOW_MESSAGE = 0;
	public static int imgNum = 1;

	String msgId;
	String groupId;
	String doActionId;
	String jsonObjStr;
	/**
	 * Stays true until a listener has broadcast its own feedback; onPause checks it so only one
	 * feedback broadcast is sent.
	 */
	boolean sendFeedback = true;

	private String imgSrc;
	private String imgName;
	private AppMessage popupBean;
	String action;
	private AlertDialog.Builder dialogBuilder;
	private Dialog dialog;
	Context context;

	@Override
	protected void onPause() 
	{
		
		// onPause also runs after a listener calls finish, which is why the flag is checked before
		// broadcasting here.
		if ("popup".equals(action)) {
			Intent i = buildFeedbackIntent(groupId, msgId, doActionId);
			if (sendFeedback) {
				sendBroadcast(i);
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() 
	{
        super.onResume();
	}


	@Override
	public void onDestroy()
	{
		CrashLogger.debug("test", "onDestroy");
		// The dialog is dismissed before the activity goes away so it is not left on a destroyed
		// window.
		if ("popup".equals(action)) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
		super.onDestroy();
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before any content is set, so this stays at the top of
		// onCreate.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);  
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The screen size is cached for the image scaling in showPopup.
		ServerConfig.screenHeight = dm.heightPixels;
		ServerConfig.screenWidth = dm.widthPixels;

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

		SdkSettings.cacheFile = getFilesDir();
		context = getApplicationContext();

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ServerConfig.screenHeight = dm.heightPixels;
		ServerConfig.screenWidth = dm.widthPixels;
		CrashLogger.debug("ConfigurationChanged", "ConfigurationChanged OK");
	}

	@Override
	protected void onStart() 
	{
		
		super.onStart();
		CrashLogger.debug("test", "onStart");
		Intent intent = getIntent();
		if (intent == null) {
			CrashLogger.debug("test", "onStart finish");
			finish();
			return;
		}

		// A true "stop" extra closes the activity without showing anything.
		boolean stop = intent.getBooleanExtra("stop",false);
		if(stop) {
			finish();
			return;
		}
		
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			CrashLogger.debug("test", "onStart bundle = null");
			finish();
			return;
		}
		
		msgId = bundle.getString("msgid");
		groupId = bundle.getString("groupid");
		action = bundle.getString("action");
		doActionId = bundle.getString("doactionid");
		jsonObjStr = bundle.getString("jsonobjstr");
		
		// Any other action shows no dialog and leaves the activity open.
		if ("popup".equals(action)) {
			
			imgSrc = bundle.getString("img");
			imgName = bundle.getString("imgname");
			popupBean = (AppMessage) bundle.getSerializable("popupBean");
			showPopup(intent, popupBean);
		}

	}

	/**
	 * The broadcast action is the app's own package name, with "package:" data. nextActionId must
	 * be a decimal integer string, or Integer.valueOf throws NumberFormatException.
	 */
	final Intent buildFeedbackIntent(String groupId, String msgId, String nextActionId) {
		Uri packageURI = Uri.parse("package:");
		Intent intent = new Intent(getPackageName(), packageURI);
		Bundle bundle = new Bundle();
		bundle.putString("groupId", groupId);
		bundle.putString("msgId", msgId);
		bundle.putString("jsonobjstr", jsonObjStr);
		bundle.putInt("nextActionId", Integer.valueOf(nextActionId));
		intent.putExtras(bundle); 
		return intent;
	}


	private void showPopup(Intent intent, final AppMessage popupBean) {
		dialogBuilder = new AlertDialog.Builder(this);
		
		dialogBuilder.setTitle(popupBean.getTitle());
		dialogBuilder.setMessage(popupBean.getBody());

		//图片
		if (!(imgSrc.equals(""))) {
			
			ImageView image = new ImageView(this);
			Bitmap bmp = null;
			
			if (imgSrc.startsWith("http://")) {
				String cachedPath = popupBean.getExtra();
				CrashLogger.error("GexinSdkActivity", "getDownloadImgCache GexinSdkActivity pop getImg_src = " + cachedPath);
				// The path comes from the message extra, or else imgCacheDir/groupId/imgName. The
				// file is opened only if its canonical path lies inside imgCacheDir; a missing or
				// outside file leaves bmp null and shows no image.
				String imgPath = cachedPath != null ? cachedPath: (ServerConfig.imgCacheDir + "/"+ groupId +"/" + imgName);
				FileInputStream is = null;
				if (isWithinDir(new File(ServerConfig.imgCacheDir), new File(imgPath))) {
					try {
						is = new FileInputStream(imgPath);
					} catch (FileNotFoundException e) {
					}
				}
				if (is != null) {
					bmp = BitmapFactory.decodeStream(is);
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				
			} else {
		
				bmp = decodeBitmap(imgSrc);	
			}
			
			if (bmp != null) {
				
				//处理图片大小
				int width = bmp.getWidth();
				int height = bmp.getHeight();

				// Each factor fits the image into a 350 px box on a 480×800 reference screen,
				// scaled to the real screen. Example on 480×800 with a 700×200 image: scaleh =
				// 350/200 = 1.75, scalew = 350/700 = 0.5.
				double scaleh = ServerConfig.screenHeight / 800.0 * 350.0 / height;
				double scalew = ServerConfig.screenWidth / 480.0 * 350.0 / width;
				float scale;
				// The image is never enlarged. Otherwise the smaller factor below 1 wins, so the
				// example above uses 0.5, giving a 350×100 image.
				if (scaleh >= 1 && scalew >= 1) {
					//不缩放
					scale = 1;
				} else if (scaleh >= 1 && scalew < 1) {
					//宽度缩小
					scale = (float) scalew;
				} else if (scaleh < 1 && scalew >= 1) {
					//高度缩小
					scale = (float) scaleh;
				} else {
					//都缩小
					if (scaleh > scalew) {
						scale = (float) scalew;
					} else {
						scale = (float) scaleh;
					}
				}
				Matrix matrix = new Matrix();
				
				matrix.postScale(scale, scale);

				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),matrix, true);
				
				image.setImageBitmap(bmp);
				image.setMaxHeight(0);
				image.setMinimumHeight(0);
				
				dialogBuilder.setView(image);
			}
		}

		//按钮
		if (popupBean.getItems().size() >= 1) {
			final PopupButton btn = (PopupButton) popupBean.getItems().get(0);
			dialogBuilder.setPositiveButton(btn.getLabel(), new PositiveClickListener(this, popupBean));
		}
		if (popupBean.getItems().size() >= 2) {
			final PopupButton btn = (PopupButton) popupBean.getItems().get(1);
			dialogBuilder.setNeutralButton(btn.getLabel(), new NeutralClickListener(this, popupBean));
		}
		if (popupBean.getItems().size() >= 3) {
			final PopupButton btn = (PopupButton) popupBean.getItems().get(2);
			dialogBuilder.setNegativeButton(btn.getLabel(), new NegativeClickListener(this, popupBean));
		}

		// onStart can run again on the same activity, so any earlier dialog is dismissed and only
		// one is shown.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = dialogBuilder.create();
		dialog.show();

		//监听返回键
		dialog.setOnKeyListener(new PopupKeyListener(this));
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. A separator is
	 * appended so that a sibling such as /data/cache2/a does not match base /data/cache. A path
	 * like /data/cache/../x resolves to /data/x and fails. Any IOException returns false.
	 */
	private static boolean isWithinDir(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns null when the string is not valid Base64 or the bytes are not a decodable image;
	 * exceptions are swallowed.
	 */
	private Bitmap decodeBitmap(String str) {
		Bitmap bmp = null;
		byte[] imgSrc = null;
		try {
			imgSrc = Base64.decode(str, Base64.DEFAULT);
			bmp = BitmapFactory.decodeByteArray(imgSrc, 0, imgSrc.length);
		} catch (Exception e) {
		}
		return bmp;
	}

}
