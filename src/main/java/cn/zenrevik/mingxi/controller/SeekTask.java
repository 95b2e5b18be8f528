package cn.zenrevik.mingxi.controller;

/**
 * Forwards the seek position to mediaControlView, which must be non-null when run.
 */
class SeekTask
  implements Runnable
{
  final PlayEventRelay callback;
  private final long value;

  SeekTask(PlayEventRelay callback, long value)
  {
    this.callback = callback;
    this.value = value;
  }

  @Override
  public void run()
  {
    PlayController.mediaControlView.setBufferDuration(this.value);
  }
}
