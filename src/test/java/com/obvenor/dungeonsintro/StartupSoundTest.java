package com.obvenor.dungeonsintro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvenor.dungeonsintro.config.DungeonsIntroConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The startup sound on the stand-in null sound device (ALSA_CONFIG_PATH, set by the test run). */
class StartupSoundTest {
    @Test
    void bundledSoundIsLoadedOffThreadPlayedAndReleased() throws Exception {
        Files.deleteIfExists(Path.of("config", "dungeonsintro.properties"));
        DungeonsIntroConfig config = DungeonsIntroConfig.get();

        IntroController.markLoadingOverlayRendered();
        long deadline = System.nanoTime() + 5_000_000_000L;
        // Waits up to 5 s for the clip to load off the calling thread.
        while (!DungeonsIntroRenderer.isSoundReadyOrUnavailable(config) && System.nanoTime() < deadline) {
            Thread.sleep(10L);
        }
        assertTrue(DungeonsIntroRenderer.isSoundReadyOrUnavailable(config));
        // The default is 4365 ms; the bundled file is 4.5 s long.
        assertEquals(4500L, DungeonsIntroRenderer.soundLengthMillis());

        DungeonsIntroRenderer.startPreparedSound(config);
        // Stops right after starting, so the release is checked mid-playback.
        DungeonsIntroRenderer.stopAndReleaseSound();
        // Released for good: no clip is left, and none is prepared again.
        IntroController.markLoadingOverlayRendered();
        assertFalse(DungeonsIntroRenderer.isSoundReadyOrUnavailable(config));
    }
}
