/*
 * Holds one group of tags anchored at a point of a large image, given as fractions of its width
 * and height, together with the tags shown there; plain data with getters and setters.
 */
package com.android.jiajuol.commonlib.pages.tagImage;

import java.util.ArrayList;
import java.util.List;

public class TagGroupModel {

  /**
   * 在大图中的x轴比例
   */
  private float percentX;

  /**
   * 在大图中Y轴比例
   */
  private float percentY;

  /**
   * Starts as an empty list, but setTags stores whatever it is given, including null.
   */
  private List<Tag> tags = new ArrayList<>();

  public float getPercentX() {
    return percentX;
  }

  public float getPercentY() {
    return percentY;
  }

  public List<Tag> getTags() {
    return tags;
  }

  public void setPercentX(float percentX) {
    this.percentX = percentX;
  }

  public void setPercentY(float percentY) {
    this.percentY = percentY;
  }

  public void setTags(List<Tag> tags) {
    this.tags = tags;
  }

  /**
   * One tag of the group, holding a direction code, a link and a name, with public fields
   * alongside matching accessors.
   */
  public static class Tag {

    public int direction;
    public String link;
    public String name;

    public int getDirection() {
      return direction;
    }

    public String getLink() {
      return link;
    }

    public String getName() {
      return name;
    }

    public void setDirection(int direction) {
      this.direction = direction;
    }

    public void setLink(String link) {
      this.link = link;
    }

    public void setName(String name) {
      this.name = name;
    }
  }
}
