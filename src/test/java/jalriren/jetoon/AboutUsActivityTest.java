package jalriren.jetoon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jalriren.jetoon.Activities.AboutUsActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void theScreenShowsTheVersionAndOpensTheSupportLink() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("نسخه:2.1.0", ((TextView) activity.findViewById(R.id.lbl_version)).getText().toString());

        activity.contactSupportClick(null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://t.me/example_support", next.getDataString());
    }
}
