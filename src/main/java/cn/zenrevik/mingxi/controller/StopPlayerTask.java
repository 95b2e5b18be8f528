package cn.zenrevik.mingxi.controller;

/**
 * Calls progressListener.onStop, which must be non-null when this runs.
 */
class StopPlayerTask
  implements Runnable
{
  final PlayEventRelay callback;

  StopPlayerTask(PlayEventRelay callback)
  {
    this.callback = callback;
  }

  @Override
  public void run()
  {
    PlayController.progressListener.onStop();
  }
}
