/*
 * Lists contact e-mail addresses from a JSONArray, one TextView per row showing each entry's
 * "valeur" string. The inflater is created once in the constructor, and rows are recycled through
 * a holder kept in the view tag. getCount reads items directly, so the array passed in must not be
 * null.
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
import org.json.JSONException;

public class ContactMailAdapter extends BaseAdapter {

    private Context context;
    private JSONArray items;
    private LayoutInflater inflater;


    public ContactMailAdapter(Context context,  JSONArray items) {
        inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, and getItemId returns 0 for all, so list callbacks get
        // no entry object or distinct id from this adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View vue,  ViewGroup parent) {

        ContactHolder holder;

        final View view ;

        // A row is inflated only when no recycled view is given, with its TextView cached in the
        // tag.
        if (null == vue) {
            vue = inflater.inflate( R.layout.contact_mail_item, null);

            holder = new ContactHolder();
            holder.mail = (TextView) vue.findViewById(R.id. id_mail_adresse);
            view = vue;

            view.setTag(holder);
        }else{

            holder = (ContactHolder)vue.getTag();
            view = vue;
        }

        // If the entry is not an object or has no "valeur", the row is left empty.
        try {
            holder.mail.setText(items.getJSONObject(position).getString("valeur"));
        } catch (JSONException e) {
            holder.mail.setText("");
        }

        return view;

    }


    public static class ContactHolder {
        TextView mail;

    }

}
