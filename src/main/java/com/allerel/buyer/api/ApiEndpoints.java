/*
 * Holds the absolute addresses of the server endpoints the app calls, plus a paging helper. Every
 * address is built once, when the class is first loaded, by appending a path to baseUrl. UrlConfig
 * resolves baseUrl from a saved preference, the build type or a default. Request helpers such as
 * ApiRequests and UserApi read these fields and pass them to the network layer.
 */
package com.allerel.buyer.api;

/**
 * 接口地址、地址参数工具类
 */
public class ApiEndpoints {

    /**
     * Must stay declared before the endpoint fields, because static initializers run in textual
     * order and each one reads baseUrl. Reassigning baseUrl later does not change addresses that
     * are already built.
     */
    public static String baseUrl = UrlConfig.getApiUrl();
    /**
     * Resolved the same way as baseUrl but from the web address preference; being final, it stays
     * fixed for the life of the process.
     */
    public static final String webUrl = UrlConfig.getWebUrl();

    //登录
    public static String loginUrl = baseUrl + "/nyuwa/login";

    //用户管理相关
    public static String sendCodeUrl = baseUrl + "/nyuwa/findPwd/sendCode";
    public static String validateCodeUrl = baseUrl + "/nyuwa/findPwd/validateCode";
    public static String modifyPwdUrl = baseUrl + "/nyuwa/findPwd/modifyPwd";
    public static String sendWebPhoneCodeUrl = baseUrl + "/nyuwa/user/sendWebPhoneCode";
    public static String registerUrl = baseUrl + "/nyuwa/user/register";
    public static String dsmUserIndexUrl = baseUrl + "/nyuwa/user/dsmUser/index";
    public static String dsmUserDataIndexUrl = baseUrl + "/nyuwa/user/dsmUser/data/index";
    public static String dsmUserDataDetailUrl = baseUrl + "/nyuwa/user/dsmUser/data/detail";
    public static String dsmUserDataUserDetailUrl = baseUrl + "/nyuwa/user/dsmUser/data/userDetail";
    public static String dsmUserTakeIndexUrl = baseUrl + "/nyuwa/user/dsmUser/take/index";
    public static String takeDetailUrl = baseUrl + "/nyuwa/user/dsmUser/take/takeDetail";
    public static String dsmUserWithDrawUrl = baseUrl + "/nyuwa/user/dsmUser/take/withDraw";

    public static String logoutUrl = baseUrl + "/nyuwa/user/logout";

    //商品相关
    public static String goodsClassListUrl = baseUrl + "/nyuwa/goodsClass/goodsClassList";
    public static String goodsStyleClassListUrl = baseUrl + "/nyuwa/goodsStyleClass/goodsStyleClassList";
    public static String goodsColorListUrl = baseUrl + "/nyuwa/goodsColor/goodsColorList";
    public static String goodsSizeListUrl = baseUrl + "/nyuwa/goodsSize/goodsSizeList";
    public static String saveGoodsColorUrl = baseUrl + "/nyuwa/goodsColor/saveGoodsColor";
    public static String saveGoodsSizeUrl = baseUrl + "/nyuwa/goodsSize/saveGoodsSize";
    public static String goodsAddressListUrl = baseUrl + "/nyuwa/buyerGoods/getGoodsAddressList";
    public static String activitySelectListUrl = baseUrl + "/nyuwa/buyerGoods/activitySelectList";

    public static String saveOrUpdateItemUrl = baseUrl + "/nyuwa/user/item/saveOrUpdate";
    public static String qiniuConfigUrl = baseUrl + "/nyuwa/user/qiniu/config";
    public static String tokenUrl = baseUrl + "/nyuwa/token";
    public static String androidAppInfoUrl = baseUrl + "/nyuwa/app/info/android";
    public static String userInfoUrl = baseUrl + "/nyuwa/user/info";
    public static String userAuthIndexUrl = baseUrl + "/nyuwa/user/auth/index";
    public static String itemBaseInfoUrl = baseUrl + "/nyuwa/user/item/getBaseInfo";
    public static String salePropUrl = baseUrl + "/nyuwa/user/item/getSalePropByC";
    public static String androidPatchUrl = baseUrl + "/nyuwa/app/patch/android";
    /**
     * Points to the same path as takeDetailUrl.
     */
    public static String dsmUserTakeDetailUrl = baseUrl + "/nyuwa/user/dsmUser/take/takeDetail";
    public static String floorsUrl = baseUrl + "/nyuwa/user/address/floors";
    public static String stallsUrl = baseUrl + "/nyuwa/user/address/stalls";

    public static String curUserItemsUrl = baseUrl + "/nyuwa/user/item/getCurUserItems";
    public static String updateItemUrl = baseUrl + "/nyuwa/user/item/update";

    public static String supplierStallListUrl = baseUrl + "/nyuwa/user/supplier/stallList";
    public static String supplierBuildingListUrl = baseUrl + "/nyuwa/user/supplier/buildingList";
    public static String supplierFloorListUrl = baseUrl + "/nyuwa/user/supplier/floorList";
    public static String supplierGetStallsUrl = baseUrl + "/nyuwa/user/supplier/getStalls";
    public static String supplierAddUrl = baseUrl + "/nyuwa/user/supplier/add";
    public static String supplierDeleteUrl = baseUrl + "/nyuwa/user/supplier/delete";

    /**
     * 根据页码计算偏移量
     */
    public static int pageOffset(int currentPage) {
        int pageSize = 20;
        // With the fixed page size of 20 this returns 20 × currentPage minus 3, so page 1 gives 17
        // and page 2 gives 37.
        return pageSize * currentPage - 3;
    }


    //辅助方法

    /**
     * 获取认证信息地址
     */
    public static String getAuthUrl() {
        // Returns whatever userAuthIndexUrl holds at call time, since that field is not final.
        return userAuthIndexUrl;
    }


}
