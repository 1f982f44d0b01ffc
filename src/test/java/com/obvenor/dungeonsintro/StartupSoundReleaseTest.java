/*
 * Checks that the startup sound clip ends up closed when the intro is switched off while the clip
 * is still loading. After markLoadingOverlayRendered is called, the sound must not be ready yet.
 * The intro is then disabled and one title render runs. After the preload thread finishes, no
 * mixer may still have an open source line.
 */
package com.obvenor.dungeonsintro;

import static com.obvenor.dungeonsintro.example.DungeonsIntroExample.HEIGHT;
import static com.obvenor.dungeonsintro.example.DungeonsIntroExample.WIDTH;
import static com.obvenor.dungeonsintro.example.DungeonsIntroExample.renderTitleScreen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obvenor.dungeonsintro.config.DungeonsIntroConfig;
import com.obvenor.dungeonsintro.mixin.TitleScreenMixin;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

import net.minecraft.class_332;
import net.minecraft.class_442;

import org.junit.jupiter.api.Test;

/** The startup sound when the intro ends while the clip is still loading (its own process: the loader runs once). */
class StartupSoundReleaseTest {
    @Test
    void clipThatLoadsAfterTheIntroIsDisabledIsReleased() throws Exception {
        Files.deleteIfExists(Path.of("config", "dungeonsintro.properties"));
        DungeonsIntroConfig config = DungeonsIntroConfig.get();

        IntroController.markLoadingOverlayRendered();
        assertFalse(DungeonsIntroRenderer.isSoundReadyOrUnavailable(config));
        config.enabled = false;
        renderTitleScreen(new TitleScreenMixin() {}, new class_442(), new class_332(WIDTH, HEIGHT));

        // Waits up to five seconds for the thread named DungeonsIntro-Audio-Preload. If that
        // thread has already ended, it is not found and the check below runs at once.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("DungeonsIntro-Audio-Preload")) {
                thread.join(5_000L);
            }
        }
        // getSourceLines lists the lines currently open on a mixer, so a clip that was left open
        // fails here.
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            assertEquals(0, AudioSystem.getMixer(info).getSourceLines().length, "open lines on " + info.getName());
        }
    }
}
