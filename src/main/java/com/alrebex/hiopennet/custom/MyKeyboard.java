/*
 * Builds a grid of Buttons from the KEYS table in its constructor. Once setInputConnection has
 * given it a target, it turns each tap into an edit on that connection. A button's label is either
 * the text to insert or the delete command.
 */
package com.alrebex.hiopennet.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The in-app numeric keypad: digits 0-9 and a delete key that type into the InputConnection it is
 * given (the phone field on the login screen), instead of the system keyboard.
 */
public class MyKeyboard extends LinearLayout implements View.OnClickListener {

    private static final String DELETE = "DEL";
    /**
     * Four rows of three. The empty string leaves an invisible placeholder left of 0, so 0 sits in
     * the middle column.
     */
    private static final String[][] KEYS = {
            {"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", DELETE}};

    private InputConnection inputConnection;

    public MyKeyboard(Context context) {
        this(context, null);
    }

    public MyKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(context);
            for (String key : row) {
                Button button = new Button(context);
                button.setText(key);
                button.setGravity(Gravity.CENTER);
                if (key.isEmpty()) {
                    button.setVisibility(INVISIBLE);
                } else {
                    button.setOnClickListener(this);
                }
                // Width 0 with weight 1 splits each row into three equal columns.
                line.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onClick(View v) {
        // Taps before setInputConnection are ignored.
        if (inputConnection == null) return;
        String key = ((Button) v).getText().toString();
        if (key.equals(DELETE)) {
            // With a selection, committing an empty string replaces it, so DEL removes the whole
            // selection. Otherwise one character before the cursor is deleted.
            CharSequence selectedText = inputConnection.getSelectedText(0);
            if (TextUtils.isEmpty(selectedText)) {
                inputConnection.deleteSurroundingText(1, 0);
            } else {
                inputConnection.commitText("", 1);
            }
        } else {
            // Cursor position 1 leaves the cursor right after the inserted digit.
            inputConnection.commitText(key, 1);
        }
    }

    public void setInputConnection(InputConnection ic) {
        this.inputConnection = ic;
    }
}
