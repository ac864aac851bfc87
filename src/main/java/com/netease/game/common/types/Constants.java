package com.netease.game.common.types;

public class Constants {
    /** Seed of the key that TokenTool's request data is encrypted with. */
    public static final String ecodeStr = "gamewin3_token_seed";
}
