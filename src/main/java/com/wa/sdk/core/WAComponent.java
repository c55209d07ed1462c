package com.wa.sdk.core;

/**
 * One comp entry of the SDK config: the class (value) that serves a module for a platform (plaf).
 */
public class WAComponent {

    private String plaf;
    private String module;
    private String value;
    private String desc;

    public String getPlaf() {
        return plaf;
    }

    public void setPlaf(String plaf) {
        this.plaf = plaf;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "WAComponent{" +
                "plaf='" + plaf + '\'' +
                ", module='" + module + '\'' +
                ", value='" + value + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
