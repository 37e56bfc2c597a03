// Stand-in for Paper's server, which no registry here serves: the Server that Acc asks for, and the host that loads
// the plug-in that plugin.yml names and runs console lines from standard input on its one main thread.
package org.bukkit;

import com.mojang.brigadier.tree.CommandNode;
import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.event.player.AsyncChatEvent;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Paper's Server is an interface, but this concrete class also acts as the host that drives the
 * plug-in.
 */
public class Server {

    private static final String USAGE = "Console lines: join NAME [ADDRESS] | quit NAME | click NAME SLOT | close NAME"
            + " | chat NAME MESSAGE... | cmd NAME|console COMMAND... | move NAME | damage NAME | attack NAME TARGET | stop";

    public static Server current;
    public final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
    public final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new HashMap<>();
    private final CommandNode<CommandSourceStack> commands = new CommandNode<>("", false, null, new ArrayList<>());
    private final CommandSender console = new CommandSender() {
    };

    private Server(PrintStream out) {
        this.out = out;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Always SURVIVAL in this stub, whereas Paper returns the default game mode set in the server
     * configuration.
     */
    public GameMode getDefaultGameMode() {
        return GameMode.SURVIVAL;
    }

    public static void main(String[] args) throws Exception {
        run(new BufferedReader(new InputStreamReader(System.in)), System.out);
        System.exit(0);
    }

    public static void run(BufferedReader in, PrintStream out) throws Exception {
        Server server = current = new Server(out);
        new File("plugins").mkdir();
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        server.onMainThread(() -> {
            plugin.onEnable();
            ReloadableRegistrarEvent<Commands> event = () -> server.commands::addChild;
            plugin.getLifecycleManager().fire(LifecycleEvents.COMMANDS, event);
        });
        out.println(description.get("name") + " enabled. " + USAGE);
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            String[] words = line.trim().split(" ", 3);
            server.onMainThread(() -> server.console(words));
        }
        server.onMainThread(plugin::onDisable);
        server.mainThread.shutdownNow();
    }

    private void onMainThread(Runnable task) throws Exception {
        mainThread.submit(task).get();
    }

    private void console(String[] words) {
        try {
            switch (words[0]) {
                case "join" -> join(words[1], words.length > 2 ? words[2] : "127.0.0.1");
                case "quit" -> quit(player(words[1]));
                case "click" -> {
                    Player player = player(words[1]);
                    int slot = Integer.parseInt(words[2]);
                    pluginManager.callEvent(new InventoryClickEvent(player, player.getOpenInventory().getTopInventory(), slot));
                }
                case "close" -> player(words[1]).closeInventory();
                case "chat" -> {
                    Player player = player(words[1]);
                    // Fired on the single main thread and synchronously here, whereas Paper
                    // usually fires this event off the main thread.
                    AsyncChatEvent event = new AsyncChatEvent(player, Component.text(words[2]));
                    pluginManager.callEvent(event);
                    // Rendered once for an empty audience and printed, whereas Paper calls the
                    // renderer for each viewer of the message.
                    out.println(plain(event.renderer().render(player, player.displayName(), event.message(), Audience.empty())));
                }
                case "cmd" -> {
                    CommandSender sender = words[1].equals("console") ? console : player(words[1]);
                    commands.execute(() -> sender, words[2], new HashMap<>());
                }
                case "move" -> report(words[1] + ": move", new PlayerMoveEvent(player(words[1])));
                case "damage" -> report(words[1] + ": damage", new EntityDamageEvent(player(words[1])));
                case "attack" -> report(words[1] + ": attack on " + words[2],
                        new EntityDamageByEntityEvent(player(words[1]), player(words[2])));
                default -> out.println(USAGE);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            out.println(USAGE);
        } catch (IllegalArgumentException e) {
            out.println(e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace(out);
        }
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    private void join(String name, String address) {
        Player player = new Player(name, new InetSocketAddress(address, 0));
        players.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    public void quit(Player player) {
        players.remove(player.getName());
        pluginManager.callEvent(new PlayerQuitEvent(player));
    }

    private void report(String what, Event event) {
        pluginManager.callEvent(event);
        out.println(what + (event.isCancelled() ? " cancelled" : " allowed"));
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
