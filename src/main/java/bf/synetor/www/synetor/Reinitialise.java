/*
 * Lets a candidate set a new password. onCreate reads the infoUser JSON from the Intent, and
 * fillPhoneNumber takes the candidate id and phone from its first entry and locks the phone field.
 * Validate checks the two password fields with AppHelper.validatePasswords, then runs
 * ResetPasswordTask. That task builds the form on the UI thread, posts it through postForm and
 * reads back a status. "-1" or "0" shows a failure toast; anything else clears stored user data
 * and opens LoginActivity with the new credentials.
 */
package bf.synetor.www.synetor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bf.mfptps.econcoursbf.R;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.synetor.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class Reinitialise extends AppCompatActivity {
	EditText phoneInput;
	EditText passwordInput;
	EditText confirmPasswordInput;
	TextView validateButton;
	TextView infoLabel;
	String infoUser;
	/**
	 * Only fillPhoneNumber sets this and candidatePhone; both stay null if infoUser cannot be
	 * parsed.
	 */
	String candidateId;
	String candidatePhone;
	String updatePasswordUrl = AppHelper.serverUrlAlt + "econcourswebservice/webresources/inscriptionService/updatePassword";

	View.OnClickListener validateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.id_btn_valider) {
				// Nothing is sent unless AppHelper.validatePasswords returns true. The two fields,
				// the info label and the resources are all handed to it.
				if (AppHelper.validatePasswords(passwordInput, confirmPasswordInput, infoLabel, getResources())) {
					new ResetPasswordTask().execute(updatePasswordUrl);
				}
			}
		}
	};

	/**
	 * Returns the body on HTTP 200 and "-1" for any other status or an IOException, so the caller
	 * sees network failures and server errors the same way.
	 */
	public String postForm(String requestUrl, RequestBody postBody) {
		Request request;
		String result = "";
		Request.Builder requestBuilder = new Request.Builder().header("Content-Type", "application/x-www-form-urlencoded");
		request = requestBuilder.url(requestUrl).post(postBody).build();

		try {
			Response response = null;
			// Get client and make request
			response = AppHelper.getHttpClient().newCall(request).execute();
			try {
				// Process content
				if (response.code() == 200) {
						result = response.body().string();
				} else
					result = "-1";
			}finally{
				if(response != null) try{ response.close(); }catch(Throwable ignore){}
			}
		} catch (IOException e) {
			result = "-1";
		}

		return result;
	}

	class ResetPasswordTask extends AsyncTask<String, String, String> {
		ProgressDialog progressDialog = new ProgressDialog(Reinitialise.this);
		/**
		 * Built in onPreExecute, so the EditText values are read on the UI thread. doInBackground
		 * only sends it.
		 */
		RequestBody formBody;

		@Override
		protected String doInBackground(String... param) {
			String result = postForm(param[0], formBody);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			try {
				// Only "-1" and "0" count as failure. Any other reply, an empty body included,
				// takes the success branch.
				if (result.equals("-1")) {
					Toast.makeText(getApplicationContext(), "Echec  "+"Merci de réessayer", Toast.LENGTH_LONG).show();
				} else if (result.equals("0")) {
					Toast.makeText(getApplicationContext(), "Echec  "+"Merci de réessayer", Toast.LENGTH_LONG).show();
				}
				else {
					 // Drops the stored user info and form data before moving on to login with the
					 // new password.
					 AppHelper.clearPreference("KEY_INFO_USER");
					 AppHelper.clearPreference("info_form");
					Intent nextIntent = new Intent(getApplicationContext(), LoginActivity.class);
					nextIntent.putExtra("login", phoneInput.getText().toString());
					nextIntent.putExtra("password", passwordInput.getText().toString());
					startActivity(nextIntent);
					showStatusToast("Mot de passe réinitialisé avec succès", true);
				}
			} catch (Exception e) {
				// Any exception while handling the result ends in this generic connection-failure
				// toast.
				Toast.makeText(getApplicationContext(), "Echec connexion veuillez réessayer", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage(getResources().getString(R.string.progressMessage));
			progressDialog.show();
			// The password goes through AppHelper.md5 before sending. It travels with the
			// candidate id, the phone as login, and the device model and serial from AppHelper.
			formBody = new FormBody.Builder().add("idCandidat", candidateId).add("login", candidatePhone).add("password", AppHelper.md5(passwordInput.getText().toString())).add("model", AppHelper.deviceModel).add("serial", AppHelper.deviceSerial).build();
		}
	}

	void fillPhoneNumber() {
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(infoUser);
			// Only the first array entry is read. optString gives an empty string for a missing
			// key, while a JSONException is swallowed and leaves both fields null.
			candidateId = jsonArray.getJSONObject(0).optString("idCandidat");
			candidatePhone = jsonArray.getJSONObject(0).optString("tel");
			phoneInput.setText(candidatePhone);
			// Disabled so the login sent with the reset always matches the parsed record.
			phoneInput.setEnabled(false);
		} catch (JSONException e) {
		}
	}

	/**
	 * Builds a custom toast from R.layout.toast. It has a red background and the danger icon by
	 * default, and a green background and the success icon when status is true.
	 */
	public void showStatusToast(CharSequence toastText, Boolean status) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		String color = "#FF0000";
		if (status) {
			image.setImageResource(R.mipmap.success);
			color = "#3c763d";
		} else {
			image.setImageResource(R.mipmap.danger);
		}
		layout.setBackgroundColor(Color.parseColor(color));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(toastText);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
		toast.show();
		toast.show();
		toast.show();
		toast.show();
		toast.show();
		toast.show();
		toast.show();
		toast.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reinitialiser);

		phoneInput = (EditText) findViewById(R.id.id_saisie_tel);
		passwordInput = (EditText) findViewById(R.id.id_saisie_password);
		confirmPasswordInput = (EditText) findViewById(R.id.id_saisie_confirm_passord);
		validateButton = (Button) findViewById(R.id.id_btn_valider);
		infoLabel = (TextView) findViewById(R.id.label_info);
		infoUser = getIntent().getStringExtra("infoUser");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		validateButton.setOnClickListener(validateClickListener);
		// Called after the views are found, because it writes into phoneInput.
		fillPhoneNumber();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.id_menu:
			Intent next = new Intent(getApplicationContext(), Home.class);
			startActivity(next);
			finish();
			onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
