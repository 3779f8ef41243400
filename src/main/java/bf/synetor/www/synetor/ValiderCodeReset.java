/*
 * Lets the user confirm a phone number with a four-digit code before opening the Reinitialise
 * screen. On creation, and again on demand, SendCodeTask generates a random code, registers an
 * SMSReceiver and posts the code with the app signature to the server, which texts it to the
 * number in the "tel" extra. The typed value is accepted when it matches generatedCode, or when it
 * matches verifiedCode, which onReceived fills from an SMS caught by the retriever. The "infoUser"
 * extra is passed on unchanged to the next screen.
 */
package bf.synetor.www.synetor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.synetor.AppHelper;
import app.synetor.AppSignatureHelper;

import bf.synetor.www.utils.SMSReceiver;
import bf.mfptps.econcoursbf.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.SecureRandom;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ValiderCodeReset extends AppCompatActivity  implements SMSReceiver.SmsCallback {


    TextView validateButton,backButton;
    ProgressDialog progressDialog;
    EditText codeInput;
    Button requestCodeButton;
    LinearLayout infoLayout;
    TextView infoText;
    String userInfo;
    String appSignature;
    /**
     * Both codes start empty, so validation fails until a code is generated or received. Each
     * SendCodeTask run replaces generatedCode, so only the most recently sent code matches.
     */
    String verifiedCode="";
    String generatedCode="";

    private SMSReceiver smsReceiver;

    View.OnClickListener clickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // && binds tighter than ||, so either test alone is enough: the input equals a
                // four-character generatedCode, or it equals a non-empty verifiedCode.
                case R.id.id_insc_btn_valider_code:
                    //tester ici le code
                    if(generatedCode.length()==4&&generatedCode.equals(codeInput.getText().toString())||
                            (!verifiedCode.isEmpty()&&verifiedCode.equals(codeInput.getText().toString()))){
                        final Intent mainIntent = new Intent(getApplicationContext(), Reinitialise.class);
                        mainIntent.putExtra("infoUser", userInfo);
                        // The activity finishes before Reinitialise starts, so going back skips
                        // this screen.
                        ValiderCodeReset.this.finish();
                        ValiderCodeReset.this.startActivity(mainIntent);
                    }else{
                        Toast.makeText(getApplicationContext(),"code non valide veuillez saisir un autre code",Toast.LENGTH_LONG).show();}
                    break;
                case R.id.id_obtenir_code:
                    // A new code is sent only while no code of four or more characters has come in
                    // by SMS. Sending replaces generatedCode, so a code typed from an earlier SMS
                    // stops matching.
                    if(verifiedCode.length()<4){new SendCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppHelper.serverUrlAlt +"econcourswebservice/webresources/inscriptionService/confirmeMessage");
                    }else{
                        Toast.makeText(getApplicationContext(),"Vous avez déjà un code de validation, veuillez valider votre inscription", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.id_insc_btn_prec_code:
                    ValiderCodeReset.this.finish();
                    break;
            }
        }
    };
    /**
     * Any receiver left from an earlier request is unregistered first, so repeated sends never
     * leave two receivers registered. The receiver is registered before the retriever client
     * starts, so an SMS that arrives quickly is still caught. The result of the start task is
     * ignored, and any exception is only printed.
     */
    private void startSmsRetriever() {

        try {
            if(smsReceiver != null) unregisterReceiver(smsReceiver);
            smsReceiver = new SMSReceiver();
            smsReceiver.setCallback(this);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            registerReceiver(smsReceiver, intentFilter);

            Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();

            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_valider_inscription);
        // Only the first signature hash is used. It goes at the end of the SMS so that the SMS
        // Retriever API delivers the message to this app.
        appSignature = new AppSignatureHelper(this).getAppSignatures().get(0);
        progressDialog = new ProgressDialog(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        validateButton = (TextView)findViewById(R.id.id_insc_btn_valider_code);
        backButton = (TextView)findViewById(R.id.id_insc_btn_prec_code);
        codeInput= (EditText) findViewById(R.id.id_ins_code_sms);
        requestCodeButton = findViewById(R.id.id_obtenir_code);
        infoLayout = findViewById(R.id.id_infoValidation);
        infoText =findViewById(R.id.id_infoValidationText);

        validateButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        requestCodeButton.setOnClickListener(clickListener);
        userInfo=getIntent().getStringExtra("infoUser");
        // A code is sent as soon as the screen opens, without waiting for the button.
        new SendCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppHelper.serverUrlAlt +"econcourswebservice/webresources/inscriptionService/confirmeMessage");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
                case R.id.id_menu:
                    // Opens Home and finishes this activity, dropping the validation flow.
                    Intent intent = new Intent(getApplicationContext(), Home.class);
                    startActivity(intent);
                    finish();
                    onBackPressed();
                    break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onReceived(String otp) {
        // verifiedCode holds whatever AppHelper.extractCode returns. Once it has four or more
        // characters, the request button stops sending new codes.
        verifiedCode=AppHelper.extractCode(otp);
        codeInput.setText(verifiedCode);
        progressDialog.dismiss();
        infoLayout.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(),"numéro verifié ",Toast.LENGTH_LONG).show();
        // The receiver is dropped after the first SMS. Later messages are ignored until another
        // send registers a new one.
        if(smsReceiver != null){
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    public void onTimeout() { }

    @Override
    public void onError(String error) { }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is null here when onReceived has already unregistered the receiver, so that
        // receiver is not unregistered a second time.
        if(smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
    }

    /**
     * Runs a blocking POST and returns the body text only on HTTP 200. Any other status, or an
     * IOException, yields "0", which onPostExecute treats as failure. The try-with-resources
     * closes the response on every path.
     */
    public String postRequest(String postUrl, RequestBody postBody) {

        Request request = new Request.Builder()
                .header("Content-Type","application/x-www-form-urlencoded ;charset=utf-8")
                .url(postUrl)
                .post(postBody)
                .build();

        try (Response response = AppHelper.getHttpClient().newCall(request).execute()) {
            response.code();
            if(response.code() == HttpURLConnection.HTTP_OK){
                return response.body().string();
            }else{
                return "0";
            }
        }catch(IOException e){
            return "0";
        }
    }

    /**
     * onPreExecute runs on the UI thread and builds requestBody. doInBackground then posts that
     * body off the UI thread, so the body is always set before it is used.
     */
    class SendCodeTask  extends AsyncTask<String, String, String> {
        RequestBody requestBody;
        @Override
        protected String doInBackground(String... params) {
            return postRequest(params[0], requestBody);
        }
        @Override
        protected void onPostExecute(String result) {
            // The send counts as done only when the reply is exactly "true" or "200". Anything
            // else, including the "0" from postRequest, shows a retry toast.
            if("true".equals(result.toString())||"200".equals(result)){
                progressDialog.dismiss();
                infoLayout.setVisibility(View.VISIBLE);
                infoText.setText("Veuillez patienter un instant... \n  un code est envoyé sur votre numéro de téléphone");
            } else {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),"Echec Veuillez réessayer",Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            infoLayout.setVisibility(View.GONE);
            SecureRandom rand = new SecureRandom();
            // nextInt(8999) gives 0..8998, so adding 1000 yields 1000..9998; for example, 0
            // becomes "1000". The code therefore always has four digits, which the length check in
            // validation relies on.
            int randomNum = rand.nextInt(9999 - 1000) + 1000;
            generatedCode  =""+randomNum;
            // The retriever starts before the request goes out, so it is already listening when
            // the SMS arrives.
            startSmsRetriever();
            // The message carries generatedCode, with the "<#> " prefix and the trailing app hash
            // of the SMS Retriever format. Typing the code and retrieving it automatically
            // therefore give the same value.
            requestBody=new FormBody.Builder()
                    .add("message","<#> "+getResources().getString(R.string.codeActivationMessage)+" "+generatedCode +" "+appSignature)
                    .add("telephone",getIntent().getStringExtra("tel")).build();
            progressDialog.setMessage(getResources().getString(R.string.progressMessage)+"\n Un code de vérification vous sera envoyé sur votre numéro :\n"+getIntent().getStringExtra("tel").toString());
            progressDialog.show();
            // The dialog cannot be dismissed by the user; it stays up until onPostExecute or
            // onReceived closes it.
            progressDialog.setCancelable(false);
            super.onPreExecute();
        }
    }



}
