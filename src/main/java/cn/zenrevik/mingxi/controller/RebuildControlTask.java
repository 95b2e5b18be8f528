/*
 * Carries no data. It only defers a static PlayController.createControlView call to whoever runs
 * it.
 */
package cn.zenrevik.mingxi.controller;

/**
 * Runs PlayController.createControlView on whichever thread executes this runnable.
 */
class RebuildControlTask
  implements Runnable
{
  final PlayEventRelay callback;

  RebuildControlTask(PlayEventRelay callback)
  {
    this.callback = callback;
  }

  @Override
  public void run()
  {
    PlayController.createControlView();
  }
}
