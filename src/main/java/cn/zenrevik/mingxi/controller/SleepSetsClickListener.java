/*
 * Turns a tap on one of seven radio buttons into an episode count in the owner's sleepMode, with
 * -1 meaning off; nothing takes effect until SleepSetsController.apply.
 */
package cn.zenrevik.mingxi.controller;

import android.view.View;

import cn.zenrevik.mingxi.R;

/** 集数定时的单选点监听器　 */
class SleepSetsClickListener implements View.OnClickListener {

	final SleepSetsController owner;

	SleepSetsClickListener(SleepSetsController owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sleep_sets_0:
			owner.sleepMode = -1;
			break;
		case R.id.sleep_sets_1:
			owner.sleepMode = 1;
			break;
		case R.id.sleep_sets_2:
			owner.sleepMode = 2;
			break;
		case R.id.sleep_sets_3:
			owner.sleepMode = 3;
			break;
		case R.id.sleep_sets_4:
			// From here on, ids and values differ: sets_4 means 5, sets_5 means 10, sets_6 means
			// 15.
			owner.sleepMode = 5;
			break;
		case R.id.sleep_sets_5:
			owner.sleepMode = 10;
			break;
		case R.id.sleep_sets_6:
			owner.sleepMode = 15;
			break;
		}
	}
}
