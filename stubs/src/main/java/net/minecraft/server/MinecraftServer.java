// Stand-in for the Minecraft server: holds the player list and the tasks queued for its thread.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.class_3324;

public class MinecraftServer implements Executor {
    private final class_3324 players = new class_3324();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_3324 method_3760() {
        return players;
    }

    @Override
    public void execute(Runnable task) {
        // Always queues; the game runs same-thread tasks at once.
        tasks.add(task);
    }

    /** Runs the queued tasks on the calling (server) thread, as a server tick does. */
    public void runTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) task.run();
    }
}
