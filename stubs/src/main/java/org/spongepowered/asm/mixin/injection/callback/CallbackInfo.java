// Stand-in for Mixin's callback info, handed to an injected handler.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private final String name;
    private final boolean cancellable;
    private boolean cancelled;

    public CallbackInfo(String name, boolean cancellable) {
        this.name = name;
        this.cancellable = cancellable;
    }

    /** Cancels the target method, which then returns at once. */
    public void cancel() {
        // IllegalStateException here; Mixin throws CancellationException.
        if (!cancellable) {
            throw new IllegalStateException(name + " is not cancellable");
        }
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
