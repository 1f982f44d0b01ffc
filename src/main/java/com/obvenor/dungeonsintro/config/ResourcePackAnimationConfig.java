package com.obvenor.dungeonsintro.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** The resource-pack reload animation's settings, kept in config/dungeonsintro-resourcepack.properties. */
@Environment(EnvType.CLIENT)
public final class ResourcePackAnimationConfig {
    private static final String FILE_NAME = "dungeonsintro-resourcepack.properties";
    private static ResourcePackAnimationConfig instance;

    // The defaults sit on the config screen's cycle tables.
    public boolean enabled = true;
    public TimingMode timingMode = TimingMode.ORIGINAL_SPEED;
    public int fadeDurationMillis = 500;
    public boolean showProgressBar = true;
    public EndBehavior endBehavior = EndBehavior.HOLD_FINAL_FRAME;

    private ResourcePackAnimationConfig() {}

    /** The one live instance, loaded from its file on first use. */
    public static synchronized ResourcePackAnimationConfig get() {
        if (instance == null) {
            instance = new ResourcePackAnimationConfig();
            ConfigFile.load(instance, FILE_NAME);
        }
        return instance;
    }

    /**
     * A fresh instance with the field defaults, not read from the file as get() is.
     */
    public static ResourcePackAnimationConfig defaults() {
        return new ResourcePackAnimationConfig();
    }

    /**
     * Not loaded from the file; copyFrom then overwrites every field.
     */
    public ResourcePackAnimationConfig copy() {
        ResourcePackAnimationConfig copy = new ResourcePackAnimationConfig();
        copy.copyFrom(this);
        return copy;
    }

    /**
     * This must list every public field; one left out here is lost by copy and copyFrom.
     */
    public void copyFrom(ResourcePackAnimationConfig other) {
        enabled = other.enabled;
        timingMode = other.timingMode;
        fadeDurationMillis = other.fadeDurationMillis;
        showProgressBar = other.showProgressBar;
        endBehavior = other.endBehavior;
    }

    public void save() {
        ConfigFile.save(this, FILE_NAME);
    }

    public enum TimingMode {
        ORIGINAL_SPEED("Original speed"),
        /** Nudges the playback towards the reload's progress. */
        FOLLOW_PROGRESS("Follow progress");

        /**
         * The label is what the screen shows; the file stores the constant's name.
         */
        private final String label;

        TimingMode(String label) {
            this.label = label;
        }

        public TimingMode next() {
            // Wraps around: FOLLOW_PROGRESS.next() is ORIGINAL_SPEED.
            return values()[(ordinal() + 1) % values().length];
        }

        public String label() {
            return label;
        }
    }

    /** After its one full pass, the final frame is held until the overlay fades out. */
    public enum EndBehavior {
        HOLD_FINAL_FRAME("Hold final frame");

        private final String label;

        EndBehavior(String label) {
            this.label = label;
        }

        public EndBehavior next() {
            // With a single constant, next() returns the same one.
            return values()[(ordinal() + 1) % values().length];
        }

        public String label() {
            return label;
        }
    }
}
