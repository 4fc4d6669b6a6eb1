/*
 * Checks a mobile number through the eid request, then asks whether the returned ssn belongs to a
 * confirmed buyer. sendToEID reads the number and calls eid, whose response supplies the ssn.
 * checkIfRegisteredPeiUser then fetches the confirmation flag and, only when confirmed, the email.
 * onCheckRegistered passes these to SkilrikiRegisterActivity. A request error or a missing
 * response field shows the same failure text and hides the spinner.
 */
package quatatix.is.pei;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONObject;

public class SkilrikiActivity extends AppCompatActivity{

    AVLoadingIndicatorView loading = null;
    /**
     * Shared across the two request callbacks. kennitala is set by the first response, registered
     * and email by the second, and onCheckRegistered reads all of them together with mobile.
     */
    String mobile = null;
    String kennitala = null;
    boolean registered = false;
    String email = null;
    EditText etMobile = null;
    TextView tvErrorMessage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skilriki);

        loading = (AVLoadingIndicatorView)findViewById(R.id.loading);
        etMobile = (EditText)findViewById(R.id.etMobile);
        tvErrorMessage = (TextView)findViewById(R.id.errorMessage);
    }

    public void sendToEID(View view){
        loading.show();
        mobile = etMobile.getText().toString();

        eid(mobile);
    }

    public void eid(String mobile){
        // Each call creates its own request queue.
        RequestQueue queue = Volley.newRequestQueue(this);
        // A 60000 ms (60 s) timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        // The number is URL-encoded into the query string; the other parameters are fixed.
        String url = "https://eidapi.paylo.example/api/authorization?phonenumber=" + Uri.encode(mobile)+"&serviceId=1&message=Au%C3%B0kenning%20fyrir%20Paylo%20App";


        JsonObjectRequest jsonObjectRequest =  new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {

                try{
                    // getString throws if ssn is missing, which lands in the catch below. On
                    // success the spinner stays visible until the second request finishes.
                    kennitala = response.getString("ssn");
                    checkIfRegisteredPeiUser(kennitala);
                }catch (Exception e){
                    tvErrorMessage.setText("Ekki tókst að auðkenna notanda");
                    loading.hide();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.hide();
                tvErrorMessage.setText("Ekki tókst að auðkenna notanda");
            }
        });
        jsonObjectRequest.setRetryPolicy(policy);
        queue.add(jsonObjectRequest);
    }

    public void onEIDSuccess(String kt){
        Intent intent = new Intent(SkilrikiActivity.this, SkilrikiRegisterActivity.class);
        intent.putExtra("ssn", kt);
        intent.putExtra("mobile", mobile);
        startActivity(intent);
    }

    public void checkIfRegisteredPeiUser(String kt){
        RequestQueue queue = Volley.newRequestQueue(this);
        DefaultRetryPolicy policy = new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        // The kennitala is URL-encoded as a path segment.
        String url = "https://appapi.paylo.example/api/buyers/"+ Uri.encode(kt) + "/isconfirmed";


        JsonObjectRequest jsonObjectRequest =  new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try{
                    // getBoolean throws if isConfirmed is missing. email is read only when
                    // confirmed, so an unconfirmed reply needs no email field.
                    registered = response.getBoolean("isConfirmed");
                    if(registered){
                        email = response.getString("email");
                    }
                    onCheckRegistered();
                }catch (Exception e){
                    tvErrorMessage.setText("Ekki tókst að auðkenna notanda");
                }


                // Runs after either outcome of the parse, once the next activity has started or
                // the error text has been set.
                loading.hide();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.hide();
                tvErrorMessage.setText("Ekki tókst að auðkenna notanda");
            }
        });
        jsonObjectRequest.setRetryPolicy(policy);
        queue.add(jsonObjectRequest);


    }

    public void onCheckRegistered(){
        // registered is always passed. email is added only when registered is true, so it is
        // absent from the extras otherwise.
        Intent intent = new Intent(SkilrikiActivity.this, SkilrikiRegisterActivity.class);
        intent.putExtra("ssn", kennitala);
        intent.putExtra("mobile", mobile);
        intent.putExtra("registered", registered);
        if(registered) {
            intent.putExtra("email", email);
        }
        startActivity(intent);
    }
}
