/*
 * Lists HTML snippets, each rendered in its own WebView row with a transparent background. For
 * fast scrolling it takes its section labels from SideSelector.indexLabels.
 */
package com.mitevan.dailylearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.customUI.SideSelector;

import java.util.List;

public class ShenlunInfoAdapter extends ArrayAdapter implements SectionIndexer {
    List<String> items;
    /**
     * Shared by every getView call and reset on each one; it holds only the row being filled.
     */
    ViewHolder holder;

    public ShenlunInfoAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        this.items = objects;
    }

    class ViewHolder {
        WebView webView;
    }

    public String getItemText(int position) {
        return (String) super.getItem(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

    @Override
    public int getPositionForSection(int section) {
        // Spreads the sections evenly over the rows: with 100 rows and 4 sections, section 1 maps
        // to row 25 and section 3 to row 75.
        return (int) (getCount() * ((float) section / getSections().length));
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[SideSelector.indexLabels.size()];
        for (int i = 0; i < SideSelector.indexLabels.size(); i++)
            sections[i] = String.valueOf(SideSelector.indexLabels.get(i));

        return sections;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The fresh holder is used only for a newly inflated row; in both cases it is then
        // replaced by the holder read from the tag.
        this.holder = new ViewHolder();

        if (convertView == null) {

            convertView = LayoutInflater.from(this.getContext()).inflate(
                    R.layout.shenlun_info_item, null);

            this.holder.webView = (WebView) convertView
                    .findViewById(R.id.shenlun_infoitem);

            convertView.setTag(this.holder);
        }
        this.holder = (ViewHolder) convertView.getTag();

        this.holder.webView.loadDataWithBaseURL(null, this.items.get(position),
                "text/html", "UTF-8", null);
        // Colour 0 and alpha 0 make the WebView see-through so the row's own background shows.
        this.holder.webView.setBackgroundColor(0);
        this.holder.webView.getBackground().setAlpha(0);

        return convertView;
    }

}
