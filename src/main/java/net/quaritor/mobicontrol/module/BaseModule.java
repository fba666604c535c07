package net.quaritor.mobicontrol.module;

import com.google.inject.AbstractModule;

/**
 * Base of the agent's Guice modules.
 */
public class BaseModule extends AbstractModule {
    @Override
    protected void configure() {
    }
}
