/*
 * Radio button that picks one of seven bundled font files from assets by an integer font attribute
 * in the app resource namespace and applies it as the typeface, except in the layout editor. Any
 * exception during that lookup or load is shown as a long toast through the application context,
 * and the default typeface stays.
 */
package jalriren.jetoon.Components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.Toast;

public class JetonRadioButton extends RadioButton {
    private static final String sScheme = "http://schemas.android.com/apk/res-auto";
    private static final String sAttribute = "font";

    public JetonRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        try {
            // Skipped in the layout preview, where isInEditMode is true.
            if (!isInEditMode()) {
                setFont(context, attrs);
            }
        } catch (Exception e) {
            Toast.makeText(context.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void setFont(Context context, AttributeSet attrs) {
        String filePath = null;
        // The default 0 applies when the attribute is absent; for example font="3" picks
        // Traffic.ttf, while values outside 1 to 7 match no case and no font is loaded.
        int fontValue = attrs.getAttributeIntValue(sScheme, sAttribute, 0);
        switch (fontValue) {
            case 1:
                filePath = "fonts/Nazanin.ttf";
                break;
            case 2:
                filePath = "fonts/NazaninBold.TTF";
                break;
            case 3:
                filePath = "fonts/Traffic.ttf";
                break;
            case 4:
                filePath = "fonts/TrafficBold.TTF";
                break;
            case 5:
                filePath = "fonts/Yagut.ttf";
                break;
            case 6:
                filePath = "fonts/YagutBold.TTF";
                break;
            case 7:
                filePath = "fonts/Titr.ttf";
                break;
        }
        if (filePath != null) {
            Typeface customTypeface = Typeface.createFromAsset(context.getAssets(), filePath);
            setTypeface(customTypeface);
        }
    }
}
