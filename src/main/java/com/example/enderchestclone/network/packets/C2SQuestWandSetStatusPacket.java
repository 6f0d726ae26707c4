/*
 * Lets a sender who passes m_20310_(2) start, stop or complete a quest for another online player
 * named in the packet. The three action strings are public constants, so the status menu and this
 * switch share them, and an action matching none of them does nothing. The target is looked up by
 * name on the sender's server. If that player is missing, the request ends with a message to the
 * sender.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.QuestCommands;
import com.example.enderchestclone.core.QuestRegistry;
import com.example.enderchestclone.core.QuestRuntimeEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Sets a chosen player's status for this quest: start / stop / complete (complete grants the reward). */
public class C2SQuestWandSetStatusPacket {

    // Action tokens the status menu can send.
    public static final String START = "start";
    public static final String STOP = "stop";
    public static final String COMPLETE = "complete";

    private final String playerName;
    private final String id;
    private final String action;  // "start" / "stop" / "complete"

    public C2SQuestWandSetStatusPacket(String playerName, String id, String action) {
        this.playerName = playerName; this.id = id; this.action = action;
    }
    public C2SQuestWandSetStatusPacket(FriendlyByteBuf buf) {
        this.playerName = buf.m_130277_(); this.id = buf.m_130277_(); this.action = buf.m_130277_();
    }
    /**
     * The write order is player name, quest id, then action, the same order the buffer constructor
     * reads.
     */
    public void write(FriendlyByteBuf buf) { buf.m_130070_(playerName); buf.m_130070_(id); buf.m_130070_(action); }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer p = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (p == null || !p.m_20310_(2)) return;
            ServerPlayer target = p.m_284548_().m_7654_().m_6846_().m_11255_(playerName);
            if (target == null) { p.m_213846_(Component.m_237113_("No such player online: " + playerName)); return; }
            QuestRegistry reg = QuestRegistry.get(p.m_284548_().m_7654_().m_129783_());
            // A switch on a String compares with equals, so an action token must match a constant
            // exactly, including case.
            switch (action) {
                case START -> {
                    // A missing quest is an unknown quest id. Starting takes the command's path
                    // (fresh objective progress, onStart commands). Success is told to the
                    // target, and errors go to the sender.
                    if (reg.getQuest(id) != null) {
                        QuestRuntimeEvents.startQuestForPlayer(target.m_20194_(), target, reg.getQuest(id));
                        target.m_213846_(Component.m_237113_("Quest \"" + id + "\" started."));
                    } else p.m_213846_(Component.m_237113_("No such quest: " + id));
                }
                case STOP -> {
                    // STOP writes the NOT_STARTED status through setStatus, and a null return is
                    // read as an unknown quest id.
                    if (reg.setStatus(target.m_20148_(), id, "NOT_STARTED") != null)
                        target.m_213846_(Component.m_237113_("Quest \"" + id + "\" stopped."));
                    else p.m_213846_(Component.m_237113_("No such quest: " + id));
                }
                case COMPLETE -> {
                    // completeQuestAndReward returns an error string or null. Only an error is
                    // sent, and it goes to the sender; this branch itself sends nothing on
                    // success.
                    String err = QuestCommands.completeQuestAndReward(reg, target, id);
                    if (err != null) p.m_213846_(Component.m_237113_(err));
                }
            }
        });
        ctx.setPacketHandled(true);
    }
}
