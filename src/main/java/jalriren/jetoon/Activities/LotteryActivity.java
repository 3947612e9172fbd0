/*
 * Draws a random member as a lottery winner. A tap starts a 7.1-second animation on the GIF view.
 * When it ends, the view switches to the winner image, and doLottery picks one name from the list
 * the database returns and shows it in the winner label.
 */
package jalriren.jetoon.Activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

import jalriren.jetoon.Lib.DatabaseManager;
import jalriren.jetoon.R;

import pl.droidsonroids.gif.GifTextView;

public class LotteryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottory);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(
                    View.LAYOUT_DIRECTION_RTL);
        setTitle(R.string.title_activity_loan_lottery);

    }

    public void clickDoLottery(View view) {

        TextView txtWinner = (TextView) findViewById(R.id.lbl_winner_lottery);
        // Clears the previous winner while the draw runs.
        txtWinner.setText("");


        final GifTextView animateLottery = (GifTextView) findViewById(R.id.animate_lottery);
        // Alpha goes from 1.0 to 1.0, so nothing fades; the animation only serves as a timer whose
        // end triggers the draw.
        Animation fadeout = new AlphaAnimation(1.0f, 1.0f);
        fadeout.setDuration(7100);

        fadeout.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {}

            @Override
            public void onAnimationRepeat(Animation arg0) {}

            @Override
            public void onAnimationEnd(Animation arg0) {
                animateLottery.setBackgroundResource(R.drawable.winner);
                doLottery();}});

        animateLottery.startAnimation(fadeout);
        // The animated background is set right after the timer starts, so it plays for the full
        // 7.1 seconds.
        animateLottery.setBackgroundResource(R.drawable.lottery_anim);

    }

    private void doLottery() {
        CheckBox optionLottery = (CheckBox) findViewById(R.id.option_lottery);
        TextView txtWinner =(TextView) findViewById(R.id.lbl_winner_lottery);
        // The check box state is passed straight to the database query, which decides which
        // members take part.
        ArrayList<String> membersList = DatabaseManager.getMembersForLottery(optionLottery.isChecked());
        if (membersList.size() <= 0)
            Toast.makeText(getApplicationContext(), R.string.message_no_member_for_lottery, Toast.LENGTH_LONG).show();
        else {
            Random rand = new Random();
            // nextInt(size) gives an index from 0 to size - 1, so each entry in the list has the
            // same chance of being picked.
            String winner = membersList.get(rand.nextInt(membersList.size()));
            txtWinner.setText(winner);
        }
    }

}
