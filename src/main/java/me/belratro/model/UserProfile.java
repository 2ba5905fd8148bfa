/*
 * Immutable pair set once at construction. Both fields are object types, so either may be null,
 * and the gender code is not range-checked.
 */
package me.belratro.model;

import java.util.Date;

/**
 * The signed-in user's profile. Gender codes: 0 unknown, 1 female, 2 male.
 */
public class UserProfile {

    private final Date birthday;
    private final Integer gender;

    public UserProfile(Date birthday, Integer gender) {
        this.birthday = birthday;
        this.gender = gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public Integer getGender() {
        return gender;
    }
}
