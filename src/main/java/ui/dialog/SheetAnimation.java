/*
 * Maps each caller-facing entry name to a library effect. SlideBottom is the only entry, and
 * getEffect returns the Effectstype fixed when the constant was built.
 */
package ui.dialog;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;

/**
 * How an {@link ActionSheetDialog} comes in: NiftyDialogEffects' {@link Effectstype} under the
 * name the callers use.
 */
public enum SheetAnimation {
    SlideBottom(Effectstype.SlideBottom);

    private final Effectstype effect;

    SheetAnimation(Effectstype effect) {
        this.effect = effect;
    }

    public Effectstype getEffect() {
        return effect;
    }
}
