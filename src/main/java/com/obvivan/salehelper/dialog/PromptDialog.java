/*
 * Builder collects a title, a message, colours and up to two buttons. create() applies them to a
 * new PromptDialog inflated from dialog_prompt, and show() is create() followed by show(). A
 * button whose text was never set is hidden, and a null message hides the message view. A click on
 * a shown button only calls its listener with 1 or 2.
 */
package com.obvivan.salehelper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvivan.salehelper.manage.R;

/**
 * A confirm dialog with a title, an optional message and two buttons, made by its Builder.
 * The buttons' listeners close the dialog themselves.
 */
public class PromptDialog extends Dialog {

	public interface OnClickListener {
		/** which is 1 for button1, 2 for button2. */
		void onClick(Dialog dialog, int which);
	}

	private PromptDialog(Context context) {
		super(context, R.style.alertView);
		setContentView(R.layout.dialog_prompt);
	}

	public static class Builder {
		private final Context context;
		private String title, message, button1, button2;
		/**
		 * These are Integer rather than int so that null can mean "keep the layout's colour". With
		 * an int, an unset colour could not be told apart from 0.
		 */
		private Integer titleColor, messageColor;
		private OnClickListener listener1, listener2;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitleColor(int color) {
			this.titleColor = color;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * The resource overloads look the string up at once through the builder's context.
		 */
		public Builder setMessage(int resId) {
			return setMessage(context.getString(resId));
		}

		public Builder setMessageColor(int color) {
			this.messageColor = color;
			return this;
		}

		public Builder setButton1(String text, OnClickListener listener) {
			button1 = text;
			listener1 = listener;
			return this;
		}

		public Builder setButton1(int textId, OnClickListener listener) {
			return setButton1(context.getString(textId), listener);
		}

		public Builder setButton2(String text, OnClickListener listener) {
			button2 = text;
			listener2 = listener;
			return this;
		}

		public Builder setButton2(int textId, OnClickListener listener) {
			return setButton2(context.getString(textId), listener);
		}

		public PromptDialog create() {
			PromptDialog dialog = new PromptDialog(context);
			TextView titleView = (TextView) dialog.findViewById(R.id.prompt_title);
			// A null title is set as it is: unlike the message, the title view is never hidden.
			titleView.setText(title);
			if (titleColor != null) {
				titleView.setTextColor(titleColor);
			}
			TextView messageView = (TextView) dialog.findViewById(R.id.prompt_msg);
			if (message == null) {
				messageView.setVisibility(View.GONE);
			} else {
				messageView.setText(message);
			}
			// The message colour is applied even when the message view is hidden.
			if (messageColor != null) {
				messageView.setTextColor(messageColor);
			}
			bindButton(dialog, R.id.prompt_btn1, button1, listener1, 1);
			bindButton(dialog, R.id.prompt_btn2, button2, listener2, 2);
			return dialog;
		}

		public PromptDialog show() {
			PromptDialog dialog = create();
			dialog.show();
			return dialog;
		}

		private void bindButton(final PromptDialog dialog, int id, String text, final OnClickListener listener,
				final int which) {
			TextView button = (TextView) dialog.findViewById(id);
			// Null text hides the button and gives it no click handler.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A shown button with a null listener does nothing on click and does not close
					// the dialog.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
