package com.huawei.hms.videoeditor.ai.util;

import com.huawei.hms.videoeditor.ai.p.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON-like object backed by a map.
 */
@KeepOriginal
public class HwJsonObjectUtil {

    /**
     * Public and mutable; callers may change the backing map directly.
     */
    public Map<String, Object> data;

    /**
     * Construction method
     */
    @KeepOriginal
    public HwJsonObjectUtil() {
        data = new HashMap<String, Object>();
    }

    /**
     * Construction method
     * 
     * @param data old Map
     */
    @KeepOriginal
    public HwJsonObjectUtil(Map<String, Object> data) {
        // The map is stored by reference, so changes on either side are visible to both.
        this.data = data;
    }

    /**
     * get data by key
     * 
     * @param key key
     * @return value
     */
    public Object get(String key) {
        return data.get(key);
    }

    /**
     * get data's Map
     * 
     * @return Map
     */
    public Map<String, Object> getData() {
        return data;
    }

    /**
     * get String by key
     * 
     * @param key key
     * @return String
     */
    public String getString(String key) {
        Object object = data.get(key);
        // A missing key and a null value both give null.
        return object == null ? null : object.toString();
    }

    /**
     * put data
     * 
     * @param key key
     * @param value value
     */
    public void put(String key, Object value) {
        // Nested wrappers are stored as their backing maps, so toJson sees only plain maps and
        // lists.
        if (value instanceof HwJsonObjectUtil) {
            data.put(key, ((HwJsonObjectUtil) value).getData());
        } else if (value instanceof List<?>) {
            List list = (List) value;
            if (list == null || list.size() == 0) {
                data.put(key, value);
            } else {
                // Only the first element decides the conversion; if it is a wrapper, every element
                // is cast and a mixed list throws ClassCastException.
                Object obj = list.get(0);
                if (obj instanceof HwJsonObjectUtil) {
                    List newList = new ArrayList<>();
                    for (HwJsonObjectUtil item : (List<HwJsonObjectUtil>) list) {
                        newList.add(item.getData());
                    }
                    data.put(key, newList);
                } else {
                    data.put(key, value);
                }
            }
        } else {
            data.put(key, value);
        }
    }


    @Override
    public String toString() {
        return JsonUtil.toJson(data);
    }
}
