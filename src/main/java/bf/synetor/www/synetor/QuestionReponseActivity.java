/*
 * Loads question/answer entries from the web service into a list whose answers open and close on
 * tap. onCreate wires the views and starts a QuestionLoadTask. The task fetches through
 * postRequest, which records the outcome in the shared requestSucceeded field. onPostExecute then
 * either caches the fresh JSON under QUESTION_STRING or falls back to the cached copy. The
 * no-connection panel, whose refresh text starts a new load, stays visible unless that JSON parses
 * and its first entry has a question.
 */
package bf.synetor.www.synetor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bf.mfptps.econcoursbf.R;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import app.adapter.QuestionReponseAdapter;

import app.synetor.AppHelper;

import org.json.JSONArray;

public class QuestionReponseActivity extends AppCompatActivity {
	
	public ListView listView;
	TextView refreshView;
	LinearLayout noConnectionView;
	/**
	 * postRequest writes this on the background thread, and onPostExecute reads it afterwards on
	 * the UI thread to pick between fresh and cached data.
	 */
	boolean requestSucceeded=false;
	View.OnClickListener refreshClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Each tap creates a new task because an AsyncTask runs only once. This one uses the
			// default execute(), while onCreate uses the pool executor.
			new QuestionLoadTask().execute();
		}
		
	};

	/**
	 * Sends a GET, since no body is attached. Returns the body on HTTP 200, "1" for any other
	 * status and "10" on IOException; only HTTP 200 sets requestSucceeded to true.
	 */
	public String postRequest(String url){
		Request httpRequest=null;
		String result="";
		Request.Builder builder= new Request.Builder().header("Content-Type","application/x-www-form-urlencoded");
		httpRequest=builder.url(url).build();

		try {
			Response response = null;
			// Get client and make request
			response = AppHelper.getHttpClient().newCall(httpRequest).execute();
			try{
				requestSucceeded=(response.code()==200);
				if (response.code()==200){
					result= response.body().string();
				}
				else
					result="1";
			}
			finally{
				// Closes the response whether or not reading the body worked, and close errors are
				// swallowed so they never replace the result.
				if(response != null)
					try {
						response.close();
					} catch(Throwable ignore) {}
			}
		} catch (IOException e) {
			System.out.println("/////////////////////////////////////////////////"+e.getCause());
			requestSucceeded=false;
			result="10";
		}
		return result;
	}
	class QuestionLoadTask extends AsyncTask<String, String, String>{
		JSONArray jsonArray = null;
		ProgressDialog progressDialog=new ProgressDialog(QuestionReponseActivity.this);
		
		@Override
		protected String doInBackground(String... params) {
			
			return postRequest(AppHelper.serverUrlAlt+"econcourswebservice/webresources/inscriptionService/listeQuestionsReponses");
			
		}

		

		@Override
		protected void onPostExecute(String result) {
			// The task can finish after the activity is gone, so the dismiss is skipped once it is
			// destroyed.
			if (!isDestroyed()) progressDialog.dismiss();
			noConnectionView.setVisibility(View.VISIBLE);
			try{
				String json;
				// On failure the last good payload stored under QUESTION_STRING is shown instead,
				// so the list still fills offline after one successful load.
				if (!requestSucceeded){
					json=AppHelper.getPreference(getApplicationContext(), "QUESTION_STRING");
				}
				else{
					AppHelper.savePreference(getApplicationContext(), "QUESTION_STRING", result.toString());
					json=result;
				}
				
			jsonArray = new JSONArray(json);
			// An empty array or a first entry without a question key throws here. The catch then
			// leaves the panel visible.
			if(jsonArray.getJSONObject(0)!=null && jsonArray.getJSONObject(0).getString("question")!=null){
				QuestionReponseAdapter adapter= new QuestionReponseAdapter(QuestionReponseActivity.this, jsonArray);
				listView.setAdapter(adapter);
				noConnectionView.setVisibility(View.GONE);
			}
			else{
				noConnectionView.setVisibility(View.VISIBLE);
			}
	 } catch (Exception e) {
		 noConnectionView.setVisibility(View.VISIBLE);
	   }
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage(getResources().getString(R.string.progressMessage));
			progressDialog.show();
			super.onPreExecute();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitiy_question_reponse);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		listView=(ListView) findViewById(R.id.list);
		
		refreshView=(TextView) findViewById(R.id.id_qr_refresh);
		refreshView.setOnClickListener(refreshClickListener);
		
		noConnectionView=(LinearLayout) findViewById(R.id.id_qr_noconnexion);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the tapped row's answer between VISIBLE and GONE.
				TextView rep=(TextView) view.findViewById(R.id.idreponse);
				int visibilite=View.VISIBLE;
				if(rep.getVisibility() == View.VISIBLE)
					visibilite=View.GONE;
				rep.setVisibility(visibilite);
				
			}
		});
		new QuestionLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		
		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()){
		// Up behaves like back; the menu item opens Home and finishes this screen.
		case android.R.id.home:
			onBackPressed();
		    break;
		case R.id.id_menu:
			Intent next =new Intent(getApplicationContext(), Home.class);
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
