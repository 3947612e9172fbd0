/*
 * Edit text that accepts digits, dots and commas, regroups the typed number into thousands with
 * commas after every change, and parses it back to a long or int by stripping the commas. A
 * TextWatcher rewrites the editable in place, and its lock flag keeps that rewrite from reacting
 * to its own clear and append.
 */
package jalriren.jetoon.Components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.Toast;

public class JetonCurrencyEditText extends JetonEditText {

    public JetonCurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));

        try {
            if (!isInEditMode()) {
                setDigitSeperator();
            }

        } catch (Exception e) {
            Toast.makeText(context.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public long getLongValue() {
        long value = 0;
        try {
            // Commas are removed before parsing; empty text, text with a dot, or a value beyond
            // long range falls back to 0.
            value = Long.parseLong(getText().toString().replace(",", ""));
        } catch (Exception e) {
        }
        return value;
    }

    public int getIntValue() {
        int value = 0;
        try {
            // Same as getLongValue, but a value above the int range also makes the parse throw, so
            // 0 is returned.
            value = Integer.parseInt(getText().toString().replace(",", ""));
        } catch (Exception e) {
        }
        return value;
    }

    private void setDigitSeperator() {

        addTextChangedListener(new TextWatcher() {

            private boolean lock = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                JetonCurrencyEditText.super.onTextChanged(s, start, before, count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!lock) {
                    // Set before the text is edited, because clear and append fire this listener
                    // again; finally resets it even when parsing throws.
                    lock = true;
                    try {
                        String s = editable.toString().replaceAll(",", "");
                        // Cleared after parsing, so text that isn't a whole number is left as typed.
                        long input = Long.parseLong(s);
                        editable.clear();

                        input = Math.abs(input);
                        String val = "";
                        // Splits off three digits at a time from the right and zero-pads the inner
                        // groups: 1005003 gives n=3 so ",003", then n=5 so ",005,003", leaving 1,
                        // and the text becomes "1,005,003".
                        while (input > 999) {
                            int n = (int) (input % 1000);
                            val = (n > 99 ? ("," + n) : n > 9 ? (",0" + n) : (",00" + n)) + val;
                            input = input / 1000;
                        }
                        val = input + val;
                        editable.append(val);
                        if (editable.toString().isEmpty()) {
                            editable.append(s);
                        }

                    } catch (NumberFormatException e) {
                    } finally {
                        lock = false;
                    }

                }
            }
        });
    }

}
