/*
 * Holds one sub course's id and name as plain strings through getters and setters, with no checks,
 * so either may be null.
 */
package com.selbelor.android.ieltsStudio.models;

public class SubCoursesHandler {

    private String sub_course_id;
    private String sub_course_name;

    public String getSub_course_id() {
        return sub_course_id;
    }

    public void setSub_course_id(String sub_course_id) {
        this.sub_course_id = sub_course_id;
    }

    public String getSub_course_name() {
        return sub_course_name;
    }

    public void setSub_course_name(String sub_course_name) {
        this.sub_course_name = sub_course_name;
    }
}
