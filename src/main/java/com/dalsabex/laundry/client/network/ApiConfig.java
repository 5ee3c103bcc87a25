/*
 * Holds the server endpoints as string constants, each built by joining baseUrl with a server
 * path. The screens pass these to requestHttpData. MainActivity posts cityCode to isPopularizeUrl,
 * LoginActivity posts to sendCodeUrl and userLoginUrl, and agreementUrl is opened in a
 * WebViewActivity.
 */
package com.dalsabex.laundry.client.network;

public class ApiConfig {
    public static class ApiUrls {
        /**
         * Not final, but every URL below is computed from it once, when ApiUrls is first
         * initialised. Assigning a new baseUrl after that leaves the built URLs unchanged, so it
         * has to be set before anything reads this class.
         */
        public static String baseUrl = "http://laundry.example/";

        /**
         * Every constant here is built the same way, by appending a path that starts with '/' to
         * baseUrl. The app.php paths serve request endpoints such as send-code and login. The
         * index.php paths include the agreement page that LoginActivity opens in a web view.
         */
        public static final String sendCodeUrl = baseUrl + "/app.php/Home/Index/sendCode";
        public static final String userLoginUrl = baseUrl + "/app.php/Home/Index/userLogin";
        public static final String personalCenterUrl = baseUrl + "/app.php/Home/User/personalCenter";
        public static final String homeListUrl = baseUrl + "/app.php/Home/Index/get_home_list";

        public static final String orderListUrl = baseUrl + "/app.php/Home/User/orderList";

        public static final String integralRecordUrl = baseUrl + "/app.php/Home/Data/integralRecord";
        public static final String memberCardListUrl = baseUrl + "/app.php/Home/User/memberCardList";
        public static final String orderDetailUrl = baseUrl + "/app.php/Home/User/orderDetail";
        public static final String orderHandleUrl = baseUrl + "/app.php/Home/User/orderHandle";
        public static final String userCancelUrl = baseUrl + "/app.php/Home/User/user_cancel";
        /**
         * This and integralUrl end in ".html", unlike the rest, and so point at fixed pages rather
         * than request actions.
         */
        public static final String noticeUrl = baseUrl + "/index.php/Home/Special/notice.html";
        public static final String orderPayUrl = baseUrl + "/app.php/Home/Pay/orderPay";
        public static final String agreementUrl = baseUrl + "/index.php/Home/Index/agreemen";
        public static final String cjwtUrl = baseUrl + "/index.php/Home/User/cjwt";
        public static final String userFeedbackUrl = baseUrl + "/app.php/Home/User/user_feedback";
        public static final String aboutUsUrl = baseUrl + "/index.php/Home/User/about_us";
        public static final String favoriteListUrl = baseUrl + "/app.php/Home/User/shoucang_list";
        public static final String integralUrl = baseUrl + "/index.php/Home/Special/integral.html";
        public static final String orderUrl = baseUrl + "/app.php/Home/Pay/order";
        public static final String wechatPayUrl = baseUrl + "/app.php/Home/Pay/wechat_pay";
        public static final String cancelFavoriteUrl = baseUrl + "/app.php/Home/User/quxiaoshoucang";
        public static final String addressUrl = baseUrl + "/app.php/Home/User/address";
        public static final String getCityUrl = baseUrl + "/app.php/Home/User/getCity";
        public static final String addressAddUrl = baseUrl + "/app.php/Home/User/addressAdd";
        public static final String cashBackUrl = baseUrl + "/app.php/Home/Data/cashBack";
        public static final String addressDelUrl = baseUrl + "/app.php/Home/User/address_del";
        public static final String merchantListUrl = baseUrl + "/app.php/Home/Index/merchantList";
        public static final String merchantDetailUrl = baseUrl + "/app.php/Home/Index/merchant_detail";
        public static final String addressModUrl = baseUrl + "/app.php/Home/User/addressMod";
        public static final String rechargeMemberCardUrl = baseUrl + "/app.php/Home/Pay/rechargeMemberCard";
        public static final String buyMemberCardUrl = baseUrl + "/app.php/Home/Pay/buyMemberCard";
        public static final String evaluateUrl = baseUrl + "/app.php/Home/Data/evaluate";
        public static final String favoriteUrl = baseUrl + "/app.php/Home/User/shoucang";
        /**
         * Built from the same path as cancelFavoriteUrl, so the two strings are equal.
         */
        public static final String cancelFavoriteAltUrl = baseUrl + "/app.php/Home/User/quxiaoshoucang";
        public static final String unifiedOrderUrl = baseUrl + "/app.php/Home/Index/unifiedOrder";
        public static final String doOrderUrl = baseUrl + "/app.php/Home/Index/do_order";
        public static final String evaluateListUrl = baseUrl + "/app.php/Home/Public/evaluateList";
        public static final String merchantSearchUrl = baseUrl + "/app.php/Home/Data/merchantSearch";
        /**
         * Posted by MainActivity with a cityCode field. A return code of 0 in the parsed reply
         * carries the merchant id and state used to open the store detail screen.
         */
        public static final String isPopularizeUrl = baseUrl + "/app.php/Home/Public/isPopularize";

        public static final String chooseCityListUrl = baseUrl + "/app.php/Home/Public/chooseCityList";
        public static final String memberPayCallbackUrl = baseUrl + "/app.php/Home/Pay/memberPayCallback";
        public static final String userInviteUrl = baseUrl + "/app.php/Home/Data/userInvite";
        public static final String inviteIntegralUrl = baseUrl + "/app.php/Home/Data/inviteIntegral";
        public static final String orderCheckUrl = baseUrl + "/app.php/Home/Pay/order_check";
    }

    /**
     * A mutable public static, separate from ApiUrls and not derived from baseUrl, so it can be
     * reassigned at any time.
     */
    public static String wxAppId = "YOUR_WECHAT_APP_ID";
}
