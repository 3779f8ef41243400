/*
 * Shows registration entries from a JSONArray, one row per entry with the competition title, the
 * competition and registration identifiers and the centre name. Each row also gets a status icon
 * and background chosen from "etatInscription". getView fetches the entry through getItem, which
 * returns null for a null array, an out-of-range position or a non-object entry, and binds fields
 * only when an object comes back. Rows are recycled through a holder that caches all six child
 * views.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bf.mfptps.econcoursbf.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class InscriptionAdapter extends BaseAdapter {

    private Context context ;
    private JSONArray items;
    private LayoutInflater inflater;

    public InscriptionAdapter(Context context, JSONArray items) {
        this.context =context;    inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items=items;
    }

    @Override
    public JSONObject getItem(int pos) {

        if(items!=null)
            return items.optJSONObject(pos);
        else
            return null;
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @SuppressLint("WrongViewCast")
    @Override
    public View getView(int pos, View vue, ViewGroup container) {
        final View view;
        InscriptionHolder holder;

        final JSONObject jsonObject = getItem(pos);

        // The holder keeps the four text views, the status icon and the row layout so a recycled
        // row is rebound without findViewById.
        if (null == vue) {
            LayoutInflater inflaters = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vue = inflater.inflate( R.layout.inscription_item, null);

            holder = new InscriptionHolder();
            holder.idConcours = (TextView) vue.findViewById(R.id.idConcours);
            holder.idInscription = (TextView) vue.findViewById(R.id.idInscription);
            holder.libelleCentre = (TextView) vue.findViewById(R.id.idlibelleCentre);
            holder.libelleConcours = (TextView) vue.findViewById(R.id.id_libConcours);
            holder.statusIcon = (ImageView) vue.findViewById(R.id.id_info);
            holder.row = (LinearLayout) vue.findViewById(R.id.id_listeinscriptions);

            view = vue;

            view.setTag(holder);
        }else{

            holder = (InscriptionHolder)vue.getTag();
            view = vue;
        }

      if(jsonObject!=null)
      {

          holder.libelleConcours.setText(jsonObject.optString("libelleConcours"));

          holder.idConcours.setText(jsonObject.optString("idConcours"));

          holder.idInscription.setText(jsonObject.optString("idInscription"));

          holder.libelleCentre.setText(jsonObject.optString("libelleCentre"));

          holder.row.setBackgroundColor(Color.TRANSPARENT);

          // Only the status string "4" gets the success icon and the fixed tinted background. Any
          // other value, including a missing field read as an empty string, gets the pending icon
          // and a transparent row. Both branches set icon and background, so a recycled row never
          // keeps the previous entry's status look.
          if(jsonObject.optString("etatInscription").equalsIgnoreCase("4"))
          {
              holder.statusIcon.setImageResource(R.mipmap.success);
              holder.row.setBackgroundColor(Color.parseColor("#ffdff0d8"));

          }else
          {
              holder.statusIcon.setImageResource(R.drawable.pending);
              holder.row.setBackgroundColor(Color.TRANSPARENT);
          }
      }

        return view;

    }


    public static class InscriptionHolder {
        TextView libelleCentre;
        TextView libelleConcours;
        TextView idConcours;
        TextView idInscription;
        ImageView statusIcon;
        LinearLayout row;

    }

    @Override
    public int getCount() {
        return items.length();
    }
}
