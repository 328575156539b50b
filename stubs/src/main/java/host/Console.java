// Stand-in for the Fabric launcher, the Minecraft server and its players' clients: loads the mod through fabric.mod.json and runs console verbs.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kingpixel.ultraeconomy.api.UltraEconomyApi;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import eu.pb4.sgui.api.elements.GuiElement;
import eu.pb4.sgui.api.gui.AnvilInputGui;
import eu.pb4.sgui.api.gui.SimpleGui;
import io.wispforest.owo.ui.base.BaseUIModelScreen;
import io.wispforest.owo.ui.component.ButtonComponent;
import io.wispforest.owo.ui.component.ItemComponent;
import io.wispforest.owo.ui.component.LabelComponent;
import io.wispforest.owo.ui.component.TextBoxComponent;
import io.wispforest.owo.ui.core.Component;
import io.wispforest.owo.ui.core.OwoUIDrawContext;
import io.wispforest.owo.ui.core.ParentComponent;
import io.wispforest.owo.ui.event.MouseDown;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.impactdev.impactor.api.economy.EconomyService;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2509;
import net.minecraft.class_2522;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class Console {
    public static PrintStream out = System.out;
    public static MinecraftServer server;
    public static final Map<UUID, class_310> clients = new HashMap<>();
    public static final Map<UUID, SimpleGui> guis = new HashMap<>();
    private static final Map<String, class_3222> players = new HashMap<>();
    private static CommandDispatcher<class_2168> dispatcher;

    public static void main(String[] args) throws Exception {
        start(Path.of(System.getProperty("gameDir", "run")), System.getProperty("mods", ""));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                if (!run(line)) return;
            } catch (Exception e) {
                e.printStackTrace(out);
            }
        }
        run("stop");
    }

    /** Loads the mod as Fabric does (mixin classes, main then client entrypoints), registers commands and starts the server. */
    public static void start(Path gameDir, String mods) throws Exception {
        FabricLoader.gameDir = gameDir;
        FabricLoader.mods = Set.of(mods.split(","));
        List.of(clients, guis, players, EconomyService.accounts, UltraEconomyApi.accounts).forEach(Map::clear);
        List.of(CommandRegistrationCallback.EVENT, ServerLifecycleEvents.SERVER_STARTED, ServerLifecycleEvents.SERVER_STOPPING).forEach(e -> e.listeners.clear());
        JsonObject mod = json("fabric.mod.json");
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            JsonObject mixins = json(config.getAsString());
            for (String side : List.of("mixins", "client", "server")) {
                if (!mixins.has(side)) continue;
                // Mixin classes are only loaded here, never applied, so no target class changes;
                // under Fabric, Mixin rewrites the targets.
                for (JsonElement name : mixins.getAsJsonArray(side)) Class.forName(mixins.get("package").getAsString() + "." + name.getAsString());
            }
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (JsonElement main : entrypoints.getAsJsonArray("main")) ((ModInitializer) create(main)).onInitialize();
        // Client entrypoints run in the same process right after the main ones; Fabric runs them
        // only on a physical client.
        for (JsonElement client : entrypoints.getAsJsonArray("client")) ((ClientModInitializer) create(client)).onInitializeClient();
        LuckPermsStandIn.register(FabricLoader.getInstance().isModLoaded("luckperms"));
        dispatcher = new CommandDispatcher<>();
        // Registry access and environment are passed as null, where Fabric supplies real values.
        CommandRegistrationCallback.EVENT.listeners.forEach(listener -> listener.register(dispatcher, null, null));
        server = new MinecraftServer();
        ServerLifecycleEvents.SERVER_STARTED.listeners.forEach(listener -> listener.onServerStarted(server));
    }

    private static JsonObject json(String resource) throws Exception {
        try (Reader reader = new InputStreamReader(Console.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static Object create(JsonElement entrypoint) throws Exception {
        return Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance();
    }

    /** Runs one console line; false once the server has stopped. */
    public static boolean run(String line) throws Exception {
        // Queued server tasks run only when a console line arrives, not on the game's tick loop.
        if (server != null) server.runTasks();
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "" -> { }
            case "join" -> join(rest.split(" ")[0], rest.endsWith(" vanilla"));
            case "give" -> {
                class_3222 player = player(rest.split(" ")[0]);
                class_1799 stack = class_1799.field_24671.decode(class_2509.field_11560, class_2522.method_10718(rest.split(" ", 2)[1])).result().orElseThrow().getFirst();
                player.method_31548().method_7394(stack);
                out.println("gave " + player.method_5477().getString() + " " + describe(stack));
            }
            case "balance" -> balance(player(rest));
            case "meta" -> {
                String[] args = rest.split(" ", 3);
                LuckPermsStandIn.meta.computeIfAbsent(player(args[0]).method_5667(), uuid -> new HashMap<>()).put(args[1], args[2]);
            }
            case "stop" -> {
                ServerLifecycleEvents.SERVER_STOPPING.listeners.forEach(listener -> listener.onServerStopping(server));
                return false;
            }
            default -> act(player(words[0]), rest);
        }
        return true;
    }

    private static void join(String name, boolean vanilla) {
        class_3222 player = new class_3222(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        players.put(name, player);
        server.method_3760().online.put(player.method_5667(), player);
        if (!vanilla) clients.put(player.method_5667(), new class_310(player));
        out.println(name + " joined" + (vanilla ? " (vanilla)" : " (with the mod)"));
    }

    private static class_3222 player(String name) {
        class_3222 player = players.get(name);
        if (player == null) throw new IllegalArgumentException("No player " + name);
        return player;
    }

    private static void balance(class_3222 player) {
        UUID uuid = player.method_5667();
        String name = player.method_5477().getString();
        if (FabricLoader.getInstance().isModLoaded("ultraeconomy")) {
            UltraEconomyApi.accounts.forEach((key, value) -> {
                if (key.startsWith(uuid + " ")) out.println(name + ": " + value.toPlainString() + " " + key.substring(key.indexOf(' ') + 1));
            });
            if (UltraEconomyApi.accounts.keySet().stream().noneMatch(key -> key.startsWith(uuid + " "))) out.println(name + ": no UltraEconomy account yet");
        } else if (FabricLoader.getInstance().isModLoaded("impactor")) {
            out.println(name + ": " + EconomyService.instance().account(null, uuid).join().balance().toPlainString());
        } else {
            out.println("no economy stand-in loaded (the mod keeps its own dummy balances)");
        }
    }

    private static void act(class_3222 player, String action) throws Exception {
        class_310 client = clients.get(player.method_5667());
        // Each joined player has their own client, made current before acting; the game has one
        // client per process.
        class_310.current = client;
        BaseUIModelScreen<?> screen = client != null && client.field_1755 instanceof BaseUIModelScreen<?> open ? open : null;
        SimpleGui gui = guis.get(player.method_5667());
        String[] args = action.split(" ", 3);
        if (action.startsWith("/")) {
            class_2168 source = new class_2168(player);
            try {
                dispatcher.execute(action.substring(1), source);
            } catch (CommandSyntaxException e) {
                source.method_9213(class_2561.method_43470("§c" + e.getMessage()));
            }
        } else if (args[0].equals("look")) {
            look(player, screen, gui);
        } else if (args[0].equals("click") && screen != null) {
            Component component = components(screen.root).get(Integer.parseInt(args[1]));
            if (component instanceof ButtonComponent button) {
                List.copyOf(button.onPress).forEach(listener -> listener.accept(button));
            }
            // Mouse-down listeners get the component's own position and button 0 directly, with
            // none of the position-based dispatch real mouse input goes through.
            for (MouseDown listener : List.copyOf(component.mouseDown().listeners)) {
                if (listener.onMouseDown(component.x(), component.y(), 0)) break;
            }
        } else if (args[0].equals("click") && gui != null) {
            int slot = Integer.parseInt(args[1]);
            GuiElement element = gui.slots[slot];
            // Click type and action are null here, where sgui passes the real click type and slot
            // action.
            if (element != null && element.callback() != null) element.callback().click(slot, null, null);
        } else if (args[0].equals("type") && screen != null) {
            ((TextBoxComponent) components(screen.root).get(Integer.parseInt(args[1]))).text(args.length > 2 ? args[2] : "");
        } else if (args[0].equals("type") && gui instanceof AnvilInputGui anvil) {
            anvil.input = args.length > 2 ? args[2] : "";
        } else {
            out.println("cannot '" + action + "' for " + player.method_5477().getString() + " now");
        }
    }

    private static void look(class_3222 player, BaseUIModelScreen<?> screen, SimpleGui gui) {
        String name = player.method_5477().getString();
        if (screen != null) {
            List<Component> components = components(screen.root);
            OwoUIDrawContext context = new OwoUIDrawContext();
            for (Component component : components) {
                // Surfaces and renderers are drawn only when look runs, not every frame as in the
                // game.
                if (component instanceof ParentComponent parent && parent.surface != null) parent.surface.draw(context, parent);
                if (component instanceof ButtonComponent button && button.renderer != null) button.renderer.draw(context, button, 0);
            }
            out.println(name + " sees screen " + screen.getClass().getSimpleName());
            for (int i = 0; i < components.size(); i++) out.println("  " + i + " " + describe(components.get(i)));
        } else if (gui != null) {
            out.println(name + " sees gui \"" + strip(gui.title.getString()) + "\"" + (gui instanceof AnvilInputGui anvil ? " input \"" + anvil.input + "\"" : ""));
            for (int i = 0; i < gui.slots.length; i++) {
                if (gui.slots[i] != null && !strip(describe(gui.slots[i].item())).endsWith("\"\"")) out.println("  slot " + i + ": " + describe(gui.slots[i].item()));
            }
        } else {
            out.println(name + " sees no screen");
        }
        List<class_1799> inventory = player.method_31548().field_7547;
        for (int i = 0; i < inventory.size(); i++) {
            if (!inventory.get(i).method_7960()) out.println("  inventory " + i + ": " + describe(inventory.get(i)));
        }
    }

    private static List<Component> components(Component component) {
        List<Component> all = new ArrayList<>(List.of(component));
        if (component instanceof ParentComponent parent) parent.children.forEach(child -> all.addAll(components(child)));
        return all;
    }

    private static String describe(Component component) {
        StringBuilder out = new StringBuilder(component.getClass().getSimpleName());
        if (component.id != null) out.append(" #").append(component.id);
        if (component instanceof ButtonComponent button) out.append(" \"").append(button.message.getString()).append('"');
        if (component instanceof LabelComponent label) out.append(" \"").append(label.text.getString()).append('"');
        if (component instanceof TextBoxComponent box) out.append(" \"").append(box.text).append('"');
        if (component instanceof ItemComponent item) out.append(' ').append(describe(item.stack));
        if (component.tooltip != null) out.append(" tooltip: ").append(component.tooltip.getString().replace("\n", " | "));
        return strip(out.toString());
    }

    private static String describe(class_1799 stack) {
        StringBuilder out = new StringBuilder(stack.method_7909() + " x" + stack.method_7947() + " \"" + stack.method_7964().getString() + "\"");
        if (stack.method_57824(class_9334.field_49632) != null) stack.method_57824(class_9334.field_49632).comp_2400().forEach(line -> out.append(" | ").append(line.getString()));
        return strip(out.toString());
    }

    public static String strip(String text) {
        return text.replaceAll("§.", "");
    }
}
