/*
 * Builds a themed dialog from dialog_normal_layout. The Builder's setters only record texts and
 * listeners and return the Builder for chaining; create() inflates the layout, fills in the title
 * and message, and wires each of the three layout buttons to its stored listener. Each listener
 * receives the dialog and the matching DialogInterface button constant.
 */
package com.tallarex.ssknife.heartbeat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Dialog of dialog_normal_layout: title, message, positive and negative buttons, and a close
 * button for the neutral listener.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Holds values until create(); setting a button again replaces both its text and its listener.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText, negativeText, neutralText;
		private DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
			neutralText = text;
			neutralListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			// Inflated without a parent, then set as the dialog's whole content.
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			bind(dialog, layout, R.id.positiveButton, positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			bind(dialog, layout, R.id.negativeButton, negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			// The close button reports BUTTON_NEUTRAL, so callers reach it through
			// setNeutralButton.
			bind(dialog, layout, R.id.closeButton, neutralText, neutralListener,
					DialogInterface.BUTTON_NEUTRAL);
			dialog.setContentView(layout);
			return dialog;
		}

		private void bind(final CustomDialog dialog, View layout, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) layout.findViewById(id);
			// A null or empty text leaves the label the layout already gives the button.
			if (text != null && text.length() > 0) {
				button.setText(text);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Nothing here dismisses the dialog; whether it closes is up to the listener.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
