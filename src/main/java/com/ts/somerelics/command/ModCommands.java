/*
 * Registers an operator-only debug command, /somerelics test_force_drop, that runs a fixed
 * sequence of checks on the calling player and reports each result in chat. It first prints the
 * dreamcatcher lookup, the dream anchor immunity check and the intended-drop flag. It then drops
 * the held stack, posts an ItemTossEvent for a copy, forces a container close with a copy on the
 * cursor, and finally teleports the player between the Nether and the Overworld. The steps run in
 * this order and change the player's inventory and position, so each one sees what the ones before
 * it left behind.
 */
package com.ts.somerelics.command;

import com.mojang.brigadier.CommandDispatcher;
import com.ts.somerelics.item.DreamcatcherItem;
import com.ts.somerelics.util.DropContextHelper;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;

@EventBusSubscriber(modid = "somerelics")
public class ModCommands {

    /**
     * Builds a single literal branch with requires(...) on its root, so a source below permission
     * level 2 can neither see nor run any part of /somerelics.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // 註冊 /somerelics test_force_drop 測試指令
        dispatcher.register(Commands.literal("somerelics")
                .requires(source -> source.hasPermission(2)) // 需要 OP 權限
                .then(Commands.literal("test_force_drop")
                        .executes(context -> {
                            // Throws a CommandSyntaxException when the source is not a player,
                            // such as the server console; Brigadier reports it as a failure and
                            // none of the steps below run.
                            ServerPlayer player = context.getSource().getPlayerOrException();

                            // Only whether the returned stack is empty gets printed, so the chat
                            // line reads true for any non-empty result and false for an empty one.
                            ItemStack foundStack = DreamcatcherItem.findDreamcatcher(player);

                            context.getSource().sendSystemMessage(Component.literal("§e[Debug] 找到捕夢網: " + !foundStack.isEmpty()));

                            boolean isDreamImmune = DreamcatcherItem.hasDreamAnchorDropImmunity(player);
                            context.getSource().sendSystemMessage(Component.literal("§e[Debug] 沉夢鎖定狀態: " + isDreamImmune));

                            // Read before the drop below, so it shows the flag as it stands when
                            // the command starts.
                            boolean isIntended = DropContextHelper.isIntendedDrop();
                            context.getSource().sendSystemMessage(Component.literal("§e[Debug] 是否為主動操作: " + isIntended));

                            ItemStack heldStack = player.getMainHandItem();
                            // An empty main hand skips this drop and its message, but the later
                            // tests still run.
                            if (!heldStack.isEmpty()) {
                                // The held stack is taken out of its slot and passed, as the drop
                                // key does. The message treats a null return as the drop having
                                // been intercepted and a non-null one as a spawned entity.
                                ItemEntity entity = player.drop(player.getInventory().removeFromSelected(true), false);
                                context.getSource().sendSystemMessage(Component.literal("§e[Debug] drop 返回結果: " + (entity == null ? "§aNULL (成功攔截)" : "§c實體已生成 (攔截失敗)")));
                            }

                            // 【測試 1】：手動發出外部 TossEvent，未被取消時才生成物品實體
                            ItemStack mockStack1 = player.getMainHandItem().copy();
                            // The entity is built at the player's position but not yet added to
                            // the level, so a listener can veto the toss before anything appears
                            // in the world.
                            ItemEntity mockEntity1 = new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), mockStack1);
                            ItemTossEvent tossEvent = new ItemTossEvent(mockEntity1, player);
                            // post returns the same event instance, so isCanceled reflects
                            // whatever the game-bus listeners did to it.
                            boolean isTossCanceled = NeoForge.EVENT_BUS.post(tossEvent).isCanceled();

                            player.sendSystemMessage(Component.literal("§e[測試 1 - 外部 TossEvent 繳械] 阻斷結果: " + (isTossCanceled ? "§a成功攔截" : "§c攔截失敗，物品拋出")));
                            if (!isTossCanceled) {
                                player.level().addFreshEntity(mockEntity1);
                            }

// 【測試 2】：模擬游標懸空時強制關閉容器
                            ItemStack itemToTest = player.getMainHandItem().copy();
                            // The held original stays in the inventory, so only a rise in the
                            // count shows that the copy came back.
                            Item testedItem = itemToTest.getItem();
                            // countItem sums this item over the whole inventory, e.g. 5 held
                            // torches plus 3 elsewhere give 8.
                            int countBefore = player.getInventory().countItem(testedItem);

// 1. 將主手物品的複本放到游標上
                            player.containerMenu.setCarried(itemToTest);

// 2. 直接在伺服器端關閉容器
                            player.closeContainer();

// 3. 驗證物品最終是否有成功存回背包
                            boolean isKeptInInventory = player.getInventory().countItem(testedItem) > countBefore;
                            // With 8 torches before and a copy of 5 on the cursor, a close that
                            // returns the cursor stack to the inventory gives 13 and true; if the
                            // stack is dropped into the world instead, the count stays 8 and the
                            // result is false.
                            player.sendSystemMessage(Component.literal("§e[測試 2 - 游標懸空強退] 物品保留在背包: " + isKeptInInventory));

                            // 【測試 3】：維度傳送測試（地獄與主世界互傳）
                            ServerLevel targetLevel = player.server.getLevel(player.level().dimension() == Level.NETHER ? Level.OVERWORLD : Level.NETHER);
                            // From the Nether the target is the Overworld, and from any other
                            // dimension it is the Nether; getLevel returns null when that level is
                            // not loaded, and then no teleport happens.
                            if (targetLevel != null) {
                                // The spot is raised until the two blocks the player fills are
                                // free, so the player does not land inside blocks.
                                BlockPos spawnPos = targetLevel.getSharedSpawnPos();
                                // Climbs one block at a time from the shared spawn until this
                                // block and the one above are both empty or the build limit is
                                // reached, e.g. solid at 64 with air at 65 and 66 stops at 65.
                                while (spawnPos.getY() < targetLevel.getMaxBuildHeight() && !(targetLevel.isEmptyBlock(spawnPos) && targetLevel.isEmptyBlock(spawnPos.above())))
                                    spawnPos = spawnPos.above();
                                // Integer block coordinates are passed as doubles, so the player
                                // lands on the block's corner while keeping their current yaw and
                                // pitch.
                                player.teleportTo(targetLevel, spawnPos.getX(), spawnPos.getY(), spawnPos.getZ(), player.getYRot(), player.getXRot());
                            }

                            // Returning 1 reports one success to Brigadier, whatever the tests
                            // printed.
                            return 1;
                        })
                )
        );
    }
}
