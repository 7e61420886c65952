/*
 * Fetches remote switch settings and a dynamic domain configuration, then stores what they return
 * where the rest of the SDK reads it. initSwitchData requests five named switch groups. Its
 * callback parses each JSON group into an entity and passes the result to ActivationHelper,
 * DataHelper and HomeViewManager. initDynamicDomain asks for a URL bean, and its switch flag
 * decides whether the activation status is checked or marked unknown. The work in both methods
 * happens inside the callbacks, so saved values only change once those callbacks run.
 */
package com.talnora.tc.managers;

import android.content.Context;
import android.text.TextUtils;

import com.talnora.core.beans.UrlBean;
import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.task.EfunCommandCallBack;
import com.talnora.core.task.command.abstracts.EfunCommand;
import com.talnora.core.task.command.impl.EfunDynamicUrlCmd;
import com.talnora.core.tools.EfunLogUtil;
import com.talnora.core.tools.EfunResourceUtil;
import com.talnora.core.url.EfunDynamicUrl;
import com.talnora.platform.login.comm.bean.SwitchParameters;
import com.talnora.platform.login.comm.callback.OnEfunSwitchCallBack;
import com.talnora.platform.login.comm.utils.EfunSwitchHelper;
import com.talnora.tc.modules.home.HomeViewManager;
import com.talnora.tc.network.been.LoginSwitchEntity;
import com.talnora.tc.network.been.ManagementSwitchEntity;
import com.talnora.tc.network.been.NoticeSwitchEntity;
import com.talnora.tc.network.been.ProtocolSwitchEntity;
import com.talnora.tc.network.been.ServiceSwitchEntity;
import com.talnora.tc.util.GsonUtil;
import com.talnora.tc.util.LogUtil;

public class InitializationHelper {


    public static void initSwitchData(final Context context){
        // Each key read below with getSwitchByKey is one of the names in this comma-separated
        // list.
        EfunSwitchHelper.switchInitByTypeNames(context,"notice,login,management,advertisingAudit,service", new OnEfunSwitchCallBack() {
            @Override
            public void switchCallBack(final SwitchParameters switchParameters) {
                // A null result ends the callback before any save or reset, so announcement and
                // protocol URLs saved earlier stay as they were.
                if(switchParameters==null){
                    LogUtil.w("统一开关没有配置");
                    return;
                }
                LogUtil.logJson("efun switch",switchParameters.getResponse());
                // Both 1000 and e1000 count as success; any other code leaves every saved value
                // untouched.
                if(!"1000".equals(switchParameters.getCode()) && !"e1000".equals(switchParameters.getCode())){
                    LogUtil.w("统一开关没有开启");
                    return;
                }
                // One try block covers all five groups, so a parse failure in one group skips
                // every group after it, while groups handled before it keep what they just saved.
                try {
                    String loginData=switchParameters.getSwitchByKey("login");
                    if(!TextUtils.isEmpty(loginData)){
                        LogUtil.d("loginData : "+loginData);
                        LoginSwitchEntity loginEntity = GsonUtil.getGson().fromJson(loginData,LoginSwitchEntity.class);
                        if(loginEntity!=null){
                            // The login group feeds three consumers in order: the activation mode,
                            // the auto-login popup flag and the home view.
                            ActivationHelper.setNewActivation(context,loginEntity.getUserSwitchEnable());
                            DataHelper.saveAutoLoginPopup(context,loginEntity.getAutoLoginPopup());
                            HomeViewManager.handleLoginSwitch(context,loginEntity);
                        }
                    }
                    String managementData=switchParameters.getSwitchByKey("management");
                    if(!TextUtils.isEmpty(managementData)){
                        LogUtil.d("management : "+managementData);
                        ManagementSwitchEntity managementEntity=GsonUtil.getGson().fromJson(managementData,ManagementSwitchEntity.class);
                        if(managementEntity!=null) {
                            // Each website entry is optional; only those present are saved, and
                            // absent ones keep their earlier value.
                            if (managementEntity.getBahaWebsite() != null) {
                                DataHelper.saveManageBahaWebsite(context, managementEntity.getBahaWebsite().getUrl());
                            }
                            if (managementEntity.getFbWebsite() != null) {
                                DataHelper.saveManageFacebookWebsite(context, managementEntity.getFbWebsite().getUrl());
                            }
                            if (managementEntity.getOfficialWebsite() != null) {
                                DataHelper.saveManageOfficialWebsite(context, managementEntity.getOfficialWebsite().getUrl());
                            }
                        }

                    }
                    String noticeData=switchParameters.getSwitchByKey("notice");
                    if(!TextUtils.isEmpty(noticeData)){
                        LogUtil.d("notice : "+noticeData);
                        NoticeSwitchEntity noticeEntity = GsonUtil.getGson().fromJson(noticeData,NoticeSwitchEntity.class);
                        if(noticeEntity!=null){
                            String url=noticeEntity.getGameUrl();
                            // An empty gameUrl is not saved, so a notice group without a URL keeps
                            // the old announcement URL, whereas a missing notice group clears it
                            // below.
                            if(!TextUtils.isEmpty(url)){
                                LogUtil.i("noticeUrl : "+url);
                                DataHelper.saveAnnouncementUrl(context,url);
                            }
                        }
                    }else{
                        //如果获取公告的对象为空，也需要重置一下公告链接
                        DataHelper.saveAnnouncementUrl(context,"");
                    }
                    String advertisingAudit=switchParameters.getSwitchByKey("advertisingAudit");
                    if(!TextUtils.isEmpty(advertisingAudit)){
                        LogUtil.d("advertisingAudit : "+advertisingAudit);
                        ProtocolSwitchEntity protocolEntity = GsonUtil.getGson().fromJson(advertisingAudit,ProtocolSwitchEntity.class);
                        // The protocol URL is cleared whenever the terms link is null or empty, so
                        // once this group is read an earlier link is never kept.
                        if(protocolEntity!=null && !TextUtils.isEmpty(protocolEntity.getTermsLink())){
                            DataHelper.saveProtocolUrl(context,protocolEntity.getTermsLink());
                        }else{
                            DataHelper.saveProtocolUrl(context,"");
                        }
                    }else{
                        //如果获取协议的对象为空，也需要重置一下协议链接
                        DataHelper.saveProtocolUrl(context,"");
                    }
                    String serviceData=switchParameters.getSwitchByKey("service");
                    if(!TextUtils.isEmpty(serviceData)){
                        LogUtil.d("service : "+serviceData);
                        ServiceSwitchEntity serviceEntity = GsonUtil.getGson().fromJson(serviceData,ServiceSwitchEntity.class);
                        // The whole service entity is handed to DataHelper rather than single
                        // fields.
                        if(serviceEntity!=null){
                            DataHelper.saveCustomServiceInfo(context,serviceEntity);
                        }
                    }

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    public static void initDynamicDomain(final Context context){
        // The game code and two URL strings named efunDynamicPreUrl and efunDynamicSpaUrl come
        // from the app's resources.
        EfunDynamicUrl.initDynamicUrl(context, EfunResConfiguration.getGameCode(context), EfunResourceUtil.findStringByName(context, "efunDynamicPreUrl"), EfunResourceUtil.findStringByName(context, "efunDynamicSpaUrl"), new EfunCommandCallBack() {
            @Override
            public void cmdCallBack(EfunCommand efunCommand) {
                // The result is read by casting the finished command to EfunDynamicUrlCmd.
                UrlBean urlBean= ((EfunDynamicUrlCmd)efunCommand).getResult();
                if(urlBean!=null) {
                    EfunLogUtil.logI("urlbean : "+urlBean.toString());
                    // With the flag on, the activation status is checked; with it off, activation
                    // is only marked unknown and no check runs.
                    if (urlBean.isQxdlSwitch()) {
                        ActivationHelper.checkActivationStatus(context);
                    } else {
                        ActivationHelper.setActivationUnknow(context);
                    }
                }else{
                    // With no URL bean, activation is first reset to unknown and then checked, so
                    // the check runs after the state has been cleared.
                    ActivationHelper.setActivationUnknow(context);
                    ActivationHelper.checkActivationStatus(context);
                }
            }

        });
    }
}
