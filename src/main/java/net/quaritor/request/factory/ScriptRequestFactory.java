/*
 * Produces a ScriptRequest for each call from the supplied logger and the StoragePaths injected
 * once at construction. All requests from one factory share those paths.
 */
package net.quaritor.request.factory;

import com.google.inject.Inject;

import net.quaritor.request.Request;
import net.quaritor.request.ScriptRequest;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.storage.StoragePaths;

/**
 * Factory for creating {@link ScriptRequest}
 */
public class ScriptRequestFactory implements RequestFactory {

    private final StoragePaths storagePaths;

    @Inject
    public ScriptRequestFactory(final StoragePaths storagePaths) {
        this.storagePaths = storagePaths;
    }

    @Override
    public Request create(final Logger logger) {
        return new ScriptRequest(logger, storagePaths);
    }
}
