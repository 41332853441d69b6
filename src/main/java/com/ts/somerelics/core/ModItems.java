/*
 * Declares every item of the "somerelics" namespace in one deferred register, pairing each
 * registry path with the code that builds the item. Nothing is constructed when the class loads:
 * each call only records a name and a constructor or factory reference and returns a DeferredItem
 * holder. The register creates the items during the registry event once it is attached to the mod
 * event bus, and only then can the holders be resolved with get().
 */
package com.ts.somerelics.core;

import com.ts.somerelics.item.AllSeeingEyeItem;
import com.ts.somerelics.item.Arrow.DecayArrowItem;
import com.ts.somerelics.item.Arrow.FlowArrowItem;
import com.ts.somerelics.item.Arrow.LumenArrowItem;
import com.ts.somerelics.item.Arrow.SkyfallArrowItem;
import com.ts.somerelics.item.Arrow.SparkScatterArrowItem;
import com.ts.somerelics.item.BloodGrailItem;
import com.ts.somerelics.item.BookOfWisdomItem;
import com.ts.somerelics.item.CrimeItem;
import com.ts.somerelics.item.DreamcatcherItem;
import com.ts.somerelics.item.FateItem;
import com.ts.somerelics.item.FissureItem;
import com.ts.somerelics.item.PhaseItem;
import com.ts.somerelics.item.PotOfGreedItem;
import com.ts.somerelics.item.PowerSaw.PowerSawFactory;
import com.ts.somerelics.item.ProtectionItem;
import com.ts.somerelics.item.SaintCrownBowItem;
import com.ts.somerelics.item.ShatteringRapierItem;
import com.ts.somerelics.item.ShieldOfTheCenturyItem;
import com.ts.somerelics.item.SlimeItem;
import com.ts.somerelics.item.SparkItem;
import com.ts.somerelics.item.TheGiftOfCreationItem;
import com.ts.somerelics.item.TheInfiniteItem;
import com.ts.somerelics.item.TheVoidOfChaosItem;
import com.ts.somerelics.item.TimeItem;
import com.ts.somerelics.item.UnlimitModuleItem;
import com.ts.somerelics.item.YinYangPendantItem;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Used only through its static fields, so the holders become available as soon as the class is
 * first touched.
 */
public class ModItems {

    /**
     * Must stay declared before every register call below, since static fields initialise top to
     * bottom and a later declaration would leave ITEMS null when the first register runs. Each
     * path is joined to this namespace, so "spark" becomes "somerelics:spark".
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("somerelics");

    /**
     * The path given here is the item's permanent registry name, which saved worlds and data files
     * refer to. Renaming it orphans existing stacks, and reusing a path already registered here
     * makes registration fail.
     */
    public static final DeferredItem<Item> YIN_YANG_PENDANT = ITEMS.register("yinyang_pendant",
            YinYangPendantItem::new);

    public static final DeferredItem<Item> SHIELD_OF_THE_CENTURY = ITEMS.register("shield_of_the_century",
            ShieldOfTheCenturyItem::new);

    public static final DeferredItem<Item> BLOOD_GRAIL = ITEMS.register("blood_grail",
            BloodGrailItem::new);

    public static final DeferredItem<Item> SPARK = ITEMS.register("spark",
            SparkItem::new);

    public static final DeferredItem<Item> SHATTERING_RAPIER = ITEMS.register("shattering_rapier",
            ShatteringRapierItem::new);

    public static final DeferredItem<Item> THE_VOID_OF_CHAOS = ITEMS.register("the_void_of_chaos",
            TheVoidOfChaosItem::new);

    public static final DeferredItem<Item> TIME = ITEMS.register("time",
            TimeItem::new);

    public static final DeferredItem<Item> THE_INFINITE = ITEMS.register("the_infinite",
            TheInfiniteItem::new);

    public static final DeferredItem<Item> FISSURE = ITEMS.register("fissure",
            FissureItem::new);

    public static final DeferredItem<Item> CRIME = ITEMS.register("crime",
            CrimeItem::new);

    public static final DeferredItem<Item> FATE = ITEMS.register("fate",
            FateItem::new);

    public static final DeferredItem<Item> SLIME = ITEMS.register("slime",
            SlimeItem::new);

    public static final DeferredItem<Item> THE_GIFT_OF_CREATION = ITEMS.register("the_gift_of_creation",
            TheGiftOfCreationItem::new);

    public static final DeferredItem<Item> PHASE = ITEMS.register("phase",
            PhaseItem::new);

    public static final DeferredItem<Item> POT_OF_GREED = ITEMS.register("pot_of_greed",
            PotOfGreedItem::new);

    /**
     * Unlike its neighbours, this item is built by a static factory method instead of a
     * constructor. It is still only called at registration time, not when this field is
     * initialised.
     */
    public static final DeferredItem<Item> POWER_SAW = ITEMS.register("power_saw",
            PowerSawFactory::create);

    public static final DeferredItem<Item> BOOK_OF_WISDOM = ITEMS.register("book_of_wisdom",
            BookOfWisdomItem::new);

    public static final DeferredItem<Item> PROTECTION = ITEMS.register("protection",
            ProtectionItem::new);

    public static final DeferredItem<Item> DREAMCATCHER = ITEMS.register("dreamcatcher",
            DreamcatcherItem::new);

    public static final DeferredItem<Item> UNLIMIT_MODULE = ITEMS.register("unlimit_module",
            UnlimitModuleItem::new);

    public static final DeferredItem<Item> ALL_SEEING_EYE = ITEMS.register("all_seeing_eye",
            AllSeeingEyeItem::new);

    /**
     * The registry path and the constant name do not follow the class name, so lookups by
     * "saint_crown" resolve to a SaintCrownBowItem.
     */
    public static final DeferredItem<Item> SAINT_CROWN = ITEMS.register("saint_crown",
            SaintCrownBowItem::new);

    /**
     * The entries from here to the end all come from the arrow item package.
     */
    public static final DeferredItem<Item> SPARK_SCATTER = ITEMS.register("spark_scatter",
            SparkScatterArrowItem::new);

    public static final DeferredItem<Item> SKYFALL = ITEMS.register("skyfall",
            SkyfallArrowItem::new);

    public static final DeferredItem<Item> LUMEN = ITEMS.register("lumen",
            LumenArrowItem::new);

    public static final DeferredItem<Item> FLOW = ITEMS.register("flow",
            FlowArrowItem::new);

    /**
     * Adding an item means adding another field like this one. A holder that is never registered
     * through ITEMS cannot resolve.
     */
    public static final DeferredItem<Item> DECAY = ITEMS.register("decay",
            DecayArrowItem::new);

}
