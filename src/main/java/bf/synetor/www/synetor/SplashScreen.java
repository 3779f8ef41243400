/*
 * Decides where the app goes at start-up. onCreate sends HomeDataTask to the homeData service.
 * When the first JSON entry parses, it is kept in the static homeData, and its androidVersion and
 * androidPackage fields choose between TestVersionActivity and LoginActivity. If any step of that
 * parse fails, BaseUrlTask fetches a new server address from baseUrlService, stores it through
 * setBaseUrl and opens TestVersionActivity.
 */
package bf.synetor.www.synetor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import bf.mfptps.econcoursbf.R;

import java.net.URL;
import java.net.URLDecoder;

import okhttp3.Request;
import okhttp3.Response;

import app.synetor.AppHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreen extends Activity {
	public static String currentVersion="5.5";
	public static String latestVersion="";
	public static String androidPackage="";
	Boolean serverReachable =false;
	public static JSONObject homeData;
	public static String infoRapide;
	public static String baseUrlService="http://203.0.113.2:7411/stgv/baseurl.php";
	/**
	 * URL-decodes the text and accepts it only if it builds both a URL and a URI; only then does
	 * it become AppHelper.serverUrlAlt. For a status reply like "1" the URL constructor throws, so
	 * false is returned and the old address stays.
	 */
	public static boolean setBaseUrl(String baseUrl){
		try {
			baseUrl=URLDecoder.decode(baseUrl,"UTF-8");
			URL u = new URL(baseUrl);
			u.toURI(); 
            AppHelper.serverUrlAlt=baseUrl;
            return true;
        } 
		catch (Exception e) {
            return false;
        }

     }

	// Compares dotted version numbers part by part, so "5.10" is newer than "5.5"
	public static int compareVersions(String version, String other){
		String[] parts=version.split("\\."), otherParts=other.split("\\.");
		for(int i=0;i<Math.max(parts.length,otherParts.length);i++){
			// Missing parts count as 0, so "5.5" equals "5.5.0". For "5.5.1" against "5.5", the
			// first difference is at index 2 (1 vs 0), giving a positive result. A non-numeric
			// part throws NumberFormatException.
			int diff=Integer.compare(i<parts.length?Integer.parseInt(parts[i]):0, i<otherParts.length?Integer.parseInt(otherParts[i]):0);
			if(diff!=0) return diff;
		}
		return 0;
	}

	/**
	 * Sends a GET and returns the body on HTTP 200, "1" for other statuses and "10" on any
	 * exception. Neither code is a JSON array, so both end in HomeDataTask's catch.
	 */
	public String requestHomeData(String url){
		Request httpRequest=null;
		String result="";
		Request.Builder builder= new Request.Builder().header("Content-Type","application/x-www-form-urlencoded");
		httpRequest=builder.url(url).build();
		try {
			Response response = null;
			// Get client and make request
			response = AppHelper.getHttpClient().newCall(httpRequest).execute();
			try{
				serverReachable=(response.code()==200);
				if (response.code()==200){
					result= response.body().string();
				}
				else
					result="1";
			}
			finally{
				if(response != null)
					try {
						response.close();
					} catch(Throwable ignore) {}
			}
		} catch (Exception e) {
			System.out.println("/////////////////////////////////////////////////"+e.getMessage());
			result="10";
		}
		return result;
	}
	class BaseUrlTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			String url=params[0];
			return requestHomeData(url);
		}
		@Override
		protected void onPostExecute(String result) {
			// The result of setBaseUrl is ignored, so TestVersionActivity opens whether or not a
			// new address was accepted.
			setBaseUrl(result);
			Intent nextActivity = new Intent(getApplicationContext(), TestVersionActivity.class);
			startActivity(nextActivity);
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	class HomeDataTask extends AsyncTask<String, String, String>{
		JSONArray jsonArray = null;
		ProgressDialog progressDialog=new ProgressDialog(SplashScreen.this);
		
		@Override
		protected String doInBackground(String... params) {
			String url=params[0];
			return requestHomeData(url);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("reclamation",result.toString());
			progressDialog.dismiss();
			try{
				jsonArray=new JSONArray(result);
				JSONObject jsonObject=new JSONObject(jsonArray.get(0).toString());
				homeData=new JSONObject(jsonArray.get(0).toString());
				latestVersion=jsonObject.optString("androidVersion");
				androidPackage=jsonObject.optString("androidPackage");	
				Intent nextActivity;
				// The update screen is chosen only when a version is published, it compares
				// greater than currentVersion, and the package text contains http in any letter
				// case. For example, "5.6" against "5.5" with an http link qualifies.
				if(!latestVersion.equalsIgnoreCase("") && compareVersions(latestVersion,currentVersion)>0 && androidPackage.toUpperCase().contains("HTTP")){
					SplashScreen.this.finish();
				    nextActivity = new Intent(getApplicationContext(), TestVersionActivity.class);
				}
				else{
					SplashScreen.this.finish();
				    nextActivity = new Intent(getApplicationContext(), LoginActivity.class);
				}
				startActivity(nextActivity);
			}catch (Exception e) {
				//serveur principale injoignable ==> le serveur de secours
				new BaseUrlTask().execute(baseUrlService);
				// The splash finishes at once, and the still-running BaseUrlTask starts the next
				// screen when it completes.
				SplashScreen.this.finish();
		    }
		super.onPostExecute(result);
	  }

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage(getResources().getString(R.string.progressMessage));
			super.onPreExecute();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		new HomeDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppHelper.serverUrlAlt+"econcourswebservice/webresources/inscriptionService/homeData");
		
	}

}
