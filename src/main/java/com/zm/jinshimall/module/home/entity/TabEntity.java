/*
 * Serializable tab configuration: integer tabType, name, selected and unselected pictures and font
 * colors, and a jumpUrl string.
 */
package com.zm.jinshimall.module.home.entity;

import java.io.Serializable;

public class TabEntity implements Serializable {
    public int tabType;
    public String tabName;
    public String selectedPicture;
    public String unselectedPicture;
    public String jumpUrl;
    public String selectedFontColor;
    public String unselectedFontColor;
}
