/*
 * Captures one long when built and applies it later. The value forwarded is the one given at
 * construction, not whatever PlayController holds when the task runs.
 */
package cn.zenrevik.mingxi.controller;

/**
 * Forwards the file length (total buffer) to progressController as its buffer duration;
 * progressController must be non-null when run.
 */
class BufferDurationTask
  implements Runnable
{
  final PlayEventRelay callback;
  private final long value;

  BufferDurationTask(PlayEventRelay callback, long value)
  {
    this.callback = callback;
    this.value = value;
  }

  @Override
  public void run()
  {
    PlayController.progressController.setBufferDuration(this.value);
  }
}
