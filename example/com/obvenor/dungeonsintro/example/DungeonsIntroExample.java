/*
 * A short example that does the game's part on the stand-ins in stubs/: it renders the loading
 * overlay and the title screen, calling the mod's mixin handlers where Minecraft with Mixin would,
 * and opens the config screen as Mod Menu does. Mixin would merge the handlers and shadow fields
 * into the game's classes; here they are reached by reflection on an instance of the mixin.
 */
package com.obvenor.dungeonsintro.example;

import com.obvenor.dungeonsintro.config.DungeonsIntroModMenu;
import com.obvenor.dungeonsintro.mixin.LoadingOverlayMixin;
import com.obvenor.dungeonsintro.mixin.TitleScreenMixin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntSupplier;

import net.minecraft.class_10799;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_4011;
import net.minecraft.class_4185;
import net.minecraft.class_425;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A command-line driver with three runs, plus static helpers that the tests also import. Each
 * helper calls a mixin handler at the point where Mixin would place it in the game's code.
 */
public final class DungeonsIntroExample {
    /**
     * Every render context and the config screen are built at this size, and the tests compare
     * full-screen draws against it.
     */
    public static final int WIDTH = 854;
    public static final int HEIGHT = 480;
    /**
     * 1000 / 30 in long arithmetic truncates 33.33 to 33 ms, which gives roughly 30 frames a
     * second.
     */
    private static final long FRAME_MILLIS = 1000L / 30L;
    private static final class_2960 VANILLA_LOGO = class_2960.method_60655("minecraft", "textures/gui/title/mojangstudios.png");

    private DungeonsIntroExample() {}

    public static void main(String[] args) throws Exception {
        // With no arguments the empty string selects the usage line. config passes every argument
        // after the first as a button label, and copyOfRange gives an empty array when none
        // follow.
        switch (args.length == 0 ? "" : args[0]) {
            case "startup" -> startup();
            case "reload" -> reload();
            case "config" -> config(Arrays.copyOfRange(args, 1, args.length));
            default -> System.out.println("usage: DungeonsIntroExample startup | reload | config LABEL...");
        }
    }

    /**
     * Renders five overlay frames at progress 0, 0.25, 0.5, 0.75 and 1 (frame / 4). It then
     * renders title frames until ten in a row draw the title with nothing else.
     */
    private static void startup() throws Exception {
        class_310 client = class_310.method_1551();
        long start = class_156.method_658();
        LoadingOverlayMixin overlay = newLoadingOverlay(false);
        // A non-reloading class_425 is passed to method_18502 for the overlay frames and replaced
        // with null once they are done, before the title frames.
        client.method_18502(new class_425(false));
        for (int frame = 0; frame < 5; frame++) {
            class_332 context = new class_332(WIDTH, HEIGHT);
            renderLoadingOverlay(overlay, context, frame / 4.0F);
            print("loading overlay " + frame, start, context);
            Thread.sleep(FRAME_MILLIS);
        }
        client.method_18502(null);

        // The title screen at 30 frames a second, until it has drawn alone for a third of a second.
        class_442 title = new class_442();
        client.method_1507(title);
        // The mixin class is abstract, so an anonymous subclass is used. Its handlers are found by
        // reflection on that subclass's superclass.
        TitleScreenMixin titleMixin = new TitleScreenMixin() {};
        int titleAloneFrames = 0;
        // There is no frame cap: the loop ends only after ten consecutive title-alone frames,
        // about 330 ms at 33 ms each. A frame that holds the title back or draws over it resets
        // the count to zero.
        for (int frame = 0; titleAloneFrames < 10; frame++) {
            class_332 context = new class_332(WIDTH, HEIGHT);
            boolean titleDrawn = renderTitleScreen(titleMixin, title, context);
            titleAloneFrames = titleDrawn && context.draws.isEmpty() ? titleAloneFrames + 1 : 0;
            print("title screen " + frame + (titleDrawn ? ", title drawn" + (context.draws.isEmpty() ? " alone" : ", and over it") : ", title held back"), start, context);
            Thread.sleep(FRAME_MILLIS);
        }
    }

    /**
     * Progress climbs from 0 to 1 over 60 frames. On the first frame the redirect reports
     * complete, the time is stored in field_17771, and the loop then keeps rendering for one more
     * second of fade-out.
     */
    private static void reload() throws Exception {
        class_310 client = class_310.method_1551();
        long start = class_156.method_658();
        LoadingOverlayMixin overlay = newLoadingOverlay(true);
        client.method_18502(new class_425(true));
        long fadeOutStart = -1L;
        // fadeOutStart stays at -1 until completion, so the loop runs until a full 1000 ms has
        // passed since it was set.
        for (int frame = 0; fadeOutStart < 0L || class_156.method_658() - fadeOutStart < 1000L; frame++) {
            // The progress climbs to 1 over two seconds, and the reload completes then.
            float progress = Math.min(1.0F, frame / 60.0F);
            class_332 context = new class_332(WIDTH, HEIGHT);
            renderLoadingOverlay(overlay, context, progress);
            // The lambda stands for the game's own check and answers true once progress reaches 1,
            // but the handler decides the result. LoadingOverlayTest shows it answering false for
            // over four seconds while the lambda is true.
            boolean complete = reloadComplete(overlay, () -> progress >= 1.0F);
            // Only the first complete frame sets the fade start. Later frames leave it alone, so
            // the one-second window is not pushed back.
            if (complete && fadeOutStart < 0L) {
                fadeOutStart = class_156.method_658();
                setShadow(overlay, "field_17771", fadeOutStart);
            }
            print(String.format("reload %d, progress %.2f, %s", frame, progress, complete ? "complete" : "running"), start, context);
            Thread.sleep(FRAME_MILLIS);
        }
        client.method_18502(null);
    }

    private static void config(String[] labels) throws Exception {
        class_310 client = class_310.method_1551();
        class_437 parent = new class_442();
        class_437 screen = openConfigScreen(parent);
        System.out.println("buttons: " + labels(screen));
        for (String label : labels) {
            System.out.println("pressed: " + press(screen, label));
        }
        System.out.println("buttons: " + labels(screen));
        // A button whose press hands the parent back to the client shows here as back to the
        // parent.
        System.out.println("screen: " + (client.currentScreen() == parent ? "back to the parent" : "config"));
    }

    /** A loading overlay as Mixin would leave it: the mod's handlers on the game's state. */
    public static LoadingOverlayMixin newLoadingOverlay(boolean reloading) throws ReflectiveOperationException {
        LoadingOverlayMixin overlay = new LoadingOverlayMixin() {};
        // field_18219 carries the reloading flag. field_17771 starts at -1, the value reload also
        // uses for no fade-out yet.
        setShadow(overlay, "field_18219", reloading);
        setShadow(overlay, "field_17771", -1L);
        return overlay;
    }

    /**
     * The field is looked up on the superclass because callers pass an anonymous subclass of the
     * mixin, and only one level up is searched. A wrong name throws NoSuchFieldException, and set
     * throws IllegalArgumentException when the value cannot be converted to the field's type.
     */
    public static void setShadow(Object mixin, String name, Object value) throws ReflectiveOperationException {
        Field field = mixin.getClass().getSuperclass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(mixin, value);
    }

    /** The loading overlay's render, calling the mixin's handlers where Mixin puts them. */
    public static void renderLoadingOverlay(LoadingOverlayMixin overlay, class_332 context, float progress) throws ReflectiveOperationException {
        // The progress is stored before any handler is called, so every handler of this frame
        // finds the same value.
        setShadow(overlay, "field_17770", progress);
        int width = context.method_51421();
        int height = context.method_51443();
        IntSupplier brandColor = () -> 0xEF323D;
        // The handler receives a supplier and returns an int. That result, with alpha forced to
        // 0xFF, becomes the color of the full-screen background fill.
        int color = (int) handler(overlay, "mojangbetterintro$replaceUnsafeVanillaColor", brandColor);
        handler(overlay, "mojangbetterintro$hideVanillaBackgroundDuringFinalFade", context, 0, 0, width, height, 0xFF000000 | color);
        // The arguments describe a 240 by 60 region centered on screen: at 854 by 480 it starts at
        // x 307 (427 - 120) and y 210 (240 - 30).
        handler(overlay, "mojangbetterintro$hideVanillaLogoDuringFinalFade", context, class_10799.field_56883, VANILLA_LOGO,
                width / 2 - 120, height / 2 - 30, 0.0F, 0.0F, 240, 60, 120, 60, 120, 120, 0xFFFFFFFF);

        // At a height of 480 the bar starts at y 360 and is 10 tall. It is 240 wide and centered,
        // so x runs from 307 to 547.
        int barTop = height * 3 / 4;
        // A cancellable CallbackInfo lets the handler suppress the bar. Only if it does not cancel
        // is the bar drawn, with its filled part Math.round(240 * progress) wide, e.g. 120 at 0.5.
        CallbackInfo progressBar = new CallbackInfo("method_18103", true);
        handler(overlay, "mojangbetterintro$hideVanillaProgressDuringFinalFade", context, width / 2 - 120, barTop, width / 2 + 120, barTop + 10, 1.0F, progressBar);
        if (!progressBar.isCancelled()) {
            context.method_25294(width / 2 - 120, barTop, width / 2 - 120 + Math.round(240 * progress), barTop + 10, 0xFFFFFFFF);
        }
        // The render handler is called last, so whatever it draws sits at the end of
        // context.draws, where the tests look for it.
        handler(overlay, "mojangbetterintro$renderLoadingOverlay", context, 0, 0, 0.0F, new CallbackInfo("method_25394", false));
    }

    /** The overlay's completion check, through the mixin's redirect. */
    public static boolean reloadComplete(LoadingOverlayMixin overlay, class_4011 reload) throws ReflectiveOperationException {
        return (boolean) handler(overlay, "mojangbetterintro$waitForReloadAndAnimation", reload);
    }

    /** The title screen's render with the mixin's injections at its head and return; true when the title drew. */
    public static boolean renderTitleScreen(TitleScreenMixin mixin, class_442 title, class_332 context) throws ReflectiveOperationException {
        // The HEAD callback is cancellable. If the handler cancels, the title's method_25394 and
        // the RETURN injection are both skipped and false is returned.
        CallbackInfo head = new CallbackInfo("method_25394", true);
        handler(mixin, "mojangbetterintro$renderIntroBeforeTitle", context, 0, 0, 0.0F, head);
        if (head.isCancelled()) {
            return false;
        }
        title.method_25394(context, 0, 0, 0.0F);
        // The RETURN injection runs after the title has drawn, so its draws come after the title's
        // in context.draws.
        handler(mixin, "mojangbetterintro$renderIntroAfterTitle", context, 0, 0, 0.0F, new CallbackInfo("method_25394", false));
        return true;
    }

    /** The config screen as Mod Menu opens it, built at the example's size. */
    public static class_437 openConfigScreen(class_437 parent) {
        class_310 client = class_310.method_1551();
        // The factory receives the parent screen. method_25423 is called with the example's size
        // so the screen has laid out its children before labels or press reads them.
        class_437 screen = new DungeonsIntroModMenu().getModConfigScreenFactory().create(parent);
        client.method_1507(screen);
        screen.method_25423(client, WIDTH, HEIGHT);
        return screen;
    }

    /**
     * Collects the text of every child that is a class_339, in children() order. Other children
     * are skipped.
     */
    public static List<String> labels(class_437 screen) {
        List<String> labels = new ArrayList<>();
        for (class_364 child : screen.children()) {
            if (child instanceof class_339 widget) {
                labels.add(widget.method_25369().getString());
            }
        }
        return labels;
    }

    /** Presses each active button whose label starts with the given text; returns their labels before the press. */
    public static List<String> press(class_437 screen, String label) {
        List<String> pressed = new ArrayList<>();
        for (class_364 child : screen.children()) {
            // A button is pressed only if it is a class_4185, field_22763 is true and its label
            // starts with the text, so "Sound volume" matches "Sound volume: 30%". The label is
            // recorded before method_25306 because the press can change it.
            if (child instanceof class_4185 button && button.field_22763 && button.method_25369().getString().startsWith(label)) {
                pressed.add(button.method_25369().getString());
                button.method_25306();
            }
        }
        return pressed;
    }

    /**
     * Picks the first declared method with the given name, so overloads are not told apart. A
     * wrong argument count or type fails in invoke with IllegalArgumentException, and an exception
     * thrown by the handler arrives wrapped in InvocationTargetException.
     */
    private static Object handler(Object mixin, String name, Object... args) throws ReflectiveOperationException {
        for (Method method : mixin.getClass().getSuperclass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(mixin, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Each line starts with the elapsed milliseconds padded to five characters. The first draw is
     * introduced by ": [" and later ones by " [", chosen by whether a "[" already appears in the
     * line.
     */
    private static void print(String what, long start, class_332 context) {
        StringBuilder line = new StringBuilder(String.format("%5d ms %s", class_156.method_658() - start, what));
        for (class_332.Draw draw : context.draws) {
            line.append(line.indexOf("[") < 0 ? ": [" : " [").append(draw).append(']');
        }
        System.out.println(line);
    }
}
