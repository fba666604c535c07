/*
 * Guice injects DefaultLockdownProcessor wherever this interface is asked for and no other binding
 * is given. Reapplying and registering the rollback action report failure as PayloadException;
 * rollback, starting and switching report it as LockdownException.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.inject.ImplementedBy;

import net.quaritor.mobicontrol.payload.PayloadException;

/**
 * Starts, applies, switches and rolls back lockdown.
 */
@ImplementedBy(DefaultLockdownProcessor.class)
public interface LockdownProcessor {
    void reapplyLockdown() throws PayloadException;

    void onFeatureRollback() throws LockdownException;

    boolean isLockdownEnabled();

    void startLockdown() throws LockdownException;

    void switchProfile(LockdownProfile profile, String scriptName) throws LockdownException;

    void registerRollbackAction() throws PayloadException;

    boolean isLockdownActive();
}
