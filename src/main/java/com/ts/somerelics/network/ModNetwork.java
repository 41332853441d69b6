/*
 * Registers the mod's five client-bound payloads during RegisterPayloadHandlersEvent, pairing each
 * type ID with its stream codec and client handler. The first three route to static handle methods
 * that take the payload. The last two call the domain and mark records' own handle methods.
 */
package com.ts.somerelics.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ModNetwork {
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The registrar is created for the somerelics namespace, which matches the namespace in
        // the domain and mark payload IDs.
        PayloadRegistrar registrar = event.registrar("somerelics");

        // 发往客户端的载荷
        registrar.playToClient(FateTotemPayload.TYPE, FateTotemPayload.STREAM_CODEC,
                (payload, context) -> FateTotemPayload.handle(payload, context));

        registrar.playToClient(TotemPayload.TYPE, TotemPayload.STREAM_CODEC,
                (payload, context) -> TotemPayload.handle(payload, context));

        // SyncEntityMarksPayload is the payload that EntityMarkSyncHelper sends.
        registrar.playToClient(SyncEntityMarksPayload.TYPE, SyncEntityMarksPayload.STREAM_CODEC,
                (payload, context) -> SyncEntityMarksPayload.handle(payload, context));

        // playToClient means these payloads are sent only from the server to a client.
        registrar.playToClient(AllSeeingDomainSyncHelper.DomainSyncPayload.TYPE, AllSeeingDomainSyncHelper.DomainSyncPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(context));

        registrar.playToClient(AllSeeingMarkSyncHelper.MarkSyncPayload.TYPE, AllSeeingMarkSyncHelper.MarkSyncPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(context));
    }
}
