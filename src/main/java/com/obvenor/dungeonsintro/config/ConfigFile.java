package com.obvenor.dungeonsintro.config;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Reads and writes a config's public fields as name=value lines in a file of the game's config
 * folder, so a player can edit it by hand.
 */
@Environment(EnvType.CLIENT)
final class ConfigFile {
    private ConfigFile() {}

    /** No file keeps the defaults, and so does a value that cannot be read, key by key. */
    static void load(Object config, String fileName) {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(fileName);
        // With no file, every field keeps its default.
        if (!Files.isRegularFile(path)) {
            return;
        }

        Properties values = new Properties();
        try (Reader reader = Files.newBufferedReader(path)) {
            values.load(reader);
        } catch (IOException | IllegalArgumentException ignored) {
            return;
        }

        for (Field field : settings(config)) {
            // Keys are field names, so renaming a field drops its saved value.
            String value = values.getProperty(field.getName());
            if (value == null) {
                continue;
            }
            try {
                // A bad number or an unknown enum name throws IllegalArgumentException and leaves
                // just that field at its default.
                field.set(config, parse(field.getType(), value.trim()));
            } catch (IllegalArgumentException | IllegalAccessException ignored) {
            }
        }
    }

    static void save(Object config, String fileName) {
        StringBuilder text = new StringBuilder();
        try {
            for (Field field : settings(config)) {
                // Enums are written by name, which Enum.valueOf reads back.
                text.append(field.getName()).append('=').append(field.get(config)).append('\n');
            }
            Path folder = FabricLoader.getInstance().getConfigDir();
            Files.createDirectories(folder);
            // The whole file is rewritten, so keys that match no public field are dropped.
            Files.writeString(folder.resolve(fileName), text);
        } catch (IOException | IllegalAccessException ignored) {
            // The values stay live for this session even when the file cannot be written.
        }
    }

    private static Field[] settings(Object config) {
        // Only public instance fields are settings; static ones are never read or written.
        return Arrays.stream(config.getClass().getFields())
                .filter(field -> !Modifier.isStatic(field.getModifiers()))
                .toArray(Field[]::new);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object parse(Class<?> type, String value) {
        if (type == boolean.class) {
            // This never fails: anything other than "true", in any case, reads as false.
            return Boolean.parseBoolean(value);
        }
        if (type == int.class) {
            return Integer.parseInt(value);
        }
        // Enum names are case-sensitive. A field of any other type throws IllegalArgumentException
        // here, which load ignores.
        return Enum.valueOf((Class<? extends Enum>) type, value);
    }
}
