/*
 * Lists exams by name with alternating row backgrounds, using day or night layouts and drawables
 * according to the selMode preference, which is read once in the constructor. The constructor
 * fixes which drawable goes to even and which to odd positions, and getView applies that choice to
 * each row after setting the exam name.
 */
package com.mitevan.dailylearn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ExamChoiceAdapter extends BaseAdapter {
	Context context;
	JSONArray exams;
    int mode;
    int evenBackground;
    int oddBackground;

	public ExamChoiceAdapter(Context context, JSONArray exams){
		this.context = context;
		this.exams = exams;
        mode = DailyLearnApp.storePrefs.getInt("selMode",0);

        // The pair swaps on odd counts so the last row always gets subjectbg2 or its night form:
        // with 4 exams the last index 3 is odd and takes oddBackground, which is bg2; with 5 exams
        // the last index 4 is even and takes evenBackground, which is also bg2.
        if(mode == 0){
            if(exams.length() % 2 == 0){
                evenBackground = R.drawable.subjectbg1;
                oddBackground = R.drawable.subjectbg2;
            }else{
                evenBackground = R.drawable.subjectbg2;
                oddBackground = R.drawable.subjectbg1;
            }
        } else{
            if(exams.length() % 2 == 0){
                evenBackground = R.drawable.night_subjectbg1;
                oddBackground = R.drawable.night_subjectbg2;
            }else{
                evenBackground = R.drawable.night_subjectbg2;
                oddBackground = R.drawable.night_subjectbg1;
            }
        }

	}

	@Override
	public int getCount() {
		return exams.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the exam JSONObject, or falls back to the boxed position when it cannot be read.
		try {
			return exams.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled view keeps the layout it was inflated with; mode is fixed for the adapter's
		// lifetime, so the layout and the backgrounds always match.
		if(view == null){
            if(mode == 0){
                view = View.inflate(context, R.layout.item_choose_exam, null);
            } else{
                view = View.inflate(context, R.layout.night_item_choose_exam, null);
            }

		}

		TextView tv = (TextView) view.findViewById(R.id.item_exam);
		try {
			tv.setText(exams.getJSONObject(position).getString("name"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(position % 2 == 0){
			tv.setBackgroundResource(evenBackground);
		}else{
			tv.setBackgroundResource(oddBackground);
		}
		return view;
	}

}
