/*
 * Creates UploadRequest objects that combine a per-call logger with the key string and the
 * DataStore injected at construction. Every request from one factory therefore receives the same
 * key and store.
 */
package net.quaritor.request.factory;

import com.google.inject.Inject;

import net.quaritor.request.Request;
import net.quaritor.request.UploadRequest;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.data.DataStore;

/**
 * Factory for creating {@link UploadRequest}
 */
public class UploadRequestFactory implements RequestFactory {
    private final String key;
    private final DataStore store;

    @Inject
    public UploadRequestFactory(final String key, final DataStore store) {
        this.key = key;
        this.store = store;
    }

    @Override
    public Request create(final Logger logger) {
        return new UploadRequest(logger, key, store);
    }
}
