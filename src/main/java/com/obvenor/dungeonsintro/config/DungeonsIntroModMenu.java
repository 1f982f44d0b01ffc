/*
 * Registers the settings screen with Mod Menu; the factory passes the parent screen to the
 * DungeonsIntroConfigScreen constructor, so each request builds a fresh screen with fresh drafts.
 */
package com.obvenor.dungeonsintro.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Mod Menu entry point. */
@Environment(EnvType.CLIENT)
public final class DungeonsIntroModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return DungeonsIntroConfigScreen::new;
    }
}
