package cn.zenrevik.mingxi.controller;

/**
 * Runs PlayController.createControlView on whichever thread executes this runnable.
 */
class ResetPlayerTask
  implements Runnable
{
  final PlayEventRelay callback;

  ResetPlayerTask(PlayEventRelay callback)
  {
    this.callback = callback;
  }

  @Override
  public void run()
  {
    PlayController.createControlView();
  }
}
