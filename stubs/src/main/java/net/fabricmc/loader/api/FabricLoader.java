// Stand-in for Fabric Loader: only the config folder, config/ in the working directory (the game
// folder, as in the game).
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return () -> Path.of("config").toAbsolutePath();
    }

    Path getConfigDir();
}
