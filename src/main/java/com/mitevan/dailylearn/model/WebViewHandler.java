/*
 * Keeps per-question answer state for a quiz page in a map keyed by question position ("0", "1",
 * ...), each value a five-slot array laid out as in the constructor's comment. Page JavaScript
 * calls selectAnswer to replace an entry, and getQuestions returns the live map, not a copy.
 */
package com.mitevan.dailylearn.model;

import android.content.Context;
import android.webkit.JavascriptInterface;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class WebViewHandler {
	Context context;
	HashMap<String,String[]> questions; 
	
	//构造函数
	public WebViewHandler(Context c,JSONArray questionList){
		context = c;
		questions = new HashMap<String,String[]>();
		try {
			// A question lacking answer, id or cats makes getString throw and stops the loop,
			// keeping only the entries built before it.
			for(int i=0;i<questionList.length();i++){
				String[] isSelectedList = new String[5];
				isSelectedList[0]="";
				isSelectedList[1]=questionList.getJSONObject(i).getString("answer");
				isSelectedList[2]="0";
				isSelectedList[3]=questionList.getJSONObject(i).getString("id");
				isSelectedList[4]=questionList.getJSONObject(i).getString("cats");
				
				//isSelectedList :
				//	0: 选中标记
				//	1: 答案
				//	2: 是否用户答错，"0"-没错
				//	3: question_id
				//	4: cats
				questions.put(String.valueOf(i), isSelectedList);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
	
	public HashMap<String,String[]> getQuestions(){
		return questions;
	}
	
	//选择题目答案
	@JavascriptInterface
	public void selectAnswer(String question_id,String check_flag,String answer,String question_no){
		// question_no must be a key built by the constructor; in the copy slot 4 is kept, slots 0,
		// 1 and 3 take the new values, and slot 2 is restored from the old entry.
		String[] isSelectedList = questions.get(question_no).clone();
		isSelectedList[0]=check_flag;
		isSelectedList[1]=answer;
		isSelectedList[2]="0";
		isSelectedList[3]=question_id;
		if(questions.containsKey(question_no))
		{
			isSelectedList[2]=questions.get(question_no)[2];
			questions.remove(question_no);
		}
		questions.put(question_no, isSelectedList);
	}
}
