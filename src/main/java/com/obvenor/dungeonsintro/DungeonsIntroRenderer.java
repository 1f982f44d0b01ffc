/*
 * Plays a fixed intro animation of frames 0 to 122 at 30 frames per second, drawn from two texture
 * atlases, and manages its one-shot sound clip. Frames 0–65 come from the first atlas and frames
 * 66–122 from the second. Both atlases are grids six cells wide with 1280×720 cells, and dark mode
 * swaps in a second pair. Callers turn elapsed time into a frame with renderTimedFrame, or draw
 * the last frame for a fade with renderFinalFrame. The sound is loaded once on a daemon thread by
 * prepareSound, checked with isSoundReadyOrUnavailable, played by startPreparedSound and closed by
 * stopAndReleaseSound, with volatile fields carrying the clip and its status between threads.
 */
package com.obvenor.dungeonsintro;

import com.obvenor.dungeonsintro.config.DungeonsIntroConfig;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class DungeonsIntroRenderer {

    public static final int FPS = 30;
    /**
     * Highest frame index. At 30 fps, elapsed*30/1000 reaches 122 at 4067 ms, which is inside
     * VISUAL_CONTENT_MILLIS.
     */
    public static final int LAST_CONTENT_FRAME = 122;
    public static final long VISUAL_CONTENT_MILLIS = 4100L;

    private static final int FRAME_WIDTH = 1280;
    private static final int FRAME_HEIGHT = 720;
    private static final int ATLAS_COLUMNS = 6;
    /**
     * The first atlas has 11 rows of 6 cells (7920 = 11 × 720). The second atlas height of 7200
     * gives 10 rows, enough for the remaining 57 frames.
     */
    private static final int FIRST_ATLAS_FRAMES = 66;
    private static final int ATLAS_WIDTH = 7680;
    private static final int ATLAS_0_HEIGHT = 7920;
    private static final int ATLAS_1_HEIGHT = 7200;
    private static final float FRAME_ASPECT = 16.0F / 9.0F;

    private static final class_2960 NORMAL_ATLAS_0 = class_2960.method_60655("dungeonsintro", "textures/gui/intro_normal_atlas_0.png");
    private static final class_2960 NORMAL_ATLAS_1 = class_2960.method_60655("dungeonsintro", "textures/gui/intro_normal_atlas_1.png");
    private static final class_2960 DARK_ATLAS_0 = class_2960.method_60655("dungeonsintro", "textures/gui/intro_dark_atlas_0.png");
    private static final class_2960 DARK_ATLAS_1 = class_2960.method_60655("dungeonsintro", "textures/gui/intro_dark_atlas_1.png");

    /**
     * Set by the first loader start and never cleared, so at most one load runs per process.
     */
    private static final AtomicBoolean SOUND_PREPARATION_STARTED = new AtomicBoolean(false);
    private static volatile Clip preparedClip;
    private static volatile boolean soundPreparationFailed;
    /**
     * Once set it stays set, so a clip that finishes loading afterwards is closed instead of kept.
     */
    private static volatile boolean soundReleased;
    /**
     * Used as the sound length until the clip loads, and it stays at this value if loading fails.
     */
    private static volatile long preparedSoundLengthMillis = 4_365L;

    private DungeonsIntroRenderer() {}

    public static void prewarmTextures(class_332 context, DungeonsIntroConfig config) {
        if (context == null) {
            return;
        }

        // Draw a 1x1 sample from each atlas so both textures are loaded before the timeline starts.
        class_2960 atlas0 = config.darkMode ? DARK_ATLAS_0 : NORMAL_ATLAS_0;
        class_2960 atlas1 = config.darkMode ? DARK_ATLAS_1 : NORMAL_ATLAS_1;
        // The samples sit at pixels (0,0) and (1,0). IntroController paints opaque black over them
        // right after this call.
        context.method_25293(class_10799.field_56883, atlas0, 0, 0, 0.0F, 0.0F, 1, 1, 1, 1, ATLAS_WIDTH, ATLAS_0_HEIGHT, 0xFFFFFFFF);
        context.method_25293(class_10799.field_56883, atlas1, 1, 0, 0.0F, 0.0F, 1, 1, 1, 1, ATLAS_WIDTH, ATLAS_1_HEIGHT, 0xFFFFFFFF);
    }

    public static void renderTimedFrame(class_332 context, long elapsedMillis, float alpha, DungeonsIntroConfig config) {
        // Negative time counts as 0 and late time holds the last frame. For example, 2000 ms gives
        // 60, and 5000 ms gives 150, which is clamped to 122.
        int frame = (int) Math.min(LAST_CONTENT_FRAME, (Math.max(0L, elapsedMillis) * FPS) / 1000L);
        renderFrame(context, frame, alpha, config);
    }

    public static void renderFinalFrame(class_332 context, float alpha, DungeonsIntroConfig config) {
        renderFrame(context, LAST_CONTENT_FRAME, alpha, config);
    }

    private static void renderFrame(class_332 context, int frame, float alpha, DungeonsIntroConfig config) {
        // A near-zero alpha draws nothing, so the tail of a fade leaves no faint layer behind.
        if (context == null || alpha <= 0.001F) {
            return;
        }

        int screenWidth = context.method_51421();
        int screenHeight = context.method_51443();
        if (screenWidth <= 0 || screenHeight <= 0) {
            return;
        }

        // An alpha of 0.5 rounds to 128, which gives the colour 0x80FFFFFF. Out-of-range alpha is
        // clamped to 0..255.
        int alphaByte = Math.max(0, Math.min(255, Math.round(alpha * 255.0F)));
        int color = (alphaByte << 24) | 0x00FFFFFF;
        // Black at the same alpha sits behind the frame, so the letterbox bars fade together with
        // the image.
        context.method_25294(0, 0, screenWidth, screenHeight, alphaByte << 24);

        int drawX;
        int drawY;
        int drawWidth;
        int drawHeight;

        switch (config.scaleMode) {
            case STRETCH -> {
                drawX = 0;
                drawY = 0;
                drawWidth = screenWidth;
                drawHeight = screenHeight;
            }
            // FIT letterboxes the frame. On a 1920×1200 screen (aspect 1.6, below 16:9), the width
            // is 1920, the height is round(1920/1.778) = 1080, and drawY is 60.
            case FIT -> {
                float screenAspect = screenWidth / (float) screenHeight;
                if (screenAspect >= FRAME_ASPECT) {
                    drawHeight = screenHeight;
                    drawWidth = Math.round(drawHeight * FRAME_ASPECT);
                    drawX = (screenWidth - drawWidth) / 2;
                    drawY = 0;
                } else {
                    drawWidth = screenWidth;
                    drawHeight = Math.round(drawWidth / FRAME_ASPECT);
                    drawX = 0;
                    drawY = (screenHeight - drawHeight) / 2;
                }
            }
            // Any other mode fills the screen and crops the frame. On a 1920×1200 screen, the
            // height is 1200, the width is 2133 and drawX is (1920-2133)/2 = -106, so the sides
            // fall off the screen.
            default -> {
                float screenAspect = screenWidth / (float) screenHeight;
                if (screenAspect >= FRAME_ASPECT) {
                    drawWidth = screenWidth;
                    drawHeight = Math.round(drawWidth / FRAME_ASPECT);
                    drawX = 0;
                    drawY = (screenHeight - drawHeight) / 2;
                } else {
                    drawHeight = screenHeight;
                    drawWidth = Math.round(drawHeight * FRAME_ASPECT);
                    drawX = (screenWidth - drawWidth) / 2;
                    drawY = 0;
                }
            }
        }

        // Frame 70 maps to cell 4 of the second atlas, while frame 65 stays as cell 65 of the
        // first.
        int targetIndex = frame < FIRST_ATLAS_FRAMES ? frame : frame - FIRST_ATLAS_FRAMES;
        class_2960 atlas = config.darkMode
                ? (frame < FIRST_ATLAS_FRAMES ? DARK_ATLAS_0 : DARK_ATLAS_1)
                : (frame < FIRST_ATLAS_FRAMES ? NORMAL_ATLAS_0 : NORMAL_ATLAS_1);
        int atlasHeight = frame < FIRST_ATLAS_FRAMES ? ATLAS_0_HEIGHT : ATLAS_1_HEIGHT;
        // Cell 65 sits in column 65%6 = 5 and row 65/6 = 10, so u = 6400 and v = 7200, which is
        // the last cell row of the 7920-pixel first atlas.
        float u = (targetIndex % ATLAS_COLUMNS) * FRAME_WIDTH;
        float v = (targetIndex / ATLAS_COLUMNS) * FRAME_HEIGHT;

        context.method_25293(
                class_10799.field_56883,
                atlas,
                drawX,
                drawY,
                u,
                v,
                drawWidth,
                drawHeight,
                FRAME_WIDTH,
                FRAME_HEIGHT,
                ATLAS_WIDTH,
                atlasHeight,
                color
        );
    }

    public static void prepareSound(DungeonsIntroConfig config) {
        // When sound is disabled the flag is left unset, so a later call with sound enabled can
        // still load it. Once the flag is set, repeat calls do nothing.
        if (!config.soundEnabled || !SOUND_PREPARATION_STARTED.compareAndSet(false, true)) {
            return;
        }

        Thread thread = new Thread(() -> {
            // A missing resource marks the load failed, so the controller stops waiting for audio.
            try (InputStream input = DungeonsIntroRenderer.class.getResourceAsStream("/assets/dungeonsintro/logo.wav")) {
                if (input == null) {
                    soundPreparationFailed = true;
                    return;
                }

                try (BufferedInputStream buffered = new BufferedInputStream(input);
                     AudioInputStream audio = AudioSystem.getAudioInputStream(buffered)) {
                    Clip clip = AudioSystem.getClip();
                    clip.open(audio);
                    // The length is converted from microseconds to milliseconds, with a floor of
                    // 1. It is published before the clip, so a reader that sees preparedClip also
                    // sees the length.
                    preparedSoundLengthMillis = Math.max(1L, clip.getMicrosecondLength() / 1000L);
                    preparedClip = clip;
                    // A clip that loads after the sound was released is released at once.
                    if (soundReleased) {
                        stopAndReleaseSound();
                    }
                }
            } catch (Throwable ignored) {
                // Any failure, such as an unsupported format or no audio line, is recorded the
                // same way as a missing file.
                soundPreparationFailed = true;
            }
        }, "DungeonsIntro-Audio-Preload");
        // As a daemon, the loader cannot keep the JVM alive on exit.
        thread.setDaemon(true);
        thread.start();
    }

    public static boolean isSoundReadyOrUnavailable(DungeonsIntroConfig config) {
        // A finished load and a failed load both count as ready, so waiting can end in either
        // case.
        return !config.soundEnabled || preparedClip != null || soundPreparationFailed;
    }

    public static long soundLengthMillis() {
        return preparedSoundLengthMillis;
    }

    public static void startPreparedSound(DungeonsIntroConfig config) {
        if (!config.soundEnabled) {
            return;
        }

        Clip clip = preparedClip;
        if (clip == null) {
            return;
        }

        try {
            // Stopping and rewinding first makes a repeat call restart from the beginning.
            // Failures are swallowed so the visuals carry on without sound.
            clip.stop();
            clip.setFramePosition(0);
            // A volume of 50 percent becomes 0.5.
            applyVolume(clip, config.soundVolumePercent / 100.0F);
            clip.start();
        } catch (Throwable ignored) {
        }
    }

    public static void stopAndReleaseSound() {
        // The flag is set before the clip is read. A loader that publishes its clip afterwards
        // then sees the flag and closes the clip itself.
        soundReleased = true;
        Clip clip = preparedClip;
        // The field is cleared before closing, so a second call finds null and does nothing.
        preparedClip = null;
        if (clip != null) {
            try {
                clip.stop();
                clip.close();
            } catch (Throwable ignored) {
            }
        }
    }

    private static void applyVolume(Clip clip, float volume) {
        try {
            FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
            // Zero volume is floored at 0.0001 so log10 stays finite.
            float safeVolume = Math.max(0.0001F, Math.min(1.0F, volume));
            // 0.5 gives about -6.02 dB, and 0.0001 gives -80 dB.
            float decibels = 20.0F * (float) Math.log10(safeVolume);
            // The value is clamped to the control's range, because setValue rejects values outside
            // it.
            gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), decibels)));
        } catch (Throwable ignored) {
        }
    }
}
