/*
 * Runnable that carries a seek-range event, captured at construction, to the UI. It works only
 * through PlayController's static uiHandler and eventListener, so it acts on whatever they hold
 * when it runs.
 */
package cn.zenrevik.mingxi.controller;

/**
 * First posts a message with false to uiHandler. It then passes playing and the three flags to
 * onSeekRange, but only when eventListener is set.
 */
class SeekRangeTask
  implements Runnable
{
  final PlayEventRelay callback;
  private final int flagA;
  private final int flagB;
  private final int flagC;
  private final boolean playing;

  SeekRangeTask(PlayEventRelay callback, boolean playing, int flagA, int flagB, int flagC)
  {
    this.callback = callback;
    this.playing = playing;
    this.flagA = flagA;
    this.flagB = flagB;
    this.flagC = flagC;
  }

  @Override
  public void run()
  {
    PlayController.uiHandler.sendMessage(PlayController.uiHandler.obtainMessage(134217730, Boolean.valueOf(false)));
    // The listener is read when the task runs, not when it is built. If it has been cleared in
    // between, the callback is skipped, but the handler message has already gone out.
    if (PlayController.eventListener != null)
      PlayController.eventListener.onSeekRange(this.playing, this.flagA, this.flagB, this.flagC);
  }
}
