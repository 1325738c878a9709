/*
 * Holds two values read once, when the class is first initialised, from AppDataStore.maskFlag and
 * AppDataStore.newPriceEntities; later reassignments of those fields are not reflected here.
 */
package com.zm.jinshimall.auxiliary.config;

import java.util.List;

/**
 * 首页商品栏的布局 (GuideOverlay 的手势提示按它摆放)。
 * Taken from the same values the home page's own goods rotation reads: layoutType 1 (AppDataStore.maskFlag)
 * gives three hint positions, and itemList is the home goods list itself, so its size is the column count.
 */
public class AppConfig {

    public static int layoutType = AppDataStore.maskFlag;

    public static List<?> itemList = AppDataStore.newPriceEntities;
}
