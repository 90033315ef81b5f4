/* Stand-in for a Paper server (no Paper server can be had here): loads one plug-in and drives it from console lines. */
package games.dmg.standin;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.DialogRegistryEntry;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.input.TextDialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import io.papermc.paper.registry.set.RegistryValueSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager, BukkitScheduler {
    static final String USAGE = "Usage: join NAME [op] | quit NAME | give NAME MATERIAL AMOUNT | inv NAME | NAME /command args"
            + " | /command args | tab NAME /command args | look NAME X Y Z FACING | setblock X Y Z MATERIAL"
            + " | block X Y Z | click NAME X Y Z | dialog NAME | press NAME LABEL [key=value...] | tick [N]"
            + " | reload | stop";
    private static final Logger LOGGER = Logger.getLogger("Server");

    private final Path folder;
    private final PrintStream out;
    final StandInWorld world = new StandInWorld("world");
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final CommandSender console = new Console();
    private long ticks;
    private Path pluginLocation;
    private URLClassLoader loader;
    private JavaPlugin plugin;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    public StandInServer(Path folder, PrintStream out) {
        this.folder = Objects.requireNonNull(folder, "folder");
        this.out = Objects.requireNonNull(out, "out");
    }

    public static void main(String[] arguments) throws IOException {
        if (arguments.length != 2) {
            System.err.println("Usage: java -jar paper-stand-in.jar <server folder> <plug-in jar>");
            System.exit(2);
        }
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        StandInServer server = new StandInServer(Path.of(arguments[0]), System.out);
        server.load(Path.of(arguments[1]));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            System.out.println("> " + line);
            if (!server.handle(line)) {
                return;
            }
        }
        server.stop();
    }

    /** Loads the plug-in at a jar or class folder as Paper does: plugin.yml, main class, data folder, onEnable. */
    public void load(Path location) throws IOException {
        pluginLocation = location;
        loader = new URLClassLoader(new URL[] {location.toUri().toURL()}, getClass().getClassLoader());
        URL descriptor = loader.findResource("plugin.yml");
        if (descriptor == null) {
            throw new IOException("No plugin.yml in " + location);
        }
        Map<String, Object> yml;
        try (InputStream stream = descriptor.openStream()) {
            yml = new Yaml().load(stream);
        }
        String name = (String) yml.get("name");
        try {
            plugin = Class.forName((String) yml.get("main"), true, loader)
                    .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IOException("Could not create the main class of " + name, exception);
        }
        commands.clear();
        Object declared = yml.get("commands");
        if (declared instanceof Map<?, ?> map) {
            // Only command names are read from plugin.yml, whereas Bukkit also applies each
            // command's aliases, permission and usage. So here no command is refused for lack of
            // permission, and a false return prints only "Usage: /name".
            map.keySet().forEach(command -> commands.put(command.toString(), new PluginCommand(command.toString())));
        }
        plugin.init(this, name, folder.resolve("plugins").resolve(name).toFile(), Map.copyOf(commands));
        plugin.setEnabled(true);
    }

    public JavaPlugin plugin() {
        return plugin;
    }

    public StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null || !player.online) {
            throw new NoSuchElementException("Unknown player " + name);
        }
        return player;
    }

    public void stop() throws IOException {
        disablePlugin(plugin);
        loader.close();
    }

    /** Runs one console line; false once the server stops. */
    public boolean handle(String line) throws IOException {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words[1], words.length > 2 && "op".equals(words[2]));
                case "quit" -> player(words[1]).online = false;
                case "give" -> player(words[1]).addItem(new ItemStack(material(words[2]), Integer.parseInt(words[3])))
                        .values().forEach(leftover -> print(words[1], "No room for " + leftover));
                case "inv" -> inventory(player(words[1]));
                case "tab" -> command(player(words[1]), line.stripLeading().substring(4 + words[1].length()).stripLeading(), true);
                case "look" -> {
                    StandInPlayer player = player(words[1]);
                    player.target = world.getBlockAt(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
                    player.facing = BlockFace.valueOf(words[5].toUpperCase(Locale.ROOT));
                }
                case "setblock" -> world.getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                        Integer.parseInt(words[3])).setType(material(words[4]), false);
                case "block" -> out.println("block " + words[1] + " " + words[2] + " " + words[3] + ": "
                        + world.live(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])));
                case "click" -> call(new PlayerInteractEvent(player(words[1]), Action.RIGHT_CLICK_BLOCK,
                        world.getBlockAt(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4])),
                        EquipmentSlot.HAND));
                case "dialog" -> showDialog(player(words[1]));
                case "press" -> press(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "reload" -> {
                    stop();
                    load(pluginLocation);
                }
                case "stop" -> {
                    stop();
                    return false;
                }
                default -> {
                    if (words[0].startsWith("/")) {
                        command(console, line.trim(), false);
                    } else if (words.length > 1 && words[1].startsWith("/")) {
                        command(player(words[0]), line.trim().substring(words[0].length()).trim(), false);
                    } else {
                        out.println(USAGE);
                    }
                }
            }
        } catch (NoSuchElementException exception) {
            out.println(exception.getMessage() + ". " + USAGE);
        } catch (IndexOutOfBoundsException | IllegalArgumentException exception) {
            out.println(USAGE);
        }
        return true;
    }

    private void join(String name, boolean op) {
        StandInPlayer player = players.computeIfAbsent(name, joining -> new StandInPlayer(this, joining));
        player.op = op;
        player.online = true;
        out.println(name + " joined the game");
        call(new PlayerJoinEvent(player));
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new IllegalArgumentException("Unknown material " + name);
        }
        return material;
    }

    private void inventory(StandInPlayer player) {
        ItemStack[] contents = player.getStorageContents();
        List<String> held = new ArrayList<>();
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null) {
                held.add("slot " + slot + ": " + contents[slot]);
            }
        }
        world.items.stream().filter(item -> player.getUniqueId().equals(item.getOwner()))
                .forEach(item -> held.add("dropped for them: " + item.getItemStack()));
        print(player.getName(), held.isEmpty() ? "inventory empty" : String.join(", ", held));
    }

    private void command(CommandSender sender, String text, boolean tab) {
        String[] words = text.substring(1).split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || !plugin.isEnabled()) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        String[] arguments = Arrays.copyOfRange(words, 1, words.length);
        try {
            if (tab) {
                String[] typed = arguments.length == 0 ? new String[] {""} : arguments;
                sender.sendMessage("completions: " + String.join(", ",
                        command.getTabCompleter().onTabComplete(sender, command, words[0], typed)));
            } else if (!command.getExecutor().onCommand(sender, command, words[0],
                    Arrays.stream(arguments).filter(word -> !word.isEmpty()).toArray(String[]::new))) {
                sender.sendMessage("Usage: /" + command.getName());
            }
        } catch (RuntimeException exception) {
            LOGGER.log(Level.SEVERE, "Unhandled exception executing " + text, exception);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    private void showDialog(StandInPlayer player) {
        if (!(player.dialog instanceof DialogRegistryEntry dialog)) {
            print(player.getName(), "no dialog open");
            return;
        }
        List<String> lines = new ArrayList<>();
        DialogBase base = dialog.base();
        lines.add("dialog: " + plain(base.title()));
        for (DialogBody body : base.body()) {
            if (body instanceof DialogBody.PlainMessageDialogBody message) {
                lines.add("  " + plain(message.contents()).replace("\n", "\n  "));
            }
        }
        for (DialogInput input : base.inputs()) {
            if (input instanceof TextDialogInput text) {
                lines.add("  input " + text.key() + " (" + plain(text.label()) + ") = " + text.initial());
            }
        }
        if (dialog.type() instanceof DialogType.DialogListType list) {
            ((RegistryValueSet<Dialog>) list.dialogs()).values().forEach(listed ->
                    lines.add("  dialog: " + plain(((DialogRegistryEntry) listed).base().externalTitle())));
        }
        buttons(dialog.type()).forEach(button -> lines.add("  button: " + plain(button.label())));
        print(player.getName(), String.join("\n", lines));
    }

    private static List<ActionButton> buttons(DialogType type) {
        List<ActionButton> buttons = new ArrayList<>();
        if (type instanceof DialogType.NoticeType notice) {
            buttons.add(notice.action());
        } else if (type instanceof DialogType.MultiActionType multiAction) {
            buttons.addAll(multiAction.actions());
            buttons.add(multiAction.exitAction());
        } else if (type instanceof DialogType.DialogListType list) {
            buttons.add(list.exitAction());
        }
        buttons.removeIf(Objects::isNull);
        return buttons;
    }

    /** Presses a button of the open dialog, or opens a listed dialog, as Paper does with the player as audience. */
    private void press(StandInPlayer player, String[] words) {
        if (!(player.dialog instanceof DialogRegistryEntry dialog)) {
            print(player.getName(), "no dialog open");
            return;
        }
        Map<String, String> values = new HashMap<>();
        dialog.base().inputs().forEach(input -> values.put(input.key(), ((TextDialogInput) input).initial()));
        List<String> label = new ArrayList<>();
        for (String word : words) {
            if (word.contains("=")) {
                values.put(word.substring(0, word.indexOf('=')), word.substring(word.indexOf('=') + 1));
            } else {
                label.add(word);
            }
        }
        String pressed = String.join(" ", label);
        if (dialog.type() instanceof DialogType.DialogListType list) {
            for (Dialog listed : ((RegistryValueSet<Dialog>) list.dialogs()).values()) {
                if (plain(((DialogRegistryEntry) listed).base().externalTitle()).equals(pressed)) {
                    player.showDialog(listed);
                    return;
                }
            }
        }
        ActionButton button = buttons(dialog.type()).stream()
                .filter(candidate -> plain(candidate.label()).equals(pressed))
                .findFirst().orElse(null);
        if (button == null) {
            print(player.getName(), "no button " + pressed);
            return;
        }
        if (dialog.base().afterAction() == DialogBase.DialogAfterAction.CLOSE) {
            player.closeDialog();
        }
        if (button.action() instanceof DialogAction.CustomClickAction click) {
            try {
                click.callback().accept(values::get, player);
            } catch (RuntimeException exception) {
                LOGGER.log(Level.SEVERE, "Unhandled exception in a dialog action", exception);
            }
        }
    }

    public void tick(int count) {
        for (int tick = 0; tick < count; tick++) {
            ticks++;
            for (Task task : List.copyOf(tasks)) {
                if (task.next <= ticks) {
                    task.next += task.period;
                    try {
                        task.runnable.run();
                    } catch (RuntimeException exception) {
                        LOGGER.log(Level.WARNING, "A plug-in task threw an exception", exception);
                    }
                }
            }
        }
    }

    private void call(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (handler.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (InvocationTargetException | IllegalAccessException exception) {
                    LOGGER.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName(), exception);
                }
            }
        }
    }

    void print(String name, String message) {
        for (String line : message.split("\n", -1)) {
            out.println("[" + name + "] " + line);
        }
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.online && player.getUniqueId().equals(id))
                .findFirst().orElse(null);
    }

    @Override
    public World getWorld(UUID uid) {
        return world.getUID().equals(uid) ? world : null;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    /**
     * The owner is ignored, and only methods declared by the listener's own class are scanned.
     * Handlers run in registration order, whereas Bukkit also registers inherited public handlers
     * and calls them in EventPriority order.
     */
    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(listener, method));
            }
        }
    }

    /**
     * Every handler and task is cleared, which matches Bukkit only because a single plug-in is
     * loaded; Bukkit removes just the given plug-in's.
     */
    @Override
    public void disablePlugin(Plugin target) {
        if (target == plugin && plugin.isEnabled()) {
            plugin.setEnabled(false);
            handlers.clear();
            tasks.clear();
        }
    }

    /**
     * The owner is ignored and a delay or period below 1 becomes 1. Time moves only when tick is
     * called, not about twenty times a second as on a running server.
     */
    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, ticks + Math.max(1, delay), Math.max(1, period));
        tasks.add(task);
        return task;
    }

    private record Handler(Listener listener, Method method) {
    }

    private final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long next;

        private Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() {
            tasks.remove(this);
        }
    }

    private final class Console implements CommandSender {
        @Override
        public void sendMessage(String message) {
            print("CONSOLE", message);
        }

        /**
         * Every permission is granted to the console. On Bukkit the console is an operator, so a
         * permission whose default is false is still refused unless it is set.
         */
        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    }
}
