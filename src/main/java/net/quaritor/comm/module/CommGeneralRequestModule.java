/*
 * Guice module, enabled by default under the name comm-general-req, that maps each
 * GeneralRequestType to its GeneralRequestHandler. The base registration binds Unknown to a
 * singleton DefaultGeneralRequestHandler.
 */
package net.quaritor.comm.module;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.comm.GeneralRequestType;
import net.quaritor.comm.general.DefaultGeneralRequestHandler;
import net.quaritor.comm.general.GeneralRequestHandler;
import net.quaritor.mobicontrol.module.EnabledByDefault;
import net.quaritor.mobicontrol.module.ModuleName;
import net.quaritor.mobicontrol.util.Preconditions;

@EnabledByDefault(value = true)
@ModuleName(value = "comm-general-req")
public class CommGeneralRequestModule extends AbstractModule {
    private MapBinder<GeneralRequestType, GeneralRequestHandler> handlerBinder;
    private boolean handlerRegistered;

    @Override
    protected void configure() {
        handlerBinder = MapBinder.newMapBinder(binder(), GeneralRequestType.class, GeneralRequestHandler.class);
        // The flag is reset before the call and checked after it, so configure fails if an
        // overriding registerHandlers does not call super.registerHandlers.
        handlerRegistered = false;
        registerHandlers(handlerBinder);

        Preconditions.checkState(handlerRegistered, "[CommGeneralRequestModule][configure] Subclass didn't called super.registerHandler()");
    }

    protected void registerHandlers(final MapBinder<GeneralRequestType, GeneralRequestHandler> handlerBinder) {
        handlerBinder.addBinding(GeneralRequestType.Unknown).to(DefaultGeneralRequestHandler.class).in(Singleton.class);

        handlerRegistered = true;
    }
}
