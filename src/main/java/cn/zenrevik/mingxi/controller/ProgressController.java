/*
 * Maps playback times in milliseconds onto a SeekBar scaled 0–100. Primary progress shows the
 * position and secondary progress shows the buffered amount, with time labels beside the bar.
 * updatePlayback feeds duration, position and buffer values. updateProgress sets buffering when
 * playback nears the buffered edge, and updateBuffer clears it and seeks through the listener once
 * enough is buffered. initViews must run before any update, because every update writes to the
 * views it looks up.
 */
package cn.zenrevik.mingxi.controller;

import android.support.v4.app.FragmentActivity;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.media.PlayStatusListener;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.PlayerState;

public class ProgressController implements SeekBar.OnSeekBarChangeListener {

    /**
     * Every bar value is a percentage of the duration: 30 000 ms of 120 000 ms gives
     * 30000*100/120000 = 25.
     */
    public static final int PROGRESS_MAX = 100;

    public long position = 0;
    /**
     * Static, so getDuration works without an instance; each controller's setDuration overwrites
     * it.
     */
    public static long mDuration = 0;
    public long bufferDuration = 0;
    public long bufferPosition = 0;
    public TextView currentTimeView;
    public TextView totalTimeView;
    public SeekBar seekBar;
    public PlayStatusListener listener;
    public boolean buffering = false;
    private long lastSeekTime = 0;
    private boolean tracking = false;
    public FragmentActivity activity;

    public ProgressController(FragmentActivity activity) {
        this.activity = activity;
    }

    public static long getDuration() {
        return mDuration;
    }

    /**
     * A seek is reported to the listener with false and the target in ms; with no listener it is a
     * no-op.
     */
    private void seekTo(int preceding) {
        if (listener != null)
            listener.onPlayChangedWithCode(false, preceding);
    }

    public final void setBufferDuration(long duration) {
        bufferDuration = duration;
    }

    public final void updateProgress(long duration, long msec) {
        setDuration(duration);
        // A negative duration leaves the views as they are, while zero clears them.
        if (mDuration < 0)
            return;

        if (mDuration == 0) {
            resetViews();
            return;
        }
        // While the user drags, the thumb is not moved back by playback updates.
        if (tracking)
            return;
        position = msec;
        if (mDuration > 0 && position >= 0) {
            currentTimeView.setText(CommonUtil.formatMillis(position));
            // Multiplying before dividing keeps long precision: 45 000 ms of 90 000 ms gives 50.
            int preceding = (int) (position * PROGRESS_MAX / mDuration);
            seekBar.setProgress(preceding);

            // A fully buffered track needs no stall check.
            if (bufferPosition == bufferDuration) {
                return;
            }
            // 检测是否播放位置超过缓冲区
            if (!buffering) {
                int buffedPreceding = seekBar.getSecondaryProgress();
                // The lead is converted to ms using bufferDuration: buffered 60, played 58 and
                // bufferDuration 100 000 gives 2*100000/100 = 2000, which is flagged if it is at
                // most BUFFER_PAUSE_LEN.
                if (preceding < buffedPreceding
                        && (buffedPreceding - preceding) * bufferDuration
                                / PROGRESS_MAX <= AppConstants.BUFFER_PAUSE_LEN)
                    buffering = true;
            }
        } else {
            // Reached when the position is negative.
            seekBar.setProgress(0);
        }
    }

    public final void updatePlayback(long bufferDuration, long duration,
            long msec, long bufferPosition) {
        // Buffer and duration are set first so the percentages below use the new values.
        setBufferDuration(bufferDuration);
        setDuration(duration);
        updateProgress(duration, msec);
        updateBuffer(bufferDuration, bufferPosition);
    }

    public final void setListener(PlayStatusListener listener) {
        this.listener = listener;
    }

    protected final void initViews() {
        currentTimeView = (TextView) activity.findViewById(R.id.current_time);
        totalTimeView = (TextView) activity.findViewById(R.id.total_time);
        seekBar = (SeekBar) activity.findViewById(R.id.seek_bar);
        resetViews();
        seekBar.setOnSeekBarChangeListener(this);
    }

    public final void setDuration(long duration) {
        mDuration = duration;
        // Requires totalTimeView from initViews; updateProgress calls this first.
        totalTimeView.setText(CommonUtil.formatMillis(mDuration));
    }

    public final void updateBuffer(long duration, long bufferPosition) {
        setBufferDuration(duration);
        this.bufferPosition = bufferPosition;
        if (duration > 0 && this.bufferPosition >= 0) {
            // Equal values mean buffering has finished, so the secondary bar is filled and the
            // resume check is skipped.
            if (duration == this.bufferPosition) {
                seekBar.setSecondaryProgress(PROGRESS_MAX);
            } else {
                int preceding = (int) (this.bufferPosition * PROGRESS_MAX / duration);
                seekBar.setSecondaryProgress(preceding);

                if (buffering) {
                    int played = seekBar.getProgress();
                    // Resumes once the buffered lead reaches BUFFER_RESUME_LEN, seeking to the
                    // played percentage converted back to ms: 40 of 200 000 ms gives 80 000 ms.
                    if ((preceding - played) * bufferDuration / PROGRESS_MAX >= AppConstants.BUFFER_RESUME_LEN) {
                        seekTo((int) (played * mDuration / PROGRESS_MAX));
                        buffering = false;
                    }
                }
            }
        } else {
            seekBar.setSecondaryProgress(0);
        }
    }

    protected final void resetViews() {
        // The whole reset is skipped while IS_BUBBLE_FIRST is set.
        if (!PlayerState.IS_BUBBLE_FIRST) {
            Logger.debug("BubblePlay", "MainPlayController--resetViews");
            seekBar.setMax(PROGRESS_MAX);
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
            position = 0L;
            mDuration = 0L;
            bufferDuration = 0;
            bufferPosition = 0;
            currentTimeView.setText("00:00");
            totalTimeView.setText("00:00");
        }
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress,
            boolean fromUser) {
        // Only user moves update the label; during a drag it shows the time under the thumb.
        if (mDuration > 0 && fromUser) {
            if (tracking) {
                long msec = progress * mDuration / PROGRESS_MAX;
                currentTimeView.setText(CommonUtil.formatMillis(msec));
            } else if (position > 0) {
                currentTimeView.setText(CommonUtil.formatMillis(position));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
        // Zeroing here makes the 1000 ms check on release pass for every drag.
        lastSeekTime = 0;
        tracking = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
        long now = System.currentTimeMillis();
        if (now - lastSeekTime > 1000) {
            lastSeekTime = now;
            int preceding = bar.getProgress();
            int buffedPreceding = bar.getSecondaryProgress();

            // A seek is issued only for a target inside the buffered part or for the very end (100
            // maps to the full duration); dropping elsewhere issues none.
            if (preceding < buffedPreceding) {
                long msec = preceding * mDuration / PROGRESS_MAX;
                // 缓冲完可以播放
                if (bufferPosition == bufferDuration) {
                    seekTo((int) msec);
                    // 未缓冲，且缓冲余量不超过暂停阈值
                } else if (!buffering
                        && (buffedPreceding - preceding) * bufferDuration
                                / PROGRESS_MAX <= AppConstants.BUFFER_PAUSE_LEN) {
                    seekTo((int) msec);
                    // 缓冲中，且缓冲余量达到恢复阈值
                } else if (buffering
                        && (buffedPreceding - preceding) * bufferDuration
                                / PROGRESS_MAX >= AppConstants.BUFFER_RESUME_LEN) {
                    seekTo((int) msec);
                } else {
                    seekTo((int) msec);
                }
            } else if (preceding == PROGRESS_MAX) {
                seekTo((int) mDuration);
            }
        }
        // Cleared last so playback updates move the thumb again even when no seek was made.
        tracking = false;
    }
}
