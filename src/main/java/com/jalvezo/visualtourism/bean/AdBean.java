/*
 * Data holder for an ad: its link and link type, scheduling times, budget state, review status and
 * a list of media resources. The no-arg constructor fills the strings with empty values, the link
 * type with NORMAL, the status with NEW and resources with an empty list, so a JSON mapper that
 * calls it keeps these defaults wherever keys are missing. Each Resource can carry an extra JSON
 * string that getExtend turns into an Extend with a description, avatar and title.
 */
package com.jalvezo.visualtourism.bean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AdBean extends BaseBean {

    public String id;
    public String name;
    public String link;
    public LinkType linkType;
    /**
     * The constructor leaves this null, unlike the other reference fields, so code reading it must
     * handle null.
     */
    public Boolean noLimitTime;
    public String createTime;
    public String endTime;
    public String startTime;
    /**
     * budget starts at 0 and overBudget at false, and nothing in this class keeps the two in step.
     */
    public int budget;
    public boolean overBudget;
    public AdStatus status;
    public List<Resource> resources;

    public AdBean() {
        id = "";
        name = "";
        link = "";
        linkType = LinkType.NORMAL;
        createTime = "";
        endTime = "";
        startTime = "";
        status = AdStatus.NEW;
        resources = new ArrayList<>();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getBudget() {
        return budget;
    }

    public void setBudget(int budget) {
        this.budget = budget;
    }

    public boolean isOverBudget() {
        return overBudget;
    }

    public void setOverBudget(boolean overBudget) {
        this.overBudget = overBudget;
    }

    @Override
    public String toString() {
        return "AdBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", link='" + link + '\'' +
                ", linkType=" + linkType +
                ", noLimitTime=" + noLimitTime +
                ", createTime='" + createTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", startTime='" + startTime + '\'' +
                ", budget=" + budget +
                ", overBudget=" + overBudget +
                ", status=" + status +
                ", resources=" + resources +
                '}';
    }

    /**
     * Enum values are matched by constant name, so ROUTE, PRODUCT or NORMAL must be spelled
     * exactly as declared in incoming data.
     */
    public enum LinkType {
        PRODUCT,
        NORMAL,
        ROUTE;

        LinkType() {
        }
    }

    public class Extend {
        public String desc;
        public String avatar;
        public String title;
    }

    /**
     * Static, so Gson builds it with the no-arg constructor and missing keys keep these defaults.
     */
    public static class Resource extends BaseBean {
        public AdType type;
        public List<String> ids;
        public List<String> paths;
        public String extendType;
        public String extend;

        public Resource() {
            type = AdType.VIDEO;
            ids = new ArrayList<>();
            paths = new ArrayList<>();
            extendType = "";
            extend = "";
        }

        /**
         * Parses extend with a fresh Gson on each call, so every call returns a new Extend; an
         * empty extend string returns null without parsing.
         */
        public Extend getExtend() {
            if (!extend.isEmpty()) {
                Gson gson = new Gson();
                return gson.fromJson(extend, Extend.class);
            } else
                return null;
        }
    }

    public enum AdStatus {
        NEW,
        PASSED,
        REJECTED,
        UNPUBLISHED,
        PUBLISHED;

        AdStatus() {
        }
    }

    public enum AdType {
        VIDEO,
        HOT;

        AdType() {
        }
    }
}
