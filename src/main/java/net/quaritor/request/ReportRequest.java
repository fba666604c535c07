package net.quaritor.request;

import org.json.JSONObject;

import net.quaritor.mobicontrol.data.DataProvider;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * The device-info snapshot (type 22): the device's data as one JSON object, taken when the request is made.
 */
public class ReportRequest extends Request {
    public static final int TYPE = 22;

    private final String payload;

    public ReportRequest(Logger logger, DataProvider provider) {
        super(TYPE);
        payload = new JSONObject(provider.getDeviceInfo()).toString();
        logger.debug("[ReportRequest] %s", payload);
    }

    @Override
    protected String getPayload() {
        return payload;
    }
}
