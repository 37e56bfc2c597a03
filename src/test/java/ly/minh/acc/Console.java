/*
 * Starts a Server.run thread reading lines piped from send, and captures everything it prints in a
 * byte buffer that await scans forward from the last match. A test constructs it, sends lines and
 * awaits output in printed order, then calls stop.
 */
package ly.minh.acc;

import org.bukkit.Server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.fail;

// Runs the stand-in server as its console does, on a fresh database: lines in, printed lines out.
class Console {

    private final PipedWriter input = new PipedWriter();
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Thread server;
    /**
     * Index in the output just past the text the last await found; later awaits search only after
     * it, so the same text printed twice needs two awaits.
     */
    private int seen;

    // options: the text of plugins/Acc/otpions.yml, or null for the plug-in's own default
    Console(String options) throws Exception {
        Path file = Path.of("plugins/Acc/otpions.yml");
        // Deletes the database and the options file so every run starts fresh; with null options
        // no options file exists.
        Files.deleteIfExists(Path.of("acc_database.tdf"));
        Files.deleteIfExists(file);
        if (options != null) {
            Files.createDirectories(file.getParent());
            Files.writeString(file, options);
        }
        BufferedReader in = new BufferedReader(new PipedReader(input));
        server = new Thread(() -> {
            try {
                Server.run(in, new PrintStream(output, true, StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        server.start();
    }

    void send(String... lines) throws Exception {
        for (String line : lines) {
            input.write(line + "\n");
        }
        input.flush();
    }

    // Waits until the server prints text after what the last await saw.
    void await(String text) throws Exception {
        // Polls every 50 ms up to 200 times, about ten seconds, before failing.
        for (int tries = 0; tries < 200; tries++) {
            int at = output.toString(StandardCharsets.UTF_8).indexOf(text, seen);
            if (at >= 0) {
                seen = at + text.length();
                return;
            }
            Thread.sleep(50);
        }
        // The failure message shows only the output after the last match.
        fail("Not printed: " + text + "\n" + output.toString(StandardCharsets.UTF_8).substring(seen));
    }

    void typePin(String player, int... slots) throws Exception {
        for (int slot : slots) {
            send("click " + player + " " + slot);
        }
    }

    void stop() throws Exception {
        send("stop");
        // Joining the thread means Server.run has returned, so tests read the database only after
        // the server thread has ended.
        server.join();
    }
}
