/*
 * Connects a banner ad SDK to an AdsMogoLayout. handle() starts a timeout timer, initialises the
 * SDK with the ration key and adds a centred banner view to the layout. The SDK callbacks or
 * requestTimeOut then report through sendResult, which stops the timer and clears
 * adsMogoCoreListener, so only the first of them is reported. finish() also clears the listener
 * and drops the banner view.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.tencent.exmobwin.MobWINManager;
import com.tencent.exmobwin.banner.AdListener;
import com.tencent.exmobwin.banner.TAdView;

import java.lang.reflect.Method;
import java.util.HashMap;

public class MobWINAdapter extends AdsMogoAdapter implements AdListener{
    public final static int versionCode = 102;
    public MobWINAdapter (AdsMogoLayout adsMogoLayout, Ration ration) {
        super(adsMogoLayout, ration);   
    }

    private Activity activity;
    private TAdView adView;
    
    static {
		// Runs once when the class loads: it looks up AdsMogoAdapterFactory.getLoadedMap by
		// reflection and marks key 53 as loaded, the same id sendResult reports on success. Any
		// failure is swallowed, so class loading never throws from here.
		L.v("mobwin Loaded", "Version:" + MobWINVersion.versionCode);
		try {
			Class<?> clazz = Class.forName("com.adsmogo.adapters.AdsMogoAdapterFactory");
			Method method = clazz.getMethod("getLoadedMap");
		    HashMap<Integer, Boolean> loadedMap = (HashMap) method.invoke(clazz);
		    loadedMap.put(53, true);
		} catch(Exception e) {
		}
    }
    
	@Override
	public void handle() {
        // Returns without starting the timer or reporting anything when the layout or activity
        // reference yields null.
        AdsMogoLayout adMogoLayout=adMogoLayoutReference.get();
        if(adMogoLayout==null) {
            return;
        }else {
            activity=adMogoLayout.activityReference.get();
            if (activity==null) {
                return;
            }
        }
        // The timer starts before SDK init so that requestTimeOut can still report failure if the
        // SDK never calls back.
        startTimer();
        try{
			MobWINManager.init(activity, getRation().key, "ior0224ace", "qq_center", new int[]{1,1});
			adView = new TAdView(activity);
			adView.setAdListener(this);
		    RelativeLayout.LayoutParams viewLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		    viewLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		    adMogoLayout.addView(adView, viewLayout);
			
        }catch (Exception e) {
            // Any setup exception reports failure at once; adView is still null if the exception
            // came before TAdView was built.
            L.e("AdsMOGO SDK", "MobWIN failure err:" + e);
            sendResult(false,adView);
		}
    }
	@Override
	public void onReceiveAd() {
        L.d("AdsMOGO SDK", "MobWIN success");
        if (!activity.isFinishing()) {
            sendResult(true, adView);
        }
	}

	@Override
	public void onReceiveFailed(int errorId) {
		String strError;
		switch (errorId) {
		case 1:
			strError = "网络原因,广告请求失败！";
			break;
		case 10:
			strError = "广告服务不可用,广告请求失败！";
			break;
		case 11:
			strError = "GIF动画解码失败,广告请求失败！";
			break;
		case 12:
			strError = "图片拉取错误,广告请求失败！";
			break;
		case 13:
			strError = "服务器数据异常,广告请求失败！";
			break;
		default:
			strError = "未知原因,广告请求失败！";
		}
		L.d("AdsMOGO SDK", "MobWIN failure, message is " + strError);
		if (!activity.isFinishing()) {
			sendResult(false, adView);
		}
	}

    @Override
    public void requestTimeOut() {
        L.e("AdsMOGO SDK", "MobWin time out");
        sendResult(false, adView);
    }
    @Override
    public void finish() {
        // With the listener cleared, a callback arriving after finish reaches sendResult and
        // reports nothing.
        adsMogoCoreListener = null;
        L.d("AdsMOGO SDK", "MobWIN Finished");
        if(adView!=null){         
            adView=null;
        }
    }

    @Override
    public Ration click() {
        return getRation();
    }
    
    /**
     * 导致返回对应广告网络的结果
     * 
     * @param isSucceed
     *            true为广告请求成功，false为失败
     */
    private void sendResult(boolean isSucceed, ViewGroup adView) {
        // Stopping the timer first keeps a pending timeout from reporting again. The result goes
        // out only while the layout and activity exist, the activity is not finishing and a
        // listener is set. The listener is then nulled, so each request is reported at most once.
        shoutdownTimer();
        AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
        if (adsMogoLayout != null) {
            Activity activity = adsMogoLayout.activityReference.get();
            if (activity != null && !activity.isFinishing() && adsMogoCoreListener != null) {
                if(!isSucceed) {
                    adsMogoCoreListener.requestAdFail(adView);
                }else {
                    adsMogoCoreListener.requestAdSuccess(adView, 53);
                }
                adsMogoCoreListener = null;
            }
        }

    }

}
