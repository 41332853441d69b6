/*
 * Declares the mod's item data component types in one DeferredRegister, together with the
 * immutable record values that several of them hold. Each component pairs a persistent Codec, used
 * when item stacks are saved, with a StreamCodec, used when they are synchronized to clients, so
 * every field a record adds must appear in both. The records are changed only by building new
 * instances through their with-methods, which carry every other field over unchanged. The holders
 * resolve to their types only after REGISTRAR has been attached to the mod event bus and
 * registration has run.
 */
package com.ts.somerelics.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModDataComponents {
    /**
     * Every id below is placed in the somerelics namespace, e.g. fate_count becomes
     * somerelics:fate_count, and these ids are the keys under which the components appear in saved
     * item data.
     */
    public static final DeferredRegister.DataComponents REGISTRAR =
            DeferredRegister.createDataComponents("somerelics");

    /**
     * Integer components are saved as plain ints and sent as VarInts, which take one byte for 0 to
     * 127 but five bytes for any negative value.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> BLOOD_GRAIL_BLOOD = REGISTRAR.registerComponentType(
            "blood_grail_blood",
            builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT)
    );
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> FATE_COUNT = REGISTRAR.registerComponentType(
            "fate_count",
            builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT)
    );
    /**
     * Booleans are saved as true or false and sync as a single byte.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> FATE_STATIC = REGISTRAR.registerComponentType(
            "fate_static",
            builder -> builder
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL)
    );
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> FATE_LUCK = REGISTRAR.registerComponentType(
            "fate_luck",
            builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT)
    );

    /**
     * Both codecs keep the list order and allow duplicate strings; on the network each string is
     * length-prefixed UTF-8 and limited to 32767 characters.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<String>>> CRIME_RECORDED_TYPES = REGISTRAR.registerComponentType(
            "crime_recorded_types",
            builder -> builder
                    .persistent(Codec.STRING.listOf())
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()))
    );
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> WISDOM_TIER = REGISTRAR.registerComponentType(
            "wisdom_tier",
            builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT)
    );
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> PHASE_WARP_CHARGES = REGISTRAR.registerComponentType(
            "phase_warp_charges",
            builder -> builder.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT)
    );
    /**
     * Saved with ProtectionShieldData.CODEC and synced with its STREAM_CODEC, so a stack's full
     * shield state reaches clients, every layer included.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ProtectionShieldData>> PROTECTION_SHIELD = REGISTRAR.registerComponentType(
            "protection_shield",
            builder -> builder
                    .persistent(ProtectionShieldData.CODEC)
                    .networkSynchronized(ProtectionShieldData.STREAM_CODEC)
    );

    public record ShieldLayer(int dur, boolean broken, boolean hit, int dmg) {
        /**
         * Every field uses fieldOf, so a saved layer missing any key fails to decode; the hit flag
         * is stored under the key dd, and changing that key would stop existing saved data from
         * decoding.
         */
        public static final Codec<ShieldLayer> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("dur").forGetter(ShieldLayer::dur),
                Codec.BOOL.fieldOf("broken").forGetter(ShieldLayer::broken),
                Codec.BOOL.fieldOf("dd").forGetter(ShieldLayer::hit),
                Codec.INT.fieldOf("dmg").forGetter(ShieldLayer::dmg)
        ).apply(i, ShieldLayer::new));

        /**
         * Fields are written in the listed order and read back in that order into the constructor,
         * so the order must match on both sides; dur and dmg travel as VarInts.
         */
        public static final StreamCodec<ByteBuf, ShieldLayer> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, ShieldLayer::dur,
                ByteBufCodecs.BOOL, ShieldLayer::broken,
                ByteBufCodecs.BOOL, ShieldLayer::hit,
                ByteBufCodecs.VAR_INT, ShieldLayer::dmg,
                ShieldLayer::new
        );

        // Wither-style with
        public ShieldLayer withDur(int dur) { return new ShieldLayer(dur, this.broken, this.hit, this.dmg); }
        /**
         * Each with-method leaves the receiver untouched, so changing one layer inside a shield
         * means building a new layer list and passing it to ProtectionShieldData.withLayers.
         */
        public ShieldLayer withBroken(boolean broken) { return new ShieldLayer(this.dur, broken, this.hit, this.dmg); }
        public ShieldLayer withHit(boolean hit) { return new ShieldLayer(this.dur, this.broken, hit, this.dmg); }
        public ShieldLayer withDmg(int dmg) { return new ShieldLayer(this.dur, this.broken, this.hit, dmg); }
    }

    /**
     * Holds the shield layers plus act, endTime and cooldownUntil; every field is required when
     * decoding from saved data.
     */
    public record ProtectionShieldData(List<ShieldLayer> layers, int act, long endTime, long cooldownUntil) {
        /**
         * EMPTY has no layers, act -1 and zero for both times, so isOverclock is false for it.
         */
        public static final ProtectionShieldData EMPTY = new ProtectionShieldData(List.of(), -1, 0, 0);

        public static final Codec<ProtectionShieldData> CODEC = RecordCodecBuilder.create(i -> i.group(
                ShieldLayer.CODEC.listOf().fieldOf("layers").forGetter(ProtectionShieldData::layers),
                Codec.INT.fieldOf("act").forGetter(ProtectionShieldData::act),
                Codec.LONG.fieldOf("end_time").forGetter(ProtectionShieldData::endTime),
                Codec.LONG.fieldOf("cooldown_until").forGetter(ProtectionShieldData::cooldownUntil)
        ).apply(i, ProtectionShieldData::new));

        /**
         * act is sent as a VarInt, so the -1 used by EMPTY costs five bytes; the two long fields
         * use VarLongs, which take ten bytes when negative.
         */
        public static final StreamCodec<ByteBuf, ProtectionShieldData> STREAM_CODEC = StreamCodec.composite(
                ShieldLayer.STREAM_CODEC.apply(ByteBufCodecs.list()), ProtectionShieldData::layers,
                ByteBufCodecs.VAR_INT, ProtectionShieldData::act,
                ByteBufCodecs.VAR_LONG, ProtectionShieldData::endTime,
                ByteBufCodecs.VAR_LONG, ProtectionShieldData::cooldownUntil,
                ProtectionShieldData::new
        );

        /**
         * True only for a positive endTime, so EMPTY with 0 and any negative value both count as
         * not overclocked.
         */
        public boolean isOverclock() { return this.endTime > 0; }

        // Wither-style with
        public ProtectionShieldData withLayers(List<ShieldLayer> layers) { return new ProtectionShieldData(layers, act, endTime, cooldownUntil); }
        /**
         * These setters and withLayers above pass every other field through; withLayers keeps the
         * given list object instead of copying it, so later changes to that list also show in the
         * record.
         */
        public ProtectionShieldData withAct(int act) { return new ProtectionShieldData(this.layers, act, endTime, cooldownUntil); }
        public ProtectionShieldData withEndTime(long endTime) { return new ProtectionShieldData(this.layers, act, endTime, cooldownUntil); }
        public ProtectionShieldData withCooldownUntil(long cd) { return new ProtectionShieldData(this.layers, act, endTime, cd); }
    }

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> CENTURY_SHIELD_HURT_TIMES =
            REGISTRAR.registerComponentType("century_shield_hurt_times", b -> b
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT));
    /**
     * Floats are synced as four fixed bytes, so clients see the exact stored value.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Float>> SLIME_STORED_SATURATION =
            REGISTRAR.registerComponentType("slime_stored_saturation", b -> b
                    .persistent(Codec.FLOAT)
                    .networkSynchronized(ByteBufCodecs.FLOAT));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> CREATION_CHARGES = REGISTRAR.registerComponentType(
            "creation_charges",
            builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT)
    );
    /**
     * Pairs an item stack with a display text; ItemStack.CODEC and ItemStack.STREAM_CODEC both
     * refuse empty stacks, so an entry with an empty template can be neither saved nor sent.
     */
    public record AnnihilationTarget(ItemStack template, Component displayName) {
        public static final Codec<AnnihilationTarget> CODEC = RecordCodecBuilder.create(i -> i.group(
                ItemStack.CODEC.fieldOf("template").forGetter(AnnihilationTarget::template),
                ComponentSerialization.CODEC.fieldOf("display_name").forGetter(AnnihilationTarget::displayName)
        ).apply(i, AnnihilationTarget::new));

        /**
         * Item and text encoding look up registries, which is why this codec needs a
         * RegistryFriendlyByteBuf rather than a plain ByteBuf.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AnnihilationTarget> STREAM_CODEC = StreamCodec.composite(
                ItemStack.STREAM_CODEC, AnnihilationTarget::template,
                ComponentSerialization.STREAM_CODEC, AnnihilationTarget::displayName,
                AnnihilationTarget::new
        );
    }

    /**
     * Sync reuses the persistent list codec, turning the list into NBT with the buffer's registry
     * access, so what clients receive matches what is saved, in the same order.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<AnnihilationTarget>>> VOID_TARGETS =
            REGISTRAR.registerComponentType("void_targets", builder -> builder
                    .persistent(AnnihilationTarget.CODEC.listOf())
                    .networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(AnnihilationTarget.CODEC.listOf()))
            );

    /**
     * Plain integer counter, saved as an int and synced as a VarInt.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> VOID_EXP_BUFFER =
            REGISTRAR.registerComponentType("void_exp_buffer", builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT)
            );

    /**
     * One queued amount with its start time, interval count and a processed counter; withProcessed
     * is its only setter, so the other three fields stay fixed once the entry exists.
     */
    public record YinYangQueueEntry(float totalAmount, long startTime, int totalIntervals, int processed) {
        public static final Codec<YinYangQueueEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.FLOAT.fieldOf("total_amount").forGetter(YinYangQueueEntry::totalAmount),
                Codec.LONG.fieldOf("start_time").forGetter(YinYangQueueEntry::startTime),
                Codec.INT.fieldOf("total_intervals").forGetter(YinYangQueueEntry::totalIntervals),
                Codec.INT.fieldOf("processed").forGetter(YinYangQueueEntry::processed)
        ).apply(instance, YinYangQueueEntry::new));

        /**
         * totalAmount is sent as a fixed four-byte float, the start time as a VarLong and both
         * counts as VarInts, in constructor order.
         */
        public static final StreamCodec<ByteBuf, YinYangQueueEntry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.FLOAT, YinYangQueueEntry::totalAmount,
                ByteBufCodecs.VAR_LONG, YinYangQueueEntry::startTime,
                ByteBufCodecs.VAR_INT, YinYangQueueEntry::totalIntervals,
                ByteBufCodecs.VAR_INT, YinYangQueueEntry::processed,
                YinYangQueueEntry::new
        );

        // Wither-style with
        public YinYangQueueEntry withProcessed(int processed) { return new YinYangQueueEntry(totalAmount, startTime, totalIntervals, processed); }
    }

    public record YinYangPendantData(
            float storedYangDamage,
            long unLastTime, // 唯陰持續倒數
            List<YinYangQueueEntry> healQueue, // 陰陽治療隊列
            List<YinYangQueueEntry> hurtQueue  // 陰陽傷害隊列
    ) {
        /**
         * EMPTY starts with no stored damage, a zero time and two empty immutable queues.
         */
        public static final YinYangPendantData EMPTY = new YinYangPendantData(0f, 0L, List.of(), List.of());

        /**
         * All four keys are required, so saved data lacking either queue fails to decode rather
         * than falling back to an empty list.
         */
        public static final Codec<YinYangPendantData> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.FLOAT.fieldOf("stored_yang_damage").forGetter(YinYangPendantData::storedYangDamage),
                Codec.LONG.fieldOf("un_last_time").forGetter(YinYangPendantData::unLastTime),
                YinYangQueueEntry.CODEC.listOf().fieldOf("heal_queue").forGetter(YinYangPendantData::healQueue),
                YinYangQueueEntry.CODEC.listOf().fieldOf("hurt_queue").forGetter(YinYangPendantData::hurtQueue)
        ).apply(i, YinYangPendantData::new));

        public static final StreamCodec<ByteBuf, YinYangPendantData> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.FLOAT, YinYangPendantData::storedYangDamage,
                ByteBufCodecs.VAR_LONG, YinYangPendantData::unLastTime,
                YinYangQueueEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), YinYangPendantData::healQueue,
                YinYangQueueEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), YinYangPendantData::hurtQueue,
                YinYangPendantData::new
        );

        // Wither-style with
        public YinYangPendantData withStoredYangDamage(float damage) { return new YinYangPendantData(damage, unLastTime, healQueue, hurtQueue); }
        /**
         * The queue setters store List.copyOf of the argument, so later edits to the caller's list
         * don't reach the record, and a null list or a null entry throws NullPointerException.
         */
        public YinYangPendantData withUnLastTime(long time) { return new YinYangPendantData(storedYangDamage, time, healQueue, hurtQueue); }
        public YinYangPendantData withHealQueue(List<YinYangQueueEntry> queue) { return new YinYangPendantData(storedYangDamage, unLastTime, List.copyOf(queue), hurtQueue); }
        public YinYangPendantData withHurtQueue(List<YinYangQueueEntry> queue) { return new YinYangPendantData(storedYangDamage, unLastTime, healQueue, List.copyOf(queue)); }
    }

    /**
     * Saved and synced with the pendant record's own codecs, so both queues travel in full with
     * the stack.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<YinYangPendantData>> YIN_YANG_DATA =
            REGISTRAR.registerComponentType("yin_yang_data", builder -> builder
                    .persistent(YinYangPendantData.CODEC)
                    .networkSynchronized(YinYangPendantData.STREAM_CODEC)
            );


    // 飾品通用冷卻傳輸單元
    public record CooldownEntry(long startTime, long endTime) {
        /**
         * A start and end time per entry; both keys are required when decoding.
         */
        public static final Codec<CooldownEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("start_time").forGetter(CooldownEntry::startTime),
                Codec.LONG.fieldOf("end_time").forGetter(CooldownEntry::endTime)
        ).apply(i, CooldownEntry::new));

        public static final StreamCodec<ByteBuf, CooldownEntry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_LONG, CooldownEntry::startTime,
                ByteBufCodecs.VAR_LONG, CooldownEntry::endTime,
                CooldownEntry::new
        );
    }

    /**
     * Registered through an explicit builder rather than registerComponentType, but built the same
     * way; it is saved as a string-keyed map, and on receipt the map is rebuilt as a HashMap, so
     * key order is not kept across sync.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Map<String, CooldownEntry>>> COOLDOWN_TIMESTAMPS =
            REGISTRAR.register("cooldown_timestamps", () -> DataComponentType.<Map<String, CooldownEntry>>builder()
                    .persistent(Codec.unboundedMap(Codec.STRING, CooldownEntry.CODEC))
                    .networkSynchronized(ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, CooldownEntry.STREAM_CODEC))
                    .build()
            );

    /**
     * Plain integer counter, saved as an int and synced as a VarInt.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> ALL_SEEING_ATTACK_COUNT = REGISTRAR.registerComponentType("all_seeing_attack_count", b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));

    // 🦴 跨帧執行悖論斬殺隊列契約
    private static final Codec<List<UUID>> UUID_LIST_CODEC = UUIDUtil.CODEC.listOf();

    /**
     * queue and executed are UUID lists encoded with UUIDUtil.CODEC, which writes each UUID as an
     * array of four ints; current_queue_index is stored separately from queue.
     */
    public record OmnislashState(
            boolean active,
            boolean inExecution,
            long phaseEndTick,
            double originX,
            double originY,
            double originZ,
            float originYaw,
            float originPitch,
            List<UUID> queue,
            int currentQueueIndex,
            List<UUID> executed
    ) {
        /**
         * EMPTY is inactive and not executing, with zeroed origin and timing, empty lists and
         * index 0.
         */
        public static final OmnislashState EMPTY = new OmnislashState(false, false, 0L, 0.0D, 0.0D, 0.0D, 0.0F, 0.0F,
                List.of(), 0, List.of());

        /**
         * All eleven keys are required, so saved state missing any of them fails to decode as a
         * whole.
         */
        public static final Codec<OmnislashState> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.BOOL.fieldOf("active").forGetter(OmnislashState::active),
                Codec.BOOL.fieldOf("in_execution").forGetter(OmnislashState::inExecution),
                Codec.LONG.fieldOf("phase_end_tick").forGetter(OmnislashState::phaseEndTick),
                Codec.DOUBLE.fieldOf("origin_x").forGetter(OmnislashState::originX),
                Codec.DOUBLE.fieldOf("origin_y").forGetter(OmnislashState::originY),
                Codec.DOUBLE.fieldOf("origin_z").forGetter(OmnislashState::originZ),
                Codec.FLOAT.fieldOf("origin_yaw").forGetter(OmnislashState::originYaw),
                Codec.FLOAT.fieldOf("origin_pitch").forGetter(OmnislashState::originPitch),
                UUID_LIST_CODEC.fieldOf("queue").forGetter(OmnislashState::queue),
                Codec.INT.fieldOf("current_queue_index").forGetter(OmnislashState::currentQueueIndex),
                UUID_LIST_CODEC.fieldOf("executed").forGetter(OmnislashState::executed)
        ).apply(i, OmnislashState::new));

        /**
         * Sync encodes the record through CODEC as NBT and reads it back without the usual NBT
         * size limit, so all eleven fields reach clients exactly as they are saved.
         */
        public static final StreamCodec<ByteBuf, OmnislashState> STREAM_CODEC =
                ByteBufCodecs.fromCodecTrusted(CODEC);
    }

    /**
     * Uses the record's persistent and stream codecs, so a stack carries this state both in saves
     * and to clients.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<OmnislashState>> ALL_SEEING_STATE = REGISTRAR.registerComponentType("all_seeing_state",
                    builder -> builder.persistent(OmnislashState.CODEC).networkSynchronized(OmnislashState.STREAM_CODEC));
}
