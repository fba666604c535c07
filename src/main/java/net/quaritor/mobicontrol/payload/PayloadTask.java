package net.quaritor.mobicontrol.payload;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.payloadregistry.PayloadRegistry;
import net.quaritor.mobicontrol.payloadregistry.PayloadType;
import net.quaritor.mobicontrol.pipeline.CommandPipeline;

/**
 * A payload that the agent applies, rolls back and wipes; subclasses do each step. The steps run in
 * the caller's thread, so their failures reach the caller.
 */
public abstract class PayloadTask {
    private final AdminContext adminContext;

    protected PayloadTask(AdminContext adminContext, CommandPipeline pipeline, PayloadRegistry payloadRegistry) {
        this.adminContext = adminContext;
    }

    public void apply() throws PayloadException {
        doApply();
    }

    public void rollback() throws PayloadException {
        doRollback();
    }

    public void wipe() throws PayloadException {
        doWipe();
    }

    protected AdminContext getAdminContext() {
        return adminContext;
    }

    protected abstract PayloadType getPayloadType();

    protected abstract void doApply() throws PayloadException;

    protected abstract void doRollback() throws PayloadException;

    protected abstract void doWipe() throws PayloadException;
}
