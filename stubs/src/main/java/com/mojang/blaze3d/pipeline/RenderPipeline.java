// Stand-in for Minecraft's render pipeline; nothing is rendered here.
package com.mojang.blaze3d.pipeline;

public class RenderPipeline {
}
