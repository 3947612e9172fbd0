/*
 * Draws lots among fund 12's members on LotteryActivity. The draw helper calls the click handler,
 * advances the main looper's clock past the animation and reads the winner label. The tests cover
 * a draw among all members, the option that excludes members with loans, and a fund with no
 * members.
 */
package jalriren.jetoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jalriren.jetoon.Activities.LotteryActivity;
import jalriren.jetoon.Lib.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class LotteryActivityTest {

    /** Draws once and lets the 7.1 second animation run out; returns the winner label. */
    private static String draw(LotteryActivity activity) {
        activity.clickDoLottery(null);
        // idleFor moves Robolectric's clock, so the 8 seconds pass without real waiting; 8 is past
        // the 7.1-second animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        return ((TextView) activity.findViewById(R.id.lbl_winner_lottery)).getText().toString();
    }

    private static LotteryActivity withMembers() {
        // A fee of 0; the lottery tests need only the members.
        TestSupport.storeFund(12, 14050101, 0);
        TestSupport.storeThreeMembers();
        return Robolectric.buildActivity(LotteryActivity.class).setup().get();
    }

    @Test
    public void theDrawNamesOneOfTheMembers() {
        LotteryActivity activity = withMembers();
        assertTrue(Arrays.asList("علی", "رضا", "مریم").contains(draw(activity)));
    }

    @Test
    public void withTheOptionAMemberWhoReceivedALoanIsNeverDrawn() {
        LotteryActivity activity = withMembers();
        // Loans go to members 1 and 3 (علی and مریم), so رضا is the only member without one.
        DatabaseManager.saveLoan(12, 1, 1000000, 0, 0, 0, 1000000, 500000, 2, 14050201, 1030, 14050301);
        DatabaseManager.saveLoan(12, 3, 1000000, 0, 0, 0, 1000000, 500000, 2, 14050201, 1030, 14050301);
        ((CheckBox) activity.findViewById(R.id.option_lottery)).setChecked(true);
        Set<String> winners = new HashSet<>();
        // The draw is random, so five draws, all of which must name رضا, make it unlikely the test
        // passes by chance.
        for (int i = 0; i < 5; i++)
            winners.add(draw(activity));
        assertEquals(Set.of("رضا"), winners);
    }

    @Test
    public void withoutMembersNobodyIsDrawn() {
        // Stores the fund without members.
        TestSupport.storeFund(12, 14050101, 0);
        LotteryActivity activity = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        // The label stays empty when there is no one to draw.
        assertEquals("", draw(activity));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_no_member_for_lottery),
                ShadowToast.getTextOfLatestToast());
    }
}
