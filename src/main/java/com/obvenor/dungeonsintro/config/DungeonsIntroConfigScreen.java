/*
 * Builds a client-side settings screen for the startup animation and the resource-pack reload
 * animation that edits drafts instead of the live configs. The constructor copies each config into
 * a draft. Each option button runs a lambda that changes one draft field, then refreshLabels
 * rewrites every label from the drafts. Apply and Done call saveDrafts, which writes the drafts
 * into the live configs and saves them. Exit and closing return to the parent screen without
 * saving. Multi-value options step through fixed arrays, two enum cycles and the enums' own next()
 * methods.
 */
package com.obvenor.dungeonsintro.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7842;

/**
 * Single-page configuration menu.
 * The screen edits draft values; therefore Reset is only preselected and is saved
 * only after the user presses Apply or Done.
 */
@Environment(EnvType.CLIENT)
public final class DungeonsIntroConfigScreen extends class_437 {
    /**
     * Cycle lists in milliseconds (percent for VOLUMES); next() walks them in order and wraps from
     * the last entry back to the first.
     */
    private static final int[] START_DELAYS = {0, 100, 250, 500, 1000, 1500};
    private static final int[] STARTUP_FADE_TIMES = {0, 250, 500, 900, 1250, 1800};
    private static final int[] RELOAD_FADE_TIMES = {0, 250, 500, 900, 1250};
    private static final int[] VOLUMES = {0, 25, 50, 75, 100};

    private final class_437 parent;
    /**
     * Drafts: presses change only these, so the live configs stay untouched until saveDrafts runs.
     */
    private final StartupDraft startup;
    /**
     * Not final because resetDrafts and saveDrafts replace the whole object rather than editing
     * it.
     */
    private ResourcePackAnimationConfig resourcePack;

    private class_4185 enabledButton;
    private class_4185 darkModeButton;
    private class_4185 startDelayButton;
    private class_4185 fadeDurationButton;
    private class_4185 fadeStyleButton;
    private class_4185 soundButton;
    private class_4185 volumeButton;
    private class_4185 scaleButton;
    private class_4185 waitForSoundButton;
    private class_4185 vanillaLoadingButton;

    private class_4185 resourceEnabledButton;
    private class_4185 resourceTimingButton;
    private class_4185 resourceFadeButton;
    private class_4185 resourceProgressButton;
    private class_4185 resourceEndButton;

    public DungeonsIntroConfigScreen(class_437 parent) {
        super(class_2561.method_43470("Mojang Better Intro"));
        this.parent = parent;
        // The startup draft is a field-by-field snapshot, while the resource-pack draft comes from
        // copy().
        this.startup = StartupDraft.from(DungeonsIntroConfig.get());
        this.resourcePack = ResourcePackAnimationConfig.get().copy();
    }

    @Override
    protected void method_25426() {
        method_37060(new class_7842(0, 5, field_22789, 12, field_22785, field_22793));
        method_37060(new class_7842(
                0,
                19,
                field_22789,
                12,
                class_2561.method_43470("Version 1.0.0 - startup and resource-pack animation settings").method_27692(class_124.field_1080),
                field_22793
        ));

        // Two centred columns: with field_22789 = 400, (400 - 34 - 8) / 2 = 179, which lies within
        // the 135..220 clamp, so leftX = 200 - 179 - 4 = 17 and rightX = 204.
        int gap = 8;
        int buttonWidth = Math.min(220, Math.max(135, (field_22789 - 34 - gap) / 2));
        int leftX = field_22789 / 2 - buttonWidth - gap / 2;
        int rightX = field_22789 / 2 + gap / 2;
        // Rows start at 39 and advance 21 per pair, so the eighth row lands at 39 + 7 * 21 = 186.
        int y = 39;
        int step = 21;

        enabledButton = addOption(leftX, y, buttonWidth, () -> startup.enabled = !startup.enabled);
        darkModeButton = addOption(rightX, y, buttonWidth, () -> startup.darkMode = !startup.darkMode);

        y += step;
        startDelayButton = addOption(leftX, y, buttonWidth, () -> startup.startDelayMillis = next(START_DELAYS, startup.startDelayMillis));
        fadeDurationButton = addOption(rightX, y, buttonWidth, () -> startup.fadeDurationMillis = next(STARTUP_FADE_TIMES, startup.fadeDurationMillis));

        y += step;
        fadeStyleButton = addOption(leftX, y, buttonWidth, () -> startup.fadeStyle =
                startup.fadeStyle == DungeonsIntroConfig.FadeStyle.SMOOTH
                        ? DungeonsIntroConfig.FadeStyle.LINEAR
                        : DungeonsIntroConfig.FadeStyle.SMOOTH);
        soundButton = addOption(rightX, y, buttonWidth, () -> startup.soundEnabled = !startup.soundEnabled);

        y += step;
        volumeButton = addOption(leftX, y, buttonWidth, () -> startup.soundVolumePercent = next(VOLUMES, startup.soundVolumePercent));
        scaleButton = addOption(rightX, y, buttonWidth, () -> startup.scaleMode = nextScale(startup.scaleMode));

        y += step;
        waitForSoundButton = addOption(leftX, y, buttonWidth, () -> startup.waitForSoundTail = !startup.waitForSoundTail);
        vanillaLoadingButton = addOption(rightX, y, buttonWidth, () -> startup.showVanillaLoadingScreen = !startup.showVanillaLoadingScreen);

        y += step;
        resourceEnabledButton = addOption(leftX, y, buttonWidth, () -> resourcePack.enabled = !resourcePack.enabled);
        resourceTimingButton = addOption(rightX, y, buttonWidth, () -> resourcePack.timingMode = resourcePack.timingMode.next());

        y += step;
        resourceFadeButton = addOption(leftX, y, buttonWidth, () -> resourcePack.fadeDurationMillis = next(RELOAD_FADE_TIMES, resourcePack.fadeDurationMillis));
        resourceProgressButton = addOption(rightX, y, buttonWidth, () -> resourcePack.showProgressBar = !resourcePack.showProgressBar);

        y += step;
        resourceEndButton = addOption(leftX, y, buttonWidth, () -> resourcePack.endBehavior = resourcePack.endBehavior.next());
        // Fills the right-hand slot of the last row with a label-only button whose handler is
        // empty.
        class_4185 fullPassNotice = class_4185.method_46430(
                class_2561.method_43470("Resource reload always completes one full pass"),
                button -> {
                }
        ).method_46434(rightX, y, buttonWidth, 20).method_46431();
        // Marked inactive so the notice reads as text and cannot be pressed.
        fullPassNotice.field_22763 = false;
        method_37063(fullPassNotice);

        // Takes the larger value so the bottom row stays at least 26 below the last option row
        // even when field_22790 is small.
        int bottomY = Math.max(y + 26, field_22790 - 27);
        int smallGap = 6;
        // Four equal buttons centred as one block: with field_22789 = 400, (400 - 30 - 18) / 4 =
        // 88, totalWidth = 88 * 4 + 18 = 370 and the first x = 15.
        int smallWidth = Math.min(112, Math.max(74, (field_22789 - 30 - smallGap * 3) / 4));
        int totalWidth = smallWidth * 4 + smallGap * 3;
        int x = (field_22789 - totalWidth) / 2;
        // Reset only changes the drafts; nothing is written to disk here.
        method_37063(class_4185.method_46430(class_2561.method_43470("Reset"), button -> resetDrafts())
                .method_46434(x, bottomY, smallWidth, 20)
                .method_46431());

        x += smallWidth + smallGap;
        method_37063(class_4185.method_46430(class_2561.method_43470("Exit"), button -> returnToParent())
                .method_46434(x, bottomY, smallWidth, 20)
                .method_46431());

        x += smallWidth + smallGap;
        method_37063(class_4185.method_46430(class_2561.method_43470("Apply"), button -> saveDrafts())
                .method_46434(x, bottomY, smallWidth, 20)
                .method_46431());

        x += smallWidth + smallGap;
        // Saves first, then leaves, so the parent is shown only after the configs are stored.
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), button -> {
                    saveDrafts();
                    returnToParent();
                })
                .method_46434(x, bottomY, smallWidth, 20)
                .method_46431());

        // Must run after every option button exists, because refreshLabels dereferences all
        // fifteen button fields.
        refreshLabels();
    }

    /**
     * Creates the button with an empty label that refreshLabels fills in; each press runs the
     * draft change and then relabels, so the text always matches the draft.
     */
    private class_4185 addOption(int x, int y, int width, Runnable action) {
        class_4185 button = class_4185.method_46430(class_2561.method_43473(), pressed -> {
                    action.run();
                    refreshLabels();
                })
                .method_46434(x, y, width, 20)
                .method_46431();
        method_37063(button);
        return button;
    }

    /**
     * Rebuilds every label from the current drafts rather than only the pressed one, which lets
     * resetDrafts relabel all buttons with a single call.
     */
    private void refreshLabels() {
        enabledButton.method_25355(toggle("Startup animation", startup.enabled));
        darkModeButton.method_25355(toggle("Dark mode", startup.darkMode));
        startDelayButton.method_25355(class_2561.method_43470("Startup delay: " + millisLabel(startup.startDelayMillis)));
        fadeDurationButton.method_25355(class_2561.method_43470("Startup fade: " + millisLabel(startup.fadeDurationMillis)));
        fadeStyleButton.method_25355(class_2561.method_43470("Fade style: " + pretty(startup.fadeStyle.name())));
        soundButton.method_25355(toggle("Startup sound", startup.soundEnabled));
        volumeButton.method_25355(class_2561.method_43470("Sound volume: " + startup.soundVolumePercent + "%"));
        scaleButton.method_25355(class_2561.method_43470("Scale: " + pretty(startup.scaleMode.name())));
        waitForSoundButton.method_25355(toggle("Wait for sound tail", startup.waitForSoundTail));
        vanillaLoadingButton.method_25355(class_2561.method_43470("Vanilla loading: " + (startup.showVanillaLoadingScreen ? "Shown" : "Hidden")));

        resourceEnabledButton.method_25355(toggle("Resource-pack animation", resourcePack.enabled));
        resourceTimingButton.method_25355(class_2561.method_43470("Reload timing: " + resourcePack.timingMode.label()));
        resourceFadeButton.method_25355(class_2561.method_43470("Reload fade: " + millisLabel(resourcePack.fadeDurationMillis)));
        resourceProgressButton.method_25355(toggle("Reload progress bar", resourcePack.showProgressBar));
        resourceEndButton.method_25355(class_2561.method_43470("Reload ending: " + resourcePack.endBehavior.label()));
    }

    /**
     * The startup draft is reset in place with its hard-coded values, while the resource-pack
     * draft is replaced by ResourcePackAnimationConfig.defaults(); both only reach disk through
     * saveDrafts.
     */
    private void resetDrafts() {
        startup.resetDefaults();
        resourcePack = ResourcePackAnimationConfig.defaults();
        refreshLabels();
    }

    /**
     * Writes the startup draft field by field into the live config and saves it. The live
     * resource-pack config takes the draft's values via copyFrom and is saved. The draft is then
     * re-taken from the live object, so later presses again edit a separate draft.
     */
    private void saveDrafts() {
        DungeonsIntroConfig target = DungeonsIntroConfig.get();
        startup.applyTo(target);
        target.save();

        ResourcePackAnimationConfig liveResourceConfig = ResourcePackAnimationConfig.get();
        liveResourceConfig.copyFrom(resourcePack);
        liveResourceConfig.save();
        resourcePack = liveResourceConfig.copy();
    }

    /**
     * If field_22787 is null, nothing happens and this screen stays open.
     */
    private void returnToParent() {
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    /**
     * Routes closing to returnToParent, which does not save, so unsaved draft edits are dropped
     * just as with Exit.
     */
    @Override
    public void method_25419() {
        returnToParent();
    }

    private static class_2561 toggle(String name, boolean value) {
        return class_2561.method_43470(name + ": " + (value ? "ON" : "OFF"));
    }

    /**
     * Examples: 0 gives "None", 1000 gives "1 s", 1500 gives "1500 ms" (not whole seconds), 250
     * gives "250 ms".
     */
    private static String millisLabel(int milliseconds) {
        if (milliseconds == 0) {
            return "None";
        }
        if (milliseconds % 1000 == 0) {
            return (milliseconds / 1000) + " s";
        }
        return milliseconds + " ms";
    }

    /**
     * Turns an enum name into a label, for example SMOOTH gives "Smooth" and a name with
     * underscores gets spaces, with only the first letter capitalised.
     */
    private static String pretty(String value) {
        String lower = value.toLowerCase().replace('_', ' ');
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }

    /**
     * Returns the entry after current, wrapping at the end: next(START_DELAYS, 250) gives 500 and
     * next(START_DELAYS, 1500) gives 0. A value not in the list, such as 300, falls back to the
     * first entry, so the next press snaps it onto the list.
     */
    private static int next(int[] values, int current) {
        for (int index = 0; index < values.length; index++) {
            if (values[index] == current) {
                return values[(index + 1) % values.length];
            }
        }
        return values[0];
    }

    /**
     * Cycles FILL to FIT to STRETCH and back to FILL.
     */
    private static DungeonsIntroConfig.ScaleMode nextScale(DungeonsIntroConfig.ScaleMode mode) {
        return switch (mode) {
            case FILL -> DungeonsIntroConfig.ScaleMode.FIT;
            case FIT -> DungeonsIntroConfig.ScaleMode.STRETCH;
            case STRETCH -> DungeonsIntroConfig.ScaleMode.FILL;
        };
    }

    @Environment(EnvType.CLIENT)
    private static final class StartupDraft {
        private boolean enabled;
        private boolean darkMode;
        private int startDelayMillis;
        private int fadeDurationMillis;
        private DungeonsIntroConfig.FadeStyle fadeStyle;
        private boolean soundEnabled;
        private int soundVolumePercent;
        private DungeonsIntroConfig.ScaleMode scaleMode;
        private boolean waitForSoundTail;
        private boolean showVanillaLoadingScreen;

        private static StartupDraft from(DungeonsIntroConfig config) {
            StartupDraft draft = new StartupDraft();
            draft.enabled = config.enabled;
            draft.darkMode = config.darkMode;
            draft.startDelayMillis = config.startDelayMillis;
            draft.fadeDurationMillis = config.fadeDurationMillis;
            draft.fadeStyle = config.fadeStyle;
            draft.soundEnabled = config.soundEnabled;
            draft.soundVolumePercent = config.soundVolumePercent;
            draft.scaleMode = config.scaleMode;
            draft.waitForSoundTail = config.waitForSoundTail;
            draft.showVanillaLoadingScreen = config.showVanillaLoadingScreen;
            return draft;
        }

        /**
         * Hard-coded reset values kept here, separate from ResourcePackAnimationConfig.defaults();
         * for example, the fade reset of 900 is an entry in STARTUP_FADE_TIMES, so cycling
         * continues from it normally.
         */
        private void resetDefaults() {
            enabled = true;
            darkMode = false;
            startDelayMillis = 0;
            fadeDurationMillis = 900;
            fadeStyle = DungeonsIntroConfig.FadeStyle.SMOOTH;
            soundEnabled = true;
            soundVolumePercent = 100;
            scaleMode = DungeonsIntroConfig.ScaleMode.FILL;
            waitForSoundTail = true;
            showVanillaLoadingScreen = false;
        }

        /**
         * Only assigns fields; the caller saves afterwards.
         */
        private void applyTo(DungeonsIntroConfig config) {
            config.enabled = enabled;
            config.darkMode = darkMode;
            config.startDelayMillis = startDelayMillis;
            config.fadeDurationMillis = fadeDurationMillis;
            config.fadeStyle = fadeStyle;
            config.soundEnabled = soundEnabled;
            config.soundVolumePercent = soundVolumePercent;
            config.scaleMode = scaleMode;
            config.waitForSoundTail = waitForSoundTail;
            config.showVanillaLoadingScreen = showVanillaLoadingScreen;
        }
    }

}
