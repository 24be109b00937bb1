package com.android.jiajuol.commonlib.biz.dtos;

/**
 * A product tagged on a photo; percent_x and percent_y place its tag as fractions of the photo's
 * width and height.
 */
public class ProductsBean {

    private String id;
    private String category_id;
    private String name;
    /**
     * Tag position is fraction times size: 0.25 on an 800 px wide photo is 200 px.
     */
    private float percent_x;
    private float percent_y;

    public String getId() {
        return id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getName() {
        return name;
    }

    public float getPercent_x() {
        return percent_x;
    }

    public float getPercent_y() {
        return percent_y;
    }
}
