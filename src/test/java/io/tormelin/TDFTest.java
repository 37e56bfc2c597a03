/*
 * Exercises the TDF store: each test writes lines into a temporary file through tdf, opens it,
 * then reads dotted keys with get, changes them with set or remove, and checks the content map or
 * the saved file. Leading spaces place a line inside the bracketed block above it.
 */
package io.tormelin;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class TDFTest {

    @TempDir
    Path folder;

    TDF tdf(String... lines) throws IOException {
        // The file is named after the first line, trimmed, so the line "[Steve]" gives
        // "[Steve].tdf", which is the path the later tests read back.
        Path file = folder.resolve(lines[0].trim() + ".tdf");
        Files.write(file, List.of(lines));
        return new TDF(file.toFile());
    }

    @Test
    void readsKeysNestedBlocksAndListsButNotComments() throws IOException {
        // Expected reads: the comment line yields no key, list_friends with its + lines up to end
        // reads as friends = "Alex\nBob\n", and after the deeper [b] block a one-space line falls
        // back into block a.
        TDF tdf = tdf("# note: not a key", "name: server", "[Steve]", " PIN: 123456", " [home]", "  world: nether",
                " list_friends", " + Alex", " + Bob", " end", "[a]", " [b]", "  x: 1", " y: 2", " z: 3");
        assertNull(tdf.get("# note"));
        assertEquals("server", tdf.get("name"));
        assertEquals("123456", tdf.get("Steve.PIN"));
        assertEquals("nether", tdf.get("Steve.home.world"));
        assertEquals("Alex\nBob\n", tdf.get("Steve.friends"));
        assertEquals("1", tdf.get("a.b.x"));
        assertEquals("2", tdf.get("a.y"));
        assertEquals("3", tdf.get("a.z"));
    }

    @Test
    void setChangesKeysAddsThemToExistingAndNewBlocksAndSavesWhatReadsBack() throws IOException {
        TDF tdf = tdf("[Steve]", " PIN: 1", " list_friends", " + Alex", " end", " [home]", "  world: nether");
        tdf.set("Steve.PIN", "2");
        tdf.update();
        tdf.set("Steve.x", "3");
        tdf.update();
        tdf.set("Steve.home.bed", "yes");
        tdf.update();
        tdf.set("Alex.stats.kills", "4");
        tdf.update();
        tdf.set("Steve.friends", "Bob\nCarl");
        tdf.update();
        assertEquals("2", tdf.get("Steve.PIN"));
        assertEquals("3", tdf.get("Steve.x"));
        assertEquals("yes", tdf.get("Steve.home.bed"));
        assertEquals("nether", tdf.get("Steve.home.world"));
        assertEquals("4", tdf.get("Alex.stats.kills"));
        assertEquals("Bob\nCarl\n", tdf.get("Steve.friends"));

        // Snapshot taken before save, so reading the file back with updateFF must rebuild the same
        // map, and adding keys must not have written a second [Steve] header.
        Map<String, String> content = new HashMap<>(tdf.content);
        tdf.save();
        tdf.updateFF();
        assertEquals(content, tdf.content);
        List<String> lines = Files.readAllLines(folder.resolve("[Steve].tdf")).stream().map(String::trim).toList();
        assertEquals(1, Collections.frequency(lines, "[Steve]"));

        tdf.set("Steve.friends", "none");
        tdf.update();
        assertEquals("none", tdf.get("Steve.friends"));
        // Replacing the list with a plain value keeps the key count the same, so friends is
        // changed rather than added alongside the old list.
        assertEquals(content.size(), tdf.content.size());
    }

    @Test
    void removeTakesKeysListsAndWholeBlocksThatEndTheFile() throws IOException {
        TDF players = tdf("[Steve]", " PIN: 123456", " list_friends", " + Alex", " end", "[Alex]", " PIN: 654321", " email: a@x.org");
        players.remove("Steve.PIN");
        players.remove("Steve.friends");
        players.remove("Alex");
        players.save();
        players.updateFF();
        assertEquals(Map.of(), players.content);

        TDF nested = tdf("[Steve]", " PIN: 1", " [home]", "  world: nether");
        nested.remove("Steve");
        nested.save();
        // Removing the only block, nested [home] included, leaves a file with no lines at all.
        assertEquals(List.of(), Files.readAllLines(folder.resolve("[Steve].tdf")));
    }
}
