/*
 * Fills a RecordFragment's list from local storage through DailyDataDAO and merges server record
 * data into that storage. dealListData clears the list, lets one loader append history, favourites
 * or wrong answers chosen by examPeriod, then toggles the empty view and scrolls to the top.
 * dealRespData parses a RecordResp and writes each done, collected or wrong item into DailyDataDAO
 * under question, hotpolitic or interview. It then reloads the list for whichever radio button is
 * checked. All state is read from and written to public fields of the fragment passed to the
 * constructor.
 */
package com.mitevan.dailylearn.model.business;

import android.content.Context;
import android.view.View;

import com.mitevan.dailylearn.dao.DailyDataDAO;
import com.mitevan.dailylearn.fragment.RecordFragment;
import com.mitevan.dailylearn.netdata.RecordInterviewM;
import com.mitevan.dailylearn.netdata.RecordPoliticM;
import com.mitevan.dailylearn.netdata.RecordQuestionM;
import com.mitevan.dailylearn.netdata.RecordResp;
import com.mitevan.lib_basic.ProgressDialogManager;
import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_basic.Utils;
import com.mitevan.lib_basic.gson.GsonManager;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.List;

import org.json.JSONObject;

public class RecordModel {
	private Context context;
	private RecordFragment recordFragment;
	public RecordModel(Context context,RecordFragment recordFragment) {
		this.context = context;
		this.recordFragment = recordFragment;
	}
	
	/**
	 * Description: 根据标识确定显示内容
	 * @param requestType
	 */
	public void dealListData(String requestType){
		// Clearing first makes each loader's addAll replace the content rather than add to the
		// previous tab's items.
		recordFragment.list.clear();
		switch (requestType) {
		case "History":
			dealHistoryData();
			break;
		case "Favorite":
			dealCollectionData();
			break;
		case "False":
			dealQuestionWrongData();
			break;
		// An unknown type leaves the list empty, so the empty view is shown.
		default:
			break;
		}
		
		// Checked after loading so the empty view matches the chosen tab; INVISIBLE keeps its
		// layout space.
		if (recordFragment.list.size() == 0) {
			recordFragment.emptyView.setVisibility(View.VISIBLE);
		} else {
			recordFragment.emptyView.setVisibility(View.INVISIBLE);
		}
		
		// 每次切换选项时滑动到顶部
		recordFragment.listView.setSelection(0);
		// Closes the progress dialog even when nothing was loaded.
		ProgressDialogManager.closeProgressDialog();
	}
	
	/**
	 * Description: 设置历史记录数据
	 */
	public void dealHistoryData(){
		// Any examPeriod other than "question", null included, selects interview history.
		if ("question".equals(recordFragment.examPeriod)) {
			recordFragment.list.addAll(DailyDataDAO.getQuestionHistory());
		} else {
			recordFragment.list.addAll(DailyDataDAO.getInterViewHistory());
		}
		
		recordFragment.adapter.setCategory(recordFragment.category);
		recordFragment.adapter.notifyDataSetChanged();
	}
	
	/**
	 * Description: 设置收藏夹数据
	 */
	public void dealCollectionData(){
		if ("question".equals(recordFragment.examPeriod)) {
			recordFragment.list.addAll(DailyDataDAO.getQuestionCollections());
		} else {
			recordFragment.list.addAll(DailyDataDAO.getInterviewCollections());
		}
		
		recordFragment.adapter.setCategory(recordFragment.category);
		recordFragment.adapter.notifyDataSetChanged();
	}
	
	/**
	 * Description: 设置错题本数据
	 */
	public void dealQuestionWrongData(){
		// Wrong answers exist only for the question period; for any other value the list stays
		// empty.
		if ("question".equals(recordFragment.examPeriod)) {
			recordFragment.list.addAll(DailyDataDAO.getWrongQuestions());
		}
		recordFragment.adapter.setCategory(recordFragment.category);
		recordFragment.adapter.notifyDataSetChanged();
	}
	
	/**
	 * 处理 RecordResp
	 */
	public void dealRespData(JSONObject response){

		// A null response is ignored without a toast.
		if (response != null) {


			RecordResp backData = GsonManager.getModel(!(response instanceof JSONObject) ? response.toString()
					: NBSJSONObjectInstrumentation.toString(response), RecordResp.class);
			
			if (backData != null
					&& backData.getResponse_code() == 1) {
				// These lists are used without null checks, so the parsed response must include
				// topics, politics and interviews.
				List<RecordQuestionM> questions = backData.getTopics();
				List<RecordPoliticM> politics= backData.getPolitics();
				List<RecordInterviewM> interviews = backData.getInterviews();
				
				// Each topic can record done, collected and wrong independently; collected items
				// pass 1 as the last argument.
				if (questions.size() != 0) {
					for (int i = 0; i < questions.size(); i++) {
						RecordQuestionM question = questions.get(i);
						if (question.isIs_done()) {
							DailyDataDAO.setDone(question.getId(),0 , question.getTitle(), "question", Utils.StringToDate(question.getDone_time()));			
						}
                        if (question.isIs_collect()) {
							DailyDataDAO.setCollected(question.getId(), 0 ,question.getTitle(), "question",  Utils.StringToDate(question.getCollect_time()), 1);						
						}
						// Checked on its own, not inside the is_done branch, and it reuses
						// done_time as the date.
						if (!question.isIs_right()) {
						
							DailyDataDAO.setUserIs_right(question.getId(), question.getTitle(), "question",  Utils.StringToDate(question.getDone_time()), 0, "");							
						} 
					}
				}
				if (politics.size() != 0) {
					for (int i = 0; i < politics.size(); i++) {
						RecordPoliticM politic = politics.get(i);
						// Politic items have no done flag, so a non-empty done_time counts as
						// done.
						if (politic.getDone_time() != null && !"".equals(politic.getDone_time())) {
							DailyDataDAO.setDone(politic.getId(),0 , politic.getTitle(), "hotpolitic", Utils.StringToDate(politic.getDone_time()));			
						}
						if (politic.isIs_collected()) {
							DailyDataDAO.setCollected(politic.getId(),0,politic.getTitle(), "hotpolitic", Utils.StringToDate(politic.getCollect_time()), 1);	
						}
					}
				}
				if (interviews.size() != 0) {
					for (int i = 0; i < interviews.size(); i++) {
						RecordInterviewM interview = interviews.get(i);
						if (interview.isIs_done()) {
							// Interviews pass question_id as the second argument and a null done
							// date, where the other types pass 0 and a parsed time.
							DailyDataDAO.setDone(interview.getId(),interview.getQuestion_id(),interview.getSubject(), "interview",null);			
						}
						
						if (interview.isIs_collected()) {
							DailyDataDAO.setCollected(interview.getId(),interview.getQuestion_id(),interview.getSubject(), "interview", Utils.StringToDate(interview.getCollect_time()), 1);	
						}
					}
				}
				
				// Reloads the active tab so newly saved records appear; if no radio button is
				// checked, the list stays as it was.
				if (recordFragment.historyRadio.isChecked()) {
					
					dealListData("History");
				} else if (recordFragment.collectionRadio.isChecked()) {
					dealListData("Favorite");
				} else if (recordFragment.wrongRadio.isChecked()) {
					dealListData("False");
				}
				
				recordFragment.listView.setSelection(0);
			} else {
				// Shown when parsing fails or response_code is not 1.
				ToastManager.showToast(context, "数据获取失败");
			}
		}
	}
}
