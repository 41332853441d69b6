// Stand-in for Curios' game-bus listeners: curio ticking, drops at a player's death, and carrying curios over at respawn.
package top.theillusivec4.curios.common;

import java.util.Map;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.event.DropRulesEvent;
import top.theillusivec4.curios.api.type.capability.ICurio.DropRule;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public class CuriosEvents {
    public static void register(IEventBus bus) {
        bus.addListener(EventPriority.NORMAL, false, EntityTickEvent.Post.class, CuriosEvents::tick);
        bus.addListener(EventPriority.LOWEST, false, LivingDeathEvent.class, e -> onDeath(bus, e));
        bus.addListener(EventPriority.NORMAL, false, PlayerEvent.Clone.class, CuriosEvents::onClone);
    }

    static void tick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity e)) return;
        // Only entities whose inventory was already asked for are ticked, since peek never creates
        // one.
        ICuriosItemHandler h = CuriosApi.peek(e);
        if (h == null) return;
        for (Map.Entry<String, Integer> s : h.getSlots().entrySet())
            for (int i = 0; i < s.getValue(); i++) {
                ItemStack st = h.getStackInSlot(s.getKey(), i);
                if (!st.isEmpty() && st.getItem() instanceof ICurioItem c) c.curioTick(new SlotContext(s.getKey(), e, i, false, true), st);
            }
    }

    static void onDeath(IEventBus bus, LivingDeathEvent event) {
        // Curios still drops ALWAYS_DROP curios under keepInventory, but this returns before any
        // rule is read.
        if (!(event.getEntity() instanceof Player p) || p.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) return;
        ICuriosItemHandler h = CuriosApi.peek(p);
        if (h == null) return;
        DropRulesEvent rules = bus.post(new DropRulesEvent(p, event.getSource()));
        for (Map.Entry<String, Integer> s : h.getSlots().entrySet())
            for (int i = 0; i < s.getValue(); i++) {
                ItemStack st = h.getStackInSlot(s.getKey(), i);
                if (st.isEmpty()) continue;
                boolean keep = false, destroy = false;
                for (DropRulesEvent.Rule r : rules.getOverrides())
                    if (r.predicate().test(st)) { keep |= r.rule() == DropRule.ALWAYS_KEEP; destroy |= r.rule() == DropRule.DESTROY; }
                if (st.getItem() instanceof ICurioItem c) {
                    // Looting is always 0 and recentlyHit always true here, not the real values of
                    // the death.
                    DropRule r = c.getDropRule(new SlotContext(s.getKey(), p, i, false, true), event.getSource(), 0, true, st);
                    keep |= r == DropRule.ALWAYS_KEEP; destroy |= r == DropRule.DESTROY;
                }
                if (keep) continue;
                h.setEquippedCurio(s.getKey(), i, ItemStack.EMPTY);
                // Drops are spawned straight into the world during the death event, where Curios
                // adds them to the LivingDropsEvent drops.
                if (!destroy) p.spawnAtLocation(st);
            }
    }

    static void onClone(PlayerEvent.Clone event) {
        ICuriosItemHandler old = CuriosApi.peek(event.getOriginal());
        ICuriosItemHandler now = CuriosApi.getCuriosInventory(event.getEntity()).orElse(null);
        if (old == null || now == null) return;
        Map<String, Integer> sizes = now.getSlots();
        for (Map.Entry<String, Integer> s : old.getSlots().entrySet())
            for (int i = 0; i < s.getValue(); i++) {
                ItemStack st = old.getStackInSlot(s.getKey(), i);
                if (st.isEmpty() || i >= sizes.getOrDefault(s.getKey(), 0)) continue;
                old.setSilently(s.getKey(), i, ItemStack.EMPTY);
                now.setEquippedCurio(s.getKey(), i, st);
            }
    }
}
