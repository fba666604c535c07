package net.quaritor.request.factory;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.request.Request;

/**
 * Makes the request of one message type.
 */
public interface RequestFactory {
    Request create(Logger logger);
}
