/*
 * Adds the BubbleLayout as a system-alert overlay window and starts the BubbleHandler poll that
 * shows it only on the home screen. On destroy it stops the poll, removes the window and releases
 * the layout's receiver and bindings. The view and the shown/home flags are static so the handler
 * reaches them, and PlayQueue is given this service as its bubble context. A "com.bubble.stop"
 * start command hides the bubble and stops the service.
 */
package cn.zenrevik.mingxi.bubble;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.media.PlayQueue;

import java.util.ArrayList;
import java.util.List;

public class BubbleService extends Service{
	private WindowManager windowManager;
	private final WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams();
	/**
	 * Both flags are read and written by BubbleHandler on each poll tick.
	 */
	static boolean bubbleShown=false;
	static boolean onHomeScreen=false;
	private ActivityManager activityManager=null;
	Handler handler=new BubbleHandler(this);
	static BubbleLayout bubbleView;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.d("BubbleService", "onCreate()");
		super.onCreate();
		this.windowManager=(WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		// The handler belongs to the main looper, so this first tick runs only after onCreate
		// returns, by which time bubbleView has been inflated and added.
		handler.sendEmptyMessage(100011);
		PlayQueue.mBubbleContext=this;
		// A system-alert window needs the overlay permission; if addView throws, the service stops
		// itself below.
		layoutParams.type=WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// NOT_TOUCH_MODAL sends touches outside the bubble to the windows behind it, and
		// NOT_FOCUSABLE keeps key input away from it.
		layoutParams.flags=WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.width=WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.format=PixelFormat.RGBA_8888;
		layoutParams.gravity=Gravity.LEFT|Gravity.TOP;
		// Starts at the display's right edge, 220 px from the top.
		layoutParams.x=windowManager.getDefaultDisplay().getWidth();
		layoutParams.y=220;
		// Static, so BubbleHandler reaches it. onDestroy drops it, so each service inflates its own.
		if(bubbleView==null){
			bubbleView=(BubbleLayout) LayoutInflater.from(this).inflate(R.layout.bubble_layout, null);
		}
		bubbleView.setWindowManager(windowManager);
		bubbleView.setParams(layoutParams);
		try {
			windowManager.addView(bubbleView, layoutParams);
			updatePlayIcon();
		} catch (Exception e) {
			e.printStackTrace();
			BubbleService.this.stopSelf();
		}
	}
	
	@Override
	public void onDestroy() {
		handler.removeMessages(100011);
		// The view has a parent only if addView succeeded, so this guard covers the case where
		// onCreate failed and called stopSelf.
		if(bubbleView.getParent()!=null){
			windowManager.removeView(bubbleView);
		}
		bubbleView.release();
		bubbleView=null;
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("BubbleService", "onStartCommand()");
		// The system can restart the service with a null intent, and there is no action to check
		// then.
		if(intent==null){
			return super.onStartCommand(intent, flags, startId);
		}
		if("com.bubble.stop".equals(intent.getAction())){
			//隐藏气泡	
			bubbleView.setVisibility(View.GONE);
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId); 
	}
	/**
	 * Collects the package of every activity that answers the home intent, which means the
	 * installed launchers.
	 */
	private List getHomePackages(){
		List names=new ArrayList();
		PackageManager packageManager=getPackageManager();
		Intent intent=new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> infos=packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for(ResolveInfo ri:infos){
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}
	final boolean isHomeForeground(){
		if(activityManager==null){
			activityManager=(ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		}
		// Takes the top activity of the most recent running task and reports true when its package
		// is one of the launchers.
		String packName=activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
		if(getHomePackages().contains(packName)){
			return true;
		}
		return false;
	}
	
	/**
	 * Picks the icon once at creation from PlayQueue.mPlaying.
	 */
	private void updatePlayIcon() {
			if(PlayQueue.mPlaying){
				BubbleLayout.getImgBubble().setImageResource(R.drawable.img_player_playing);
			}else{
				BubbleLayout.getImgBubble().setImageResource(R.drawable.img_player_paused);
			}
		}
}
