/*
 * Checks the config screen against the files it saves. Before any test runs, a startup file is
 * written by hand, and two tests then run in a fixed order, pressing buttons by label prefix and
 * reading the saved properties back from disk. The order matters because the second test expects
 * the hand-written volume of 30 to survive an Apply, so the first test's press must not have been
 * saved.
 */
package com.obvenor.dungeonsintro;

import static com.obvenor.dungeonsintro.example.DungeonsIntroExample.labels;
import static com.obvenor.dungeonsintro.example.DungeonsIntroExample.openConfigScreen;
import static com.obvenor.dungeonsintro.example.DungeonsIntroExample.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The config screen as Mod Menu opens it, and the config files it saves. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigScreenTest {
    private static final Path STARTUP_FILE = Path.of("config", "dungeonsintro.properties");
    private static final Path RELOAD_FILE = Path.of("config", "dungeonsintro-resourcepack.properties");

    @BeforeAll
    static void editStartupFileByHand() throws IOException {
        Files.createDirectories(STARTUP_FILE.getParent());
        // Only soundVolumePercent is written, so every other key keeps its default when the file
        // is loaded.
        Files.writeString(STARTUP_FILE, "soundVolumePercent=30\n");
        // With the reload file deleted, timingMode starts at its default, ORIGINAL_SPEED.
        Files.deleteIfExists(RELOAD_FILE);
    }

    @Test
    @Order(1)
    void valueOffTheCycleSnapsBackOnTheNextPress() {
        class_437 screen = openConfigScreen(new class_442());
        assertTrue(labels(screen).contains("Sound volume: 30%"));
        // From 30, a value the button's cycle does not hold, a single press lands on 0% rather
        // than on the next step above 30.
        press(screen, "Sound volume");
        assertTrue(labels(screen).contains("Sound volume: 0%"));
    }

    @Test
    @Order(2)
    void applySavesTheDraftsExitDropsThemAndResetRestoresDefaults() throws IOException {
        class_437 parent = new class_442();
        class_437 screen = openConfigScreen(parent);
        // Each press moves one setting one step: dark mode to ON, scale from FILL to FIT, and
        // reload timing from ORIGINAL_SPEED to FOLLOW_PROGRESS. Apply then writes both files, and
        // the untouched volume is written as 30.
        press(screen, "Dark mode");
        press(screen, "Scale");
        press(screen, "Reload timing");
        press(screen, "Apply");
        assertEquals("true", read(STARTUP_FILE).getProperty("darkMode"));
        assertEquals("FIT", read(STARTUP_FILE).getProperty("scaleMode"));
        assertEquals("30", read(STARTUP_FILE).getProperty("soundVolumePercent"));
        assertEquals("FOLLOW_PROGRESS", read(RELOAD_FILE).getProperty("timingMode"));

        // The startup sound is toggled, but Exit leaves without saving, so the file still says
        // true and the parent is the current screen again.
        press(screen, "Startup sound");
        press(screen, "Exit");
        assertEquals("true", read(STARTUP_FILE).getProperty("soundEnabled"));
        assertSame(parent, class_310.method_1551().currentScreen());

        screen = openConfigScreen(parent);
        assertTrue(labels(screen).contains("Dark mode: ON"));
        // Reset changes only the drafts. Done then saves the defaults (darkMode false, volume 100,
        // ORIGINAL_SPEED) and returns to the parent.
        press(screen, "Reset");
        assertTrue(labels(screen).contains("Dark mode: OFF"));
        assertEquals("true", read(STARTUP_FILE).getProperty("darkMode"), "Reset only changes the draft");
        press(screen, "Done");
        assertEquals("false", read(STARTUP_FILE).getProperty("darkMode"));
        assertEquals("100", read(STARTUP_FILE).getProperty("soundVolumePercent"));
        assertEquals("ORIGINAL_SPEED", read(RELOAD_FILE).getProperty("timingMode"));
        assertSame(parent, class_310.method_1551().currentScreen());
    }

    /**
     * Reads the file fresh on each call, so each assertion sees what is on disk at that moment. It
     * throws if the file does not exist.
     */
    private static Properties read(Path file) throws IOException {
        Properties values = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            values.load(reader);
        }
        return values;
    }
}
