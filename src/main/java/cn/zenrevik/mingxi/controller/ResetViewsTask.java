package cn.zenrevik.mingxi.controller;

/**
 * Calls mediaControlView.resetViews, which must be non-null when this runs.
 */
class ResetViewsTask
  implements Runnable
{
  final PlayEventRelay callback;

  ResetViewsTask(PlayEventRelay callback)
  {
    this.callback = callback;
  }

  @Override
  public void run()
  {
    PlayController.mediaControlView.resetViews();
  }
}
