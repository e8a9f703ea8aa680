/*
 * Holds the app-wide settings reply: a status code, service and market QQ numbers, a review flag,
 * share links for single questions, politics details and interviews, iOS and Android app links, an
 * interview id, rating tag groups and lists of upcoming topics and politics. Every field has a
 * setter and a getter, and each getter returns the field as stored, so strings and lists stay null
 * and numbers 0 until they are set.
 */
package com.mitevan.dailylearn.netdata;

import java.util.List;

public class GlobalSettingResp {
    /**
     * response_code : 1
     * service_qq
     * market_qq
     * is_review : true
     * rate_tags:{
     * star:1,
     * tags:['kk','dd']
     * },
     * topic_share_url
     * politic_share_url:
     * app_ios_url:
     * app_android_url:
     * coming_topics
     */

    /**
     * 状态码
     */
    private int response_code;
    /**
     * 服务QQ
     */
    private String service_qq;
    /**
     * Rating tag groups; each RateTagsEntity pairs a star value with its tag strings, as star 1
     * with tags kk and dd in the sample above.
     */
    private List<RateTagsEntity> rate_tags;
    /**
     * 单题页面分享链接
     */
    private String topic_share_url;
    /**
     * 时政详情页面的分享链接
     */
    private String politic_share_url;
    private String app_ios_url;
    private String app_android_url;
    /**
     * Upcoming topic entries; getComing_topics hands back this same list object, so a caller that
     * edits it changes this response too.
     */
    private List<ComingTopicM> coming_topics;
    /**
     * 面试的分享链接
     */
    private String interview_share_url;
    /**
     * Interview id delivered with the settings; it reads 0 if never set.
     */
    private int interview_id;

    public void setInterview_id(int interview_id) {
        this.interview_id = interview_id;
    }

    /**
     * Upcoming politics entries, each holding an id, a title and a date string.
     */
    private List<ComingPoliticsEntity> coming_politics;
    /**
     * 市场QQ
     */
    private String market_qq;
    /**
     * 是否审核状态
     */
    private boolean is_review;

    public void setResponse_code(int response_code) {
        this.response_code = response_code;
    }

    public void setService_qq(String service_qq) {
        this.service_qq = service_qq;
    }

    public void setIs_review(boolean is_review) {
        this.is_review = is_review;
    }

    public void setTopic_share_url(String topic_share_url) {
        this.topic_share_url = topic_share_url;
    }

    public void setPolitic_share_url(String politic_share_url) {
        this.politic_share_url = politic_share_url;
    }

    public void setApp_ios_url(String app_ios_url) {
        this.app_ios_url = app_ios_url;
    }

    public void setApp_android_url(String app_android_url) {
        this.app_android_url = app_android_url;
    }

    public int getResponse_code() {
        return response_code;
    }

    public String getService_qq() {
        return service_qq;
    }

    /**
     * isIs_review here and is_review below both read the same field, so either accessor gives the
     * same answer.
     */
    public boolean isIs_review() {
        return is_review;
    }


    public String getTopic_share_url() {
        return topic_share_url;
    }

    public String getPolitic_share_url() {
        return politic_share_url;
    }

    public String getApp_ios_url() {
        return app_ios_url;
    }

    public String getApp_android_url() {
        return app_android_url;
    }

    public int getInterview_id() {
        return interview_id;
    }


    public boolean is_review() {
        return is_review;
    }


    public List<ComingTopicM> getComing_topics() {
        return coming_topics;
    }

    public void setComing_topics(List<ComingTopicM> coming_topics) {
        this.coming_topics = coming_topics;
    }




    public void setInterview_share_url(String interview_share_url) {
        this.interview_share_url = interview_share_url;
    }

    public void setMarket_qq(String market_qq) {
        this.market_qq = market_qq;
    }

    public void setComing_politics(List<ComingPoliticsEntity> coming_politics) {
        this.coming_politics = coming_politics;
    }

    public void setRate_tags(List<RateTagsEntity> rate_tags) {
        this.rate_tags = rate_tags;
    }

    public String getInterview_share_url() {
        return interview_share_url;
    }

    public String getMarket_qq() {
        return market_qq;
    }

    public List<ComingPoliticsEntity> getComing_politics() {
        return coming_politics;
    }

    public List<RateTagsEntity> getRate_tags() {
        return rate_tags;
    }

    /**
     * One rating tag group: a star value and the tags offered for it.
     */
    public static class RateTagsEntity {
        private int star;
        private List<String> tags;

        public void setStar(int star) {
            this.star = star;
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }

        public int getStar() {
            return star;
        }

        public List<String> getTags() {
            return tags;
        }
    }

    public static class ComingPoliticsEntity {
        private int id;
        private String title;
        /**
         * The date is kept as the raw string and is never parsed here, so any date handling falls
         * to the caller.
         */
        private String date;

        public void setId(int id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDate() {
            return date;
        }
    }
}
