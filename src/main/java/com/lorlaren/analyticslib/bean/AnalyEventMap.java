/*
 * Collects an event's extra fields in a mutable HashMap that accepts null values; getMap hands
 * back that same live map, so later puts still change it.
 */
package com.lorlaren.analyticslib.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件的附加数据：值可以是字符串、null 或 Map（如 photo_ids）
 */
public class AnalyEventMap {
    private final Map<String, Object> map = new HashMap<>();

    public void put(String key, Object value) {
        map.put(key, value);
    }

    public Map<String, Object> getMap() {
        return map;
    }
}
