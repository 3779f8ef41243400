/*
 * Lists messages from a JSONArray, each row showing an entry's "msg" text, its "date_envoi" value
 * as given, and a 1-based row counter. Rows are recycled through a holder caching the three text
 * views. getItem returns null when the array is null, the position is out of range or the entry is
 * not an object, and in that case no field is rebound.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bf.mfptps.econcoursbf.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaiementAdapter extends BaseAdapter {

    private Context context ;
    private JSONArray items;
    private LayoutInflater inflater;

    public PaiementAdapter(Context context, JSONArray items) {
        this.context =context;    inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items=items;
    }

    @Override
    public JSONObject getItem(int pos) {

        // A null array gives null; optJSONObject also gives null for a bad position or a
        // non-object entry.
        if(items!=null)
            return items.optJSONObject(pos);
        else
            return null;
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int pos, View vue, ViewGroup container) {
        final View view;
        PaiementHolder holder;

        final JSONObject jsonObject = getItem(pos);

        if (null == vue) {
            LayoutInflater inflaters = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vue = inflater.inflate( R.layout.paiement_item, null);

            holder = new PaiementHolder();
            holder.date = (TextView) vue.findViewById(R.id. id_date);
            holder.message = (TextView) vue.findViewById(R.id. id_message);
            holder.counter = (TextView) vue.findViewById(R.id. id_compteur);
            view = vue;

            view.setTag(holder);
        }else{

            holder = (PaiementHolder)vue.getTag();
            view = vue;
        }

      if(jsonObject!=null)
      {

          holder.message.setText(jsonObject.optString("msg"));

          holder.date.setText(jsonObject.optString("date_envoi"));

          // The counter is the list position plus one, so the first row shows "1"; it follows
          // display order, not any field of the entry.
          holder.counter.setText(""+(pos+1));
      }

        return view;

    }


    public static class PaiementHolder {
        TextView message;
        TextView date;
        TextView counter;

    }

    @Override
    public int getCount() {
        return items.length();
    }
}
