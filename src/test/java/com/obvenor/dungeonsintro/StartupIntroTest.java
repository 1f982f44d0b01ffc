/*
 * Plays the startup intro through the title-screen helper, using a config file that turns the
 * sound off and shortens the fade to 250 ms. While a class_425 is installed, the first frame must
 * hold the title back and draw only black. Once it is removed, each frame is sorted into a named
 * phase and consecutive repeats are collapsed. The resulting sequence must be black, both atlases,
 * the fading final frame and then the title alone, all within ten seconds.
 */
package com.obvenor.dungeonsintro;

import static com.obvenor.dungeonsintro.example.DungeonsIntroExample.HEIGHT;
import static com.obvenor.dungeonsintro.example.DungeonsIntroExample.WIDTH;
import static com.obvenor.dungeonsintro.example.DungeonsIntroExample.renderTitleScreen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvenor.dungeonsintro.mixin.TitleScreenMixin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_425;
import net.minecraft.class_442;

import org.junit.jupiter.api.Test;

/** The startup intro through TitleScreenMixin, as the game renders the title screen. */
class StartupIntroTest {
    private static final class_332.Draw BLACK = new class_332.Draw(null, 0, 0, 0.0F, 0.0F, WIDTH, HEIGHT, 0xFF000000);

    @Test
    void introCoversPlaysBothAtlasesThenFadesIntoTheTitle() throws Exception {
        Path config = Path.of("config", "dungeonsintro.properties");
        Files.createDirectories(config.getParent());
        // get reads the file only when it first creates the live instance, so these values take
        // effect only if no earlier test in the same JVM created it.
        Files.writeString(config, "soundEnabled=false\nstartDelayMillis=0\nfadeDurationMillis=250\n");

        class_310 client = class_310.method_1551();
        TitleScreenMixin mixin = new TitleScreenMixin() {};
        class_442 title = new class_442();
        client.method_18502(new class_425(false));
        class_332 context = new class_332(WIDTH, HEIGHT);
        assertFalse(renderTitleScreen(mixin, title, context));
        assertEquals(List.of(BLACK), context.draws);

        client.method_18502(null);
        List<String> phases = new ArrayList<>();
        int lowestFadeAlpha = 255;
        long deadline = System.nanoTime() + 10_000_000_000L;
        // The loop stops at the first title-alone frame or after ten seconds. A timeout shows up
        // as a shorter phase list, which fails the comparison.
        while (!phases.contains("title alone") && System.nanoTime() < deadline) {
            context = new class_332(WIDTH, HEIGHT);
            String phase = phase(renderTitleScreen(mixin, title, context), context.draws);
            if (phase.equals("final frame fading")) {
                // In the fading phase the frame is draw 1, after the backdrop at draw 0. The
                // lowest alpha seen there must fall below 64.
                lowestFadeAlpha = Math.min(lowestFadeAlpha, context.draws.get(1).color() >>> 24);
            }
            // Only changes of phase are recorded, so the list shows the order of the phases, not
            // how many frames each lasted.
            if (phases.isEmpty() || !phases.get(phases.size() - 1).equals(phase)) {
                phases.add(phase);
            }
            Thread.sleep(5L);
        }
        assertEquals(List.of("black", "intro_normal_atlas_0.png", "intro_normal_atlas_1.png", "final frame fading", "title alone"), phases);
        assertTrue(lowestFadeAlpha < 64, "the final frame fades out: " + lowestFadeAlpha);
    }

    /**
     * A drawn title with no other draws is the title alone. Exactly two draws ending in atlas_1 at
     * u 2560, v 6480 is the fading final frame, and any other drawn case returns a descriptive
     * string that fails the list comparison. A held-back title is either BLACK or is named by the
     * file part of its texture path, e.g. intro_normal_atlas_0.png.
     */
    private static String phase(boolean titleDrawn, List<class_332.Draw> draws) {
        if (titleDrawn) {
            if (draws.isEmpty()) {
                return "title alone";
            }
            class_332.Draw frame = draws.get(draws.size() - 1);
            boolean finalFrame = draws.size() == 2 && frame.texture().toString().endsWith("atlas_1.png") && frame.u() == 2560.0F && frame.v() == 6480.0F;
            return finalFrame ? "final frame fading" : "over the title: " + draws;
        }
        class_332.Draw last = draws.get(draws.size() - 1);
        if (last.equals(BLACK)) {
            return "black";
        }
        String texture = String.valueOf(last.texture());
        return texture.substring(texture.lastIndexOf('/') + 1);
    }
}
