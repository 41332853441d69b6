// Stand-in for Relics' RelicsRelicContainers: the curios slots and the player's inventory as relic containers.
package it.hurts.sskirillss.relics.init;

import it.hurts.sskirillss.relics.api.relic_containers.RelicContainer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

public class RelicsRelicContainers {
    private static final RelicContainer CURIOS_C = e -> CuriosApi.getCuriosInventory(e)
            .map(h -> h.findCurios(s -> true).stream().map(SlotResult::stack).toList()).orElse(List.of());
    private static final RelicContainer INVENTORY_C = e -> {
        List<ItemStack> out = new ArrayList<>();
        if (e instanceof Player p) {
            Inventory inv = p.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) if (!inv.getItem(i).isEmpty()) out.add(inv.getItem(i));
        }
        return out;
    };
    public static final Supplier<RelicContainer> CURIOS = () -> CURIOS_C;
    public static final Supplier<RelicContainer> INVENTORY = () -> INVENTORY_C;
}
