package cn.zenrevik.mingxi.controller;

/**
 * Calls progressListener.onStop, which must be non-null when this runs.
 */
class StopPlayerTask
  implements Runnable
{
  final PlayServiceCallback callback;

  StopPlayerTask(PlayServiceCallback callback)
  {
    this.callback = callback;
  }

  @Override
  public void run()
  {
    PlayController.progressListener.onStop();
  }
}
