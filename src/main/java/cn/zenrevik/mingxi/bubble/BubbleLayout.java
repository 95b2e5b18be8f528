/*
 * Floating bubble that the user drags around the screen through its window layout; when the finger
 * lifts, it snaps to the left or right edge. A tap, counted as less than 5 px of vertical travel,
 * either starts the most recently played book or broadcasts a pause. Each tap also starts and
 * binds the play and download services. release() undoes those bindings and the media-button
 * receiver that the constructor registers. setWindowManager and setParams must be called before
 * any touch arrives, because moving the bubble updates the window through them.
 */
package cn.zenrevik.mingxi.bubble;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zenrevik.mingxi.App;
import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.database.MusicDatabase;
import cn.zenrevik.mingxi.download.DownloadService;
import cn.zenrevik.mingxi.media.MediaBtnReceiver;
import cn.zenrevik.mingxi.media.PlayBinder;
import cn.zenrevik.mingxi.media.PlayService;
import cn.zenrevik.mingxi.model.ChapterBook;
import cn.zenrevik.mingxi.model.PlaySource;
import cn.zenrevik.mingxi.play.PlayLauncher;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.PlayerState;
import cn.zenrevik.mingxi.util.UmengStats;
import cn.zenrevik.mingxi.view.InitiateFragmentActivity;

public class BubbleLayout extends RelativeLayout implements View.OnClickListener{
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private int statusBarOffset;//状态栏高度，此值用于将全局坐标转换成窗口坐标
	private int screenWidth;
	private int screenHeight;
	private float downY;
	private float touchStartX;
	private float touchStartY;
	private float rawX;
	private float rawY;
	/**
	 * Static so BubbleService can set the play/pause icon through getImgBubble; it is assigned in
	 * onFinishInflate.
	 */
	private static ImageView imgBubble;
	static PlayBinder playService=null;
	/**
	 * Only PlayServiceConnection sets this, so bindPlayService keeps rebinding on every tap until
	 * the connection reports back.
	 */
	boolean playServiceBound=false;
	/**
	 * Static because the shared static DownloadServiceConnection updates it.
	 */
	static boolean downloadBound=false;
	private static ServiceConnection downloadConnection=new DownloadServiceConnection();
	private ServiceConnection playConnection=new PlayServiceConnection(this);
	
	public BubbleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		IntentFilter intentFilter=new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		// Maximum priority so this receiver gets ordered media-button broadcasts before
		// lower-priority receivers.
		intentFilter.setPriority(Integer.MAX_VALUE);
		intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
		this.getContext().registerReceiver(InitiateFragmentActivity.mediaBtnReceiver, intentFilter);
		// Fixed 25 dp estimate rather than the measured bar: at density 2.0 it gives 50 px.
		this.statusBarOffset=(int)(25*getResources().getDisplayMetrics().density);//得通过状态栏高度来计算
		this.screenWidth=getResources().getDisplayMetrics().widthPixels;
		this.screenHeight=getResources().getDisplayMetrics().heightPixels;
		MediaBtnReceiver.setMediaButtonRegistered(App.getInstance(), true);
	}
	
	@Override
	public void onClick(View v) {
		bindPlayService();
		bindDownloadService();
		startPlayback();
		UmengStats.reportEvent("BubbleClickEvent");
	}
	
	private void startPlayback(){
		// The flag picks the action: false starts the latest recent book, true broadcasts
		// "kw.mingxi.pause" for the player to handle.
		if(!PlayerState.isFirstClickPlayBtn){
			if(!CommonUtil.isSdCardMounted()){
				CommonUtil.showToast(AppConstants.TIP_NO_SDCARD_PLAY);
			}else{
				// 10 MB or less of free external space refuses playback with a toast.
				if(CommonUtil.getAvailableSdSizeMb()<=10){
					CommonUtil.showToast(AppConstants.TIP_NO_SPACE);
					return;
				}
				ChapterBook book=MusicDatabase.getInstance().getLatestRecent();
				if(book==null){
					CommonUtil.showToast(AppConstants.TIP_PLAYING_NONE);
				}else{
					PlaySource playSrc=new PlaySource();
					playSrc.statType=book.tableId;
					playSrc.playSrc="最近收听";
					PlayLauncher.playBookFromContext(book, -1, book.chapterIndex, getContext(),playSrc);
					PlayerState.IS_BUBBLE_FIRST=true;
				}
			}
		}else{	
			Intent intent=new Intent("kw.mingxi.pause");
			getContext().sendBroadcast(intent);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		imgBubble=(ImageView)findViewById(R.id.bubble_img);
		imgBubble.setOnClickListener(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepts every touch, so the image child never gets one directly; its click arrives
		// only through performClick in ACTION_UP.
		return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		rawX=event.getRawX();
		rawY=event.getRawY()-statusBarOffset;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//j记录触点相对View的坐标，用于随后的坐标转换以刷新显示
			touchStartX=event.getX();
			touchStartY=event.getY();
			downY=rawY;
			break;
		case MotionEvent.ACTION_MOVE:
			//调用View的invalidate()的方法无法实现ViewGroup的刷新，需要调用WindowManager.updateViewLayout()
			updateLayoutPosition();
			break;
		case MotionEvent.ACTION_UP:
			// Snap first, then apply: updateLayoutPosition still subtracts the offsets recorded at
			// ACTION_DOWN, because they are cleared only afterwards.
			snapToEdge((int)rawX,(int)rawY);
			updateLayoutPosition();
			touchStartY=touchStartX=0;
			// Only vertical travel is checked: down at rawY 300 and up at 303 gives 3, which
			// counts as a tap even after a long horizontal drag.
			if(rawY-downY<5.0f&&rawY-downY>-5.0f){
				imgBubble.performClick();
			}
			break;
		}
		return true;
	}

	private void updateLayoutPosition() {
		// Window origin is the finger position minus the touch offset inside the view, so the
		// grabbed point stays under the finger: rawX 400 with offset 30 gives x 370.
		layoutParams.x=(int) (rawX-touchStartX);
		layoutParams.y=(int) (rawY-touchStartY);
		windowManager.updateViewLayout(this, layoutParams);
	}
	protected final void bindPlayService(){
		if(!playServiceBound){
			// Started as well as bound, so the service keeps running after release() unbinds it.
			this.getContext().startService(new Intent(this.getContext(),PlayService.class));
			this.getContext().bindService(new Intent(this.getContext(),PlayService.class), playConnection,Context.BIND_AUTO_CREATE);
		}
	}
	protected final void bindDownloadService(){
		if(!downloadBound){
			this.getContext().startService(new Intent(this.getContext(),DownloadService.class));
			this.getContext().bindService(new Intent(this.getContext(),DownloadService.class), downloadConnection,Context.BIND_AUTO_CREATE);
		}
	}
	/**
	 * Chooses an edge by comparing x with half of (screen width minus bubble width): at 1080 px
	 * wide with a 120 px bubble the split is 480, so x 500 moves to rawX 1080 and x 300 moves to 0
	 * with rawY set to y.
	 */
	public final void snapToEdge(int x,int y){
		if(x==-1&&y==-1){
			rawY=(screenHeight-imgBubble.getMeasuredHeight())/2; 
			rawX=0;
		}
		if(x>(screenWidth-imgBubble.getMeasuredWidth())/2){
			rawX=screenWidth;
		}else{
			rawX=0;
			rawY=y;
		}
	}
	
	/** Undoes the constructor's receiver and the taps' bindings when the service that shows it ends. */
	final void release(){
		// Matches the single registration in the constructor, so call this at most once per
		// instance.
		getContext().unregisterReceiver(InitiateFragmentActivity.mediaBtnReceiver);
		if(playServiceBound){
			getContext().unbindService(playConnection);
			playServiceBound=false;
		}
		if(downloadBound){
			getContext().unbindService(downloadConnection);
			downloadBound=false;
		}
	}

	public final void setWindowManager(WindowManager windowManager) {
		this.windowManager=windowManager;
	}
	public final void setParams(WindowManager.LayoutParams layoutParams) {
		this.layoutParams=layoutParams;
	}
	/**
	 * Null until a BubbleLayout has finished inflating.
	 */
	public static ImageView getImgBubble() {
		return imgBubble;
	}
}
