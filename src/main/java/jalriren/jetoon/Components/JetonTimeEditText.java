/*
 * Edit text for times typed as digits and a colon: a TextWatcher puts a colon after the first two
 * digits, and the text is read back as one integer of hours and minutes, so "09:30" becomes 930.
 * isValidTime and invalidTimeOrEmpty apply the same bounds; the first throws a JetoonException on
 * empty text and the second reports empty text as invalid.
 */
package jalriren.jetoon.Components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.Toast;

import jalriren.jetoon.Lib.JetoonException;

public class JetonTimeEditText extends JetonEditText{

    public JetonTimeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setKeyListener(DigitsKeyListener.getInstance("0123456789:"));

        try {
            if (!isInEditMode()) {
                setDigitSeperator();
            }

        } catch (Exception e) {
            Toast.makeText(context.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public int getTimeValue() {
        int value = 0;
        try {
            // The colon is removed, so "09:30" gives 930; empty or non-numeric text gives 0.
            value = Integer.parseInt(getText().toString().replace(":", ""));
        } catch (Exception e) {
        }
        return value;
    }

    public boolean isValidTime() {
        boolean result = false;
        if (getText().toString().trim().isEmpty())
            throw new JetoonException(JetoonException.ExceptionType.TimeFieldIsEmpty);
        else
        {
            int d = Integer.parseInt(getText().toString().replace(":", ""));
            // d packs hours and minutes into one number, so d % 100 is the minutes; for example
            // 2359 passes both tests and 2500 fails the first.
            result =  d <= 2400 && (d % 100) <= 60;
        }

        return result;
    }

    public boolean invalidTimeOrEmpty() {
        boolean result = true;
        if (!(getText().toString().trim().isEmpty())){
            int d = Integer.parseInt(getText().toString().replace(":", ""));
            // Negation of the isValidTime test, applied only when the text is not empty.
            result =  !(d <= 2400 && (d % 100) <= 60);
        }
        return result;
    }

    private void setDigitSeperator() {

        addTextChangedListener(new TextWatcher() {

            private boolean lock = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!lock) {
                    // Raised while the text is cleared and refilled, so the listener's own edits
                    // do not start another pass.
                    lock = true;
                    try {
                        String s = editable.toString().replaceAll(":", "");
                        editable.clear();
                        String value;
                        // One or two digits stay as typed, and "0930" becomes "09:30".
                        if (s.length() <= 2)
                            value = s;
                        else
                            value = s.substring(0, 2) + ":" + s.substring(2);
                        editable.append(value);
                    } catch (NumberFormatException e) {
                    }
                    lock = false;
                }
            }
        });
    }

}
