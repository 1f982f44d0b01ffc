/*
 * Hooks into class_425 so that, when the final boolean field_18219 is set and both configs are
 * enabled, its render method method_25394 shows a timed intro animation instead of its own colour
 * fill, background, logo and progress drawing. Redirects and a head injection hold back those
 * draws once field_17771, used as a fade-out start time, is positive, and the return injection
 * draws the animation frame and an optional progress bar. The animation clock lives in four
 * per-instance fields that startIfNeeded resets once and each render advances. The class_4011
 * completion check is redirected to report done only after the animation's first pass ends.
 */
package com.obvenor.dungeonsintro.mixin;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.obvenor.dungeonsintro.DungeonsIntroRenderer;
import com.obvenor.dungeonsintro.IntroController;
import com.obvenor.dungeonsintro.config.DungeonsIntroConfig;
import com.obvenor.dungeonsintro.config.ResourcePackAnimationConfig;

import java.util.function.IntSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4011;
import net.minecraft.class_425;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_425.class)
public abstract class LoadingOverlayMixin {
	/**
	 * Length of one animation frame in milliseconds, and also the most the animation may advance
	 * in a single render call.
	 */
	@Unique
	private static final double FRAME_MILLIS = 1000.0D / DungeonsIntroRenderer.FPS;

	/**
	 * The animation alpha falls from 1 to 0 over this many milliseconds, counted from field_17771.
	 */
	@Unique
	private static final long VANILLA_FADE_OUT_MILLIS = 1000L;

	@Shadow
	private float field_17770;

	@Shadow
	@Final
	private boolean field_18219;

	@Shadow
	private long field_17771;

	/**
	 * Zero means not started; startIfNeeded sets it once for this instance, and it anchors the
	 * fade-in.
	 */
	@Unique
	private long mojangbetterintro$reloadStartedAt;

	/**
	 * Zero means the next render is the first, which only prewarms textures and does not advance
	 * the clock.
	 */
	@Unique
	private long mojangbetterintro$lastRenderedAt;

	/**
	 * Playback position in milliseconds, never pushed past VISUAL_CONTENT_MILLIS.
	 */
	@Unique
	private double mojangbetterintro$animationMillis;

	@Unique
	private boolean mojangbetterintro$firstPassComplete;

	/**
	 * With require = 0 a missing target is skipped instead of failing. Returning 0 gives a fully
	 * transparent ARGB colour, so the fill vanishes while the animation runs or during a dark
	 * startup that hides the original screen.
	 */
	@Redirect(
			method = "method_25394(Lnet/minecraft/class_332;IIF)V",
			at = @At(value = "INVOKE", target = "Ljava/util/function/IntSupplier;getAsInt()I"),
			require = 0
	)
	private int mojangbetterintro$replaceUnsafeVanillaColor(IntSupplier supplier) {
		DungeonsIntroConfig startupConfig = DungeonsIntroConfig.get();
		boolean hiddenDarkStartup = startupConfig.enabled && startupConfig.darkMode && !startupConfig.showVanillaLoadingScreen;
		if (this.mojangbetterintro$resourceAnimationEnabled() || hiddenDarkStartup) {
			return 0;
		}

		return supplier.getAsInt();
	}

	/**
	 * The fill is dropped only after fade-out starts, so during the rest of the reload it still
	 * draws beneath the animation.
	 */
	@Redirect(
			method = "method_25394(Lnet/minecraft/class_332;IIF)V",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25294(IIIII)V"),
			require = 0
	)
	private void mojangbetterintro$hideVanillaBackgroundDuringFinalFade(class_332 context, int x0, int y0, int x1, int y1, int color) {
		if (this.mojangbetterintro$resourceAnimationEnabled() && this.field_17771 > 0L) {
			return;
		}

		context.method_25294(x0, y0, x1, y1, color);
	}

	/**
	 * Same condition as the background: the logo draw is dropped only during the fade-out.
	 */
	@Redirect(
			method = "method_25394(Lnet/minecraft/class_332;IIF)V",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/class_332;method_25293(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIFFIIIIIII)V"
			),
			require = 0
	)
	private void mojangbetterintro$hideVanillaLogoDuringFinalFade(class_332 context, RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
		if (this.mojangbetterintro$resourceAnimationEnabled() && this.field_17771 > 0L) {
			return;
		}

		context.method_25293(pipeline, texture, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight, color);
	}

	/**
	 * Cancelling at the head skips the whole progress drawing during the fade-out, where the bar
	 * drawn by this class is also hidden.
	 */
	@Inject(method = "method_18103(Lnet/minecraft/class_332;IIIIF)V", at = @At("HEAD"), cancellable = true, require = 0)
	private void mojangbetterintro$hideVanillaProgressDuringFinalFade(class_332 context, int x0, int y0, int x1, int y1, float opacity, CallbackInfo callbackInfo) {
		if (this.mojangbetterintro$resourceAnimationEnabled() && this.field_17771 > 0L) {
			callbackInfo.cancel();
		}
	}

	@Inject(method = "method_25394(Lnet/minecraft/class_332;IIF)V", at = @At("RETURN"))
	private void mojangbetterintro$renderLoadingOverlay(
		class_332 context,
		int mouseX,
		int mouseY,
		float delta,
		CallbackInfo callbackInfo
	) {
		IntroController.markLoadingOverlayRendered();

		// Paints an opaque black layer over everything drawn this frame when field_18219 is false
		// and IntroController asks for the cover.
		if (!this.field_18219 && IntroController.shouldCoverVanillaLoadingScreen()) {
			context.method_25294(0, 0, context.method_51421(), context.method_51443(), 0xFF000000);
		}

		if (!this.mojangbetterintro$resourceAnimationEnabled()) {
			return;
		}

		this.mojangbetterintro$renderResourcePackAnimation(context);
	}

	@Unique
	private void mojangbetterintro$renderResourcePackAnimation(class_332 context) {
		DungeonsIntroConfig startupConfig = DungeonsIntroConfig.get();
		ResourcePackAnimationConfig reloadConfig = ResourcePackAnimationConfig.get();
		long now = class_156.method_658();
		this.mojangbetterintro$startIfNeeded(now);

		// The first call prewarms textures and leaves animationMillis at 0, avoiding a jump caused
		// by texture loading time.
		if (this.mojangbetterintro$lastRenderedAt == 0L) {
			this.mojangbetterintro$lastRenderedAt = now;
			DungeonsIntroRenderer.prewarmTextures(context, startupConfig);
		} else if (!this.mojangbetterintro$firstPassComplete) {
			// Clamped at zero so a clock that steps backwards cannot rewind playback.
			long realDelta = Math.max(0L, now - this.mojangbetterintro$lastRenderedAt);
			double speed = this.mojangbetterintro$playbackSpeed(reloadConfig);
			// Capping at one frame means a 500 ms stall at speed 1.0 advances only FRAME_MILLIS,
			// so no frames are skipped after a hitch.
			double advance = Math.min(realDelta * speed, FRAME_MILLIS);
			this.mojangbetterintro$animationMillis += Math.max(0.0D, advance);
			if (this.mojangbetterintro$animationMillis >= DungeonsIntroRenderer.VISUAL_CONTENT_MILLIS) {
				this.mojangbetterintro$animationMillis = DungeonsIntroRenderer.VISUAL_CONTENT_MILLIS;
				this.mojangbetterintro$firstPassComplete = true;
			}
			this.mojangbetterintro$lastRenderedAt = now;
		} else {
			// After the first pass the position stays pinned to the last frame while the reload
			// finishes.
			this.mojangbetterintro$animationMillis = DungeonsIntroRenderer.VISUAL_CONTENT_MILLIS;
			this.mojangbetterintro$lastRenderedAt = now;
		}

		float alpha = this.mojangbetterintro$combinedAlpha(now, reloadConfig.fadeDurationMillis);
		// Once fade-out has started the final frame is shown even if playback had not reached the
		// end.
		if (this.field_17771 > 0L || this.mojangbetterintro$animationMillis >= DungeonsIntroRenderer.VISUAL_CONTENT_MILLIS) {
			DungeonsIntroRenderer.renderFinalFrame(context, alpha, startupConfig);
		} else {
			DungeonsIntroRenderer.renderTimedFrame(context, Math.max(0L, Math.round(this.mojangbetterintro$animationMillis)), alpha, startupConfig);
		}

		// The bar shows field_17770 clamped to 0..1, only during the first pass and before
		// fade-out.
		if (reloadConfig.showProgressBar && !this.mojangbetterintro$firstPassComplete && this.field_17771 <= 0L) {
			this.mojangbetterintro$drawProgressBar(context, this.mojangbetterintro$clamp01(this.field_17770), alpha);
		}
	}

	/**
	 * Used in both method_25394 and method_74217. Completion is reported only when the reload says
	 * done and the first pass has finished, which keeps the overlay up until the animation ends.
	 */
	@Redirect(
			method = {
					"method_25394(Lnet/minecraft/class_332;IIF)V",
					"method_74217()V"
			},
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/class_4011;method_18787()Z"
			),
			require = 0
	)
	private boolean mojangbetterintro$waitForReloadAndAnimation(class_4011 reload) {
		boolean reloadComplete = reload.method_18787();
		if (!this.mojangbetterintro$resourceAnimationEnabled()) {
			return reloadComplete;
		}

		// Starts the clock here too, so waiting counts even if no render has happened yet.
		this.mojangbetterintro$startIfNeeded(class_156.method_658());
		return reloadComplete && this.mojangbetterintro$firstPassComplete;
	}

	@Unique
	private boolean mojangbetterintro$resourceAnimationEnabled() {
		// A false field_18219 always disables the animation, whatever the configs say.
		if (!this.field_18219) {
			return false;
		}

		DungeonsIntroConfig startupConfig = DungeonsIntroConfig.get();
		ResourcePackAnimationConfig reloadConfig = ResourcePackAnimationConfig.get();
		return startupConfig.enabled && reloadConfig.enabled;
	}

	@Unique
	private void mojangbetterintro$startIfNeeded(long now) {
		if (this.mojangbetterintro$reloadStartedAt == 0L) {
			this.mojangbetterintro$reloadStartedAt = now;
			this.mojangbetterintro$lastRenderedAt = 0L;
			this.mojangbetterintro$animationMillis = 0.0D;
			this.mojangbetterintro$firstPassComplete = false;
		}
	}

	@Unique
	private double mojangbetterintro$playbackSpeed(ResourcePackAnimationConfig config) {
		if (config.timingMode == ResourcePackAnimationConfig.TimingMode.ORIGINAL_SPEED) {
			return 1.0D;
		}

		// Nudge playback towards the reload progress, within 75%..125% of normal speed
		double target = this.mojangbetterintro$clamp01(this.field_17770) * DungeonsIntroRenderer.VISUAL_CONTENT_MILLIS;
		// Positive when playback lags the reload progress.
		double error = target - this.mojangbetterintro$animationMillis;
		// An error of +2000 ms gives 1.25, -1000 ms gives 0.875, and anything past ±2000 ms is
		// clamped to 1.25 or 0.75.
		return Math.max(0.75D, Math.min(1.25D, 1.0D + error / 8000.0D));
	}

	@Unique
	private float mojangbetterintro$combinedAlpha(long now, int fadeDurationMillis) {
		float fadeInAlpha = 1.0F;
		if (fadeDurationMillis > 0) {
			// Smoothstep: with a 500 ms fade and 250 ms elapsed, progress is 0.5 and alpha is 0.25
			// × 2 = 0.5. A zero or negative duration skips the fade-in.
			float fadeProgress = this.mojangbetterintro$clamp01((float) (now - this.mojangbetterintro$reloadStartedAt) / fadeDurationMillis);
			fadeInAlpha = fadeProgress * fadeProgress * (3.0F - 2.0F * fadeProgress);
		}

		float fadeOutAlpha = 1.0F;
		if (this.field_17771 > 0L) {
			// 250 ms into the fade-out, progress is 0.25, smooth is 0.0625 × 2.5 = 0.15625, and
			// alpha is 0.84375.
			float fadeProgress = this.mojangbetterintro$clamp01((float) (now - this.field_17771) / VANILLA_FADE_OUT_MILLIS);
			float smooth = fadeProgress * fadeProgress * (3.0F - 2.0F * fadeProgress);
			fadeOutAlpha = 1.0F - smooth;
		}

		return this.mojangbetterintro$clamp01(fadeInAlpha * fadeOutAlpha);
	}

	@Unique
	private static void mojangbetterintro$drawProgressBar(class_332 context, float progress, float alpha) {
		int screenWidth = context.method_51421();
		int screenHeight = context.method_51443();
		// Width is clamped to 120..320: a 400-pixel screen gives 320 at x = 40, and a 150-pixel
		// screen gives 120 at x = 15.
		int width = Math.min(320, Math.max(120, screenWidth - 80));
		int height = 4;
		int x = (screenWidth - width) / 2;
		int y = screenHeight - 24;
		// The inner area is width minus a 1-pixel border on each side, so at width 320 and
		// progress 0.5 the fill is 159 pixels.
		int filled = Math.round((width - 2) * progress);
		int barAlpha = Math.max(0, Math.min(255, Math.round(alpha * 255.0F)));

		// Black outer border, then a grey track inset by one pixel, then the white fill, all
		// sharing the faded alpha in the top byte.
		context.method_25294(x, y, x + width, y + height, barAlpha << 24);
		context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, (barAlpha << 24) | 0x444444);
		if (filled > 0) {
			context.method_25294(x + 1, y + 1, x + 1 + filled, y + height - 1, (barAlpha << 24) | 0xFFFFFF);
		}
	}

	@Unique
	private static float mojangbetterintro$clamp01(float value) {
		return Math.max(0.0F, Math.min(1.0F, value));
	}
}
