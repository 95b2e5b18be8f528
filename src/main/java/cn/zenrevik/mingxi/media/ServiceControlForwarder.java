package cn.zenrevik.mingxi.media;

/**
 * Maps player start and stop onto PreCacheController. preCacheController is set in onCreate, so the
 * null checks cover earlier callbacks.
 */
class ServiceControlForwarder implements PlaybackObserver {
    final PlayService service;

    ServiceControlForwarder(PlayService service) {
        this.service = service;
    }

    @Override
    public void onStart() {
        if (service.preCacheController != null)
            service.preCacheController.preCacheNext();
    }

    @Override
    public void onStop() {
        if (service.preCacheController != null)
            service.preCacheController.reset();
    }
}
