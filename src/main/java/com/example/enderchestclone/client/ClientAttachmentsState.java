package com.example.enderchestclone.client;

import com.example.enderchestclone.network.packets.S2CSyncAttachmentsPacket;

import java.util.Collections;
import java.util.List;

/**
 * Caches the list of player attachments received from the server via
 * {@link S2CSyncAttachmentsPacket}.
 */
public final class ClientAttachmentsState {

    private static List<S2CSyncAttachmentsPacket.Entry> attachments = Collections.emptyList();

    private ClientAttachmentsState() {}

    /**
     * Replaces the whole list by reference, with no merging. Before the first update the list is
     * empty.
     */
    public static void update(List<S2CSyncAttachmentsPacket.Entry> newAttachments) {
        attachments = newAttachments;
    }

    public static List<S2CSyncAttachmentsPacket.Entry> getAll() {
        return attachments;
    }
}
