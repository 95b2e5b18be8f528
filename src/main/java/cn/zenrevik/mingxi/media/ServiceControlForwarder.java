package cn.zenrevik.mingxi.media;

/**
 * Maps player start and stop onto PreCacheController. mediaNotifier is set in onCreate, so the
 * null checks cover earlier callbacks.
 */
class ServiceControlForwarder implements PlaybackObserver {
    final PlayService service;

    ServiceControlForwarder(PlayService service) {
        this.service = service;
    }

    @Override
    public void onStart() {
        if (service.mediaNotifier != null)
            service.mediaNotifier.play2();
    }

    @Override
    public void onStop() {
        if (service.mediaNotifier != null)
            service.mediaNotifier.reset();
    }
}
