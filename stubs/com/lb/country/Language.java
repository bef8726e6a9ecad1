// Stand-in for the maker's shared library class com.lb.country.Language (not served here).
package com.lb.country;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A language: display name and ISO code. Two languages are equal when their codes are.
 */
public class Language implements Serializable {
    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof Language && TextUtils.equals(code, ((Language) o).code);
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
