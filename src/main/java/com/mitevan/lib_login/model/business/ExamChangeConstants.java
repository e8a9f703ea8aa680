package com.mitevan.lib_login.model.business;

/**
 * 考试选择的状态: stage 为 "interview" 时取面试列表, 否则取笔试列表;
 * from 为 "change_exam_stage" 时请求结果交给换届处理.
 */
public class ExamChangeConstants {

    public static String stage = "";

    public static String from = "";
}
