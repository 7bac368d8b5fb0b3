/*
 * One named group of area codes: a name and the AreaCodeBean entries that CountryListBean flattens
 * into "name number" strings. No defaults are set, so both fields are null until assigned.
 */
package com.jalvezo.visualtourism.bean;

import java.util.List;

public class CountryBean extends BaseBean {
    public String name;

    public List<AreaCodeBean> countrys;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AreaCodeBean> getCountrys() {
        return countrys;
    }

    public void setCountrys(List<AreaCodeBean> countrys) {
        this.countrys = countrys;
    }

    @Override
    public String toString() {
        return "CountryBean{" +
                "countrys=" + countrys +
                ", name='" + name + '\'' +
                '}';
    }
}
