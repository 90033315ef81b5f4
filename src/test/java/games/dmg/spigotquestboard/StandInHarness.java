/*
 * Runs the compiled plug-in inside a StandInServer whose root is a given folder, sending it lines
 * of text and capturing everything it prints into a buffer. run clears the buffer first, so each
 * call returns only the output of its own lines. postQuest reads the new quest's id from that
 * output.
 */
package games.dmg.spigotquestboard;

import games.dmg.standin.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The plug-in loaded from target/classes by the stand-in server, as Paper loads it from its jar. */
final class StandInHarness {
    /**
     * Takes the id as the first run of non-space characters after "Quest ".
     */
    private static final Pattern CREATED = Pattern.compile("Quest (\\S+) created");

    final Path folder;
    final StandInServer server;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    StandInHarness(Path folder) throws IOException {
        this.folder = folder;
        this.server = new StandInServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.load(Path.of("target/classes"));
    }

    String run(String... lines) throws IOException {
        // Without this reset, text printed by earlier calls would also match.
        output.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Alice, holding 5 DIAMOND, posts a quest for 64 STONE; returns its id. */
    String postQuest() throws IOException {
        Matcher matcher = CREATED.matcher(run("join Alice", "give Alice DIAMOND 5", "Alice /quests create STONE 64"));
        if (!matcher.find()) {
            throw new AssertionError("No quest was created");
        }
        return matcher.group(1);
    }

    Path data(String file) {
        // The plug-in's own data folder under the server root, where a test can look at saved
        // files.
        return folder.resolve("plugins").resolve("SpigotQuestBoard").resolve(file);
    }
}
