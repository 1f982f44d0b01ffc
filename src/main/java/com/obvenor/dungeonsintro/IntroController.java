/*
 * Drives the intro timeline from render calls, using static volatile state.
 * markLoadingOverlayRendered records when the overlay was drawn and starts loading the sound.
 * While the overlay is present or was drawn within the last 80 ms, renderBeforeTitle shows black.
 * After that it prewarms for three frames, waits out the start delay and up to one second for
 * audio, then starts the sound and the clock and draws timed frames until the fade starts.
 * renderAfterTitle then draws the last frame with falling alpha and, after the fade, marks the
 * intro complete and releases the sound. Nothing resets this state, so the intro runs at most once
 * per process.
 */
package com.obvenor.dungeonsintro;

import com.obvenor.dungeonsintro.config.DungeonsIntroConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class IntroController {

    /**
     * Number of black frames rendered while the textures are prewarmed,
     * before the start delay and the intro timeline begin.
     */
    private static final int PREWARM_RENDER_FRAMES = 3;
    /**
     * One second. After this, the intro starts without waiting any longer for the sound.
     */
    private static final long MAX_AUDIO_READY_WAIT_NANOS = 1_000_000_000L;

    /**
     * For every timestamp field here, 0 means not yet recorded.
     */
    private static volatile long lastLoadingOverlayRenderNanos;
    private static volatile int prewarmFrames;
    private static volatile long delayStartNanos;
    private static volatile long audioReadyWaitStartNanos;
    private static volatile long startNanos;
    private static volatile boolean complete;

    private IntroController() {}

    public static void markLoadingOverlayRendered() {
        lastLoadingOverlayRenderNanos = System.nanoTime();

        DungeonsIntroConfig config = DungeonsIntroConfig.get();
        // When the intro is disabled, no sound is loaded at all.
        if (config.enabled) {
            DungeonsIntroRenderer.prepareSound(config);
        }
    }

    public static boolean shouldCoverVanillaLoadingScreen() {
        DungeonsIntroConfig config = DungeonsIntroConfig.get();
        return config.enabled && !config.showVanillaLoadingScreen;
    }

    public static boolean renderBeforeTitle(class_332 context) {
        DungeonsIntroConfig config = DungeonsIntroConfig.get();
        if (!config.enabled) {
            // Disabling the intro ends it for good and frees any loaded clip.
            complete = true;
            DungeonsIntroRenderer.stopAndReleaseSound();
            return false;
        }

        if (complete) {
            return false;
        }

        long now = System.nanoTime();

        // Once the timeline has started, show the timed frame until the fade begins.
        if (startNanos != 0L) {
            long elapsed = elapsedMillis(now);
            long fadeStart = fadeStartMillis(config);

            if (elapsed < fadeStart) {
                DungeonsIntroRenderer.renderTimedFrame(context, elapsed, 1.0F, config);
                return true;
            }

            // From the fade start on, nothing is drawn here and the method returns false;
            // renderAfterTitle draws the fading frame.
            return false;
        }

        boolean loadingOverlayActive = isOverlayStillPresent();
        boolean loadingOverlayRenderedVeryRecently = wasLoadingOverlayRenderedVeryRecently(now);

        if (loadingOverlayActive || loadingOverlayRenderedVeryRecently) {
            // Keep the screen black while the loading overlay is still around.
            coverBlack(context);
            return true;
        }

        // The loading overlay is gone: prepare sound and textures, then render a few
        // black frames before starting the timeline.
        DungeonsIntroRenderer.prepareSound(config);
        DungeonsIntroRenderer.prewarmTextures(context, config);
        coverBlack(context);

        // The counter is never reset, so the prewarm happens only once.
        if (prewarmFrames < PREWARM_RENDER_FRAMES) {
            prewarmFrames++;
            return true;
        }

        if (delayStartNanos == 0L) {
            // The configured start delay counts from the end of the prewarm frames.
            delayStartNanos = now;
        }

        // A 250 ms delay becomes 250,000,000 ns. A negative delay counts as no delay.
        long delayNanos = Math.max(0L, config.startDelayMillis) * 1_000_000L;
        if (now - delayStartNanos < delayNanos) {
            return true;
        }

        // This wait is skipped once loading has finished or failed, or when sound is off.
        if (!DungeonsIntroRenderer.isSoundReadyOrUnavailable(config)) {
            if (audioReadyWaitStartNanos == 0L) {
                audioReadyWaitStartNanos = now;
            }

            // Wait for the audio to finish loading, but no longer than the maximum wait.
            if (now - audioReadyWaitStartNanos < MAX_AUDIO_READY_WAIT_NANOS) {
                return true;
            }
        }

        // The lock makes sure only one caller starts the sound and sets startNanos. Later callers
        // just draw frame 0.
        synchronized (IntroController.class) {
            if (startNanos == 0L && !complete) {
                DungeonsIntroRenderer.startPreparedSound(config);
                startNanos = System.nanoTime();
            }

            DungeonsIntroRenderer.renderTimedFrame(context, 0L, 1.0F, config);
        }
        return true;
    }

    public static void renderAfterTitle(class_332 context) {
        if (complete || startNanos == 0L) {
            return;
        }

        DungeonsIntroConfig config = DungeonsIntroConfig.get();
        long elapsed = elapsedMillis(System.nanoTime());

        long fadeStart = fadeStartMillis(config);
        // The fade window is at least 100 ms long, even when the configured duration is shorter.
        long fadeEnd = fadeStart + Math.max(100L, config.fadeDurationMillis);

        if (elapsed >= fadeStart && elapsed < fadeEnd) {
            // With a 500 ms fade, 250 ms into the window gives a progress of 0.5.
            float progress = (float) (elapsed - fadeStart) / Math.max(1L, config.fadeDurationMillis);
            progress = clamp01(progress);

            if (config.fadeStyle == DungeonsIntroConfig.FadeStyle.SMOOTH) {
                // Smoothstep eases both ends: 0.25 maps to 0.15625, and 0.5 stays 0.5.
                progress = progress * progress * (3.0F - 2.0F * progress);
            }

            DungeonsIntroRenderer.renderFinalFrame(context, 1.0F - progress, config);
        } else if (elapsed >= fadeEnd) {
            // Once the fade has ended, the intro is complete and this method does nothing on later
            // calls.
            complete = true;
            DungeonsIntroRenderer.stopAndReleaseSound();
        }
    }

    private static long fadeStartMillis(DungeonsIntroConfig config) {
        long visualEnd = DungeonsIntroRenderer.VISUAL_CONTENT_MILLIS;
        if (config.waitForSoundTail && config.soundEnabled) {
            // When waiting for the sound tail, a 4365 ms sound pushes the fade start from 4100 ms
            // to 4365 ms.
            return Math.max(visualEnd, DungeonsIntroRenderer.soundLengthMillis());
        }
        return visualEnd;
    }

    private static long elapsedMillis(long now) {
        long start = startNanos;
        // Before the start this returns 0, and a backwards clock also yields 0 rather than a
        // negative value.
        return start == 0L ? 0L : Math.max(0L, (now - start) / 1_000_000L);
    }

    private static boolean wasLoadingOverlayRenderedVeryRecently(long now) {
        long lastRender = lastLoadingOverlayRenderNanos;
        // A render within the last 80 ms counts as recent. A timestamp of 0 means the overlay was
        // never drawn.
        return lastRender != 0L && now - lastRender < 80_000_000L;
    }

    private static void coverBlack(class_332 context) {
        if (context != null) {
            // Opaque black over the whole screen.
            context.method_25294(0, 0, context.method_51421(), context.method_51443(), 0xFF000000);
        }
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    private static boolean isOverlayStillPresent() {
        try {
            // An error here counts as "not present", so this check alone does not hold the black
            // cover.
            return class_310.method_1551().method_18506() != null;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
