/*
 * Lists question-and-answer pairs from a JSONArray: each row shows the "question" field as plain
 * text and the "reponse" field parsed as HTML, so markup in answers is rendered rather than shown.
 * Rows are recycled through a holder caching both text views, and a null array counts as empty.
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

import bf.synetor.www.synetor.QuestionReponseActivity;
import bf.mfptps.econcoursbf.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionReponseAdapter extends BaseAdapter {

    JSONArray items;
    private QuestionReponseActivity activity;

    public QuestionReponseAdapter(QuestionReponseActivity activity, JSONArray items) {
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
        // Ids are the row positions.
        return pos;
    }

    @Override
    public View getView(int pos, View vue, ViewGroup parent) {

        final View view;
        final QuestionHolder holder;

        final JSONObject jsonObject = getItem(pos);

        if (null == vue) {
            // A local inflater is fetched from the activity only when no recycled view is
            // available.
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vue = inflater.inflate(R.layout.question_reponse_item, null);
            holder = new QuestionHolder();

            holder.question = (TextView) vue.findViewById(R.id.idquestion);
            holder.reponse = (TextView) vue.findViewById(R.id.idreponse);
            view = vue;

            view.setTag(holder);

        } else {
            holder = (QuestionHolder) vue.getTag();
            view = vue;
        }

        holder.question.setText(jsonObject.optString("question"));

        final int sdk = android.os.Build.VERSION.SDK_INT;

          // From API N the compact HTML mode is used, and earlier levels use the one-argument
          // fromHtml. A missing field reads as an empty string, giving an empty answer.
          holder.reponse.setText(sdk >= Build.VERSION_CODES.N ? Html.fromHtml(jsonObject.optString("reponse"), Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(jsonObject.optString("reponse")));

        return vue;

    }

    public static class QuestionHolder {
        TextView question;
        TextView reponse;

    }

    @Override
    public int getCount() {

        if(items==null)
            return 0;
        return items.length();
    }
}
