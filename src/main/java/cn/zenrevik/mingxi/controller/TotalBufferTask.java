package cn.zenrevik.mingxi.controller;

/**
 * Passes mTotalBuffer and value to progressController, which must be non-null when this runs.
 */
class TotalBufferTask
  implements Runnable
{
  final PlayEventRelay callback;
  private final long value;

  TotalBufferTask(PlayEventRelay callback, long value)
  {
    this.callback = callback;
    this.value = value;
  }

  @Override
  public void run()
  {
    PlayController.progressController.updateBuffer(PlayController.mTotalBuffer, this.value);
  }
}
