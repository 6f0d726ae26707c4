// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Consumer;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

// Who runs a command, where, with what permission level, and where its feedback goes. The with-methods return copies.
public class CommandSourceStack implements SharedSuggestionProvider {
    private static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(() -> "A player is required to run this command here");

    private final MinecraftServer server;
    @Nullable
    private final ServerLevel level;
    private final Vec3 position;
    @Nullable
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;
    private final Consumer<Component> output;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, @Nullable ServerLevel level, Vec3 position, @Nullable Entity entity,
                              int permissionLevel, String textName, Consumer<Component> output) {
        this(server, level, position, entity, permissionLevel, textName, output, false);
    }

    private CommandSourceStack(MinecraftServer server, @Nullable ServerLevel level, Vec3 position, @Nullable Entity entity,
                               int permissionLevel, String textName, Consumer<Component> output, boolean silent) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.output = output;
        this.silent = silent;
    }

    // withPermission
    public CommandSourceStack m_81325_(int permissionLevel) {
        return new CommandSourceStack(server, level, position, entity, permissionLevel, textName, output, silent);
    }

    // withEntity: the entity becomes the executor and lends its name; feedback still goes to the same output
    public CommandSourceStack m_81329_(Entity entity) {
        return new CommandSourceStack(server, level, position, entity, permissionLevel, entity.m_7755_().getString(), output, silent);
    }

    // withPosition
    public CommandSourceStack m_81348_(Vec3 position) {
        return new CommandSourceStack(server, level, position, entity, permissionLevel, textName, output, silent);
    }

    // withLevel
    public CommandSourceStack m_81327_(ServerLevel level) {
        return new CommandSourceStack(server, level, position, entity, permissionLevel, textName, output, silent);
    }

    // withSuppressedOutput: success and failure messages are dropped
    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(server, level, position, entity, permissionLevel, textName, output, true);
    }

    // hasPermission
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    // getServer
    public MinecraftServer m_81377_() {
        return server;
    }

    // getLevel
    @Nullable
    public ServerLevel m_81372_() {
        return level;
    }

    // getEntity
    @Nullable
    public Entity m_81373_() {
        return entity;
    }

    // getPosition
    public Vec3 m_81371_() {
        return position;
    }

    // getPlayerOrException
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw ERROR_NOT_PLAYER.create();
    }

    // sendSuccess: the message is built only when it is shown
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        if (!silent) output.accept(message.get());
    }

    // sendFailure: shown in red
    public void m_81352_(Component message) {
        if (!silent) output.accept(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }
}
