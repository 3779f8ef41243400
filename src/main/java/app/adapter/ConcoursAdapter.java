/*
 * Backs a searchable list of competitions held in a JSONArray, showing each entry's
 * "libelleConcours" field rendered as HTML in one TextView per row. The full array stays in items
 * while filteredItems holds what the list shows, and every query is matched against items, so
 * successive queries never narrow each other. getCount, getItem and getView read only
 * filteredItems, which publishResults replaces before calling notifyDataSetChanged.
 */
package app.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import bf.synetor.www.synetor.ConcoursOuverts;
import bf.mfptps.econcoursbf.R;

import java.text.Normalizer;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConcoursAdapter extends BaseAdapter implements Filterable {

    JSONArray items;
    /**
     * Starts as the same instance as items, so the full list shows until a filter pass completes.
     */
    JSONArray filteredItems = null;
    private ConcoursOuverts activity;
    private LayoutInflater inflater;

    private Filter filter = new ConcoursFilter();


    @Override
    public Filter getFilter() {
        return filter;
    }

    // Filtre sur la liste
    private class ConcoursFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            constraint = constraint.toString().toLowerCase();

            FilterResults result = new FilterResults();

            try
            {
                final JSONArray items = ConcoursAdapter.this.items;

                // Prends le nombre d'éléments dans la liste d'origine
                final int count = items.length();

                final JSONArray filteredList = new JSONArray();

                for (int i = 0; i < count; i++) {
                    String filterableString = items.getJSONObject(i).optString("libelleConcours");
                    // Both sides are stripped of accents and uppercased, so a title "Ingénieur"
                    // becomes "INGENIEUR" and the query "ingé" becomes "INGE", which it contains;
                    // a missing title reads as an empty string.
                    if (normalize(filterableString) .contains(normalize(constraint.toString()))) {
                        filteredList.put(items.getJSONObject(i));
                    }
                }

                // This method runs on the filter's worker thread, so the shown array is only
                // replaced later, on the UI thread, in publishResults.
                result.values = filteredList;
                result.count = filteredList.length();

            }catch(JSONException ex ){

                ex.printStackTrace();

            }

            return result;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {


            try{

                // Rebuilding the array from its JSON text gives the adapter its own copy of the
                // matching objects; notifyDataSetChanged then makes the list re-query getCount and
                // getView.
                filteredItems  = new JSONArray(results.values.toString());
                notifyDataSetChanged();


            }catch(JSONException ex ){

                ex.printStackTrace();

            }

        }

    }

    public ConcoursAdapter(ConcoursOuverts activity, JSONArray items) {
        this.activity = activity;
        this.items=items;    this.filteredItems=items;
    }

    /**
     * NFD splits each accented letter into a base letter and combining marks, which the regex
     * removes; Locale.ROOT keeps the uppercasing the same whatever the device language.
     */
    private static String normalize(String input) {
        return Normalizer.normalize(input, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")  // Supprimer les accents
                .toUpperCase(Locale.ROOT);
    }


    @Override
    public JSONObject getItem(int pos) {

        if(filteredItems==null)
            return null;
        return filteredItems.optJSONObject(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View vue, ViewGroup parent) {

        final View view;
        ConcoursHolder holder;

        final JSONObject jsonObject = getItem(pos);

        // A row is inflated only when no recycled view is offered, and its TextView is cached in a
        // holder stored as the tag.
        if (null == vue) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vue = inflater.inflate(R.layout.item_concours, null);

            holder = new ConcoursHolder();
            holder.name = (TextView) vue.findViewById(R.id.id_nom);
            view = vue;

            view.setTag(holder);

        } else {
            holder = (ConcoursHolder) vue.getTag();
            view = vue;
        }

        final int sdk = Build.VERSION.SDK_INT;

        // The compact-mode fromHtml is used only from API N up; API M and below take the
        // one-argument form.
        if(sdk >= Build.VERSION_CODES.M)
             holder.name.setText(sdk >= Build.VERSION_CODES.N ? Html.fromHtml(jsonObject.optString("libelleConcours"), Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(jsonObject.optString("libelleConcours")));
        else
            holder.name.setText(Html.fromHtml(jsonObject.optString("libelleConcours")));
        return vue;

    }

    public static class ConcoursHolder {
        TextView name;

    }

    @Override
    public int getCount() {
        if(filteredItems==null)
            return 0;
        return filteredItems.length();
    }
}
