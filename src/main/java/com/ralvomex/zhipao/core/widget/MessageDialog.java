/*
 * Builds a centered dialog whose content is a layout chosen by the caller, with an optional
 * message and button text filled in. The builder collects the layout id, theme, message and button
 * text. create() inflates the layout, writes the message into its view with id message and the
 * button text into its view with id ok, then installs the layout as the dialog content. The ok
 * button is kept on the dialog, so callers can attach their own click handling after create().
 */
package com.ralvomex.zhipao.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralvomex.zhipao.R;

public class MessageDialog extends Dialog {



	/**
	 * The button of this dialog's layout, or null when it was created without button text.
	 */
	private Button okButton;

	private static int width = 160;

	private static int height = 120;

	public MessageDialog(Context context, int themeResId) {

		this(context, width, height, null, themeResId);

	}

	/**
	 * Puts the dialog window at the screen center by rewriting the gravity in its window
	 * attributes.
	 */
	public MessageDialog(Context context, int width, int height, View layout,

						 int themeResId) {

		super(context, themeResId);

		Window window = getWindow();

		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;


		window.setAttributes(params);

	}
	public Button getOkButton() {
		return okButton;
	}

	public static class MessageDialogBuilder {

		Context context;

		private String message;

		private String buttonText;

		private int layoutId;

		/**
		 * Stays 0 unless setThemeId is called, and the value is handed unchanged to the Dialog
		 * constructor.
		 */
		private int themeId;

		public MessageDialogBuilder(Context context) {

			this.context = context;

		}

		public MessageDialogBuilder setButtonText(int buttonText) {

			this.buttonText = context.getString(buttonText);

			return this;

		}

		public MessageDialogBuilder setMessage(String message) {

			this.message = message;

			return this;

		}

		public MessageDialog create() {

			final MessageDialog dialog = new MessageDialog(context, themeId);

			// Returns null instead of a dialog when setLayoutId was never called or was given 0,
			// so callers must check the result.
			if (getLayoutId() == 0) {

				return null;

			}

			View layout = LayoutInflater.from(context).inflate(getLayoutId(),

					null);

			// When a message was set, the layout must contain a TextView with id message, and when
			// button text was set, it must contain a Button with id ok.
			if (getMessage() != null) {

				((TextView) layout.findViewById(R.id.message)).setText(getMessage());

			}

			// Without button text okButton stays null, and no click listener is attached here in
			// either case.
			if (getButtonText() != null) {

				dialog.okButton = ((Button) layout.findViewById(R.id.ok));

				dialog.okButton.setText(getButtonText());


			}

			dialog.setContentView(layout);

			return dialog;

		}

		public MessageDialogBuilder setLayoutId(int layoutId) {

			this.layoutId = layoutId;

			return this;

		}

		public String getButtonText() {

			return buttonText;

		}

		public int getLayoutId() {

			return layoutId;

		}

		public MessageDialogBuilder setThemeId(int themeId) {

			this.themeId = themeId;

			return this;

		}

		public String getMessage() {

			return message;

		}

	}

}
