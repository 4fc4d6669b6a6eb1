/*
 * Landing screen shown before any sign-in, offering two login routes: the PIN screen
 * (`LoginActivity`) and the Skilriki screen (`SkilrikiActivity`). Tapping the `skilmalarInfo` text
 * opens a terms PDF in an external viewer. The Back key is swallowed, so this screen can only be
 * left through one of the login buttons.
 */
package quatatix.is.pei;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class FirstTimeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_time);

        TextView tv = (TextView) findViewById(R.id.skilmalarInfo);
        // The listener is attached in code rather than in the layout, and it hands the PDF address
        // to whichever app handles `ACTION_VIEW`.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/media/terms.pdf"));
                startActivity(browserIntent);
            }
        });
    }

    public void loginPin(View v){
        Intent intent = new Intent(this,LoginActivity.class);
        startActivity(intent);
    }

    public void loginSkilriki(View v){
        Intent intent = new Intent(this,SkilrikiActivity.class);
        startActivity(intent);
    }

    /**
     * Left empty on purpose, so the system does not pop this activity.
     */
    @Override
    public void onBackPressed() {
    }
}
