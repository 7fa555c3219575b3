/*
 * Stand-in for the ChatKit UI library, which no registry here serves: only the members that the
 * SDK calls, written from its callers.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A text field and a send button, enabled only while the text is not blank.
 */
public class MessageInput extends LinearLayout {

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    private final EditText inputEditText;
    private final Button button;
    private InputListener inputListener;

    /**
     * ChatKit reads its styling attributes from attrs and can show an attachment button; here
     * attrs reach only LinearLayout, and no attachment button is built.
     */
    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        inputEditText = new EditText(context);
        button = new Button(context);
        button.setText("Send");
        button.setEnabled(false);
        addView(inputEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                button.setEnabled(s.toString().trim().length() > 0);
            }
        });
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputListener != null && inputListener.onSubmit(inputEditText.getText())) {
                    inputEditText.setText("");
                }
            }
        });
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    public Button getButton() {
        return button;
    }
}
