// Stand-in for the Google Mobile Ads SDK, which no registry here serves: keeps what the Builder was given.
package com.google.android.gms.ads;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private final Set<String> keywords = new HashSet<>();
    private Date birthday;
    private Integer gender;

    public Set<String> getKeywords() {
        return keywords;
    }

    public Date getBirthday() {
        return birthday;
    }

    public Integer getGender() {
        return gender;
    }

    public static class Builder {
        private final AdRequest request = new AdRequest();

        public Builder addKeyword(String keyword) {
            request.keywords.add(keyword);
            return this;
        }

        public Builder setBirthday(Date birthday) {
            request.birthday = birthday;
            return this;
        }

        public Builder setGender(int gender) {
            request.gender = gender;
            return this;
        }

        /**
         * Every call returns the same AdRequest, so later Builder changes reach requests already
         * built; the SDK builds a new request each time.
         */
        public AdRequest build() {
            return request;
        }
    }
}
