/*
 * JUnit tests that drive the All-Seeing Eye relic through HostTest's server and player. They check
 * hit marking, the third-hit cleave, mark expiry and resync, and the omnislash ability from cast
 * to return. Each test equips an eye with eye(), attacks or casts, advances ticks, and then reads
 * the persistent-data marks, the eye's state and counter components, health, and ClientMarkCache,
 * which records what the client was told.
 */
package com.ts.somerelics;

import static org.junit.jupiter.api.Assertions.*;

import com.ts.somerelics.client.ClientMarkCache;
import com.ts.somerelics.core.ModDataComponents;
import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.AllSeeingEyeItem;

import it.hurts.sskirillss.relics.api.relics.IRelicItem;
import it.hurts.sskirillss.relics.utils.AbilityUtils;
import net.minecraft.client.main.Main;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

class AllSeeingEyeTest extends HostTest {
    private static final String OMNI = AllSeeingEyeItem.omnislash;

    /**
     * A target counts as marked while its persistent data holds the mark root compound. A removed
     * mark takes away the whole compound.
     */
    private static boolean marked(LivingEntity e) { return e.getPersistentData().contains(AllSeeingEyeItem.TAG_MARK_ROOT); }

    private static ModDataComponents.OmnislashState state(ItemStack eye) { return eye.get(ModDataComponents.ALL_SEEING_STATE.get()); }

    /** Worn eye with both abilities at max level (trigger 3 hits, marks 16 s; omnislash windup 10 ticks, 120 damage, pause 4, cooldown 100 s). */
    private ItemStack eye(int relicLevel, int rank) {
        // The inner relic call sets up gaze and the outer one sets up omnislash on the same stack.
        // relicLevel and rank apply to the relic as a whole.
        return relic(relic(wear(ModItems.ALL_SEEING_EYE.get()), relicLevel, rank, "gaze", 10), relicLevel, rank, OMNI, 5);
    }

    private void untilExecution(ItemStack eye) {
        // Capped at 20 ticks so a windup that never reaches execution ends the loop and lets the
        // later assertions fail instead of hanging. The 10-tick windup needs about half of that.
        for (int i = 0; i < 20 && !state(eye).inExecution(); i++) tick(1);
    }

    @Test
    void hitsMarkAndEveryThirdHitCleaves() {
        // Job 7: each hit marks (blind at rank 2, client cache); the 3rd hit cleaves the others in reach and marks them.
        ItemStack eye = eye(1, 2);
        Zombie a = zombie(1, 0), b = zombie(2, 1), far = zombie(8, 0);
        player.attack(a);
        player.attack(a);
        assertTrue(marked(a) && ClientMarkCache.isMarked(a.getId()));
        // Marks last 16 s, which is 16 × 20 = 320 ticks. So expiry is the current game time plus
        // 320, and the blindness gets the same 320.
        assertEquals(level.getGameTime() + 320, a.getPersistentData().getCompound(AllSeeingEyeItem.TAG_MARK_ROOT).getLong("expiry"));
        assertEquals(320, a.getEffect(MobEffects.BLINDNESS).getDuration());
        assertEquals(2, eye.get(ModDataComponents.ALL_SEEING_ATTACK_COUNT.get()));
        assertFalse(marked(b));
        player.attack(a);
        // The third hit fires the cleave and resets the counter to 0, not 3.
        assertEquals(0, eye.get(ModDataComponents.ALL_SEEING_ATTACK_COUNT.get()));
        // The cleave takes 1 of b's 20 health, while the zombie out of reach keeps all 20.
        assertEquals(19, b.getHealth(), 1e-4);
        assertTrue(marked(b) && ClientMarkCache.isMarked(b.getId()));
        assertEquals(20, far.getHealth(), 1e-4);
        assertFalse(marked(far));
    }

    @Test
    void marksGoAtTheFirstSecondCheckPastExpiryAndOnDeath() {
        // Job 7: no blindness below rank 2; a mark is removed at the first once-a-second check past expiry, and on death.
        eye(1, 1);
        Zombie a = zombie(1, 0), b = zombie(-1, 0);
        player.attack(a);
        player.attack(b);
        assertTrue(marked(a) && !a.hasEffect(MobEffects.BLINDNESS));
        b.kill();
        assertFalse(marked(b) || ClientMarkCache.isMarked(b.getId()));
        long expiry = a.getPersistentData().getCompound(AllSeeingEyeItem.TAG_MARK_ROOT).getLong("expiry");
        // The loop allows 400 ticks, more than the 320-tick mark, and stops on the tick the mark
        // is removed.
        for (int i = 0; i < 400 && marked(a); i++) tick(1);
        // Removal on a tick count divisible by 20 shows that the expiry check runs once a second.
        assertEquals(0, a.tickCount % 20);
        assertTrue(level.getGameTime() > expiry && level.getGameTime() <= expiry + 20);
        assertFalse(ClientMarkCache.isMarked(a.getId()));
    }

    @Test
    void trackingResendsALiveMarkToItsOwnerOnlyAndDropsAnExpiredOne() {
        // Job 7: StartTracking re-syncs a live mark to its owner only; an expired mark is removed.
        eye(1, 0);
        Zombie a = zombie(1, 0);
        player.attack(a);
        // Clearing the cache by hand stands for a client that lost the mark, so any later true has
        // to come from a resend.
        ClientMarkCache.updateMark(a.getId(), false); // the client forgot it
        Main.join(server, "Other");
        assertFalse(ClientMarkCache.isMarked(a.getId()));
        // Removing and re-adding the zombie makes the owner start tracking it again, which is when
        // a live mark is sent.
        level.removeEntity(a);
        level.addFreshEntity(a);
        assertTrue(ClientMarkCache.isMarked(a.getId()));
        level.removeEntity(a); // unloaded: no per-second check runs
        // 330 ticks outlast the 320-tick mark while the zombie is unloaded, so only the tracking
        // hook on re-add can see the expiry.
        tick(330);
        level.addFreshEntity(a);
        assertFalse(marked(a) || ClientMarkCache.isMarked(a.getId()));
    }

    @Test
    void omnislashStrikesEveryMarkedTargetAndReturns() {
        // Job 8: windup holds the player; soul strikes behind each mark, invulnerable and unmovable; return, cooldown, client lock state.
        ItemStack eye = eye(20, 0);
        Zombie a = zombie(3, 0), b = zombie(-3, 2);
        for (Zombie z : new Zombie[] {a, b}) {
            // 300 max health keeps each zombie alive through 120 soul damage, so the drop in max
            // health can be measured.
            z.getAttribute(Attributes.MAX_HEALTH).setBaseValue(300);
            z.setHealth(300);
            player.attack(z);
        }
        Vec3 origin = player.position();
        assertTrue(AbilityUtils.castAbility(player, eye, OMNI));
        assertTrue(state(eye).active() && ClientMarkCache.isMovementLocked() && !ClientMarkCache.isDomainActive());
        player.setDeltaMovement(0.5, 0, 0);
        tick(1);
        assertEquals(0, player.getDeltaMovement().x);
        untilExecution(eye);
        assertTrue(ClientMarkCache.isDomainActive() && ClientMarkCache.isCameraLocked());
        tick(1);
        // Behind a (zombies face +Z), eyes 0.35 above its head; soul damage took 120 of its max health.
        Vec3 behindA = a.position().add(0, 0.68, -0.9);
        assertEquals(0, player.position().distanceTo(behindA), 1e-6);
        // 300 − 120 = 180: soul damage lowers maximum health, not just current health.
        assertEquals(180, a.getMaxHealth(), 1e-4);
        assertFalse(marked(a));
        // During a strike, incoming damage and client move packets are ignored, unlike the windup
        // checked in the next test.
        player.hurt(level.damageSources().mobAttack(b), 5);
        player.connection.handleMovePlayer(new ServerboundMovePlayerPacket.Pos(0, 64, 0, true));
        assertEquals(20, player.getHealth(), 1e-4);
        assertEquals(behindA.z, player.getZ(), 1e-6);
        // The 4-tick pause between strikes moves the player on to b.
        tick(4);
        assertEquals(180, b.getMaxHealth(), 1e-4);
        tick(4);
        assertFalse(state(eye).active() || ClientMarkCache.isMovementLocked() || player.isNoGravity());
        assertEquals(origin, player.position());
        // The 100 s cooldown is 100 × 20 = 2000 ticks.
        assertEquals(2000, ((IRelicItem) eye.getItem()).getAbilityCooldown(player, eye, OMNI));
    }

    @Test
    void omnislashNeedsLevel20AndReturnsWithoutCooldownWithoutMarksOrOnUnequip() {
        // Job 8: locked below level 20; windup is vulnerable and moves only clear motion; no marks or unequip return without cooldown.
        ItemStack eye = eye(19, 0);
        Vec3 origin = player.position();
        // Level 19 is one short of the unlock, so this cast is refused.
        assertFalse(AbilityUtils.castAbility(player, eye, OMNI));
        relic(eye, 20, 0, null, 0);
        assertTrue(AbilityUtils.castAbility(player, eye, OMNI));
        // 5 generic damage takes health from 20 to 15, so the windup gives no invulnerability.
        player.hurt(level.damageSources().generic(), 5);
        assertEquals(15, player.getHealth(), 1e-4);
        player.setDeltaMovement(0.3, 0, 0);
        player.connection.handleMovePlayer(new ServerboundMovePlayerPacket.Pos(2, 64, 0, true));
        assertEquals(2, player.getX(), 1e-9);
        assertEquals(0, player.getDeltaMovement().x);
        // 12 ticks cover the 10-tick windup. With no marked target, the ability ends and returns
        // the player.
        tick(12);
        assertFalse(state(eye).active() || ClientMarkCache.isMovementLocked());
        assertEquals(origin, player.position());

        // One marked zombie is enough for this cast to reach execution.
        player.attack(zombie(3, 0));
        assertTrue(AbilityUtils.castAbility(player, eye, OMNI));
        assertTrue(state(eye).active()); // no cooldown was set
        untilExecution(eye);
        tick(1);
        assertTrue(player.isNoGravity() && player.getX() != origin.x);
        // Emptying charm slot 0 mid-strike must end the run, restore gravity and return the player
        // at once, with no tick in between.
        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("charm", 0, ItemStack.EMPTY);
        assertFalse(state(eye).active() || player.isNoGravity() || ClientMarkCache.isMovementLocked());
        assertEquals(origin, player.position());
        // Being cut short by unequipping leaves no cooldown, the same as the markless run.
        assertFalse(((IRelicItem) eye.getItem()).isAbilityOnCooldown(player, eye, OMNI));
    }
}
