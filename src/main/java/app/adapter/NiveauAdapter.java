/*
 * Lists level entries from a JSONArray, rendering each entry's "libelle" field as HTML in a single
 * TextView per row. A null array is treated as empty by getCount and getItem.
 */
package app.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bf.synetor.www.synetor.CategorieConcoursOuvert;
import bf.mfptps.econcoursbf.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class NiveauAdapter extends BaseAdapter {

    JSONArray items;
    private CategorieConcoursOuvert activity;
    private LayoutInflater inflater;


    public NiveauAdapter(CategorieConcoursOuvert activity, JSONArray items) {
        this.activity = activity;
        this.items=items;

    }


    @Override
    public JSONObject getItem(int pos) {

        if(items==null)
            return null;
        return items.optJSONObject(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Ids equal positions, so an entry's id changes if the array is reordered.
        return pos;
    }

    @Override
    public View getView(int pos, View vue, ViewGroup parent) {

        final View view;
        NiveauHolder holder;

        final JSONObject jsonObject = getItem(pos);

        // The inflater is looked up from the activity only when a new row must be inflated, and
        // the row's TextView is cached in a holder set as its tag so recycled rows are rebound
        // directly.
        if (null == vue) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vue = inflater.inflate(R.layout.item_niveau, null);

            holder = new NiveauHolder();
            holder.name = (TextView) vue.findViewById(R.id.id_nom);
            view = vue;

            view.setTag(holder);

        } else {
            holder = (NiveauHolder) vue.getTag();
            view = vue;
        }

        final int sdk = android.os.Build.VERSION.SDK_INT;

        // Compact-mode HTML parsing is used from API N up; lower levels, API M included, use the
        // one-argument fromHtml.
        if(sdk >= Build.VERSION_CODES.M)
            holder.name.setText(sdk >= Build.VERSION_CODES.N ? Html.fromHtml(jsonObject.optString("libelle"), Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(jsonObject.optString("libelle")));
        else
            holder.name.setText(Html.fromHtml(jsonObject.optString("libelle")));

        return vue;

    }

    public static class NiveauHolder {
        TextView name;

    }

    @Override
    public int getCount() {

        if(items==null)
            return 0;
        return items.length();
    }
}
