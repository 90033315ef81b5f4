/*
 * Reads and writes one value of a fixed type as pretty-printed JSON through one shared Gson
 * instance. In that JSON, instants are ISO-8601 text and item stacks are Base64 text of their byte
 * form. A load returns the given default for an absent file. Otherwise it parses the file, and any
 * parse failure or empty document becomes an IOException, so callers handle one exception type. A
 * save writes the whole value to a ".tmp" sibling and then moves it over the target.
 */
package games.dmg.spigotquestboard;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.Base64;
import java.util.Objects;
import java.util.function.Function;

import org.bukkit.inventory.ItemStack;

/**
 * One JSON file in the data folder; a missing file means nothing has been saved yet. A save writes a
 * sibling file first, so the saved file stays whole when writing fails.
 */
final class JsonFile<T> {
    /**
     * The type-hierarchy registration makes the ItemStack adapter apply to subclasses too, so a
     * stack of any runtime class is stored as one string.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Instant.class, text(Instant::toString, Instant::parse))
            .registerTypeHierarchyAdapter(ItemStack.class, text(
                    stack -> Base64.getEncoder().encodeToString(stack.serializeAsBytes()),
                    bytes -> ItemStack.deserializeBytes(Base64.getDecoder().decode(bytes))))
            .setPrettyPrinting()
            .create();

    private final Path path;
    private final Type type;
    /**
     * The load returns this very object each time the file is absent.
     */
    private final T missing;

    JsonFile(Path path, Type type, T missing) {
        this.path = Objects.requireNonNull(path, "path");
        this.type = Objects.requireNonNull(type, "type");
        this.missing = Objects.requireNonNull(missing, "missing");
    }

    /**
     * Files.notExists is false when existence cannot be decided, so such a file is opened and any
     * access error surfaces while opening it.
     */
    T load() throws IOException {
        if (Files.notExists(path)) {
            return missing;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            T value = GSON.fromJson(reader, type);
            // Gson gives null for a document with no content, such as a zero-byte file.
            if (value == null) {
                throw new IOException("Data file is empty: " + path);
            }
            return value;
        } catch (RuntimeException exception) {
            throw new IOException("Data file could not be read: " + path, exception);
        }
    }

    void save(T value) throws IOException {
        Files.createDirectories(path.getParent());
        // The temporary file sits in the target's directory, so the move stays within one file
        // system, as ATOMIC_MOVE requires.
        Path written = path.resolveSibling(path.getFileName() + ".tmp");
        Files.writeString(written, GSON.toJson(value, type), StandardCharsets.UTF_8);
        // Readers see either the whole old file or the whole new one. If writing the temporary
        // file fails, the target is untouched.
        Files.move(written, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * Stores a value as one JSON string through the two conversions. nullSafe writes null as JSON
     * null and reads it back as null without calling either function.
     */
    private static <V> TypeAdapter<V> text(Function<V, String> write, Function<String, V> read) {
        return new TypeAdapter<V>() {
            @Override
            public void write(JsonWriter out, V value) throws IOException {
                out.value(write.apply(value));
            }

            @Override
            public V read(JsonReader in) throws IOException {
                return read.apply(in.nextString());
            }
        }.nullSafe();
    }
}
