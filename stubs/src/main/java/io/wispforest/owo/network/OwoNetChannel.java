// Stand-in for owo-lib's OwoNetChannel: delivers each record in-process to the handler on the other side.
package io.wispforest.owo.network;

import host.Console;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;

public class OwoNetChannel {
    private final Map<Class<?>, ChannelHandler<Record, ServerAccess>> serverbound = new HashMap<>();
    private final Map<Class<?>, ChannelHandler<Record, ClientAccess>> clientbound = new HashMap<>();

    public static OwoNetChannel create(class_2960 id) {
        // The id is ignored; owo binds the channel's packets to it.
        return new OwoNetChannel();
    }

    private static void requireRecord(Class<?> type) {
        if (!type.isRecord()) throw new IllegalStateException(type.getName() + " is not a record");
    }

    @SuppressWarnings("unchecked")
    public <R extends Record> void registerServerbound(Class<R> type, ChannelHandler<R, ServerAccess> handler) {
        requireRecord(type);
        serverbound.put(type, (ChannelHandler<Record, ServerAccess>) handler);
    }

    @SuppressWarnings("unchecked")
    public <R extends Record> void registerClientbound(Class<R> type, ChannelHandler<R, ClientAccess> handler) {
        requireRecord(type);
        clientbound.put(type, (ChannelHandler<Record, ClientAccess>) handler);
    }

    public <R extends Record> void registerClientboundDeferred(Class<R> type) {
        requireRecord(type);
    }

    public boolean canSendToPlayer(class_3222 player) {
        return Console.clients.containsKey(player.method_5667());
    }

    public ClientHandle clientHandle() {
        return new ClientHandle();
    }

    public ServerHandle serverHandle(class_3222 player) {
        return new ServerHandle(player);
    }

    private static <E> ChannelHandler<Record, E> handler(Map<Class<?>, ChannelHandler<Record, E>> handlers, Record message) {
        ChannelHandler<Record, E> handler = handlers.get(message.getClass());
        if (handler == null) throw new IllegalStateException("No handler for " + message.getClass().getName());
        return handler;
    }

    public class ClientHandle {
        public void send(Record message) {
            class_3222 player = Console.server.method_3760().method_14602(class_310.method_1551().field_1724.method_5667());
            // The handler runs before send returns and is given the record object itself; owo
            // encodes it and handles it later on the receiving side.
            handler(serverbound, message).handle(message, new ServerAccess(player));
        }
    }

    public class ServerHandle {
        private final class_3222 player;

        ServerHandle(class_3222 player) {
            this.player = player;
        }

        public void send(Record message) {
            class_310 client = Console.clients.get(player.method_5667());
            if (client == null) throw new IllegalStateException(player.method_5477().getString() + " has no owo channel");
            class_310 serving = class_310.current;
            class_310.current = client;
            try {
                handler(clientbound, message).handle(message, new ClientAccess());
            } finally {
                class_310.current = serving;
            }
        }
    }

    public interface ChannelHandler<R extends Record, E> {
        void handle(R message, E access);
    }

    public record ServerAccess(class_3222 player) {
    }

    public record ClientAccess() {
    }
}
