/*
 * The long captured in the constructor is applied when the task runs, through the static
 * progressController rather than the stored relay.
 */
package cn.zenrevik.mingxi.controller;

/**
 * Forwards the duration to progressController, which must be non-null when run.
 */
class DurationUpdateTask
  implements Runnable
{
  final PlayEventRelay callback;
  private final long value;

  DurationUpdateTask(PlayEventRelay callback, long value)
  {
    this.callback = callback;
    this.value = value;
  }

  @Override
  public void run()
  {
    PlayController.progressController.setDuration(this.value);
  }
}
