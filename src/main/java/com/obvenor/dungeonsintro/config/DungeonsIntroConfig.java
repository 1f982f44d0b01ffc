package com.obvenor.dungeonsintro.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** The startup intro's settings, kept in config/dungeonsintro.properties. */
@Environment(EnvType.CLIENT)
public final class DungeonsIntroConfig {
    private static final String FILE_NAME = "dungeonsintro.properties";
    /**
     * One instance per process, created under the class lock.
     */
    private static DungeonsIntroConfig instance;

    // The defaults are those that the config screen's Reset sets.
    public boolean enabled = true;
    public boolean darkMode = false;
    public int startDelayMillis = 0;
    public int fadeDurationMillis = 900;
    public FadeStyle fadeStyle = FadeStyle.SMOOTH;
    public boolean soundEnabled = true;
    public int soundVolumePercent = 100;
    public ScaleMode scaleMode = ScaleMode.FILL;
    public boolean waitForSoundTail = true;
    public boolean showVanillaLoadingScreen = false;

    private DungeonsIntroConfig() {}

    /** The one live instance, loaded from its file on first use. */
    public static synchronized DungeonsIntroConfig get() {
        // The file is read only once; later edits to it are not seen until the next start.
        if (instance == null) {
            instance = new DungeonsIntroConfig();
            ConfigFile.load(instance, FILE_NAME);
        }
        return instance;
    }

    /**
     * Every public field is written, changed or not.
     */
    public void save() {
        ConfigFile.save(this, FILE_NAME);
    }

    /**
     * The file stores the constant names, so renaming one sends saved values back to the default.
     */
    public enum FadeStyle {
        LINEAR,
        SMOOTH
    }

    public enum ScaleMode {
        FILL,
        FIT,
        STRETCH
    }
}
