/*
 * A plain holder of fourteen String values, each with a getter and a setter and no other logic.
 * Nothing is checked or converted: setters accept null or any text, and getters return exactly
 * what was last set. Every value stays a String, times and flags included, so callers must parse
 * or compare them themselves.
 */
package com.android.jiajuol.commonlib.biz.dtos;

public class WindowAdvertData {
  private String app_url;
  private String applet_id;
  private String applet_url;
  /**
   * Start and end times are kept as raw text. No format is enforced, and nothing here compares the
   * two.
   */
  private String begin_time;
  private String des;
  private String end_time;
  private String h5_url;
  private String id;
  private String img;
  /**
   * A flag stored as text, so each caller decides which strings mean yes. No boolean conversion
   * happens here.
   */
  private String is_show_side_btn;
  private String notice;
  private String side_img;
  /**
   * Kept as text, and no set of allowed values is checked here.
   */
  private String skip_type;
  private String title;

  public String getApp_url() {
    return app_url;
  }

  public String getApplet_id() {
    return applet_id;
  }

  public String getApplet_url() {
    return applet_url;
  }

  public String getBegin_time() {
    return begin_time;
  }

  public String getDes() {
    return des;
  }

  public String getEnd_time() {
    return end_time;
  }

  public String getH5_url() {
    return h5_url;
  }

  public String getId() {
    return id;
  }

  public String getImg() {
    return img;
  }

  public String getIs_show_side_btn() {
    return is_show_side_btn;
  }

  public String getNotice() {
    return notice;
  }

  public String getSide_img() {
    return side_img;
  }

  public String getSkip_type() {
    return skip_type;
  }

  public String getTitle() {
    return title;
  }

  public void setApp_url(String app_url) {
    this.app_url = app_url;
  }

  public void setApplet_id(String applet_id) {
    this.applet_id = applet_id;
  }

  public void setApplet_url(String applet_url) {
    this.applet_url = applet_url;
  }

  public void setBegin_time(String begin_time) {
    this.begin_time = begin_time;
  }

  public void setDes(String des) {
    this.des = des;
  }

  public void setEnd_time(String end_time) {
    this.end_time = end_time;
  }

  public void setH5_url(String h5_url) {
    this.h5_url = h5_url;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setImg(String img) {
    this.img = img;
  }

  public void setIs_show_side_btn(String is_show_side_btn) {
    this.is_show_side_btn = is_show_side_btn;
  }

  public void setNotice(String notice) {
    this.notice = notice;
  }

  public void setSide_img(String side_img) {
    this.side_img = side_img;
  }

  public void setSkip_type(String skip_type) {
    this.skip_type = skip_type;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
