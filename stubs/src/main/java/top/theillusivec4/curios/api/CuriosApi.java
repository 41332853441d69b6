// Stand-in for Curios' CuriosApi: the curios inventory of a living entity (players get the slots the data files give them).
package top.theillusivec4.curios.api;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public class CuriosApi {
    private static final Map<LivingEntity, ICuriosItemHandler> HANDLERS = Collections.synchronizedMap(new WeakHashMap<>());
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (entity == null) return Optional.empty();
        ICuriosItemHandler h = HANDLERS.computeIfAbsent(entity, ICuriosItemHandler::new);
        return h.getSlots().isEmpty() ? Optional.empty() : Optional.of(h);
    }
    /** The handler if the entity already has one (no creation), for ticking. */
    public static ICuriosItemHandler peek(LivingEntity entity) { return HANDLERS.get(entity); }
}
