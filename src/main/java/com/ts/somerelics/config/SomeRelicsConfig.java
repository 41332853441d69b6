package com.ts.somerelics.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The common config. It holds no settings yet.
 */
public class SomeRelicsConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec SPEC = BUILDER.build();
}
