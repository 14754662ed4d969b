/*
 * Plain holder for one red-packet record: the date parts and the time kept as separate strings, a
 * type code and a signed amount, each with a getter and setter and no checks.
 */
package com.h916904335.mvh.bean;

/**
 * One red-packet record. money is negative for money spent, positive for money grabbed; type is
 * 0 common, 1 gold, 2 silver.
 */
public class RedRecordBean {
    private String day;
    private String month;
    private String time;
    private String year;
    private int type;
    /**
     * Stored as a double, so an amount such as 0.1 is not exact; format it for display rather than
     * printing the raw value.
     */
    private double money;
    private int id;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
