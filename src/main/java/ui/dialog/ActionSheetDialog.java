/*
 * Adapts the builder's fluent with/is calls to plain setters that callers use on one instance
 * before show. Every setter passes its argument straight to the matching builder method and drops
 * the builder that method returns. All sheets come from the constructor or the two create
 * factories, which go through newInstance, so every sheet gets the same library style. The only
 * per-instance choice made at creation is whether the back key cancels the sheet.
 */
package ui.dialog;

import android.content.Context;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.gitonway.lee.niftymodaldialogeffects.lib.R;

/**
 * The bottom sheet of the settings, profile and share screens: NiftyDialogEffects'
 * {@link NiftyDialogBuilder} (title, divider, custom view, one button) under the names the callers
 * use. setCustomView(View, Context), setButton1Click, show and dismiss are the builder's own.
 */
public class ActionSheetDialog extends NiftyDialogBuilder {

    public ActionSheetDialog(Context context) {
        // Every sheet uses this one style from the library's R, since no constructor takes another
        // theme.
        super(context, R.style.dialog_untran);
    }

    /**
     * A new sheet each call; cancelable tells whether the back key closes it.
     */
    public static ActionSheetDialog newInstance(Context context, boolean cancelable) {
        ActionSheetDialog dialog = new ActionSheetDialog(context);
        dialog.isCancelable(cancelable);
        return dialog;
    }

    /**
     * The one-argument form always makes a sheet that the back key can cancel.
     */
    public static ActionSheetDialog create(Context context) {
        return newInstance(context, true);
    }

    /**
     * This has the same result as newInstance; it is kept so that callers can use either name.
     */
    public static ActionSheetDialog create(Context context, boolean cancelable) {
        return newInstance(context, cancelable);
    }

    @Override
    public void setTitle(CharSequence title) {
        withTitle(title);
    }

    /** Colours are "#RRGGBB" or "#AARRGGBB". */
    public void setTitleColor(String color) {
        withTitleColor(color);
    }

    public void setDividerColor(String color) {
        withDividerColor(color);
    }

    public void setMessageColor(String color) {
        withMessageColor(color);
    }

    public void setDialogColor(String color) {
        withDialogColor(color);
    }

    public void setCancelableOnTouchOutside(boolean cancelable) {
        isCancelableOnTouchOutside(cancelable);
    }

    /** Length of the entry animation in ms. */
    public void setDuration(int duration) {
        withDuration(duration);
    }

    public void setEffect(SheetAnimation animation) {
        // Unwraps the caller's enum value into the library's Effectstype before handing it to the
        // builder.
        withEffect(animation.getEffect());
    }

    public void setButton1Text(CharSequence text) {
        withButton1Text(text);
    }
}
