/*
 * Holds the app's server endpoints as strings built by appending fixed paths to a base address.
 * They are grouped by backend service prefix (mall-home-api, mall-user-api, mall-trade-api), plus
 * static H5 pages, and callers pass them to the HTTP helpers. Each URL is concatenated once, when
 * the class initializes, from the value baseUrl has at that moment.
 */
package com.zm.jinshimall.auxiliary.config;

/**
 * 接口Url\接口Url
 */
public class ApiUrls {

    /**
     * Not a URL and not built from baseUrl; it is public and non-final, so any code can reassign
     * it at runtime.
     */
    public static String chatTopic                                  = "pro_jinshi_chat_topic";
	/**
	 * Read from the JVM system property jinshi.baseUrl, falling back to the literal default when
	 * the property is unset. It must end with a slash, since every path below is appended without
	 * one. It has to stay declared above the constants: static fields initialize in textual order,
	 * and a constant placed earlier would concatenate a null base and start with the text null.
	 * Reassigning it later changes none of the constants already built.
	 */
	public static String baseUrl                                    = System.getProperty("jinshi.baseUrl", "https://www.store.example/");

    /**
     * 首页
     */
    public static final String cfgFuncMaskUrl = baseUrl + "mall-home-api/cfgfuncmask/getCfgFuncMask";
    /**
     * Home-screen endpoints share the mall-home-api/home/ prefix; the mask URL above is the one
     * home entry under cfgfuncmask instead.
     */
    public static final String otherCfgColumnUrl = baseUrl + "mall-home-api/home/getOtherCfgColumn";
    public static final String popAndFloatUrl = baseUrl + "mall-home-api/home/getPopAndFloat";
    public static final String activeBlockUrl = baseUrl + "mall-home-api/home/getActiveBlock";
    public static final String newsUrl = baseUrl + "mall-home-api/home/news";
    public static final String calendarUrl = baseUrl + "mall-home-api/home/calendar";
    public static final String someCfgTabUrl = baseUrl + "mall-home-api/home/getSomeCfgtab";
    public static final String cfgLatestNews2Url = baseUrl + "mall-home-api/home/getCfgLatestNews2";
    /**
     * This and selectOneCfgLatestNewUrl below differ only by the 2 and hit distinct server routes,
     * so swapping them changes which backend handler answers.
     */
    public static final String selectOneCfgLatestNew2Url = baseUrl + "mall-home-api/home/selectOneCfgLatestNew2";
    public static final String commentsByTypeIdUrl = baseUrl + "mall-home-api/home/getCommentsByTypeId";
    public static final String myCommentUrl = baseUrl + "mall-home-api/home/getMyComment";
    public static final String selectOneCfgLatestNewUrl = baseUrl + "mall-home-api/home/selectOneCfgLatestNew";
    public static final String cfgHomeNewsTabUrl = baseUrl + "mall-home-api/home/getCfgHomeNewsTab";
    /**
     * 其他
     */
    public static final String signUrl = baseUrl + "mall-user-api/user/sign/getSign2"; // 获取签到记录
    /**
     * signUrl above sits under the user service, while this one belongs to the trade service
     * despite sharing the group.
     */
    public static final String xibaoUrl = baseUrl + "mall-trade-api/trade/xibao";
    /**
     * 1.交易部分
     */
    public static final String kChartUrl = baseUrl + "mall-trade-api/trade/quotation/getKChart";
    /**
     * Quotation endpoints; the path strings are sent verbatim, so their spelling must match the
     * server route exactly.
     */
    public static final String currPriceUrl = baseUrl + "mall-trade-api/trade/quotation/getCurrPrice"; // 获取最新成交价
    public static final String openPriceUrl = baseUrl + "mall-trade-api/trade/quotation/getOpnePrice"; // 获取开盘价
    public static final String goodsListUrl = baseUrl + "mall-trade-api/trade/quotation/getGoodsList"; // 获取商品列表
    /**
     * Position endpoints share the mall-trade-api/trade/position/ prefix; currentPrice here is a
     * separate route from the quotation getCurrPrice above.
     */
    public static final String positionCurrentPriceUrl = baseUrl
            + "mall-trade-api/trade/position/currentPrice"; // 获取最新成交价
    public static final String positionSettlePriceUrl = baseUrl
            + "mall-trade-api/trade/position/settlePrice"; // 取实时结算价
    public static final String positionQueryUrl = baseUrl
            + "mall-trade-api/trade/position/query"; // 查询持仓
    public static final String positionCloseUrl = baseUrl
            + "mall-trade-api/trade/position/close"; // 平仓
    public static final String positionTopLimitUrl = baseUrl
            + "mall-trade-api/trade/position/topLimit";
    public static final String positionBottomLimitUrl = baseUrl
            + "mall-trade-api/trade/position/bottomLimit";
    public static final String orderStatusUrl = baseUrl
            + "mall-trade-api/trade/position/orderStatus"; // 订单状态
    /**
     * Grouped with trading but served by the user service, as the mall-user-api prefix shows.
     */
    public static final String doShareUrl = baseUrl
            + "mall-user-api/user/share/doShare"; // 分享
    public static final String ifThreeSendCouponUrl = baseUrl
            + "mall-trade-api/trade/other/ifThreeSendCoupon";
    /**
     * 2.用户模块接口
     */

    public static final String loginUrl = baseUrl + "mall-user-api/user/login/toLogin"; // 登陆
    /**
     * This group mixes two services: login, profile and fund-password calls go to mall-user-api,
     * while deposits, withdrawals, payment and bank-card calls go to mall-trade-api/recharge.
     */
    public static final String registerUrl = baseUrl + "mall-user-api/user/register/toRegist"; // 注册
    public static final String logoutUrl = baseUrl + "mall-user-api/user/login/toLogout"; // 注销
    public static final String validateUrl = baseUrl + "mall-user-api/user/validate/getValidate"; // 获取验证码
    public static final String updateUserUrl = baseUrl + "mall-user-api/user/other/toUpdateUser";// 更新用户
    public static final String accessTokenUrl = baseUrl + "mall-user-api/user/other/getAccessToken";// 获取accessToken
    public static final String userInfoUrl = baseUrl + "mall-user-api/user/login/info"; // 获取登录用户信息
    public static final String balanceUrl = baseUrl + "mall-user-api/user/other/balance"; // 获取用户金额
    public static final String couponUrl = baseUrl + "mall-user-api/user/other/coupon";
    public static final String outfundUrl = baseUrl + "mall-trade-api/recharge/outfund";
    // 出金申请
    public static final String wechatPayUrl = baseUrl + "mall-trade-api/recharge/wechatpay"; // 微信支付
    /**
     * Distinct route from wechatPayUrl just above (recharge/weixinPay versus recharge/wechatpay),
     * though both carry the same comment.
     */
    public static final String weixinPayUrl = baseUrl + "mall-trade-api/recharge/weixinPay"; // 微信支付
    public static final String resetFundPasswordUrl = baseUrl
            + "mall-user-api/user/other/toResetFundPassword";
    // 重置资金密码
    public static final String pagAmountUrl = baseUrl
            + "mall-user-api/user/other/getPagAmount";
    /**
     * Served by the home service even though it sits among the recharge endpoints.
     */
    public static final String findPayChannelUrl = baseUrl
            + "mall-home-api/home/findPayChannel"; // 获取支持的支付方式
    public static final String payOrderNumUrl = baseUrl
            + "mall-trade-api/recharge/payOrderNum"; // 支付订单号
    public static final String unionPayUrl = baseUrl + "mall-trade-api/recharge/unionPay"; // 银联入金
    public static final String unbindCardUrl = baseUrl + "mall-trade-api/recharge/unbindCard";
    // 解除银行卡绑定
    public static final String payInfoConfirmUrl = baseUrl
            + "mall-trade-api/recharge/payInfoConfirm"; // 支付信息确认
    public static final String tbHgFundInUrl = baseUrl
            + "mall-trade-api/recharge/getTbHgFundInByMobile"; // 查询入金信息
    public static final String tbHgFundOutUrl = baseUrl
            + "mall-trade-api/recharge/getTbHgFundOutByMobile"; // 查询出金信息
    public static final String personCardQueryUrl = baseUrl
            + "mall-trade-api/recharge/personCardQuery"; // 查询绑定的银行卡信息
    public static final String bankListUrl = baseUrl + "mall-trade-api/recharge/getBankList"; // 获取银行卡
    public static final String verifyPwdUrl = baseUrl + "mall-user-api/user/other/toVerifyPwd"; // 验证密码
    public static final String ifSetFundPasswordUrl = baseUrl
            + "mall-user-api/user/other/getIfSetFundPassword"; // 判断是否设置了资金密码
    public static final String fundFlowUrl = baseUrl + "mall-trade-api/trade/fundFlow";
    // 资金流水
    public static final String zmAlipayUrl = baseUrl + "mall-trade-api/recharge/zmAlipay";
    // 获取支付宝信息
    public static final String isCashOrderingUrl =baseUrl + "mall-trade-api/trade/isCashOrdering";

    /**
     * 4.消息模块
     */

    public static final String msgListUrl = baseUrl + "mall-user-api/user/msg/getMsgList"; // 获取消息列表
    /**
     * H5
     */
    public static final String inviteHtmlUrl = baseUrl + "h5/discovery/invite.html"; // 好友邀请
    /**
     * H5 entries point at HTML pages under the same baseUrl, so they move with it; sendRequest in
     * HttpClientManager parses a JSON success field and would not reach onSuccess with an HTML
     * body.
     */
    public static final String helpCenterUrl = baseUrl + "h5/set/help_center.html"; // 帮助中心

    public static final String discoveryHtmlUrl = baseUrl + "h5/discovery/discovery1.html"; // 发现
    public static final String activityHtmlUrl = baseUrl + "h5/discovery/activity1.html"; // 活动
    public static final String beginnerHtmlUrl = baseUrl + "h5/beginner/index.html"; // 新手指导
    public static final String chanceHtmlUrl = baseUrl + "h5/discovery/chance.html";
    public static final String aboutHtmlUrl = baseUrl + "h5/set/about.html"; // 关于
    public static final String serviceAgreementsUrl = baseUrl + "h5/service-agreements.html"; // 服务协议
    public static final String weChatHtmlUrl =  baseUrl+"h5/WeChat.html";
    /**
     * app版本信息
     */
    public static final String appVersionUrl = baseUrl + "mall-home-api/home/getAppVersion";
    /**
     * H5金币说明Url
     */
    public static final String goldNoteHtmlUrl = baseUrl + "h5/set/goldnote.html";
    /**
     * H5说明
     */
    public static final String instructionsHtmlUrl = baseUrl + "h5/set/instructions.html";

    /**
     * 统计Url
     */
    public static final String addOpenUserUrl = baseUrl
            + "mall-user-api/user/track/addOpenUser"; // 打开APP统计
    /**
     * Tracking endpoints under mall-user-api/user/track/ record app opens, downloads, invites and
     * clicks.
     */
    public static final String addDownloadUserUrl = baseUrl
            + "mall-user-api/user/track/addDownloadUser"; // 下载APP统计
    public static final String addInitiateInviteUrl = baseUrl
            + "mall-user-api/user/track/addInitiateInvite"; // 邀请好友统计
    public static final String registCouponUrl = baseUrl
            + "mall-user-api/user/other/getRegistCoupon";
    // 注册领券
    public static final String addCommentUrl = baseUrl
            + "mall-home-api/home/addComment"; // 评论
    public static final String addAppTbClickUrl = baseUrl
            + "mall-user-api/user/track/addAppTbClick"; // 点击统计
    /**
     * Chat endpoints use mall-user-api/chat/ rather than the user/ sub-path the other user-service
     * calls share.
     */
    public static final String chatRoomListUrl = baseUrl
            + "mall-user-api/chat/room/list"; // 聊天室列表
    public static final String chatMsgListUrl = baseUrl
            + "mall-user-api/chat/msg/list"; // 聊天消息列表
    public static final String chatPicUploadUrl = baseUrl
            + "mall-user-api/chat/pic/upload"; // 聊天图片上传
	/**
	 * Despite sitting among chat and coin calls, this and latestNewByUserIdUrl are served by the
	 * home service.
	 */
	public static final String forbiddenWordUrl = baseUrl
			+ "mall-home-api/home/getCfgForbidenWord"; // 获取敏感词汇
    public static final String latestNewByUserIdUrl = baseUrl
			+ "mall-home-api/home/getCfgLatestNewByUserId"; // 我的资讯分页
    public static final String chatAtMeUrl = baseUrl
            + "mall-user-api/chat/msg/atMe"; // @我的消息
	public static final String userCoinUrl = baseUrl
			+ "mall-user-api/user/coin/getUserCoin"; // 获取用户金币
	public static final String tradeProdsUrl = baseUrl
			+ "mall-user-api/user/coin/getTradeProds"; // 获取金币商城
	public static final String buyCouponUrl = baseUrl
			+ "mall-user-api/user/coin/buyConpon"; // 购买优惠券
	public static final String coinDetailsUrl = baseUrl
			+ "mall-user-api/user/coin/getCoinDetails"; // 获取兑换明细
    /************************************挂单交易接口******************************************************************************************************************************/
    public static final String restingOrderUrl = baseUrl
            + "mall-trade-api/trade/resting/order"; // 提交挂单
	public static final String restingQueryUrl= baseUrl
            + "mall-trade-api/trade/resting/query"; // 查询是否有挂单
	public static final String restingStatusUrl= baseUrl
			+ "mall-trade-api/trade/resting/status"; // 挂单状态查询
	public static final String restingEmptyUrl= baseUrl
			+ "mall-trade-api/trade/resting/empty"; // 清空挂单
	public static final String restingBuyUrl= baseUrl
			+ "mall-trade-api/trade/resting/buy"; // 挂单买入
	/**
	 * Not under resting/ despite its place in this group; its route is trade/buyDirectionPercent.
	 */
	public static final String buyDirectionPercentUrl= baseUrl
			+ "mall-trade-api/trade/buyDirectionPercent"; // 买涨买跌占比


}
