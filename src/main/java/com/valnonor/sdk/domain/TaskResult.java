/*
 * Holds a task-list response whose getters present the one-letter fields as code, msg, list and
 * notice. Each CBean is one task row, and getStatus turns its finished flag into display text.
 */
package com.valnonor.sdk.domain;

import java.util.List;

public class TaskResult {

    // field names are the server's JSON keys
    private int a;
    private String b;
    private String d;
    /**
     * Stays null until setList is called, so callers must check it before iterating.
     */
    private List<CBean> c;

    public int getCode() {
        return a;
    }

    public String getMsg() {
        return b;
    }

    public List<CBean> getList() {
        return c;
    }

    public String getNotice() {
        return d;
    }

    public void setCode(int a) {
        this.a = a;
    }

    public void setMsg(String b) {
        this.b = b;
    }

    public void setList(List<CBean> c) {
        this.c = c;
    }

    public void setNotice(String d) {
        this.d = d;
    }

    /**
     * One task entry. Its field names, underscores included, must match the JSON keys for
     * deserialization to fill them.
     */
    public static class CBean {

        private String finished;
        private int id;
        private int tid;
        private String task_condition;
        private String title;
        /**
         * Kept as a String here, unlike the int redpacket in WindowResult's GinfoBean.
         */
        private String redpacket;

        public String getFinished() {
            return finished;
        }

        public int getId() {
            return id;
        }


        public String getRedpacket() {
            return redpacket;
        }


        /**
         * Maps finished "2" to 已完成 (done) and "1" to 可领取 (claimable). Any other value, null
         * included, falls through to 进行中 (in progress). Calling equals on the literal keeps a null
         * finished from throwing, so finished=null gives 进行中.
         */
        public String getStatus(){
            return "2".equals(finished)?"已完成":"1".equals(finished)?"可领取":"进行中";
        }

        public String getTask_condition() {
            return task_condition;
        }

        public int getTid() {
            return tid;
        }

        public String getTitle() {
            return title;
        }

        public void setFinished(String finished) {
            this.finished = finished;
        }


        public void setId(int id) {
            this.id = id;
        }


        public void setRedpacket(String redpacket) {
            this.redpacket = redpacket;
        }

        public void setTask_condition(String task_condition) {
            this.task_condition = task_condition;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
