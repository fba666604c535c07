/*
 * Reacts to the ENABLE_SILENT message by enabling device administration through the injected
 * MdmDeviceAdministrationManager. It then reports the outcome to the message bus as either
 * onEnableSuccess or onEnableCanceled.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.ag.k;
import net.quaritor.mobicontrol.ai.c;
import net.quaritor.mobicontrol.ai.d;
import net.quaritor.mobicontrol.ai.g;
import net.quaritor.mobicontrol.ai.h;
import net.quaritor.mobicontrol.ai.l;
import net.quaritor.mobicontrol.ai.q;

import org.jetbrains.annotations.NotNull;

@l(a = @q(a = "net.quaritor.mobicontrol.admin.ENABLE_SILENT"))
public class MdmDeviceAdminListener implements g {

    private final MdmDeviceAdministrationManager mdmDeviceAdministrationManager;
    private final d messageBus;
    private final k logger;

    @Inject
    public MdmDeviceAdminListener(@NotNull final MdmDeviceAdministrationManager mdmDeviceAdministrationManager,
                                  @NotNull final d messageBus,
                                  @NotNull final k logger) {
        this.mdmDeviceAdministrationManager = mdmDeviceAdministrationManager;
        this.messageBus = messageBus;
        this.logger = logger;
    }


    @Override
    public void receive(final c message) throws h {
        logger.a("MdmDeviceAdminListener][receive] message: %s", message);

        // A message that fails this check against the ENABLE_SILENT name gets only the logger call
        // above and no reply on the bus.
        if (message.b("net.quaritor.mobicontrol.admin.ENABLE_SILENT")) {
            logger.a("MdmDeviceAdminListener][receive] start device admin");
            try {
                mdmDeviceAdministrationManager.enableAdmin();
                messageBus.b(c.a("net.quaritor.mobicontrol.admin.onEnableSuccess"));
            } catch (final Exception e) {
                messageBus.b(c.a("net.quaritor.mobicontrol.admin.onEnableCanceled"));
                throw new h(e);
            }
        }
    }
}
