/*
 * Drives the Acc plug-in through Console: each test starts a server on a fresh database, sends
 * player actions as lines, waits for the printed reactions in order, and may check the database
 * file after stopping. A PIN is typed by clicking inventory slots.
 */
package ly.minh.acc;

import io.tormelin.TDF;
import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AccTest {

    /**
     * The slots clicked, in order, to type the PIN 123456; the last, slot 14, types 6, which is
     * why six clicks on it store 666666 in the erasing test.
     */
    static final int[] PIN_123456 = {3, 4, 5, 12, 13, 14};

    static TDF database() {
        return new TDF(new File("acc_database.tdf"));
    }

    static void register(Console console, String player) throws Exception {
        console.send("join " + player);
        console.await(player + ": display name Login...");
        console.typePin(player, PIN_123456);
        console.await(player + ": closed inventory");
    }

    @Test
    void theFirstPinRegistersTheAccountAndUnlocksIt() throws Exception {
        Console console = new Console(null);
        console.send("join Steve");
        console.await("Steve: opened PIN");
        console.await("Steve: game mode SPECTATOR");
        console.await("Steve: display name Login...");
        console.typePin("Steve", PIN_123456);
        console.await("Steve: closed inventory");
        console.await("Steve: game mode SURVIVAL");
        console.stop();
        assertEquals("123456", database().get("Steve.PIN"));
    }

    @Test
    void onRejoinTheRightPinLogsInAndAWrongOneKicks() throws Exception {
        Console console = new Console(null);
        register(console, "Steve");
        console.send("quit Steve");
        register(console, "Steve");
        console.send("quit Steve", "join Steve");
        // Slot 3 is the first slot of PIN_123456, so six clicks on it type 111111, a wrong PIN,
        // which kicks and leaves the stored PIN as registered.
        console.typePin("Steve", 3, 3, 3, 3, 3, 3);
        console.await("Steve: kicked [Acc] Wrong PIN");
        console.stop();
        assertEquals("123456", database().get("Steve.PIN"));
    }

    @Test
    void erasingEmptiesTheTypedPinThatThePaperShowsToThatPlayerOnly() throws Exception {
        Console console = new Console(null);
        console.send("join Steve");
        console.typePin("Steve", 3, 4);
        console.send("close Steve");
        console.await("Steve: closed inventory");
        // Slots 3 and 4 typed 1 and 2, so the paper item is named 12 after the screen closes.
        console.await("PAPER(12)");
        console.send("join Alex");
        console.await("Alex: opened PIN");
        // Alex's paper prints with no name, followed by the next slot's pane, so Steve's typed
        // digits were not shown to Alex.
        console.await("PAPER LIGHT_GRAY_STAINED_GLASS_PANE");
        // Slot 24 erases the partly typed PIN, then six clicks on slot 14 register 666666.
        console.typePin("Steve", 24, 14, 14, 14, 14, 14, 14);
        console.await("Steve: closed inventory");
        console.stop();
        assertEquals("666666", database().get("Steve.PIN"));
    }

    @Test
    void movingDamageAndAttacksAreCancelledOnlyWhileLocked() throws Exception {
        Console console = new Console(null);
        register(console, "Alex");
        // Alex is already unlocked, so the cancelled attack from Alex on Steve shows that a locked
        // target also blocks the attack.
        console.send("join Steve", "move Steve", "damage Steve", "attack Steve Alex", "attack Alex Steve");
        console.await("Steve: move cancelled");
        console.await("Steve: damage cancelled");
        console.await("Steve: attack on Alex cancelled");
        console.await("Alex: attack on Steve cancelled");
        console.typePin("Steve", PIN_123456);
        console.send("move Steve", "damage Steve", "attack Steve Alex", "attack Alex Steve");
        console.await("Steve: move allowed");
        console.await("Steve: damage allowed");
        console.await("Steve: attack on Alex allowed");
        console.await("Alex: attack on Steve allowed");
        console.stop();
    }

    @Test
    void linkStoresTheFirstEmailOnlyOnceLoggedIn() throws Exception {
        Console console = new Console(null);
        // The link sent before the PIN is typed must be ignored, and of the two later links only
        // the first is stored.
        console.send("join Steve", "cmd Steve acc link other@example.org");
        console.typePin("Steve", PIN_123456);
        console.send("cmd Steve acc link steve@example.org", "cmd Steve acc link other@example.org");
        console.await("Steve: message [Acc] Linked an email to your acc");
        console.await("Steve: message You've already linked an email to your acc!");
        console.stop();
        assertEquals("steve@example.org", database().get("Steve.email"));
    }

    @Test
    void chatLinesCarryTheWorldPrefix() throws Exception {
        Console console = new Console(null);
        register(console, "Steve");
        console.send("chat Steve hello there");
        console.await("[world] Steve: hello there");
        console.stop();
    }
}
