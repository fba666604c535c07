/*
 * Reacts to the ENABLE_SILENT message by enabling device administration through the injected
 * MdmDeviceAdministrationManager. It then reports the outcome to the message bus as either
 * onEnabled or onEnableCanceled.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageException;
import net.quaritor.mobicontrol.messagebus.MessageFilter;
import net.quaritor.mobicontrol.messagebus.MessageHandler;
import net.quaritor.mobicontrol.messagebus.MessageReceiver;

import org.jetbrains.annotations.NotNull;

@MessageHandler(@MessageFilter("net.quaritor.mobicontrol.admin.ENABLE_SILENT"))
public class MdmDeviceAdminListener implements MessageReceiver {

    private final MdmDeviceAdministrationManager mdmDeviceAdministrationManager;
    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    public MdmDeviceAdminListener(@NotNull final MdmDeviceAdministrationManager mdmDeviceAdministrationManager,
                                  @NotNull final MessageBus messageBus,
                                  @NotNull final Logger logger) {
        this.mdmDeviceAdministrationManager = mdmDeviceAdministrationManager;
        this.messageBus = messageBus;
        this.logger = logger;
    }


    @Override
    public void receive(final Message message) throws MessageException {
        logger.debug("MdmDeviceAdminListener][receive] message: %s", message);

        // A message that fails this check against the ENABLE_SILENT name gets only the logger call
        // above and no reply on the bus.
        if (message.isDestination("net.quaritor.mobicontrol.admin.ENABLE_SILENT")) {
            logger.debug("MdmDeviceAdminListener][receive] start device admin");
            try {
                mdmDeviceAdministrationManager.enableAdmin();
                messageBus.sendMessage(Message.create("net.quaritor.mobicontrol.admin.onEnabled"));
            } catch (final Exception e) {
                messageBus.sendMessage(Message.create("net.quaritor.mobicontrol.admin.onEnableCanceled"));
                throw new MessageException(e);
            }
        }
    }
}
