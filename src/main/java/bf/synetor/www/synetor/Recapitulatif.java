/*
 * Shows a read-only summary of a registration form. Every value arrives as an Intent extra and is
 * copied into a TextView, except the degree title, which is read from the saved info_form
 * preference. Previous closes the summary and goes back to the caller. Next opens Payement and
 * keeps this screen on the stack. The id views are never added to the layout and only hold the ids
 * that came with the labels.
 */
package bf.synetor.www.synetor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bf.synetor.www.payement.Payement;
import bf.mfptps.econcoursbf.R;

import app.synetor.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Recapitulatif extends AppCompatActivity {
	TextView concoursView;
	/**
	 * Created in onCreate instead of being found in the layout, so it is never displayed. The same
	 * holds for idCentreView, idNiveauView and idDomaineView.
	 */
	TextView idConcoursView;
	TextView centreView;
	TextView idCentreView;
	TextView nomView;
	TextView prenomView;
	TextView sexeView;
	TextView dateNaissanceView;
	TextView lieuNaissanceView;
	TextView cnibView;
	TextView cnibDateView;
	TextView tel1View;
	TextView tel2View;
	TextView mailView;
	TextView etablissementView;
	TextView referenceView;
	TextView diplomaDateView;
	TextView niveauView;
	TextView domaineView;
	TextView idDomaineView;
	TextView idNiveauView;
	TextView intituleView;

	private Button nextButton;
	private Button previousButton;
	
	
	/**
	 * Both buttons share this listener, which dispatches on view id; any other id does nothing.
	 */
	View.OnClickListener navigationClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.id_btn_recap_prec:
				// Finishing returns to whichever screen started the summary.
				finish();
				break;
			case R.id.id_btn_recap_suiv:
				// Payement is started without finishing this activity, so going back from payment
				// lands on this summary again.
				Intent nextIntent=new Intent(getApplicationContext(), Payement.class);
				startActivity(nextIntent);
				break;
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recapitulatif);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		// Every field is read with getStringExtra, so a missing key gives null and the TextView
		// shows empty text.
		Intent intent=getIntent();
		
		
		concoursView=(TextView) findViewById(R.id.id_recap_concours);
		idConcoursView=new TextView(getApplicationContext());
		centreView=(TextView) findViewById(R.id.id_recap_centre);
		idCentreView=new TextView(getApplicationContext());
		nomView=(TextView) findViewById(R.id.id_recap_nom);
		prenomView=(TextView)findViewById(R.id.id_recap_prenom);
		sexeView=(TextView) findViewById(R.id.id_recap_sexe);
		dateNaissanceView=(TextView) findViewById(R.id.id_recap_date_naissance);
		lieuNaissanceView=(TextView) findViewById(R.id.id_recap_lieu_naissance);
		cnibView=(TextView) findViewById(R.id.id_recap_cnib);
		cnibDateView=(TextView) findViewById(R.id.id_recap_date_cnib);
		tel1View=(TextView) findViewById(R.id.id_recap_tel1);
		tel2View=(TextView) findViewById(R.id.id_recap_tel2);
		mailView=(TextView) findViewById(R.id.id_recap_mail);
		etablissementView=(TextView) findViewById(R.id.id_recap_etablissement);
		referenceView=(TextView) findViewById(R.id.id_recap_reference);
		diplomaDateView=(TextView) findViewById(R.id.id_recap_date_diplome);
		niveauView=(TextView) findViewById(R.id.id_recap_niveau);
		idNiveauView=new TextView(getApplicationContext());
		domaineView=(TextView) findViewById(R.id.id_recap_domaine);
		idDomaineView=new TextView(getApplicationContext());
		intituleView=(TextView) findViewById(R.id.id_recap_intitule);
		
		

		
		concoursView.setText(intent.getStringExtra("lb_concours"));
		idConcoursView.setText(intent.getStringExtra("id_concours"));
		centreView.setText(intent.getStringExtra("lb_centre"));
		idCentreView.setText(intent.getStringExtra("id_centre"));
		nomView.setText(intent.getStringExtra("e_nom"));
		prenomView.setText(intent.getStringExtra("e_prenom"));
		sexeView.setText(intent.getStringExtra("e_sexe"));
		dateNaissanceView.setText(intent.getStringExtra("e_date_naissance"));
		lieuNaissanceView.setText(intent.getStringExtra("e_lieu_naissance"));
		cnibView.setText(intent.getStringExtra("e_cnib1"));
		cnibDateView.setText(intent.getStringExtra("e_date_cnib"));
		tel1View.setText(intent.getStringExtra("e_tel1"));
		tel2View.setText(intent.getStringExtra("e_tel2"));
		mailView.setText(intent.getStringExtra("e_e_mail"));
		// Only the establishment and diploma reference pass through AppHelper.removeAccents; the
		// other values are shown exactly as received.
		etablissementView.setText(AppHelper.removeAccents(intent.getStringExtra("e_etablissement")));
		referenceView.setText(AppHelper.removeAccents(intent.getStringExtra("e_ref_diplome")));
		diplomaDateView.setText(intent.getStringExtra("e_date_diplome"));
		niveauView.setText(intent.getStringExtra("lb_niveau"));
		idNiveauView.setText(intent.getStringExtra("id_niveau"));
		domaineView.setText(intent.getStringExtra("lb_domaine"));
		idDomaineView.setText(intent.getStringExtra("id_domaine"));
		// Exactly one entry in ConcoursOuverts.domaineLabels hides the whole domain row; zero or
		// several entries keep it shown.
		if(ConcoursOuverts.domaineLabels.size()==1){
			((LinearLayout)findViewById(R.id.id_zone_recap_domaine)).setVisibility(View.GONE);
		}
		
		try {
			// The diploma title comes from the JSON saved under info_form, not from the Intent. If
			// that JSON fails to parse or lacks e_intitule_diplome, the JSONException is only
			// printed and the title stays empty.
			JSONObject jsonObject=new JSONObject(AppHelper.getPreference(getApplicationContext(), "info_form"));
			intituleView.setText(jsonObject.get("e_intitule_diplome").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		previousButton = (Button) findViewById(R.id.id_btn_recap_prec);
		nextButton = (Button) findViewById(R.id.id_btn_recap_suiv);
		
		previousButton.setOnClickListener(navigationClickListener);
		nextButton.setOnClickListener(navigationClickListener);
		
		
		
		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Up acts as back. The menu item opens Home and finishes this screen.
		switch(item.getItemId()){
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
