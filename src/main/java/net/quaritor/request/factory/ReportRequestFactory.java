/*
 * Creates ReportRequest objects from a per-call logger and the DataProvider injected at
 * construction. create returns the general Request type by delegating to createRequest. Callers
 * that need the ReportRequest type can call createRequest directly.
 */
package net.quaritor.request.factory;

import com.google.inject.Inject;

import net.quaritor.request.Request;
import net.quaritor.request.ReportRequest;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.data.DataProvider;

/**
 * Factory for creating {@link ReportRequest}
 */
public class ReportRequestFactory implements RequestFactory {
    private final DataProvider provider;

    @Inject
    public ReportRequestFactory(final DataProvider provider) {
        this.provider = provider;
    }


    @Override
    public Request create(final Logger logger) {
        return createRequest(logger);
    }

    public ReportRequest createRequest(final Logger logger) {
        return new ReportRequest(logger, provider);
    }

}
