/*
 * Shows a JSONArray of areas as rows with a name and a check icon, and marks the row whose "name"
 * equals the string given to setSelectedArea. The night or day layout and the text colour come
 * from the "selMode" preference, which getView reads once per call.
 */
package com.mitevan.dailylearn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;

import org.json.JSONArray;
import org.json.JSONException;

public class AreaAdapter extends BaseAdapter {
    JSONArray areas = new JSONArray();
    String selectedArea;
    Context context;


    public AreaAdapter(Context context, JSONArray areas) {
        this.context = context;
        this.areas = areas;
    }

    /**
     * Takes effect on the next getView; nothing here asks the list to redraw. Passing null leaves
     * no row highlighted.
     */
    public void setSelectedArea(String area) {
        selectedArea = area;
    }

    @Override
    public int getCount() {
        return areas.length();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Read on every call, not only on inflation, because the unselected text colour below
        // depends on it even for recycled rows.
        int selMode = DailyLearnApp.storePrefs.getInt("selMode", 0);


        if (convertView == null) {
            if (selMode == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_area,null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.night_item_area,null);
            }
            holder = new ViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.tvArea);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            String name = areas.getJSONObject(position).getString("name");
            holder.nameView.setText(name);

            // Both branches set the colour and the icon visibility, so a recycled row that was
            // highlighted does not carry its blue text or check mark into an unselected position.
            if (selectedArea != null && selectedArea.equals(name)) {
                holder.nameView.setTextColor(Color.BLUE);
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                if (selMode == 0)
                    holder.nameView.setTextColor(Color.BLACK);
                else
                    holder.nameView.setTextColor(Color.WHITE);

                holder.checkIcon.setVisibility(View.GONE);
            }
            // Runs after the selection branch, so this one fixed name always gets its own colour,
            // overriding the blue even when it is selected.
            if (name.equals("面试")) {

                holder.nameView.setTextColor(Color.parseColor("#5196ff"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private class ViewHolder {
        TextView nameView;
        ImageView checkIcon;
    }
}
