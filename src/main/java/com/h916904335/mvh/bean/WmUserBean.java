/*
 * Carries the user's profile between screens as a Serializable bean with plain getters and setters
 * and no checks. Because it travels in an Intent extra through Java serialization, every field
 * type must stay serializable: Long and String are, and a non-serializable field would make
 * serializing the bean throw. No serialVersionUID is declared, so the serialized form is tied to
 * the class as compiled.
 */
package com.h916904335.mvh.bean;

import java.io.Serializable;

/**
 * The user's own profile, handed to the edit screen as the "userInfo" extra. sex holds the shown
 * text (boy, girl or no_string), not the server's number.
 */
public class WmUserBean implements Serializable {
    /**
     * Boxed Long, so an unset id is null rather than 0, and unboxing it into a long without a
     * check throws.
     */
    private Long id;
    private String name;
    private String headPortrait;
    private String sex;
    private String phone;
    private String industry;
    private String interest;
    private String region;
    /**
     * Kept as text like the other fields, so nothing checks that it is a number.
     */
    private String age;
    private String intro;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
