/*
 * Delivers messages to handlers on the main thread. Every send variant ends in
 * sendMessage(Message), which queues delivery on the main looper. register() turns annotated
 * methods, annotated MessageReceiver classes, or a receiver with a fixed destination into
 * Registration entries in one shared list. At delivery, each entry's matches() decides by
 * destination or by filter, and its deliver() calls receive() or the method by reflection. The
 * list is copy-on-write, so sending, registering and delivering may happen on different threads.
 */
package net.quaritor.mobicontrol.messagebus;

import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.logging.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The agent's message bus. A message sent from any thread is delivered on the main thread, in order,
 * to every registered handler whose filter matches it. A handler that fails is logged and does not
 * keep the message from the others. The callers name sending in several ways, which are one here.
 */
@Singleton
public class MessageBus {
    private final Logger logger;
    /**
     * Bound to the main looper, so delivery always runs on the main thread, after the work already
     * queued there, even when the sender is itself on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write: a delivery walks a snapshot, so a registration added or removed while a
     * message is being delivered takes effect from the next message.
     */
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    @Inject
    public MessageBus(Logger logger) {
        this.logger = logger;
    }

    public void sendMessage(Message message) {
        handler.post(() -> deliver(message));
    }

    public void sendMessage(String destination) {
        sendMessage(Message.create(destination));
    }

    public void send(Message message) {
        sendMessage(message);
    }

    public void send(String destination) {
        sendMessage(destination);
    }

    public void post(Message message) {
        sendMessage(message);
    }

    /**
     * Registers a subscriber: its methods that carry {@link MessageHandler}, and, for a
     * {@link MessageReceiver} whose class carries one, its receive().
     */
    public void register(Object subscriber) {
        MessageHandler onType = subscriber.getClass().getAnnotation(MessageHandler.class);
        if (onType != null && subscriber instanceof MessageReceiver) {
            registrations.add(new Registration(filters(onType), subscriber, null, null));
        }
        // Walks the class and its superclasses up to, but not including, Object, so inherited
        // handler methods register too. Registering the same object twice adds its entries twice,
        // and it then gets each message twice.
        for (Class<?> type = subscriber.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                MessageHandler annotation = method.getAnnotation(MessageHandler.class);
                if (annotation != null) {
                    // Lets private and package-private handler methods be invoked.
                    method.setAccessible(true);
                    registrations.add(new Registration(filters(annotation), subscriber, method, null));
                }
            }
        }
    }

    /**
     * Registers a receiver for every message to the destination.
     */
    public void register(String destination, MessageReceiver receiver) {
        registrations.add(new Registration(null, receiver, null, destination));
    }

    public void unregister(String destination, MessageReceiver receiver) {
        for (Registration registration : registrations) {
            // Matches the receiver by identity and the destination by equals. Removing inside the
            // loop is allowed because the loop walks a snapshot.
            if (registration.target == receiver && destination.equals(registration.destination)) {
                registrations.remove(registration);
            }
        }
    }

    private static MessageFilter[] filters(MessageHandler annotation) {
        // value wins when it holds any filter, else filters is used, so
        // @MessageHandler(@MessageFilter(X)) and @MessageHandler(filters = @MessageFilter(X))
        // register the same way.
        return annotation.value().length > 0 ? annotation.value() : annotation.filters();
    }

    private void deliver(Message message) {
        for (Registration registration : registrations) {
            if (registration.matches(message)) {
                try {
                    registration.deliver(message);
                } catch (InvocationTargetException e) {
                    logger.error("[MessageBus][deliver] " + message + " failed in " + registration.target, e.getCause());
                } catch (Exception e) {
                    // Any other failure, such as a MessageException from receive() or an argument
                    // mismatch, is logged too, and the loop goes on to the next registration.
                    logger.error("[MessageBus][deliver] " + message + " failed in " + registration.target, e);
                }
            }
        }
    }

    private static final class Registration {
        private final MessageFilter[] filters;
        private final Object target;
        private final Method method;
        private final String destination;

        Registration(MessageFilter[] filters, Object target, Method method, String destination) {
            this.filters = filters;
            this.target = target;
            this.method = method;
            this.destination = destination;
        }

        boolean matches(Message message) {
            if (destination != null) {
                // A receiver registered for a destination gets every message to it, whatever its
                // action.
                return message.isDestination(destination);
            }
            for (MessageFilter filter : filters) {
                // value is taken over namespace when set, and an empty action accepts any action.
                // A match on any one filter is enough.
                String namespace = filter.value().isEmpty() ? filter.namespace() : filter.value();
                if (message.isDestination(namespace) && (filter.action().isEmpty() || message.isAction(filter.action()))) {
                    return true;
                }
            }
            return false;
        }

        void deliver(Message message) throws Exception {
            // Only class-level and destination registrations have no method, and both hold a
            // MessageReceiver, so the cast holds.
            if (method == null) {
                ((MessageReceiver) target).receive(message);
            } else if (method.getParameterTypes().length == 0) {
                method.invoke(target);
            } else {
                method.invoke(target, message);
            }
        }
    }
}
