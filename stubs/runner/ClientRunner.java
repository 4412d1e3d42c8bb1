// Stand-in for the game and its loader (not part of the mod): loads the mod as NeoForge would and
// plays the client loop from a script of commands, one a line, read from a file or standard input;
// a line starting with # is a comment.
package runner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.simibubi.create.content.contraptions.actors.trainControls.ControlsHandler;
import com.simibubi.create.content.redstone.link.controller.LinkedControllerClientHandler;
import dev.lorvivik.speedreadout.SpeedReadout;
import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.network.client.SubLevelSnapshotInterpolator;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter.LinkedTypewriterInteractionHandler;
import dev.simulated_team.simulated.index.SimClickInteractions;
import dev.lorvivik.speedreadout.mixin.SpeedReadoutPositionMixin;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class ClientRunner {
    private static final long TICK = 50_000_000L;
    /** Where a ship's plot lies: its rotation point, far from the world's origin. */
    private static final Vector3dc PLOT = new Vector3d(20_000_000.5, 100.0, 20_000_000.5);
    private final SableCompanion sable = SableCompanion.INSTANCE;
    private final Minecraft mc = Minecraft.getInstance();
    private final ModContainer container;
    private final List<String> mixins = new ArrayList<>();
    private final Map<?, ?> lang;
    private GuiGraphics frame = new GuiGraphics(0, 0);
    private long nextTick = System.nanoTime();
    private int gameTick;
    private ClientSubLevel ship;
    private Vec3 shipVelocity;
    private double shipYaw;
    private boolean shipStopped;

    public static void main(String[] args) throws Exception {
        // The event bus logs through log4j, which the game configures; here its plain logger does.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        ClientRunner runner = new ClientRunner();
        try (BufferedReader script = args.length > 0
                ? Files.newBufferedReader(Path.of(args[0]))
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = script.readLine()) != null; ) {
                String command = line.trim();
                if (command.isEmpty() || command.startsWith("#")) continue;
                System.out.println("> " + command);
                try {
                    runner.run(command.split("\\s+"));
                } catch (RuntimeException e) {
                    System.out.println("  error: " + e);
                }
            }
        }
    }

    /** What the loader does: reads the mod's metadata and mixin config, then constructs the mod. */
    private ClientRunner() throws Exception {
        String modId = SpeedReadout.class.getAnnotation(Mod.class).value();
        Config toml = new TomlParser().parse(resource("META-INF/neoforge.mods.toml"));
        if (toml.<List<Config>>get("mods").stream().noneMatch(mod -> modId.equals(mod.get("modId"))))
            throw new IllegalStateException("neoforge.mods.toml does not declare " + modId);
        for (Config entry : toml.<List<Config>>get("mixins")) {
            JsonObject config = new Gson().fromJson(resource(entry.get("config")), JsonObject.class);
            // Only each config's "client" array is read here; Mixin also applies the classes in
            // its "mixins" array on the client.
            config.getAsJsonArray("client").forEach(name ->
                    mixins.add(config.get("package").getAsString() + "." + name.getAsString()));
        }
        lang = new Gson().fromJson(resource("assets/" + modId + "/lang/en_us.json"), Map.class);
        IEventBus modBus = BusBuilder.builder().build();
        container = new ModContainer(modId);
        new SpeedReadout(modBus, container);
        modBus.post(new RegisterKeyMappingsEvent(mc.options));
        System.out.println("loaded " + modId + ", mixins " + mixins + ", config screen "
                + container.getCustomExtension(IConfigScreenFactory.class).isPresent());
        for (KeyMapping key : mc.options.keyMappings)
            System.out.println("  key " + lang.get(key.getName()) + " (" + lang.get(key.getCategory()) + "): "
                    + (key.getKey() < 0 ? "unbound" : key.getKey()));
    }

    private static Reader resource(String name) {
        var stream = ClientRunner.class.getClassLoader().getResourceAsStream(name);
        if (stream == null) throw new IllegalStateException("missing resource " + name);
        return new InputStreamReader(stream, StandardCharsets.UTF_8);
    }

    private void run(String[] args) {
        switch (args[0]) {
            case "join" -> {
                leaveShip();
                mc.level = new Level();
                mc.player = new Entity(mc.level, Vec3.ZERO);
            }
            case "respawn" -> mc.player = new Entity(mc.level, mc.player.position());
            case "leave" -> {
                leaveShip();
                mc.level = null;
                mc.player = null;
            }
            case "walk" -> ticks(Integer.parseInt(args[4]), vector(args, 1), false);
            case "wait" -> ticks(Integer.parseInt(args[1]), Vec3.ZERO, false);
            case "pause" -> ticks(Integer.parseInt(args[1]), Vec3.ZERO, true);
            case "teleport" -> {
                Vec3 to = vector(args, 1);
                teleport(new ClientboundPlayerPositionPacket(to.x, to.y, to.z));
            }
            case "key" -> KeyMapping.click(Integer.parseInt(args[1]));
            case "bind" -> Arrays.stream(mc.options.keyMappings).filter(key -> key.getName().equals(args[1]))
                    .findFirst().orElseThrow().setKey(Integer.parseInt(args[2]));
            case "hidegui" -> mc.options.hideGui = args[1].equals("on");
            case "gui" -> {
                mc.guiWidth = Integer.parseInt(args[1]);
                mc.guiHeight = Integer.parseInt(args[2]);
            }
            case "hud" -> print(frame.drawn);
            case "config" -> {
                mc.setScreen(container.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                        .createScreen(mc, mc.screen));
                printScreen();
            }
            case "click" -> {
                String text = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                Button button = (Button) widget(w -> w instanceof Button && w.getMessage().getString().startsWith(text));
                if (button.active) button.onPress();
                printScreen();
            }
            case "type" -> {
                String label = String.join(" ", Arrays.copyOfRange(args, 1, args.length - 1));
                ((EditBox) widget(w -> w instanceof EditBox && w.getMessage().getString().equals(label)))
                        .setValue(args[args.length - 1]);
                printScreen();
            }
            case "ship" -> ship(args);
            case "control" -> control(args[1], args[2].equals("on"));
            default -> throw new IllegalArgumentException("unknown command " + args[0]);
        }
    }

    /** Each tick is 50 ms of real time; a tick that is late (a script read slowly) runs at once. */
    private void ticks(int count, Vec3 step, boolean paused) {
        mc.pause = paused;
        for (int i = 0; i < count; i++) {
            nextTick = Math.max(nextTick + TICK, System.nanoTime());
            LockSupport.parkNanos(nextTick - System.nanoTime());
            // The step is added straight to the position with no collision or physics, unlike the
            // game's movement.
            if (mc.player != null && !paused) mc.player.setPos(mc.player.position().add(step));
            if (!paused) sail();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            // One GUI frame is drawn per tick here, whereas the game draws frames at its own rate,
            // so there may be several or none between ticks.
            frame = new GuiGraphics(mc.guiWidth, mc.guiHeight);
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(frame));
        }
        mc.pause = false;
        print(frame.strings);
    }

    /**
     * Boards a ship under the player (its plot's rotation point where the player stands), or sets
     * the motion of the ship aboard: VX VY VZ blocks and YAW degrees about its rotation point a tick.
     */
    private void ship(String[] args) {
        switch (args[1]) {
            case "stop" -> {
                shipStopped = true;
                ship.getInterpolator().stop();
            }
            case "leave" -> {
                mc.player.setPos(ship.logicalPose().transformPosition(mc.player.position()));
                leaveShip();
            }
            default -> {
                shipVelocity = vector(args, 1);
                shipYaw = args.length > 4 ? Double.parseDouble(args[4]) : 0.0;
                shipStopped = false;
                if (ship != null) return;
                Vec3 at = mc.player.position();
                ship = new ClientSubLevel(new Pose3d(new Vector3d(at.x, at.y, at.z), PLOT,
                        new Vector3d(1.0, 1.0, 1.0), new Quaterniond()));
                sable.subLevels.add(ship);
                sable.aboard.put(mc.player, ship);
                mc.player.setPos(new Vec3(PLOT.x(), PLOT.y(), PLOT.z()));
            }
        }
    }

    /** A game tick of the ship: it moves and turns, and the client gets a snapshot of its new pose. */
    private void sail() {
        gameTick++;
        if (ship == null || shipStopped) return;
        Pose3d pose = ship.logicalPose();
        ship.setPose(new Pose3d(new Vector3d(pose.position()).add(shipVelocity.x, shipVelocity.y, shipVelocity.z),
                pose.rotationPoint(), pose.scale(),
                new Quaterniond().rotateY(Math.toRadians(shipYaw)).mul(pose.orientation())));
        ship.getInterpolator().receive(new SubLevelSnapshotInterpolator.Snapshot(gameTick, ship.logicalPose()));
    }

    /** Uses or lets go of one of the Create and Create Aeronautics controls. */
    private void control(String name, boolean on) {
        switch (name) {
            case "contraption" -> ControlsHandler.setContraption(on ? new Entity(mc.level, Vec3.ZERO) : null);
            case "controller" -> LinkedControllerClientHandler.MODE = on
                    ? LinkedControllerClientHandler.Mode.ACTIVE : LinkedControllerClientHandler.Mode.IDLE;
            case "typewriter" -> LinkedTypewriterInteractionHandler.setMode(on
                    ? LinkedTypewriterInteractionHandler.Mode.ACTIVE : LinkedTypewriterInteractionHandler.Mode.IDLE);
            case "wheel" -> SimClickInteractions.STEERING_WHEEL_MANAGER.setActive(on);
            case "throttle" -> SimClickInteractions.THROTTLE_LEVER_MANAGER.setActive(on);
            default -> throw new IllegalArgumentException("unknown control " + name);
        }
    }

    private void leaveShip() {
        sable.subLevels.clear();
        sable.aboard.clear();
        ship = null;
    }

    /** The server's position packet, then each listed mixin's handler as Mixin weaves it in at RETURN. */
    private void teleport(ClientboundPlayerPositionPacket packet) {
        new ClientPacketListener().handleMovePlayer(packet);
        // Only this one mixin, and only on this packet path, is applied here; Mixin weaves every
        // listed mixin into its target class when that class loads.
        if (!mixins.contains(SpeedReadoutPositionMixin.class.getName())) return;
        // The handler runs on an instance of the mixin class itself; under Mixin its code is
        // merged into ClientPacketListener, so this would be the listener.
        SpeedReadoutPositionMixin mixin = new SpeedReadoutPositionMixin() {
        };
        for (Method handler : SpeedReadoutPositionMixin.class.getDeclaredMethods()) {
            Inject inject = handler.getAnnotation(Inject.class);
            // Only @Inject handlers are run here, and only the first at point of each is checked,
            // whereas Mixin applies every at point and other injector kinds too.
            if (inject == null || !List.of(inject.method()).contains("handleMovePlayer")
                    || !inject.at()[0].value().equals("RETURN")) continue;
            try {
                handler.setAccessible(true);
                handler.invoke(mixin, packet, new CallbackInfo("handleMovePlayer", false));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private AbstractWidget widget(Predicate<AbstractWidget> match) {
        if (mc.screen == null) throw new IllegalStateException("no screen open");
        return mc.screen.children().stream().filter(match).findFirst().orElseThrow();
    }

    private void printScreen() {
        if (mc.screen == null) {
            System.out.println("  screen closed");
            return;
        }
        for (AbstractWidget widget : mc.screen.children()) {
            System.out.println("  " + (widget instanceof EditBox box
                    ? "box " + widget.getMessage().getString() + " = " + box.getValue()
                    : "button " + widget.getMessage().getString() + (widget.active ? "" : " (inactive)")));
        }
        GuiGraphics graphics = new GuiGraphics(mc.guiWidth, mc.guiHeight);
        mc.screen.render(graphics, 0, 0, 0.0f);
        graphics.strings.forEach(label -> System.out.println("  label " + label));
        graphics.drawn.stream().filter(line -> line.startsWith("fill")).forEach(line -> System.out.println("  " + line));
    }

    private static void print(List<String> lines) {
        if (lines.isEmpty()) System.out.println("  (nothing drawn)");
        lines.forEach(line -> System.out.println("  " + line));
    }

    private static Vec3 vector(String[] args, int from) {
        return new Vec3(Double.parseDouble(args[from]), Double.parseDouble(args[from + 1]),
                Double.parseDouble(args[from + 2]));
    }
}
