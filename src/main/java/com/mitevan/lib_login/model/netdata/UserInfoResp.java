/*
 * Gson model of a user-info reply: a result code, a new-user flag, the user, their exam info and a
 * nested ZhugeioInfoBean of usage and purchase figures. Field names mirror the JSON keys exactly,
 * so renaming a field stops Gson from filling it. Keys absent from the reply leave fields at null,
 * 0 or false, so callers must check the nested objects before use.
 */
package com.mitevan.lib_login.model.netdata;

public class UserInfoResp {

    private int response_code;
    /**
     * Gson fills fields directly, so accessor names such as is_new() have no effect on parsing.
     */
    private boolean is_new;
    private UserInfoModel user;
    private UserExamInfoModel exam_info;
    /**
     * Parsed into the nested class below; null when the reply has no zhugeio_info key.
     */
    private ZhugeioInfoBean zhugeio_info;

    public ZhugeioInfoBean getZhugeio_info() {
        return zhugeio_info;
    }

    /**
     * Setters let code replace parts after parsing; none of them checks the value given.
     */
    public void setZhugeio_info(ZhugeioInfoBean zhugeio_info) {
        this.zhugeio_info = zhugeio_info;
    }

    public int getResponse_code() {
        return response_code;
    }

    public void setResponse_code(int response_code) {
        this.response_code = response_code;
    }

    public boolean is_new() {
        return is_new;
    }

    public void setIs_new(boolean is_new) {
        this.is_new = is_new;
    }

    public UserInfoModel getUser() {
        return user;
    }

    public void setUser(UserInfoModel user) {
        this.user = user;
    }

    public UserExamInfoModel getExam_info() {
        return exam_info;
    }

    public void setExam_info(UserExamInfoModel exam_info) {
        this.exam_info = exam_info;
    }

    /**
     * Declared static so it can be created on its own, without an outer UserInfoResp instance; its
     * members are getter and setter pairs only.
     */
    public static class ZhugeioInfoBean {

        /**
         * Both timestamps are kept as the raw strings sent; nothing here parses them.
         */
        private String registered_at;
        private String bindphone_at;
        /**
         * Counters are int fields, so the reply must send whole numbers for them.
         */
        private int question_count;
        private int learning_days;
        private int question_duration;
        /**
         * accuracy and evaluate are copied as sent, with no scaling or range check.
         */
        private float accuracy;
        private float evaluate;
        private int submit_times;
        private int openclass_air_count;
        private int openclass_replay_count;
        private int purchase_times;
        /**
         * Fee figures are floats, stored without rounding or currency handling.
         */
        private float purchase_max_fee;
        private float purchase_total_fee;

        public String getRegistered_at() {
            return registered_at;
        }

        public void setRegistered_at(String registered_at) {
            this.registered_at = registered_at;
        }

        public String getBindphone_at() {
            return bindphone_at;
        }

        public void setBindphone_at(String bindphone_at) {
            this.bindphone_at = bindphone_at;
        }

        public int getQuestion_count() {
            return question_count;
        }

        public void setQuestion_count(int question_count) {
            this.question_count = question_count;
        }

        public int getLearning_days() {
            return learning_days;
        }

        public void setLearning_days(int learning_days) {
            this.learning_days = learning_days;
        }

        public int getQuestion_duration() {
            return question_duration;
        }

        public void setQuestion_duration(int question_duration) {
            this.question_duration = question_duration;
        }

        public float getAccuracy() {
            return accuracy;
        }

        public void setAccuracy(float accuracy) {
            this.accuracy = accuracy;
        }

        public float getEvaluate() {
            return evaluate;
        }

        public void setEvaluate(float evaluate) {
            this.evaluate = evaluate;
        }

        public int getSubmit_times() {
            return submit_times;
        }

        public void setSubmit_times(int submit_times) {
            this.submit_times = submit_times;
        }

        public int getOpenclass_air_count() {
            return openclass_air_count;
        }

        public void setOpenclass_air_count(int openclass_air_count) {
            this.openclass_air_count = openclass_air_count;
        }

        public int getOpenclass_replay_count() {
            return openclass_replay_count;
        }

        public void setOpenclass_replay_count(int openclass_replay_count) {
            this.openclass_replay_count = openclass_replay_count;
        }

        public int getPurchase_times() {
            return purchase_times;
        }

        public void setPurchase_times(int purchase_times) {
            this.purchase_times = purchase_times;
        }

        public float getPurchase_max_fee() {
            return purchase_max_fee;
        }

        public void setPurchase_max_fee(float purchase_max_fee) {
            this.purchase_max_fee = purchase_max_fee;
        }

        public float getPurchase_total_fee() {
            return purchase_total_fee;
        }

        public void setPurchase_total_fee(float purchase_total_fee) {
            this.purchase_total_fee = purchase_total_fee;
        }
    }
}
