package com.ralvomex.zhipao.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvomex.zhipao.R;

/**
 * Built only through CommonDialogBuilder, since the constructor is private.
 */
public class CommonDialog extends Dialog {
    private CommonDialog(Context context, int themeId) {
        super(context, themeId);
    }

    public static class CommonDialogBuilder {

        private Context context;
        private String message;
        private String title;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        private String positiveText, negativeText;
        /**
         * Both default to false, so unless the setters are called the dialog closes only through
         * its buttons or from code.
         */
        private boolean cancelable = false;
        private boolean canceledOnTouchOutside = false;
        private View contentView;
        private int themeResId = R.style.DialogStyle;
        private boolean showProgress = false;
        public CommonDialogBuilder(Context context) {
            this.context = context;
        }


        /**
         * Set the Content message from resource <br/>
         * <b>Note</b>: should not add any custom views when using this method
         *
         * @param message string id for the message
         * @return this instance
         */
        public CommonDialogBuilder setMessage(int message) {
            // getText returns a CharSequence, and the String cast needs a plain, unstyled string
            // resource. The same holds for the other int-based setters.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the negative button text and it's listener
         *
         * @param negativeButtonText the negative button text id
         * @param listener           the negative button listener
         * @return this instance
         */
        public CommonDialogBuilder setNegativeButton(int negativeButtonText,
                                                     DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the content message
         *
         * @param message message
         * @return this instance
         */
        public CommonDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }


        /**
         * Set whether the dialog is cancelable or not.  Default is false.
         *
         * @param cancelable cancelable
         * @return this instance
         */
        public CommonDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public CommonDialog create() {
            // A message takes precedence over contentView, which is added only when no message was
            // set. Each call builds a new dialog.
            final CommonDialog commonDialog = new CommonDialog(context, getThemeResId());
            // Inflated without a parent, so root layout parameters in the XML are dropped. The
            // size comes from the params given here.
            View layout = LayoutInflater.from(context).inflate(R.layout.csym_common_dialog, null);
            commonDialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The progress bar is only ever made visible here. Otherwise its visibility is
            // whatever the layout declares.
            if(isShowProgress())
            {

                layout.findViewById(R.id.CsymDialogProgressBar).setVisibility(View.VISIBLE);
            }
            // Without a title the title view is hidden.
            if (title != null) {
                ((TextView) layout.findViewById(R.id.CsymDialogTitle)).setText(title);
            } else {
                layout.findViewById(R.id.CsymDialogTitle).setVisibility(View.GONE);
            }
            // set the confirm button
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.CsymDialogPositiveButton)).setText(positiveText);
                ((Button) layout.findViewById(R.id.CsymDialogPositiveButton))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // A listener replaces the default dismiss, so it must close the
                                // dialog itself if that is wanted.
                                if (positiveListener != null) {
                                    positiveListener.onClick(commonDialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                } else {
                                    // Without a listener the button just closes the dialog.
                                    commonDialog.dismiss();
                                }
                            }
                        });
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.CsymDialogPositiveButton).setVisibility(
                        View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.CsymDialogNegativeButton)).setText(negativeText);
                ((Button) layout.findViewById(R.id.CsymDialogNegativeButton))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (negativeListener != null) {
                                    negativeListener.onClick(commonDialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                } else {
                                    commonDialog.dismiss();
                                }
                            }
                        });
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.CsymDialogNegativeButton).setVisibility(
                        View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.CsymDialogMessage)).setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.CsymDialogContent))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.CsymDialogContent))
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));

            }
            // The divider between the buttons stays only when both buttons are shown.
            if(negativeText==null||positiveText==null)
            {
                layout.findViewById(R.id.CsymDialogVerticalDivider).setVisibility(View.GONE);
            }
            commonDialog.setContentView(layout);
            commonDialog.setCancelable(cancelable);
            commonDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return commonDialog;
        }

        /**
         * Defaults to R.style.DialogStyle and is read only when create() runs.
         */
        public int getThemeResId() {
            return themeResId;
        }

        public CommonDialogBuilder setThemeResId(int themeResId) {
            this.themeResId = themeResId;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         *
         * @param positiveButtonText the positive button text id
         * @param listener           the positive button listener
         * @return this instance
         */
        public CommonDialogBuilder setPositiveButton(int positiveButtonText,
                                                     DialogInterface.OnClickListener listener) {
            // The text must be a plain string resource because of the String cast.
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }


        public CommonDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }


        public CommonDialogBuilder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }


        /**
         * Returns void, so it cannot be chained like the other setters. Call it before create().
         */
        public void setShowProgress(boolean showProgress) {
            this.showProgress = showProgress;
        }


        public boolean isShowProgress() {
            return showProgress;
        }
    }

}
