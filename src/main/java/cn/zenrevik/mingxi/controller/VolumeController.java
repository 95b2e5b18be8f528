/*
 * Binds the music-stream volume to a seek bar: any progress change writes the new level straight
 * to AudioManager. The add and subtract buttons only close the volume popup. All state is static,
 * so constructing a new instance rebinds every instance to the latest activity, audio manager and
 * seek bar.
 */
package cn.zenrevik.mingxi.controller;

import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.SeekBar;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.util.Logger;

public class VolumeController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	 //系统的播放音量控制类
	private static AudioManager audioManager;
	private static FragmentActivity activity;
	//播放的最大音量
	private static int maxVolume;
	//设置播放音量的进度条
	private static SeekBar seekBar;

	/**
	 * 构造初始化，先设置两个变量，和进度条
	 * @param fragmentActivity
	 * @param audioManager
	 */
	public VolumeController(FragmentActivity fragmentActivity, AudioManager audioManager) {
		activity = fragmentActivity;
		VolumeController.audioManager = audioManager;
		// The bar's maximum is set to the stream maximum, so progress maps one to one onto volume
		// steps; a maximum of 15 gives progress 0 to 15.
		seekBar = (SeekBar) activity.findViewById(R.id.bf_volume_seekbar);
		//监听拖动进度条事件
		seekBar.setOnSeekBarChangeListener(this);
		//获取当前播放的最大音量
		maxVolume = VolumeController.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		//设置seekBar的最大进度值
		seekBar.setMax(maxVolume);
		activity.findViewById(R.id.bf_subtract_volume).setOnClickListener(this);
		activity.findViewById(R.id.bf_add_volume).setOnClickListener(this);
	}

	//设置进度条的进度
	public final void setVolumeProgress(int progress) {
		//当前音量
		Logger.info("volumeha", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + "");
		// SeekBar.setProgress fires onProgressChanged when the value changes, so this call also
		// writes the volume to AudioManager.
		seekBar.setProgress(progress);
	}

	//点击事件响应
	@Override
	public final void onClick(View view) {
		// Both buttons only hide the popup; neither changes the volume in this method.
		switch(view.getId()) {
		case R.id.bf_subtract_volume:
			activity.findViewById(R.id.bf_volume_pop).setVisibility(View.GONE);
			break;
		case R.id.bf_add_volume:
			activity.findViewById(R.id.bf_volume_pop).setVisibility(View.GONE);
			break;
		}
	}

	//拖动后的进度值
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		//设置AudioManager，设置播放音量
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	/**
	 * Touch start and stop need no handling, because the volume is applied on every progress
	 * change, whether fromUser is true or false.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
