/*
 * Guice module base that wires the comm layer. It fills integer-keyed MapBinders for incoming
 * message handlers and outgoing request factories, a ConnectionState-keyed MapBinder of state
 * handlers, and singleton bindings for connection, session, sender and state-machine classes.
 * Subclasses supply the CommProvider class for each CommProviderType through registerProviders,
 * and that map is bound as one instance. The handler and factory binders exist only after
 * configure has run, and subclasses can reach them through the getters to add their own entries.
 */
package net.quaritor.comm.module;

import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.comm.CommProvider;
import net.quaritor.comm.CommProviderType;
import net.quaritor.comm.HeartbeatMessage;
import net.quaritor.comm.Type1Message;
import net.quaritor.comm.Type21Message;
import net.quaritor.comm.Type23Message;
import net.quaritor.comm.Type24Message;
import net.quaritor.comm.Type28Message;
import net.quaritor.comm.Type33Message;
import net.quaritor.comm.Type38Message;
import net.quaritor.comm.Type81Message;
import net.quaritor.comm.Type82Message;
import net.quaritor.comm.CommunicationManager;
import net.quaritor.comm.WakeLockManager;
import net.quaritor.comm.communication.connection.ConnectionSettings;
import net.quaritor.comm.communication.connection.ConnectionSupervisor;
import net.quaritor.comm.communication.connection.Connector;
import net.quaritor.comm.communication.connection.DefaultConnectionSettings;
import net.quaritor.comm.communication.connection.DefaultConnector;
import net.quaritor.comm.communication.connection.settings.NetworkSettingsProvider;
import net.quaritor.comm.communication.connection.settings.ProxyAddressProvider;
import net.quaritor.comm.communication.connection.settings.ServerAddressProvider;
import net.quaritor.comm.communication.module.providers.ConnectedStateProvider;
import net.quaritor.comm.communication.module.providers.ConnectingStateProvider;
import net.quaritor.comm.communication.module.providers.ConnectingToEnrollmentServerStateProvider;
import net.quaritor.comm.communication.module.providers.DisconnectedStateProvider;
import net.quaritor.comm.communication.module.providers.EnrolledStateProvider;
import net.quaritor.comm.communication.module.providers.EnrollingStateProvider;
import net.quaritor.comm.communication.sender.DefaultMessageWriter;
import net.quaritor.comm.communication.sender.DefaultReportSender;
import net.quaritor.comm.communication.sender.MessageWriter;
import net.quaritor.comm.communication.sender.OutgoingMessageQueue;
import net.quaritor.comm.communication.sender.ReportSender;
import net.quaritor.comm.communication.state.ConnectionState;
import net.quaritor.comm.communication.state.ConnectionStateController;
import net.quaritor.comm.communication.state.ConnectionStateHandler;
import net.quaritor.comm.communication.state.ConnectionStateMachine;
import net.quaritor.comm.communication.state.ConnectionStateManager;
import net.quaritor.comm.communication.state.StateHandlers;
import net.quaritor.comm.communication.state.states.DisconnectingStateHandler;
import net.quaritor.comm.communication.state.states.StateHandlerFactory;
import net.quaritor.comm.data.DataCache;
import net.quaritor.comm.data.DataRepository;
import net.quaritor.comm.data.DataStore;
import net.quaritor.comm.handlers.ConfigHandler;
import net.quaritor.comm.handlers.DeviceInfoHandler;
import net.quaritor.comm.handlers.HeartbeatHandler;
import net.quaritor.comm.handlers.InventoryHandler;
import net.quaritor.comm.handlers.ScriptHandler;
import net.quaritor.comm.handlers.Type21MessageHandler;
import net.quaritor.comm.handlers.Type28MessageHandler;
import net.quaritor.comm.handlers.Type33MessageHandler;
import net.quaritor.comm.handlers.Type38MessageHandler;
import net.quaritor.comm.handlers.Type81MessageHandler;
import net.quaritor.request.factory.ConfigRequestFactory;
import net.quaritor.request.factory.InventoryRequestFactory;
import net.quaritor.comm.requests.LocalizedReportRequestFactory;
import net.quaritor.comm.requests.LogReportRequestFactory;
import net.quaritor.request.ReportRequest;
import net.quaritor.request.factory.ReportRequestFactory;
import net.quaritor.request.factory.RequestFactory;
import net.quaritor.request.factory.ScriptRequestFactory;
import net.quaritor.comm.requests.SimpleRequestFactory;
import net.quaritor.request.factory.UploadRequestFactory;
import net.quaritor.comm.session.SessionManager;
import net.quaritor.comm.session.SessionStore;
import net.quaritor.comm.session.SessionTracker;
import net.quaritor.mobicontrol.CommMessageProviders;
import net.quaritor.mobicontrol.logreport.LogReportHandler;
import net.quaritor.mobicontrol.messagehandlers.CommMessageHandler;
import net.quaritor.mobicontrol.module.BaseModule;

public abstract class AbstractCommModule extends BaseModule {
    private MapBinder<Integer, CommMessageHandler> handlerBinder;
    /**
     * Request factories live under the CommMessageProviders qualifier, so only injection points
     * annotated with it receive this map. Both binders stay null until configure has called
     * bindHandlers and bindProviders.
     */
    private MapBinder<Integer, RequestFactory> providerBinder;

    /**
     * For subclasses that add entries after the base bindings. A Guice MapBinder rejects a second
     * binding for a key already present unless duplicates are permitted, so new keys must not
     * collide with those below.
     */
    public MapBinder<Integer, CommMessageHandler> getHandlerBinder() {
        return handlerBinder;
    }

    public MapBinder<Integer, RequestFactory> getProviderBinder() {
        return providerBinder;
    }

    @Override
    protected void configure() {
        // Handlers and factories are bound first, and this step creates the two binders that the
        // getters return.
        bindHandlers();
        bindProviders();
        bindStateProviders();

        final Map<CommProviderType, Class<? extends CommProvider>> providerMap = new HashMap<>();
        // The subclass fills a fresh HashMap, which is then bound as that same instance. The
        // anonymous TypeLiteral subclass keeps the generic type arguments, which a plain Map.class
        // key would lose to erasure.
        registerProviders(providerMap);

        bind(new TypeLiteral<Map<CommProviderType, Class<? extends CommProvider>>>() {
        }).toInstance(providerMap);

        bind(Connector.class).to(DefaultConnector.class).in(Singleton.class);

        bind(DataStore.class).in(Singleton.class);
        bind(DataCache.class).in(Singleton.class);
        bind(SessionManager.class).in(Singleton.class);

        bind(ConnectionSupervisor.class).in(Singleton.class);
        bind(DataRepository.class).in(Singleton.class);

        // ConnectionStateMachine serves both interfaces. CommunicationManager reads state and
        // sends commands through ConnectionStateManager.
        bind(ConnectionStateController.class).to(ConnectionStateMachine.class).in(Singleton.class);
        bind(ConnectionStateManager.class).to(ConnectionStateMachine.class).in(Singleton.class);

        // Default sender
        bind(ReportSender.class).to(DefaultReportSender.class).in(Singleton.class);
        // MessageWriter and ConnectionSettings have no scope, so Guice builds a new instance for
        // each injection, unlike the singletons around them.
        bind(MessageWriter.class).to(DefaultMessageWriter.class);
        bind(ConnectionSettings.class).to(DefaultConnectionSettings.class);
        bind(OutgoingMessageQueue.class).in(Singleton.class);

        // the connection manager
        bind(CommunicationManager.class).in(Singleton.class);

        bind(SessionTracker.class).in(Singleton.class);
        bind(SessionStore.class).in(Singleton.class);

        bind(SessionManager.class).in(Singleton.class);
        bind(WakeLockManager.class).in(Singleton.class);

        bind(ProxyAddressProvider.class).in(Singleton.class);
        bind(ServerAddressProvider.class).in(Singleton.class);

        bind(NetworkSettingsProvider.class).in(Singleton.class);
    }

    protected void bindProviders() {
        // Keys are message type ids. Bindings made with toInstance share one prebuilt
        // SimpleRequestFactory per type, while those made with to(...) are built by the injector
        // with their own dependencies.
        providerBinder = MapBinder.newMapBinder(binder(), Integer.class, RequestFactory.class, CommMessageProviders.class);
        providerBinder.addBinding(23).toInstance(SimpleRequestFactory.create(Type23Message.class));
        // ReportRequest.TYPE keys the report factory that CommunicationManager uses for device
        // reports. Its value must differ from every literal key here, or the binder fails on a
        // duplicate.
        providerBinder.addBinding(ReportRequest.TYPE).to(ReportRequestFactory.class);
        providerBinder.addBinding(1).toInstance(SimpleRequestFactory.create(Type1Message.class));
        providerBinder.addBinding(28).toInstance(SimpleRequestFactory.create(Type28Message.class));
        providerBinder.addBinding(24).toInstance(SimpleRequestFactory.create(Type24Message.class));
        providerBinder.addBinding(34).to(UploadRequestFactory.class);
        providerBinder.addBinding(33).toInstance(SimpleRequestFactory.create(Type33Message.class));
        providerBinder.addBinding(100).to(LocalizedReportRequestFactory.class);
        providerBinder.addBinding(25).to(ScriptRequestFactory.class);
        providerBinder.addBinding(30).to(InventoryRequestFactory.class);
        providerBinder.addBinding(31).to(ConfigRequestFactory.class);
        providerBinder.addBinding(21).toInstance(SimpleRequestFactory.create(Type21Message.class));
        // Type id 3 is the heartbeat. WakeLockManager takes its wake lock for id 3 only when the
        // full wake lock setting is on.
        providerBinder.addBinding(3).toInstance(SimpleRequestFactory.create(HeartbeatMessage.class));
        providerBinder.addBinding(80).to(LogReportRequestFactory.class);
        providerBinder.addBinding(81).toInstance(SimpleRequestFactory.create(Type81Message.class));
        providerBinder.addBinding(82).toInstance(SimpleRequestFactory.create(Type82Message.class));
        providerBinder.addBinding(38).toInstance(SimpleRequestFactory.create(Type38Message.class));
    }

    protected void bindHandlers() {
        // Handler keys are incoming message type ids. Each handler is a singleton, so one instance
        // serves all messages of its type. Every key here except 22 also appears as a literal
        // request factory key in bindProviders.
        handlerBinder = getMessageHandlerBinder();

        handlerBinder.addBinding(22).to(DeviceInfoHandler.class).in(Singleton.class);
        handlerBinder.addBinding(28).to(Type28MessageHandler.class).in(Singleton.class);
        handlerBinder.addBinding(31).to(ConfigHandler.class).in(Singleton.class);
        handlerBinder.addBinding(30).to(InventoryHandler.class).in(Singleton.class);
        handlerBinder.addBinding(21).to(Type21MessageHandler.class).in(Singleton.class);
        handlerBinder.addBinding(3).to(HeartbeatHandler.class).in(Singleton.class);
        handlerBinder.addBinding(25).to(ScriptHandler.class).in(Singleton.class);
        handlerBinder.addBinding(80).to(LogReportHandler.class).in(Singleton.class);
        handlerBinder.addBinding(81).to(Type81MessageHandler.class).in(Singleton.class);
        handlerBinder.addBinding(33).to(Type33MessageHandler.class).in(Singleton.class);
        handlerBinder.addBinding(38).to(Type38MessageHandler.class).in(Singleton.class);
    }

    /**
     * State handlers are keyed by ConnectionState under the StateHandlers qualifier. Most come
     * from provider classes, which Guice calls for each injection. DISCONNECTING instead gets one
     * handler, built here by StateHandlerFactory and shared.
     */
    private MapBinder<ConnectionState, ConnectionStateHandler> bindStateProviders() {
        final MapBinder<ConnectionState, ConnectionStateHandler> stateProvider = MapBinder.newMapBinder(
                binder(),
                ConnectionState.class,
                ConnectionStateHandler.class,
                StateHandlers.class
        );

        stateProvider.addBinding(ConnectionState.DISCONNECTED).toProvider(DisconnectedStateProvider.class);
        stateProvider.addBinding(ConnectionState.CONNECTING).toProvider(ConnectingStateProvider.class);
        stateProvider.addBinding(ConnectionState.CONNECTING_TO_ENROLLMENT_SERVER).toProvider(ConnectingToEnrollmentServerStateProvider.class);
        stateProvider.addBinding(ConnectionState.CONNECTED).toProvider(ConnectedStateProvider.class);
        stateProvider.addBinding(ConnectionState.ENROLLING).toProvider(EnrollingStateProvider.class);
        stateProvider.addBinding(ConnectionState.DISCONNECTING).toInstance(StateHandlerFactory.create(DisconnectingStateHandler.class));
        stateProvider.addBinding(ConnectionState.ENROLLED).toProvider(EnrolledStateProvider.class);

        return stateProvider;
    }

    /**
     * Called once per configure with an empty map. Whatever the subclass puts in it becomes the
     * bound map from CommProviderType to CommProvider class.
     */
    protected abstract void registerProviders(Map<CommProviderType, Class<? extends CommProvider>> providerHandlerMap);
}
