package com.obvenor.dungeonsintro.mixin;

import com.obvenor.dungeonsintro.IntroController;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_442.class)
public abstract class TitleScreenMixin {
	/**
	 * A cancel here ends the render before the title draws, and the RETURN injection never runs.
	 */
	@Inject(method = "method_25394(Lnet/minecraft/class_332;IIF)V", at = @At("HEAD"), cancellable = true)
	private void mojangbetterintro$renderIntroBeforeTitle(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo callbackInfo) {
		// While the intro covers the screen or plays, the title's own drawing is skipped.
		if (IntroController.renderBeforeTitle(context)) {
			callbackInfo.cancel();
		}
	}

	/**
	 * This runs only on frames the head did not cancel, after the title has drawn.
	 */
	@Inject(method = "method_25394(Lnet/minecraft/class_332;IIF)V", at = @At("RETURN"))
	private void mojangbetterintro$renderIntroAfterTitle(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo callbackInfo) {
		// The fading final frame is drawn over the title.
		IntroController.renderAfterTitle(context);
	}
}
