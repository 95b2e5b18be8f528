/*
 * Holds one download row's views. They are found once when the row is inflated and stored as the
 * view's tag, so getView reuses them when the row is recycled.
 */
package cn.zenrevik.mingxi.controller;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class DownloadViewHolder {
	TextView percentView;
	TextView sizeView;
	TextView nameView;
	ImageView statusIcon;
	ProgressBar progressBar;
	Button actionButton;
}
