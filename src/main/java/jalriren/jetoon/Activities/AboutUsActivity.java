/*
 * Shows the app's about screen, laid out right to left, with the installed version name read from
 * the package manager and a button that opens a support chat link.
 */
package jalriren.jetoon.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import jalriren.jetoon.R;

public class AboutUsActivity extends AppCompatActivity {

    private static final String TITLE_VERSION = "نسخه:";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        setTitle(R.string.title_activity_about_us);
        TextView lblVersion = (TextView) findViewById(R.id.lbl_version);
        try {
            // The version comes from this app's own PackageInfo and is added after the
            // TITLE_VERSION prefix. If the lookup throws, the exception is swallowed and the label
            // keeps its layout text.
            lblVersion.setText(TITLE_VERSION + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);

        }catch (Exception e){

        }
    }
    public void contactSupportClick(View view){
        try{
            // If no installed app handles ACTION_VIEW for this URI, startActivity throws
            // ActivityNotFoundException, and the catch below shows an error toast instead.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_support"));
            startActivity(browserIntent);
        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(),R.string.prompt_error,Toast.LENGTH_LONG).show();
        }
    }
}
