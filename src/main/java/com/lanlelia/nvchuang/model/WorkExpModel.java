/*
 * Carries one work experience entry, the company, job, years and description, between screens. It
 * implements Serializable so it can travel in an Intent extra, and every field is a String so the
 * whole object can be serialized.
 */
package com.lanlelia.nvchuang.model;

import java.io.Serializable;

/**
 * 工作经历, one row of the workList reply (passed between screens as a Serializable extra).
 */
public class WorkExpModel implements Serializable {
    private String id;
    private String company;
    private String job;
    /**
     * The years stay strings. Nothing here parses them or checks that begin comes before end.
     */
    private String begin_year;
    private String end_year;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    /**
     * The getter names are camelCase while the fields are snake_case, so the two do not match one
     * for one.
     */
    public String getBeginYear() {
        return begin_year;
    }

    public void setBeginYear(String begin_year) {
        this.begin_year = begin_year;
    }

    public String getEndYear() {
        return end_year;
    }

    public void setEndYear(String end_year) {
        this.end_year = end_year;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
