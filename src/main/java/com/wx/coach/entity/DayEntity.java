/*
 * Holds three string ids for one day, one each for the am, pm and night slots, with plain getters
 * and setters; each stays null until it is set.
 */
package com.wx.coach.entity;

public class DayEntity {

    private String amId;

    private String nightId;

    private String pmId;

    public String getAmId() {
        return amId;
    }

    public void setAmId(String amId) {
        this.amId = amId;
    }

    public String getPmId() {
        return pmId;
    }

    public void setPmId(String pmId) {
        this.pmId = pmId;
    }

    public String getNightId() {
        return nightId;
    }

    public void setNightId(String nightId) {
        this.nightId = nightId;
    }
}
