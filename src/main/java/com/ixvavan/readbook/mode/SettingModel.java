/*
 * Model holding a cache size as a string through a getter and setter; null until set.
 */
package com.ixvavan.readbook.mode;

public class SettingModel implements BaseModel {
    private String cacheSize;

    public String getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(String cacheSize) {
        this.cacheSize = cacheSize;
    }
}
