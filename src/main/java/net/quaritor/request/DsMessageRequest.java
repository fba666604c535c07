package net.quaritor.request;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import net.quaritor.mobicontrol.ds.message.DsMessage;

/**
 * A message for the deployment server's log (type 80): the bus message's text, type and level as
 * one JSON object.
 */
public class DsMessageRequest extends Request {
    public static final int TYPE = 80;

    private final String payload;

    public DsMessageRequest(Bundle data) {
        super(TYPE);
        Map<String, String> fields = new LinkedHashMap<>();
        for (String key : new String[]{DsMessage.TEXT, DsMessage.TYPE, DsMessage.LEVEL}) {
            fields.put(key, data.getString(key));
        }
        payload = new JSONObject(fields).toString();
    }

    @Override
    protected String getPayload() {
        return payload;
    }
}
