package cn.zenrevik.mingxi.controller;

/**
 * Calls mediaControlView.resetViews, which must be non-null when this runs.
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
    PlayController.mediaControlView.resetViews();
  }
}
