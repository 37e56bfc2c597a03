/*
 * Runs a PIN-based login gate for players on a Paper server, with email-linked PIN recovery and
 * chat prefixes. onEnable loads the options and the key-value database, builds a template PIN
 * inventory, and registers the listeners and the acc link command. Each joining player gets a copy
 * of that template and stays in inLoginSession until six digits are entered. Clicks on the copy
 * build currentPIN, which is then compared with the stored "name.PIN" entry, or stored as the PIN
 * on first login, before the player is released. Mail sending and country lookup run
 * asynchronously and hand Bukkit calls back to the main thread through runTask.
 */
package ly.minh.acc;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.event.player.AsyncChatEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;
import io.tormelin.TDF;

import jakarta.activation.DataHandler;
import jakarta.activation.DataSource;
import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.File;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Acts both as the plugin entry point and as the event listener it registers on itself in
 * onEnable.
 */
public final class main extends JavaPlugin implements Listener {

    /**
     * Keys are the player name plus a suffix such as ".PIN", ".email" or ".country", so entries
     * are keyed by name, not by UUID.
     */
    static TDF database;
    static YamlConfiguration ymlOptions;
    /**
     * Template inventory built once in onEnable; players only ever see copies of its contents.
     */
    Inventory PIN_UI;
    /**
     * Each player's own copy of PIN_UI; onInventoryClick recognises the PIN screen by equality
     * with this entry.
     */
    Map<Player, Inventory> playerPIN_UI = new HashMap<>();
    /**
     * Players who have not yet entered a correct PIN; their movement, damage and attacks are
     * cancelled, and the timer task reopens their PIN screen.
     */
    List<Player> inLoginSession = new ArrayList<>();
    /**
     * Digits typed so far; set to "" on join and removed after a successful login or on quit.
     */
    Map<Player, String> currentPIN = new HashMap<>();
    /**
     * SMTP properties, created only when forgot_password.state is true; the mail task reads them
     * when building a Session.
     */
    static Properties mailService;
    /**
     * Static handle so anonymous tasks can schedule follow-up work on the main thread via
     * runTask(PLUGIN).
     */
    public static JavaPlugin PLUGIN;

    public void onEnable() {
        PLUGIN = this;
        File pluginFolder = new File("./plugins/Acc");
        if (!pluginFolder.exists()) {
            try {
                pluginFolder.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Copies the bundled options.yml out of the plugin jar the first time, then loads it; on
        // failure the error is printed and ymlOptions stays empty, so later getBoolean calls
        // return false.
        File options = new File("./plugins/Acc/otpions.yml");
        ymlOptions = new YamlConfiguration();
        try {
            if (!options.exists()) {
                Files.copy(getResource("options.yml"), options.toPath());
            }
            ymlOptions.load(options);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The database file lives in the server's working directory rather than the plugin folder,
        // and is created empty if absent before TDF opens it.
        File databaseFile = new File("acc_database.tdf");
        if (!databaseFile.exists()) {
            try {
                databaseFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        database = new TDF(databaseFile);

        PIN_UI = Bukkit.createInventory(null, 3 * 9, Component.text("PIN", NamedTextColor.YELLOW, TextDecoration.ITALIC));
        ItemStack filling = new ItemStack(Material.LIGHT_GRAY_STAINED_GLASS_PANE);
        ItemStack viewer = new ItemStack(Material.PAPER);
        ItemStack eraser = new ItemStack(Material.BARRIER);
        ItemMeta fillingMeta = filling.getItemMeta();
        fillingMeta.displayName(Component.text(""));
        filling.setItemMeta(fillingMeta);

        ItemMeta eraserMeta = eraser.getItemMeta();
        eraserMeta.displayName(Component.text("Erase", NamedTextColor.RED, TextDecoration.ITALIC));
        eraser.setItemMeta(eraserMeta);

        ItemMeta viewerMeta = viewer.getItemMeta();
        viewerMeta.displayName(Component.text(""));
        viewer.setItemMeta(viewerMeta);

        // Fills the 3x9 grid. Columns 3 to 5 become digit panes numbered y*3 + x - 2, which gives
        // 1 to 9 row by row (row 0, column 3 is 1; row 2, column 5 is 9). Every other slot gets a
        // blank filler pane, and no pane carries 0.
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 9; x++) {
                if (2 < x && x < 6) {
                    ItemStack number = new ItemStack(Material.YELLOW_STAINED_GLASS_PANE);
                    ItemMeta numberMeta = number.getItemMeta();
                    numberMeta.displayName(Component.text((y * 3) + x - 2));
                    number.setItemMeta(numberMeta);
                    PIN_UI.setItem((y * 9) + x, number);
                } else {
                    PIN_UI.setItem((y * 9) + x, filling);
                }
            }
        }
        // Slot 15 (row 1, column 6) shows the typed digits and slot 24 (row 2, column 6) clears
        // them; both overwrite filler placed by the loop.
        PIN_UI.setItem(15, viewer);
        PIN_UI.setItem(24, eraser);

        // Every second (20 ticks, after a 20-tick delay), any player still in a login session
        // whose top inventory is not their own PIN screen gets it reopened. Closing the screen
        // therefore does not get a player past the gate.
        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player p : inLoginSession) {
                    if (!p.getOpenInventory().getTopInventory().equals(playerPIN_UI.get(p))) {
                        p.openInventory(playerPIN_UI.get(p));
                    }
                }
            }
        };
        task.runTaskTimer(this, 20L, 20L);

        getServer().getPluginManager().registerEvents(this, this);

        // The recovery button and SMTP settings exist only when forgot_password.state is enabled;
        // the button takes slot 6, in the top row to the right of the digits.
        if (ymlOptions.getBoolean("forgot_password.state")) {
            mailService = new Properties();
            mailService.put("mail.smtp.auth", "true");
            mailService.put("mail.smtp.starttls.enable", "true");
            mailService.put("mail.smtp.host", ymlOptions.getString("forgot_password.smtp_host"));
            mailService.put("mail.smtp.port", ymlOptions.getString("forgot_password.smtp_port"));

            ItemStack forgotPassword = new ItemStack(Material.CHEST);
            ItemMeta im = forgotPassword.getItemMeta();
            im.displayName(Component.text("Forgot password?", NamedTextColor.YELLOW));
            im.lore(Arrays.asList(
                    Component.text("Applicable only if ", NamedTextColor.YELLOW),
                    Component.text("you already have an acc ", NamedTextColor.YELLOW)
            ));
            forgotPassword.setItemMeta(im);
            PIN_UI.setItem(6, forgotPassword);
        }

        // Registers /acc link <email>, where greedyString takes the rest of the command line as
        // the address. Only players outside a login session can link, and only once, since an
        // existing "name.email" entry blocks a second link. The handler always returns 0.
        LiteralArgumentBuilder<CommandSourceStack> cmd = LiteralArgumentBuilder.literal("acc");
        cmd.then(Commands.literal("link").then(Commands.argument("email", StringArgumentType.greedyString()).executes(ctx -> {
            CommandSender sender = ctx.getSource().getSender();
            if (sender instanceof Player p && !inLoginSession.contains(p)) {
                if (database.get(p.getName() + ".email") == null) {
                    database.set(p.getName() + ".email", StringArgumentType.getString(ctx, "email"));
                    database.update();
                    p.sendMessage(Component.text("[Acc] Linked an email to your acc", NamedTextColor.YELLOW));
                    p.playSound(p, Sound.ENTITY_VILLAGER_YES, 1f, 1f);
                } else {
                    p.sendMessage(Component.text("You've already linked an email to your acc!"));
                }
            }
            return 0;
        })));
        getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS, event -> event.registrar()
                .register(cmd.build()));
    }

    /**
     * Saves the database on shutdown; changes made during play go through set followed by update.
     */
    public void onDisable() {
        database.save();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        // Each player gets a fresh inventory filled from the template, so one player's viewer text
        // never shows in another's screen.
        playerPIN_UI.put(p, Bukkit.createInventory(null, 3 * 9, Component.text("PIN", NamedTextColor.YELLOW, TextDecoration.ITALIC)));
        playerPIN_UI.get(p).setContents(PIN_UI.getContents());
        p.openInventory(playerPIN_UI.get(p));
        inLoginSession.add(p);
        currentPIN.put(p, "");
        // Spectator mode, together with the move and damage cancels below, keeps the player inert
        // until login; logging in or quitting restores the server's default game mode.
        p.setGameMode(GameMode.SPECTATOR);
        p.displayName(Component.text("Login...", NamedTextColor.YELLOW, TextDecoration.ITALIC));

        // When country prefixes are on, a fresh lookup runs at each join. Its result arrives
        // later, so the first chat lines may show the previously stored value.
        if (ymlOptions.getBoolean("chat.country_prefix")) {
            getCountry(p, true);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player p = event.getPlayer();
        // Restores the default game mode even for players who quit mid-login, then drops all
        // per-player state so the maps keep no Player references.
        p.setGameMode(getServer().getDefaultGameMode());
        inLoginSession.remove(p);
        currentPIN.remove(p);
        playerPIN_UI.remove(p);
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player p = event.getPlayer();
        if (inLoginSession.contains(p)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerDamage(EntityDamageEvent event) {
        Entity e = event.getEntity();
        if (e instanceof Player p) {
            if (inLoginSession.contains(p)) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onPlayerAttack(EntityDamageByEntityEvent event) {
        // Cancels damage a player deals while still in a login session; onPlayerDamage above
        // covers damage they take.
        Entity damager = event.getDamager();
        if (damager instanceof Player p) {
            if (inLoginSession.contains(p)){
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Reacts only when the clicked inventory is this player's own PIN screen; clicks in the
        // player's lower inventory fall through untouched.
        Player p = (Player) event.getWhoClicked();
        Inventory inventory = event.getClickedInventory();
        if (inventory != null) {
            if (inventory.equals(playerPIN_UI.get(p))) {
                ItemStack item = event.getCurrentItem();

                // PIN input logic
                if (item.getType() == Material.YELLOW_STAINED_GLASS_PANE) {
                    // Recovers the digit from the slot with the same formula used to build the
                    // grid. For example, slot 22 gives y=2 and x=4, so the digit is 6 + 4 - 2 = 8.
                    int slot = event.getSlot();
                    int y = slot / 9;
                    int x = slot % 9;
                    int number = (y * 3) + x - 2;
                    currentPIN.compute(p, (player, pin) -> pin + number);
                    p.playSound(p, Sound.ENTITY_ARROW_SHOOT, 1f, 1f);

                    // Logging in
                    if (currentPIN.get(p).length() == 6) {
                        String storedPIN = database.get(p.getName() + ".PIN");
                        if (storedPIN != null && !storedPIN.equals(currentPIN.get(p))) {
                            p.kick(Component.text("[Acc] Wrong PIN"));
                        } else {
                            inLoginSession.remove(p);
                            if (storedPIN == null) {
                                database.set(p.getName() + ".PIN", currentPIN.get(p));
                                database.update();
                            }
                            // Removing the entry makes the viewer update below show a blank name
                            // after login.
                            currentPIN.remove(p);
                            p.playSound(p, Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
                            p.closeInventory();
                            p.displayName(Component.text(p.getName()));
                            p.setGameMode(getServer().getDefaultGameMode());
                        }
                    }
                }
                // Erasing
                else if (item.getType() == Material.BARRIER) {
                    // Resets to "" rather than removing the entry, so later digit clicks still
                    // have a string to append to.
                    currentPIN.put(p, "");
                    p.playSound(p, Sound.ITEM_BOOK_PAGE_TURN, 1f, 1f);
                }
                // Forgot password
                else if (item.getType() == Material.CHEST) {
                    // Recovery needs a linked email; without one the player is kicked with an
                    // explanation.
                    String email = database.get(p.getName() + ".email");
                    if (email != null) {
                        // Config and database values are read here on the main thread and captured
                        // as effectively final locals for the async task.
                        String serverMail = ymlOptions.getString("forgot_password.mail_service");
                        String password = ymlOptions.getString("forgot_password.password");
                        String serverName = ymlOptions.getString("forgot_password.server_name");
                        String playerPIN = database.get(p.getName() + ".PIN");
                        boolean includeACCLogo = ymlOptions.getBoolean("forgot_password.send_acc_logo");
                        BukkitRunnable asyncMailSend = new BukkitRunnable() {
                            @Override
                            public void run() {
                                try {
                                    // The Authenticator supplies the configured account and
                                    // password when the SMTP transport asks for them; mailService
                                    // supplies host, port, auth and STARTTLS.
                                    Session session = Session.getInstance(mailService, new Authenticator() {
                                        @Override
                                        protected PasswordAuthentication getPasswordAuthentication() {
                                            return new PasswordAuthentication(serverMail, password);
                                        }
                                    });
                                    Message mailMsg = new MimeMessage(session);
                                    mailMsg.setFrom(new InternetAddress(serverMail));
                                    mailMsg.setRecipient(Message.RecipientType.TO, new InternetAddress(email));
                                    mailMsg.setSubject("[ACC] Password retrieve");

                                    // A "related" multipart lets the HTML refer to the image part
                                    // through cid:plugin-logo, which matches the Content-ID header
                                    // set on the logo part.
                                    MimeMultipart multipart = new MimeMultipart("related");
                                    MimeBodyPart textPart = new MimeBodyPart();
                                    textPart.setContent("<h1>Dear " + p.getName() + ",</h1><br><p> You've requested a password(PIN) retrieve on " + serverName + "</p><br><b> Your PIN is " + playerPIN + "</b>" +
                                            "<br><img alt=\"ACC\"src=\"cid:plugin-logo\">", "text/html");
                                    multipart.addBodyPart(textPart);

                                    if (includeACCLogo) {
                                        MimeBodyPart plLogo = new MimeBodyPart();
                                        DataSource ds = new ByteArrayDataSource(getResource("acc plugin icon.png"), "image/png");
                                        plLogo.setDataHandler(new DataHandler(ds));
                                        plLogo.setHeader("Content-ID", "<plugin-logo>");
                                        multipart.addBodyPart(plLogo);
                                    }

                                    mailMsg.setContent(multipart);

                                    Transport.send(mailMsg);
                                } catch (Exception e) {
                                    getLogger().info("Some error occurred during password reset for "+p.getName());
                                    e.printStackTrace();
                                    // Player.kick must run on the main thread, so the failure
                                    // handler schedules it there with runTask instead of calling
                                    // it from this async task.
                                    BukkitRunnable sync = new BukkitRunnable() {
                                        @Override
                                        public void run() {
                                            p.kick(Component.text("[Acc] Failed to send email"));
                                        }
                                    };
                                    sync.runTask(PLUGIN);
                                }
                            }
                        };
                        asyncMailSend.runTaskAsynchronously(this);
                    } else {
                        p.kick(Component.text("[Acc] Your account has not been linked to any email yet"));
                    }
                }

                // After any click on the screen, the paper in slot 15 is renamed to the digits
                // typed so far, or to blank once currentPIN has no entry.
                ItemStack viewer = inventory.getItem(15);
                ItemMeta im = viewer.getItemMeta();
                im.displayName(Component.text(currentPIN.get(p) == null ? "" : currentPIN.get(p), NamedTextColor.YELLOW));
                viewer.setItemMeta(im);
                inventory.setItem(15, viewer);

                // Cancelling every click on the PIN screen keeps players from taking or moving its
                // panes.
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onAsyncPlayerChat(AsyncChatEvent event) {
        Player p = event.getPlayer();
        // Both flags are read once per message. The renderer then builds "[country][world] name:
        // message" for each viewer, reading the country from the database at render time.
        boolean countryPrefix = ymlOptions.getBoolean("chat.country_prefix");
        boolean worldPrefix = ymlOptions.getBoolean("chat.world_prefix");
        event.renderer((source, sourceDisplayName, message, viewer) ->{
            // [country][world] name: message
            return Component.text((countryPrefix ? "["+database.get(p.getName()+".country")+"]" : "")
                            + (worldPrefix ? "["+p.getWorld().getName()+"] " : ""),
                    NamedTextColor.YELLOW)
                    .append(sourceDisplayName).append(Component.text(": ")).append(message);
        });
    }

    /**
     * With forceUpdate true, starts an async lookup and returns "" at once, and the result lands
     * later in "name.country". With false, returns the stored value without any network call.
     */
    public String getCountry(Player p, boolean forceUpdate) {
        String name = p.getName();
        if (forceUpdate) {
            // The raw address is read on the main thread before the async task starts.
            String ip = p.spigot().getRawAddress().getAddress().getHostAddress();
            BukkitRunnable async = new BukkitRunnable() {
                @Override
                public void run() {
                    try {
                        // Binding to the null local address that an unbound socket reports picks
                        // an ephemeral port before connecting to the configured host and port.
                        Socket sk = new Socket();
                        sk.bind(sk.getLocalSocketAddress());
                        sk.connect(new InetSocketAddress(ymlOptions.getString("chat.country_api_host"), ymlOptions.getInt("chat.country_api_port")));
                        PrintWriter pw = new PrintWriter(sk.getOutputStream());
                        // Sends a hand-written HTTP/1.1 request that asks only for the country
                        // field. Connection: close asks the server to close the stream after
                        // replying, and shutdownOutput signals that no more request data follows.
                        String request = "GET /json/" + ip + "?fields=country" + " HTTP/1.1\n" +
                                "Host: ip-api.com\n" +
                                "Connection: close\r\n\r\n";
                        pw.print(request);
                        pw.flush();
                        sk.shutdownOutput();
                        Scanner sc = new Scanner(sk.getInputStream());
                        boolean body = false;
                        String country = "";
                        // Skips header lines until the first blank line, then parses only the
                        // first body line as a one-field JSON object. For example,
                        // {"country":"Testland"} becomes "country":"Testland" once the braces are
                        // trimmed; splitting on ':' gives "Testland" in quotes, and the quotes are
                        // then trimmed.
                        while (sc.hasNextLine()) {
                            String s = sc.nextLine();
                            if (body) {
                                country = s.substring(1, s.length() - 1).split(":")[1];
                                country = country.substring(1, country.length() - 1);
                                break;
                            } else {
                                if (s.isBlank()) {
                                    body = true;
                                }
                            }
                        }
                        sk.close();
                        String foundCountry = country;
                        // The database write is handed back to the main thread rather than done
                        // from this async task.
                        BukkitRunnable sync = new BukkitRunnable() {
                            @Override
                            public void run() {
                                database.set(p.getName() + ".country", foundCountry);
                                database.update();
                            }
                        };
                        sync.runTask(PLUGIN);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            async.runTaskAsynchronously(this);
        } else {
            return database.get(name+".country");
        }
        // Reached only on the forceUpdate path, before the lookup has finished.
        return "";
    }
}
