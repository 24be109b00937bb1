/*
 * Maps string keys to int positions in sub_map and holds a single pos int; setSub_index writes the
 * map and getSub_map reads it.
 */
package com.android.jiajuol.commonlib.biz.dtos;

import java.util.HashMap;
import java.util.Map;

public class TypeIndex {
    public int pos;
    public Map<String,Integer> sub_map = new HashMap<>();
    public int getPos() {
        return pos;
    }

    /**
     * The stored Integer is unboxed to int, so a key never stored through setSub_index yields null
     * and throws NullPointerException; store each key before reading it.
     */
    public int getSub_map(String key) {
        return sub_map.get(key);
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setSub_index(String key,int index) {
        sub_map.put(key,index);
    }
}
