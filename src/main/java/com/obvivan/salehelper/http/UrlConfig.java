/*
 * Holds the endpoint strings the app requests, each built by joining a path onto a shared prefix.
 * Most server actions hang off BASE_URL, which is BASE_IMG_URL plus a versioned folder. Help pages
 * use IMG_BASE_URL, separate literal hosts, or asset pages bundled with the app. Call-service URLs
 * hang off BASE_URL_PHONE and already carry KEY_PHONE as a query string. Every field is a static
 * final String built only from literals and other such fields, so each is a compile-time constant
 * that the compiler folds and copies into callers such as HttpUtils.
 */
package com.obvivan.salehelper.http;

/**
 * 存储App所有访问网络的URL
 */
public class UrlConfig {

    /**
     * Among the shown fields only CALCULATOR_Url uses this prefix; it is a different host from
     * BASE_IMG_URL.
     */
    public final static String IMG_BASE_URL = "http://sys.portal.example/";
    /**
     * Root for BASE_URL, BASE_URL_PHONE, updateUrl and the selecthouse endpoints, which spell out
     * their version folder by hand instead of going through BASE_URL.
     */
    public final static String BASE_IMG_URL = "http://app.sales.example/";

    /**
     * The folder ends in a slash, so paths joined to it normally start without one. For example,
     * loginUrl becomes BASE_IMG_URL followed by SalesServers1_4/login/loginManager.do. A path
     * written with a leading slash, as in commitQrcode or c1CustomerUrl, produces two slashes in a
     * row.
     */
    public final static String BASE_URL = BASE_IMG_URL + "SalesServers1_4/";

    //------------帮助文档#start #选择帮助页面

    /**
     * 帮助文档-选择帮助页面-计算器
     */
    public final static String CALCULATOR_Url = IMG_BASE_URL + "Public/Data/fangdai/shangye.html";
    /**
     * 帮助文档-选择帮助页面-客户经理简介
     */
    public final static String introUrlZONGJINGLI="http://app.portal.example/Home/Article/syscontent/id/11.html";
    /**
     * 帮助文档-选择帮助页面-分公司经理简介
     */
    public final static String introUrlMANGE="http://app.portal.example/Home/Article/syscontent/id/10.html";
    /**
     * 帮助文档-选择帮助页面-业务员简介
     */
    public final static String introUrlZHIYE="http://app.portal.example/Home/Article/syscontent/id/9.html";
    /**
     * 帮助文档-选择帮助页面-常见问题
     */
    public final static String CHANGJIANQUE="http://app.portal.example/xbapp/question/cjwt02.html";
    /**
     * 帮助文档-选择帮助页面-帮助页面默认页面
     */
    public final static String couserlor_Subtool_DefaultUrl = "file:///android_asset/gnjs_02.html";
    //------------帮助文档#start #市场部页面

    /**
     * 帮助文档-市场部-市场默认页面
     */
    public final static String marketFunctionDefaultUrl = "file:///android_asset/gnjs_03.html";
    //------------帮助文档#start #客户经理页面

    /**
     * 帮助文档-客户经理-默认页面
     */
    public final static String manageFunctionDefaultUrl = "file:///android_asset/gnjs_04.html";


    //------------APP更新#start #Version

    /**
     * 获取应用最新版本信息
     */
    public final static String updateUrl = BASE_IMG_URL
            + "VersionUpdate/CheckVersion?app_name=salehelper_manage";

    //------------登录模块#start #Login

    /**
     * 登录
     */
    public final static String loginUrl = BASE_URL + "login/loginManager.do";
    /**
     * 退出登录
     */
    public final static String logoutUrl = BASE_URL + "login/outLogin.do";
    /**
     * 签到
     */
    public final static String signUrl = BASE_URL + "login/userSign.do";
    /**
     * 获取验证码
     */
    public final static String verifyCodeUrl = BASE_URL
            + "login/getSmsCode.do";

    /**
     * 忘记密码 ，发送验证码
     */
    public final static String forgetLoginSmsUrl = BASE_URL
            + "login/getSmsCodeByuserName.do";
    /**
     * 设置登录密码
     */
    public final static String setLoginPassUrl = BASE_URL
            + "login/saveUserPwd.do";
    /**
     * 修改登录密码
     */
    public final static String updateLoginUrl = BASE_URL
            + "login/updateUserPwd.do";
    /**
     * 设置支付密码
     */
    public final static String setPayPassUrl = BASE_URL
            + "login/savePayPaw.do";
    /**
     * 修改支付密码
     */
    public final static String updatePayPassUrl = BASE_URL
            + "login/updatePayPaw.do";

    /**
     * 新用户设置提现密码
     */
    public final static String setWithdrawPassUrl = BASE_URL
            + "login/saveWithdrawals.do";

    /**
     * 修改提现密码
     */
    public final static String updateWithdrawPassUrl = BASE_URL
            + "login/updateWithdrawals.do";

    /**
     * 保存头像姓名
     */
    public final static String saveFaceUrl = BASE_URL
            + "login/saveUserNameAnd.do";
    /**
     * This and the next two constants share BASE_URL plus the login/ folder used by loginUrl and
     * the password endpoints above, and differ only in the final .do name. Moving that folder
     * means editing every login/ entry.
     */
    public final static String getPushSetUrl = BASE_URL
            + "login/queryUserPushs.do";
    public final static String setPushSwitchUrl = BASE_URL
            + "login/openOrClosePushInfo.do";
    /**
     * Its path, setPushInfo.do, is separate from openOrClosePushInfo.do above, so the two
     * constants reach different endpoints.
     */
    public final static String setPushUrl = BASE_URL
            + "login/setPushInfo.do";
    /**
     * Sits under home/, like AnnounceURL and AnnounceReaded. homeUrl further down sits under
     * recommend/, so the two are different endpoints.
     */
    public final static String HOME_DATAS_URL = BASE_URL
            + "home/home_page.do";

    /**
     * 首页公告列表
     */
    public final static String AnnounceURL = BASE_URL
            + "home/dynamic_list.do";


    /**
     * 公告已阅读
     */
    public final static String AnnounceReaded = BASE_URL
            + "home/read_dynamic.do";

    /**
     * 公告详情
     */
    public final static String AnnounceDetailUrl = "http://sj.portal.example/"
            + "index.php/Home/Article/dynamic/id/";
    //------------客户变化模块#start #CustomerChance


    /**
     * 新建客户变化
     */
    public final static String saveChanceUrl = BASE_URL
            + "recommend/addCustomerChange.do";

    /**
     * 客户变化标签列表
     */
    public final static String ChanceUrl = BASE_URL
            + "recommend/queryChangeLabels.do";

    /**
     * 新增客户
     */
    public final static String customerSaveUrl =BASE_URL+
            "recommend/AddRec.do";
    /**
     * Same path as QueryCustomerByIdUrl, recommend/getRecInfoByid.do, so the two constants resolve
     * to identical strings.
     */
    public final static String customerInfoUrl =BASE_URL+
            "recommend/getRecInfoByid.do";
    /**
     * Resolves to BASE_URL plus recommend/queryRecLabels.do. EditUrl on the next entry uses
     * queryLabelsStatus.do in the same folder, so go by the path rather than the field name when
     * picking one.
     */
    public final static String customerEditUrl =BASE_URL+
            "recommend/queryRecLabels.do";
    public final static String EditUrl =BASE_URL+
            "recommend/queryLabelsStatus.do";

    //搜索客户(关联客户)
    public final static String customerRelationSearchUrl =BASE_URL+
            "recommend/queryRecByNameOrPhone.do";

    //添加关联客户
    public final static String customerRelationAddUrl =BASE_URL+
            "recommend/addRelationRec.do";

    //------------首页模块#start #Home

    /**
     * 获取首页数据
     */
    public final static String homeUrl = BASE_URL+
            "recommend/queryAllStageCount.do";
    /**
     * Resolves to BASE_URL plus recommend/shareRec.do. Unlike commitQrcode and activeCustomerUrl
     * just below, its path has no leading slash.
     */
    public final static String shearCustomerUrl = BASE_URL+
            "recommend/shareRec.do";

    /**
     * 二维码上传结果提交
     */
    public final static String commitQrcode = BASE_URL + "/recommend/setLookType.do";

    /**
     * 设置是否旁观
     */
    public final static String activeCustomerUrl = BASE_URL + "/recommend/setOpenRec.do";

    /**
     * 分配客户
     */
    public final static String allotCustomerUrl = BASE_URL + "recommend/AllotRec.do";

    /**
     * 批量分配客户
     */
    public final static String batchAllotCustomerUrl = BASE_URL + "crm/batchAllotCustomer.do";

    /**
     * 查询全部房源
     */
    public final static String queryHouseByToken = BASE_IMG_URL
            + "SalesServers1_4//selecthouse/queryAllhouse.do";
    /**
     * Built from BASE_IMG_URL and a hand-typed SalesServers1_4// folder, as are queryHouseByToken,
     * choiceHouseUrl and queryHouseUrl. A change to BASE_URL's folder therefore does not reach any
     * of these four, and each contains two slashes before selecthouse.
     */
    public final static String queryHouseById = BASE_IMG_URL
            + "SalesServers1_4//selecthouse/queryonehouse.do";
    //------------客户跟进模块#start #Clue

    public final static String choiceHouseUrl = BASE_IMG_URL
            + "SalesServers1_4//selecthouse/queryzt.do";
    //1C关注客户
    public final static String c1CustomerUrl = BASE_URL
            + "/recommend/queryCulsomerList.do";

    //1C跟进的客户
    public final static String queryCustomerByC1 = BASE_URL
            + "/recommend/queryFollowCustomer.do";

    /**
     * 客户经理，1C跟进
     */
    public final static String C1ManageCustomerUrl = BASE_URL
            + "recommend/queryCulsomerList.do";

    /**
     * 查询跟进记录
     */
    public final static String queryRecordUrl = BASE_URL
            + "properToken/queryFollowRecord.do";
    /**
     * 上传跟进记录
     */
    public final static String uploadRecordUrl = BASE_URL
            + "recommend/MaddFollowRecord.do";
    /**
     * This and payUrl sit under recommend/, while payHistoryUrl below sits under payRecord/; all
     * three build on BASE_URL.
     */
    public final static String noPayUrl = BASE_URL
            + "recommend/queryPaymoneyApply.do";
    public final static String payUrl = BASE_URL
            + "recommend/payRec.do";
    /**
     * Only this constant uses the payRecord/ folder.
     */
    public final static String payHistoryUrl = BASE_URL
            + "payRecord/queryPayRecord.do";
    /**
     * Resolves to BASE_URL plus recommend/getConn.do.
     */
    public final static String Customer_Contacts_New = BASE_URL
            + "recommend/getConn.do";

    /**
     * 查询房源
     */
    public final static String queryHouseUrl = BASE_IMG_URL
            + "SalesServers1_4//selecthouse/queryhouse.do";
    /**
     * Resolves to BASE_URL plus recommend/queryInformCount.do, in the recommend/ folder shared by
     * most customer endpoints here.
     */
    public final static String MessageCountUrl = BASE_URL
            + "recommend/queryInformCount.do";

    /**
     * 团队跟进
     */
    public final static String customerUrl = BASE_URL
            + "recommend/queryRecBystages.do";

    /**
     * 根据ID查询客户
     */
    public final static String QueryCustomerByIdUrl = BASE_URL
            + "recommend/getRecInfoByid.do";
    /**
     * 二次签字,三次签字查询
     */
    public final static String Query_SignC2C3 = BASE_URL

            + "recommend/queryFinish.do";
    /**
     * 二次签字,三次签字确认
     */
    public final static String Sign_Confirm_C2C3 = BASE_URL

            + "recommend/setSginPass.do";


    /**
     * 按阶段搜索客户
     */
    public final static String searchCustomerUrl = BASE_URL
            + "recommend/searchRecByStages.do";

    /**
     * 获取客户经理接收申请的抢客详情
     */
    public final static String getApplicationsUrl = BASE_URL
            + "recommend/queryApplicatVisit1_4.do";

    /**
     * Resolves to BASE_URL plus recommend/queryManagerPushMsg.do, next to getApplicationsUrl in
     * the same folder.
     */
    public final static String getNoticesUrl = BASE_URL
            + "recommend/queryManagerPushMsg.do";

    /**
     * 阶段统计
     */
    public final static String StatisticsUrl = BASE_URL
            + "recommend/countStage.do";

    /**
     * Resolves to BASE_URL plus recommend/auditCustomer.do. Further down, allotHistoryUrl and
     * grabHistoryUrl both end in recommend/queryAllotOrGrabRec.do, so those two constants are
     * equal strings.
     */
    public final static String commitResultUrl = BASE_URL
            + "recommend/auditCustomer.do";

    /**
     * 分配客户历史
     */
    public final static String allotHistoryUrl = BASE_URL
            + "recommend/queryAllotOrGrabRec.do";
    /**
     * 查询员工列表
     */
    public final static String allStaffUrl = BASE_URL
            + "recommend/queryStaffs.do";

    /**
     * 查询今日跟进
     */
    public final static String getTodayFollowAndOverdue = BASE_URL
            + "recommend/queryReturnTime.do";

    /**
     * 获取可以抢客数量
     */
    public final static String grabNumberUrl = BASE_URL
            + "recommend/queryGrabRecCount.do";
    /**
     * 抢客
     */
    public final static String grabUrl = BASE_URL
            + "recommend/grabRec.do";

    /**
     * 抢客，历史数量
     */
    public final static String grabHistoryCount = BASE_URL
            + "recommend/AllotOrGrabRecCount.do";
    /**
     * 抢客，历史
     */
    public final static String grabHistoryUrl = BASE_URL
            + "recommend/queryAllotOrGrabRec.do";

    //------------提现模块#start
    /**
     * 提现密码~查询银行卡列表
     */
    public final static String allBankCardUrl = BASE_URL
            + "withdraw/queryBanks.do";
    /**
     * 个人中心~查询银行卡列表
     */
    public final static String personBankCardUrl = BASE_URL
            + "withdraw/queryUserBanks.do";
    /**
     * 个人中心~新增银行卡
     */
    public final static String personAddBankCardUrl = BASE_URL
            + "withdraw/saveUserBank.do";
    /**
     * 个人中心~删除银行卡
     */
    public final static String personDelBankCardUrl = BASE_URL
            + "withdraw/delUserBankById.do";
    /**
     * 个人中心~我的钱包
     */
    public final static String personWalletUrl = BASE_URL
            + "credit/queryCreditRecords.do";
    /**
     * 个人中心~提现
     */
    public final static String personWithDrawUrl = BASE_URL
            + "withdraw/saveWithdrawRecord.do";
    /**
     * 个人中心~个人信息
     */
    public final static String personInfoUrl = BASE_URL
            + "login/getUserInfo.do";
    /**
     * 个人中心~积分历史
     */
    public final static String getCreditRecordsByRecId = BASE_URL
            + "credit/getCreditRecordsByPhone.do";

    /**
     * 查询通话余额
     */
    public final static String callBalanceUrl = UrlConfig.BASE_URL_PHONE
            + "user/getBalance?" + UrlConfig.KEY_PHONE;
    /**
     * 获取聊天用户信息
     */
    public static final String HOME_GET_SERVER_USERINFO = BASE_URL
            + "keBangChat/getTheUser.do";
    /**
     * 通话服务
     */
    public final static String BASE_URL_PHONE = BASE_IMG_URL
            + "cellphoneservice/";

    /**
     * Appended after "?" in callUrl, callChargeUrl and callBalanceUrl, so any further parameter on
     * those URLs must be joined with "&". callBalanceUrl reads this field and BASE_URL_PHONE
     * before their declarations through the UrlConfig qualifier. It still gets their full values
     * because constant fields are folded at compile time rather than read during class
     * initialization.
     */
    public static final String KEY_PHONE = "agent_id=YOUR_AGENT_ID";

    /**
     * 拨打电话
     */
    public final static String callUrl = BASE_URL_PHONE
            + "call?" + KEY_PHONE;

    /**
     * 通话充值
     */
    public final static String callChargeUrl = BASE_URL_PHONE
            + "user/charge?" + KEY_PHONE;

    /**
     * 用积分兑换通话余额
     */
    public final static String callChargeByIntegralUrl = BASE_URL
            + "login/savePhoneMoney.do";

    /**
     * 查询跟进提醒开关状态
     */
    public final static String queryToggleStateUrl = BASE_URL
            + "crm/followUpRemindSwitch.do";

    /**
     * 上传语音
     */
    public final static String upLoadVoiceUrl = BASE_URL
            + "upload/uploadVoice.do";
    /**
     * 阶段列表
     */
    public final static String stageUrl = BASE_URL
            + "process/queryStages.do";
    /**
     * 查询推荐客户的查询条件
     */
    public final static String queryRecConditionsUrl = BASE_URL
            + "recommend/queryRecConditions.do";
    /**
     * 查询排行榜
     */
    public final static String rankingUrl = BASE_URL
            + "referee/queryManagerOrderByDealSum.do";
    /**
     * 更换阶段
     */
    public final static String alterStageUrl = BASE_URL
            + "recommend/setStage.do";

    /**
     * 设置客户无效
     */
    public final static String setInvalidCustomerUrl = BASE_URL
            + "recommend/setInvalid.do";

    /**
     * 上传图片
     */
    public final static String updateImageUrl = BASE_URL
            + "upload/uploadImages.do";

    /**
     * 聊天用户列表
     */
    public final static String userListUrl = BASE_URL
            + "keBangChat/rcallGroupUser.do";
    /**
     * 查询分组下的全部用户
     */
    public final static String mailListUrl = BASE_URL
            + "keBangChat/allGroupUser.do";

    /**
     * Resolves to BASE_URL plus recommend/gotoCustomerChange.do. saveChanceUrl and ChanceUrl above
     * also build on BASE_URL under recommend/, with different names.
     */
    public final static String getCustomerChangeUrl = BASE_URL
            + "recommend/gotoCustomerChange.do";

    /**
     * Resolves to BASE_URL plus recommend/addReturnTime.do; getTodayFollowAndOverdue reads
     * recommend/queryReturnTime.do from the same folder.
     */
    public final static String addWarnTimeUrl = BASE_URL
            + "recommend/addReturnTime.do";

    /**
     * This and CRM_CUST_CHANAL sit under crm/, the folder also used by batchAllotCustomerUrl and
     * queryToggleStateUrl.
     */
    public final static String CRM_CUST_NUMBER = BASE_URL
            + "crm/queryCrmCustomerCount.do";

    /**
     * Resolves to BASE_URL plus crm/queryChannelStatistics.do. A new entry follows the same
     * pattern of BASE_URL plus a path without a leading slash, and stays a compile-time constant
     * as long as it uses only literals and other constant fields.
     */
    public final static String CRM_CUST_CHANAL = BASE_URL
            + "crm/queryChannelStatistics.do";
}
