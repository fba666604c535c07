/*
 * Creates an InventoryRequest for each call, combining the caller's logger with the StoragePaths
 * injected once at construction. All requests from one factory therefore share those paths.
 */
package net.quaritor.request.factory;

import com.google.inject.Inject;

import net.quaritor.request.InventoryRequest;
import net.quaritor.request.Request;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.storage.StoragePaths;

/**
 * Factory for creating {@link net.quaritor.request.InventoryRequest}
 */
public class InventoryRequestFactory implements RequestFactory {
    private final StoragePaths storagePaths;

    @Inject
    public InventoryRequestFactory(final StoragePaths storagePaths) {
        this.storagePaths = storagePaths;
    }

    @Override
    public Request create(final Logger logger) {
        return new InventoryRequest(logger, storagePaths);
    }
}
