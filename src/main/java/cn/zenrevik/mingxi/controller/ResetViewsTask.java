/*
 * Runnable that resets the views of the shared static PlayController.progressController whenever
 * it is run.
 */
package cn.zenrevik.mingxi.controller;

/**
 * Calls progressController.resetViews, which must be non-null when this runs.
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
    PlayController.progressController.resetViews();
  }
}
