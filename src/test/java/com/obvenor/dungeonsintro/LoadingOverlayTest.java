/*
 * Drives LoadingOverlayMixin's handlers through the example's helpers, with both config files
 * deleted first so that the defaults apply. One test runs a reload whose own check reports done
 * from the first frame, measures how long the mixin keeps the overlay open, and then starts the
 * fade. The other test checks the black cover over the startup overlay and the config flag that
 * removes it.
 */
package com.obvenor.dungeonsintro;

import static com.obvenor.dungeonsintro.example.DungeonsIntroExample.HEIGHT;
import static com.obvenor.dungeonsintro.example.DungeonsIntroExample.WIDTH;
import static com.obvenor.dungeonsintro.example.DungeonsIntroExample.newLoadingOverlay;
import static com.obvenor.dungeonsintro.example.DungeonsIntroExample.reloadComplete;
import static com.obvenor.dungeonsintro.example.DungeonsIntroExample.renderLoadingOverlay;
import static com.obvenor.dungeonsintro.example.DungeonsIntroExample.setShadow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvenor.dungeonsintro.config.DungeonsIntroConfig;
import com.obvenor.dungeonsintro.mixin.LoadingOverlayMixin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** LoadingOverlayMixin's handlers, called where the game's loading overlay calls them. */
class LoadingOverlayTest {
    /**
     * An untextured black fill over the whole screen, compared with equals against what
     * renderLoadingOverlay draws.
     */
    private static final class_332.Draw BLACK = new class_332.Draw(null, 0, 0, 0.0F, 0.0F, WIDTH, HEIGHT, 0xFF000000);

    @BeforeAll
    static void defaultConfigs() throws Exception {
        Files.deleteIfExists(Path.of("config", "dungeonsintro.properties"));
        Files.deleteIfExists(Path.of("config", "dungeonsintro-resourcepack.properties"));
    }

    @Test
    void reloadAnimationPlaysOneFullPassThenFadesItsFinalFrameWithTheOverlay() throws Exception {
        LoadingOverlayMixin overlay = newLoadingOverlay(true);
        long start = class_156.method_658();
        boolean sawSecondAtlas = false;
        // Renders at full progress every 30 ms until the redirect reports complete, and fails once
        // 10 seconds have passed. On every frame the last textured quad must be one of the mod's
        // textures.
        while (true) {
            class_332 context = new class_332(WIDTH, HEIGHT);
            renderLoadingOverlay(overlay, context, 1.0F);
            String lastQuad = lastQuad(context.draws).texture().toString();
            assertTrue(lastQuad.startsWith("dungeonsintro:"), "the animation draws over the vanilla overlay");
            sawSecondAtlas |= lastQuad.endsWith("atlas_1.png");
            // The reload itself is complete from the start.
            if (reloadComplete(overlay, () -> true)) {
                break;
            }
            assertTrue(class_156.method_658() - start < 10_000L);
            Thread.sleep(30L);
        }
        // Although the reload is done from the start, the overlay must stay open for at least 4100
        // ms, and the second atlas must have been reached.
        assertTrue(class_156.method_658() - start >= 4100L, "one full pass before the overlay may close");
        assertTrue(sawSecondAtlas);

        // Setting field_17771 to the current time starts the fade. A render 500 ms later must show
        // only the final frame and its backdrop.
        setShadow(overlay, "field_17771", class_156.method_658());
        Thread.sleep(500L);
        class_332 context = new class_332(WIDTH, HEIGHT);
        renderLoadingOverlay(overlay, context, 1.0F);
        // Only the final frame with its backdrop, half faded: no vanilla background, logo or bar.
        assertEquals(2, context.draws.size(), context.draws::toString);
        class_332.Draw frame = lastQuad(context.draws);
        // The final frame is identified as atlas_1 at u 2560 and v 6480, the same values
        // StartupIntroTest checks.
        assertTrue(frame.texture().toString().endsWith("atlas_1.png") && frame.u() == 2560.0F && frame.v() == 6480.0F);
        // The alpha is the top byte of the color. A value strictly between 0 and 255 means the
        // frame is partly faded.
        int alpha = frame.color() >>> 24;
        assertTrue(alpha > 0 && alpha < 255, "fading: " + alpha);
    }

    @Test
    void startupLoadingScreenIsCoveredInBlackUnlessVanillaLoadingIsShown() throws Exception {
        LoadingOverlayMixin overlay = newLoadingOverlay(false);
        class_332 context = new class_332(WIDTH, HEIGHT);
        renderLoadingOverlay(overlay, context, 0.5F);
        // With showVanillaLoadingScreen false, the last draw is the full-screen black cover.
        assertEquals(BLACK, context.draws.get(context.draws.size() - 1));

        // This changes the shared live config instance, so the flag is set back to false at the
        // end. If an assertion fails before that, the flag stays true for later tests in the same
        // JVM.
        DungeonsIntroConfig.get().showVanillaLoadingScreen = true;
        context = new class_332(WIDTH, HEIGHT);
        renderLoadingOverlay(overlay, context, 0.5F);
        assertFalse(context.draws.contains(BLACK));
        DungeonsIntroConfig.get().showVanillaLoadingScreen = false;
    }

    /**
     * Scans from the end and returns the last draw that has a texture, skipping untextured fills
     * such as BLACK.
     */
    private static class_332.Draw lastQuad(List<class_332.Draw> draws) {
        for (int index = draws.size() - 1; index >= 0; index--) {
            if (draws.get(index).texture() != null) {
                return draws.get(index);
            }
        }
        throw new AssertionError("no textured quad in " + draws);
    }
}
