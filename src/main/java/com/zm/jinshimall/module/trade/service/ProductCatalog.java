/*
 * Keeps a static catalog built from AppDataStore.goodsListEntities: goods sorted into gold, silver
 * and copper lists by their type string, and one product id per metal. It also holds coupons, an
 * account version and two thresholds set from that version. All state is static, so every instance
 * shares it and the constructor only runs refresh. reload clears the lists to force a rebuild.
 * goodsCategory and productIdFor then map a goods id to its metal and to that metal's product id.
 */
package com.zm.jinshimall.module.trade.service;

import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.module.home.entity.CouponTypeEntity;
import com.zm.jinshimall.module.home.entity.GoodsListEntity;
import com.zm.jinshimall.module.trade.entity.GoodInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品与产品id的缓存，按金、银、铜分类
 */
public class ProductCatalog {

 //账户数据
    public static int firstThreshold = 0;
    public static int secondThreshold = 0;
    /**
     * Compared against "58.0" and "62.8" by applyVersion; nothing in this class assigns it.
     */
    public static String version = "";
    // 优惠券
    public static List<CouponTypeEntity> coupons = new ArrayList<CouponTypeEntity>();
    // 产品id
    public static Map<String, Integer> productIds = new HashMap<>();
    // 不同产品中对应的商品id
    public static List<GoodInfo> goldGoods = new ArrayList<>();
    public static List<GoodInfo> silverGoods = new ArrayList<>();
    public static List<GoodInfo> copperGoods = new ArrayList<>();

    public ProductCatalog() {
        /**
         * 把商品列表按金、银、铜分别放到list里，并记录各自的产品id
         * */

        refresh();
    }

    public void refresh() {

        // Rebuilds only when the source exists and some list or the id map is empty. A feed with
        // no copper entries keeps copperGoods empty, so every call rebuilds.
        if(AppDataStore.goodsListEntities != null &&(goldGoods.size() == 0  || silverGoods.size() == 0 ||copperGoods.size() == 0||productIds.size() == 0 )) {
            goldGoods.clear();
            silverGoods.clear();
            copperGoods.clear();
            for (int i = 0; i < AppDataStore.goodsListEntities.size(); i++) {
                GoodsListEntity data = AppDataStore.goodsListEntities.get(i);
                GoodInfo goodInfo = new GoodInfo();
                goodInfo.goodsId = data.productId;
                goodInfo.goodsMoney = data.price;
                // Matches by substring, and the -C and -P checks are independent, so one entry can
                // land in a list and also set a product id.
                if (data.type.contains("XAU-C")) {       //黄金
                    goldGoods.add(goodInfo);
                } else if (data.type.contains("XAG-C")) {  //白银
                    silverGoods.add(goodInfo);
                } else if (data.type.contains("LMCADS03-C")) {  //铜
                    copperGoods.add(goodInfo);
                }

                if (data.type.contains("XAU-P")) {
                    // A later entry of the same metal overwrites the id, so the last match in the
                    // source wins.
                    productIds.put("金", data.productId);
                } else if (data.type.contains("XAG-P")) {
                    productIds.put("银", data.productId);
                } else if (data.type.contains("LMCADS03-P")) {
                    productIds.put("铜", data.productId);
                }

            }
        }

    }
    /**
     * productIds is not cleared, so ids for metals no longer in the feed remain. Emptying the
     * lists is what makes the refresh guard pass.
     */
    public void reload(){
        goldGoods.clear();
        silverGoods.clear();
        copperGoods.clear();
        refresh();
    }

    /**
     * 通过账户的version判断账户比例
     */
    public static void applyVersion(){

        // Any other version leaves both thresholds unchanged, so they stay at 0 until one of these
        // two strings is seen.
        if(version.equals("58.0")){
            firstThreshold=10;
            secondThreshold=20;

        }else if(version.equals("62.8")){
            firstThreshold=13;
            secondThreshold=30;
        }
    }

    public static int versionCode(String version){

        // The parameter shadows the static version field, so only the argument is compared;
        // unknown strings give -1.
        if(version.equals("58.0")){
            return 1;

        }else if(version.equals("62.8")){
            return 2;
        }
        return -1;
    }
    public static CouponTypeEntity findCoupon(int couponType){
        // Returns the first coupon in list order with that type, or null when coupons is null,
        // empty or has no match.
        if(coupons!=null&&coupons.size()>0){
            for(int x=0;x<coupons.size();x++){
                CouponTypeEntity couponTypeEntity=coupons.get(x);
                if(couponTypeEntity.couponType == couponType){
                    return couponTypeEntity;
                }
            }

            return null;
        }else {
            return null;
        }
    }

    public static boolean hasCoupon(int couponType){
        if(coupons!=null&&coupons.size()>0){
            for(int x=0;x<coupons.size();x++){
                CouponTypeEntity couponTypeEntity=coupons.get(x);
                if(couponTypeEntity.couponType == couponType){
                    return true;
                }
            }

            return false;
        }else {
            return false;
        }
    }

    // 0 金，1 银，2 铜，找不到时 -1
    public int goodsCategory(final int goodsId) {
        // Searches gold, then silver, then copper, so an id in several lists reports the first.
        // Any exception is swallowed and gives -1.
        try {
            if (goldGoods != null) {
                for (int i = 0; i < goldGoods.size(); i++) {
                    if (goodsId == goldGoods.get(i).goodsId) {
                        return 0;
                    }
                }
            }

            if (silverGoods != null) {
                for (int i = 0; i < silverGoods.size(); i++) {
                    if (goodsId == silverGoods.get(i).goodsId) {
                        return 1;
                    }
                }
            }

            if (copperGoods != null) {
                for (int i = 0; i < copperGoods.size(); i++) {
                    if (goodsId == copperGoods.get(i).goodsId) {
                        return 2;
                    }
                }
            }
        }catch (Exception e){

        }

        return -1;
    }

    public int productIdFor(final int goodsId) {
        // Gives -1 when the goods id is in no list or its metal has no id yet. Example: goods 12
        // in silverGoods, with 银 mapped to 7, returns 7.
        int productId=-1;
        if(productIds!=null){
            int type =goodsCategory(goodsId);
            if(type ==0){
                if(productIds.get("金")!=null){
                    productId=productIds.get("金");
                }

            }else if(type ==1){
                if(productIds.get("银")!=null){
                    productId=productIds.get("银");
                }

            }else if(type ==2){
                if(productIds.get("铜")!=null){
                    productId=productIds.get("铜");
                }
            }

        }
        return productId;
    }

}
