/*
 * Applies a position captured at construction to progressController. It pairs that position with
 * PlayController.mDuration, which is read when the task runs, not when it was built.
 */
package cn.zenrevik.mingxi.controller;

/**
 * Passes mDuration and value to progressController, which must be non-null when this runs.
 */
class PositionUpdateTask
  implements Runnable
{
  final PlayEventRelay callback;
  private final long value;

  PositionUpdateTask(PlayEventRelay callback, long value)
  {
    this.callback = callback;
    this.value = value;
  }

  @Override
  public void run()
  {
    PlayController.progressController.updateProgress(PlayController.mDuration, this.value);
  }
}
