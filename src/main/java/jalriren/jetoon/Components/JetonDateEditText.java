/*
 * Edit text for dates typed as digits and slashes: a TextWatcher reformats the input as
 * YYYY/MM/DD, and the text is read back as one eight-digit integer by removing the slashes. Two
 * checks test that integer against the same year range, months 1 to 12, and days up to 31 for
 * months 1 to 6 and up to 30 for later months. isValidDate throws a JetoonException on empty text,
 * while invalidDateOrEmpty simply reports empty text as invalid.
 */
package jalriren.jetoon.Components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.Toast;

import jalriren.jetoon.Lib.JetoonException;

public class JetonDateEditText extends JetonEditText {

    public JetonDateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setKeyListener(DigitsKeyListener.getInstance("0123456789/"));

        try {
            if (!isInEditMode()) {
                setDigitSeperator();
            }

        } catch (Exception e) {
            Toast.makeText(context.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public int getDateValue() {
        int value = 0;
        try {
            // For example "1402/05/17" parses to 14020517; empty or non-numeric text gives 0.
            value = Integer.parseInt(getText().toString().replace("/", ""));
        } catch (Exception e) {
        }
        return value;
    }

    public boolean isValidDate() {
        boolean result = false;
        if (getText().toString().trim().isEmpty())
            throw new JetoonException(JetoonException.ExceptionType.DateFieldIsEmpty);
        else {
            int d = Integer.parseInt(getText().toString().replace("/", ""));
            // Accepts 13900000 up to 14409999, which are years 1390 to 1440 in this packed form.
            result = d >= 13900000 && d < 14410000;
            if (result) {
                // For 14020517, (d / 100) % 100 is 5 for the month and d % 100 is 17 for the day.
                int m = (d / 100) % 100;
                result = m >= 1 && m <= 12;
                if (result) {
                    int day = d % 100;
                    result = m > 6 ? day <= 30 && day >= 1 : day <= 31 && day >= 1;
                }
            }
        }

        return result;
    }

    public boolean invalidDateOrEmpty() {
        boolean result = true;
        if (!(getText().toString().trim().isEmpty())){
            int d = Integer.parseInt(getText().toString().replace("/", ""));
            // Mirror of isValidDate with each test negated, so true means out of range or no real
            // month or day.
            result = d < 13900000 || d >= 14410000;
            if (!result) {
                int m = (d / 100) % 100;
                result = m < 1 || m > 12;
                if (!result) {
                    int day = d % 100;
                    result = m > 6 ? day > 30 || day < 1 : day > 31 || day < 1;
                }
            }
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
                        // Slashes are stripped and put back in fixed places, so one typed or
                        // deleted in the middle never stays out of place: "14020517" becomes
                        // "1402/05/17" and "14025" becomes "1402/5".
                        String s = editable.toString().replaceAll("/", "");
                        editable.clear();
                        String value;
                        if (s.length() <= 4)
                            value = s;
                        else if (s.length() <= 6)
                            value = s.substring(0, 4) + "/" + s.substring(4);
                        else
                            value = s.substring(0, 4) + "/" + s.substring(4, 6) + "/" + s.substring(6);
                        editable.append(value);
                    } catch (NumberFormatException e) {
                    } finally {
                        lock = false;
                    }

                }
            }
        });
    }

}
