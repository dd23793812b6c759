/*
 * Plain holder for one process step: its title, a temperature as a double and a duration as an
 * int. It has no table or column annotations, so it is not stored by the xUtils database.
 */
package com.telrivel.smart.model;

public class ProcessEntity {
    private String processTitle;
    private double tem;
    private int duration;

    public String getProcessTitle() {
        return processTitle;
    }

    public void setProcessTitle(String processTitle) {
        this.processTitle = processTitle;
    }

    public double getTem() {
        return tem;
    }

    public void setTem(double tem) {
        this.tem = tem;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
