/*
 * Checks the mod against a freshly started host server: which items and data components are
 * registered, that the listed relics behave as unstackable relics whose hit hooks leave damage
 * alone, what the debug force-drop command prints and does, whether the sync helpers update the
 * client cache and entity tags, and how the rank-up icon is built. HostTest gives every test a new
 * server, a stone floor and a player. ClientMarkCache is read through static calls, so its state
 * can outlive a test, and payloadsReachTheClient sends an all-false lock state as its last step.
 */
package com.ts.somerelics;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.NativeImage;
import com.ts.somerelics.client.ClientMarkCache;
import com.ts.somerelics.client.RankUpTextureProcessor;
import com.ts.somerelics.core.ModDataComponents;
import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.Basic.ISomeRelic;
import com.ts.somerelics.network.AllSeeingDomainSyncHelper;
import com.ts.somerelics.network.AllSeeingMarkSyncHelper;
import com.ts.somerelics.network.EntityMarkSyncHelper;

import java.io.InputStream;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class BootAndNetworkTest extends HostTest {

    @Test
    void bootRegistersEveryItemAndComponent() {
        // Job 1: the 27 items under their ids, and the data components resolve.
        long ours = BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("somerelics")).count();
        // Counting every id in the namespace catches extra registrations as well as missing ones,
        // so adding or removing an item means changing 27.
        assertEquals(27, ours);
        assertSame(ModItems.SAINT_CROWN.get(), BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("somerelics", "saint_crown")));
        // getKey gives null for a value that is not in the registry, so a non-null key shows the
        // component type was registered.
        assertNotNull(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(ModDataComponents.PROTECTION_SHIELD.get()));
        // A new, never-hit Crime stack compares equal to an empty list, so the recorded-types
        // component has a value before anything is recorded.
        assertEquals(List.of(), new ItemStack(ModItems.CRIME.get()).get(ModDataComponents.CRIME_RECORDED_TYPES.get()));
    }

    @Test
    void missingRelicsAreRelicsAndLeaveHitsToTheNextHandler() {
        // Job 26: the 15 relics register as relics; the central handler consults their hooks, which pass.
        for (var item : List.of(ModItems.YIN_YANG_PENDANT, ModItems.SHIELD_OF_THE_CENTURY, ModItems.BLOOD_GRAIL, ModItems.SPARK,
                ModItems.SHATTERING_RAPIER, ModItems.THE_VOID_OF_CHAOS, ModItems.TIME, ModItems.THE_INFINITE, ModItems.FISSURE,
                ModItems.FATE, ModItems.SLIME, ModItems.THE_GIFT_OF_CREATION, ModItems.POT_OF_GREED, ModItems.BOOK_OF_WISDOM,
                ModItems.UNLIMIT_MODULE)) {
            assertInstanceOf(ISomeRelic.class, item.get());
            assertEquals(1, new ItemStack(item.get()).getMaxStackSize());
        }
        // The grail goes in a plain inventory slot, not a curio slot.
        player.getInventory().setItem(0, new ItemStack(ModItems.BLOOD_GRAIL.get()));
        Zombie zombie = zombie(2, 0);
        player.hurt(level.damageSources().mobAttack(zombie), 4);
        // Players start at 20 health, and 20 - 4 = 16, so the hit landed at full strength and
        // neither the grail nor any other hook changed it.
        assertEquals(16, player.getHealth(), 1e-4);
    }

    @Test
    void forceDropCommandRunsItsTestsAndSwitchesDimension() {
        // Job 6: the debug lines, the three tests and the move to the nether; refused without a player.
        player.getInventory().setItem(player.getInventory().selected, new ItemStack(Items.NETHERITE_AXE));
        // type returns only the messages that arrived while this command ran, so earlier chat does
        // not shift the indexes used below.
        List<String> out = type("somerelics test_force_drop");
        // The message argument prints every line when the count is wrong, which makes a change in
        // the command's output easy to spot.
        assertEquals(6, out.size(), out.toString());
        assertTrue(out.get(0).endsWith("false"));
        assertTrue(out.get(4).contains("攔截失敗"));
        // The held axe left its slot for the ground, so test 2 had nothing to put back.
        assertTrue(out.get(3).contains("實體已生成") && out.get(5).endsWith("false"));
        assertEquals(0, player.getInventory().items.stream().filter(s -> s.is(Items.NETHERITE_AXE)).count());
        // The search box reaches 40 blocks either way of spawn, and level is still the overworld,
        // so the axe was dropped there before the player was moved.
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(-40, 0, -40, 40, 300, 40), e -> e.getItem().is(Items.NETHERITE_AXE)).size());
        assertEquals(Level.NETHER, player.level().dimension());

        // The server's own command source has no player entity, so this only checks that some
        // reply reached the server's message list.
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "somerelics test_force_drop");
        assertFalse(server.receivedMessages().isEmpty());
        player.setPermissionLevel(0);
        // At permission level 0 the subcommand is hidden, so Brigadier answers as if it did not
        // exist.
        assertTrue(type("somerelics test_force_drop").get(0).startsWith("Unknown or incomplete command"));
        player.setPermissionLevel(2);
        // With permission restored, the bare root still fails because it needs a subcommand.
        assertTrue(type("somerelics").get(0).startsWith("Unknown or incomplete command"));
    }

    @Test
    void payloadsReachTheClient() {
        // Job 24: each payload is encoded, decoded and handled on the client side.
        Zombie zombie = zombie(3, 0);
        // The three flags map, in order, to movement lock, camera lock and domain active, as the
        // next assertion reads them back.
        AllSeeingDomainSyncHelper.sendLockState(player, true, false, true);
        assertTrue(ClientMarkCache.isMovementLocked() && !ClientMarkCache.isCameraLocked() && ClientMarkCache.isDomainActive());
        AllSeeingMarkSyncHelper.syncMark(player, zombie.getId(), true);
        assertTrue(ClientMarkCache.isMarked(zombie.getId()));
        assertTrue(zombie.getTags().contains("somerelics:client_seeing"));

        // The stored cumulative damage of 3 is what this test counts on to decide which client
        // tags the sync writes: the rapier tag and not the spark tag.
        zombie.getPersistentData().putFloat("somerelics:cumulative_damage", 3);
        EntityMarkSyncHelper.syncToTracking(zombie);
        assertTrue(zombie.getTags().contains("somerelics:client_rapier"));
        assertFalse(zombie.getTags().contains("somerelics:client_spark"));
        AllSeeingDomainSyncHelper.sendLockState(player, false, false, false);
    }

    @Test
    void rankUpIconIsBuiltFromBothImages() throws Exception {
        // Job 25: the 9x9 icon samples the relic button where the mask is clear.
        ResourceLocation id = RankUpTextureProcessor.getOrCreateRankUpTexture();
        assertEquals("textures/gui/item_state/dynamic_rankup", id.getPath());
        NativeImage icon = ((DynamicTexture) Minecraft.getInstance().getTextureManager().getTexture(id)).getPixels();
        // Only the width is checked; the pixel checks below cover the sampling.
        assertEquals(9, icon.getWidth());
        try (InputStream in = Minecraft.getInstance().getResourceManager().open(
                ResourceLocation.fromNamespaceAndPath("relics", "textures/gui/description/relic/rankup_button_active.png"));
             NativeImage source = NativeImage.read(in)) {
            // Icon (0,0) comes from source (3,2) and icon (5,8) from source (7,11), so the offsets
            // are (3,2) and (2,3); a plain crop at one offset would fail one of these two checks.
            assertEquals(source.getPixelRGBA(3, 2), icon.getPixelRGBA(0, 0));
            assertEquals(source.getPixelRGBA(7, 11), icon.getPixelRGBA(5, 8));
        }
    }
}
