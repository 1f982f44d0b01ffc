// Stand-in for Minecraft's draw context (class_332): it draws nothing and keeps a plain record of
// each fill and textured quad that it is asked for.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    /** One draw: a fill has no texture; a textured quad has its texture and u, v. */
    public record Draw(class_2960 texture, int x, int y, float u, float v, int width, int height, int color) {
        @Override
        public String toString() {
            String place = " at " + x + "," + y + " size " + width + "x" + height + " alpha " + (color >>> 24);
            if (texture == null) {
                return String.format("fill %06X", color & 0xFFFFFF) + place;
            }
            return texture + " u " + (int) u + " v " + (int) v + place;
        }
    }

    public final List<Draw> draws = new ArrayList<>();
    private final int width;
    private final int height;

    /** A context for a screen of this scaled width and height. */
    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        draws.add(new Draw(null, x1, y1, 0.0F, 0.0F, x2 - x1, y2 - y1, color));
    }

    /**
     * Reversed corners record a negative size here; the game's fill swaps them first.
     */
    public void method_25293(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
        draws.add(new Draw(texture, x, y, u, v, width, height, color));
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }
}
