/*
 * Saves each menu checkbox's new state as a boolean preference, except night mode, which goes to
 * the host activity instead. The bubble toggle both saves its flag and starts BubbleService,
 * either plainly or with a stop action. MenuController attaches one instance to all six checkboxes
 * and does not tell them apart, so this class dispatches on the view id.
 */
package cn.zenrevik.mingxi.controller;

import android.content.Intent;
import android.widget.CompoundButton;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.bubble.BubbleService;
import cn.zenrevik.mingxi.util.PreferenceUtil;
import cn.zenrevik.mingxi.view.InitiateFragmentActivity;

/** 菜单中选框的点击监听　 */
class MenuCheckListener implements CompoundButton.OnCheckedChangeListener {

	final MenuController controller;
	
	MenuCheckListener(MenuController controller) {
		this.controller = controller;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.night_mode_checkbox:
            ((InitiateFragmentActivity)controller.activity).setNightMode(isChecked);
            break;
		case R.id.headphone_pause_checkbox:
			PreferenceUtil.putBoolean("sp_headphone_pause",
					isChecked);
			break;
		case R.id.del_download_with_file_checkbox:
			PreferenceUtil.putBoolean(
					"sp_del_download_with_file", isChecked);
			break;
		case R.id.headphone_control_checkbox:
			PreferenceUtil.putBoolean("sp_headphone_control",
					isChecked);
			break;
		case R.id.push_service_control_checkbox:
			PreferenceUtil.putBoolean(
					"sp_push_service_control", isChecked);
			break;
		case R.id.bubble_control_checkbox:
			// The key must be spelled exactly as in MenuController.bindCheckBox, or the box would
			// load a different flag than it saves.
			PreferenceUtil.putBoolean(
					"sp_buble_control", isChecked);
			if(isChecked) {
				Intent intent = new Intent(controller.activity, BubbleService.class);
				controller.activity.startService(intent);
			} else {
				Intent intent = new Intent(controller.activity, BubbleService.class);
				// Turning off also goes through startService, differing from turning on only by
				// this action string.
				intent.setAction("com.bubble.stop");
				controller.activity.startService(intent);
			}
			break;
		}
	}
}
