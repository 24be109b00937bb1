/*
 * Describes one advertisement: an id, title, description, a native_page value, an h5_url, and a
 * nested ImagesBean with three image URL sizes. All values are stored and returned directly, and
 * unset values read as null.
 */
package com.android.jiajuol.commonlib.biz.dtos;

public class DecorationAD {

    private String ad_id;
    private String title;
    private String description;
    /**
     * native_page and h5_url are separate fields; nothing in this class chooses between them, so
     * any choice of which to use is made by callers.
     */
    private String native_page;
    private String h5_url;
    /**
     * Null until setImages is called, so callers must check it before reading any URL from it.
     */
    private ImagesBean images;

    public String getAd_id() {
        return ad_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getNative_page() {
        return native_page;
    }

    public String getH5_url() {
        return h5_url;
    }

    public ImagesBean getImages() {
        return images;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNative_page(String native_page) {
        this.native_page = native_page;
    }

    public void setH5_url(String h5_url) {
        this.h5_url = h5_url;
    }

    public void setImages(ImagesBean images) {
        this.images = images;
    }

    /**
     * Static nested class, so it can be created without a DecorationAD; its three URL sizes are
     * independent and each may be null.
     */
    public static class ImagesBean {

        private String url_l;
        private String url_s;
        private String url_m;

        public String getUrl_l() {
            return url_l;
        }

        public String getUrl_s() {
            return url_s;
        }

        public String getUrl_m() {
            return url_m;
        }

        public void setUrl_l(String url_l) {
            this.url_l = url_l;
        }

        public void setUrl_s(String url_s) {
            this.url_s = url_s;
        }

        public void setUrl_m(String url_m) {
            this.url_m = url_m;
        }
    }
}
