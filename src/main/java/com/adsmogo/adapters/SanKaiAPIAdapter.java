/*
 * Fetches a text ad from a remote HTTP service through two chained POST requests and shows it in
 * the hosting AdsMogoLayout. handle() computes the 320x50 slot size in pixels, then schedules the
 * chain on the layout's scheduler so the network work runs off the caller's thread. The first
 * request sends device, app and size fields and keeps the plain-text reply as sessionID. The
 * second request sends that ID and expects JSON, which parseJson turns into a SanKai object and
 * showAd renders on the UI thread. The request methods share state through instance fields
 * (adMogoLayout, sessionID, px320, px50), so handle must run before any request.
 */
package com.adsmogo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.model.obj.SanKai;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.AdsMogoUtil;
import com.adsmogo.util.GetUserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SanKaiAPIAdapter extends AdsMogoAdapter {
    /**
     * Used as both the connect timeout and the socket read timeout of every request, in
     * milliseconds, so each phase may wait up to 30 seconds.
     */
    private final int TIMEOUT_TIME = 30000;
    /**
     * Base endpoint; the first request appends "rd" and the second appends "r".
     */
    private String APIURL = "http://sankai-api.example/c/0/";
    /**
     * Stays empty until the first reply succeeds, then is sent as the "d" parameter of the second
     * request.
     */
    private String sessionID = "";
    private int px320;//ad width in pixels.
    private int px50;//ad height in pixels.
    /**
     * Set in handle and used only to convert the slot size into px320 and px50.
     */
    private double density;
    /**
     * Holds whatever parseJson returned, including a partly filled object after a parse failure.
     */
    private SanKai sanKai = null;
    /**
     * Set by handle from the weak reference and then read directly by the parameter builders and
     * showAd; null until handle runs.
     */
    AdsMogoLayout adMogoLayout;

    public SanKaiAPIAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
        super(adMogoLayout, ration);
    }

    @Override
    public void handle() {
        // If the layout or its activity has already been collected, handle returns without
        // reporting a result.
        adMogoLayout = adMogoLayoutReference.get();
        if (adMogoLayout == null) {
            return;
        }
        Activity activity = adMogoLayout.activityReference.get();
        if (activity == null) {
            return;
        }
        // The pixel sizes are computed once here and reused later for the "F" parameter and for
        // the success report.
        density = AdsMogoScreenCalc.getDensity(activity);//screen density.
        px50 = AdsMogoScreenCalc.convertToScreenPixels(50, density);//ad height.
        px320 = AdsMogoScreenCalc.convertToScreenPixels(320, density);//ad width.

        // A zero delay runs the request chain as soon as the scheduler is free, on its thread
        // rather than the caller's.
        adMogoLayout.scheduler.schedule(new RequestSanKaiADRunnable(), 0,
                TimeUnit.SECONDS);
    }

    /**
     * Non-static inner class, so run() works on this adapter's fields.
     */
    class RequestSanKaiADRunnable implements Runnable {

        public RequestSanKaiADRunnable() {
        }

        public void run() {
            requestRDHttp();

        }

    }

    /**
     * 第一个请求
     * 返回SessionID
     */
    private void requestRDHttp() {
        // Each request builds its own client with fresh timeouts and shuts it down in finally, so
        // no connection is reused across phases.
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                TIMEOUT_TIME);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_TIME);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        System.out.println(">>>>>>>>>>>请求url>" + APIURL + "rd");
        HttpPost httpPost = new HttpPost(APIURL + "rd");
        // getRDHttpParams returns null only when the layout or activity is gone, which is reported
        // as a failure.
        ArrayList<NameValuePair> params = getRDHttpParams();
        if (params == null) {
            Log.e(AdsMogoUtil.ADMOGO,
                    "sankai requestHttp get params is err");
            sendResult(false, null);
            return;
        }
        // Logs each parameter, replacing the value of "K" with asterisks so the app key is not
        // printed.
        for (int i = 0; i < params.size(); i++) {
            // the K parameter carries the app key
            String value = "K".equals(params.get(i).getName()) ? "***" : params.get(i).getValue();
            System.out.println(">>>>>参数>" + params.get(i).getName() + "<>" + value);
        }
        System.out.println(">>>>>>>>qingqiu");
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            // Any status other than 200 is a failure and the body is left unread; the finally
            // block still releases the connection.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                System.out.println(">>>>>qingqiu 200");
                String strResult = EntityUtils.toString(httpResponse
                        .getEntity());
                System.out.println(">>>>>strResult>" + strResult);
                // The reply is plain text: empty text or one of the three sentinel strings is a
                // failure, and anything else is taken as the session ID. For example,
                // "ID_OR_KEY_ERROR" fails, while "abc" becomes sessionID.
                if (TextUtils.isEmpty(strResult)) {

                    Log.e(AdsMogoUtil.ADMOGO,
                            "sankai requestHttp return is null");
                    sendResult(false, null);
                } else if ("error".equals(strResult)) {

                    Log.e(AdsMogoUtil.ADMOGO, "sankai requestHttp is error");
                    sendResult(false, null);
                } else if ("PARTNET_ERROR".equals(strResult)) {

                    Log.e(AdsMogoUtil.ADMOGO,
                            "sankai requestHttp PARTNET ID err");
                    sendResult(false, null);
                } else if ("ID_OR_KEY_ERROR".equals(strResult)) {

                    Log.e(AdsMogoUtil.ADMOGO,
                            "sankai requestHttp AppId or AppKey err");
                    sendResult(false, null);
                } else {
                    sessionID = strResult;
                    // The second request runs synchronously in this same thread and within this
                    // try block, so this client is shut down only after the whole chain returns.
                    requestRHttp();
                }
            } else {
                sendResult(false, null);
                Log.e(AdsMogoUtil.ADMOGO, "sankai request StatusCode not 200");
            }
        } catch (Exception e) {

            // Covers encoding, network and timeout exceptions alike; each ends in one failure
            // report.
            Log.w(AdsMogoUtil.ADMOGO, "sankai request Fail err:" + e);
            sendResult(false, null);
        } finally {
            // Releases the connection, also when the body was never read.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * 第二个请求
     * 返回JSON
     */
    private void requestRHttp() {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                TIMEOUT_TIME);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_TIME);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        // Uses the same form-post pattern as the first request, but its parameters carry only the
        // session ID and metadata.
        HttpPost httpPost = new HttpPost(APIURL + "r");
        ArrayList<NameValuePair> params = getRHttpParams();
        if (params == null) {

            Log.e(AdsMogoUtil.ADMOGO,
                    "sankai requestHttp get params is err");
            sendResult(false, null);
        } else {
            try {
                httpPost
                        .setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String strResult = EntityUtils.toString(httpResponse
                            .getEntity());
                    // This reply has a different sentinel set: "timeout" is checked instead of
                    // "ID_OR_KEY_ERROR".
                    if (TextUtils.isEmpty(strResult)) {

                        Log.e(AdsMogoUtil.ADMOGO,
                                "sankai requestHttp return is null");
                        sendResult(false, null);
                    } else if ("error".equals(strResult)) {

                        Log.e(AdsMogoUtil.ADMOGO, "sankai requestHttp is fail");
                        sendResult(false, null);
                    } else if ("PARTNET_ERROR".equals(strResult)) {

                        Log.e(AdsMogoUtil.ADMOGO,
                                "sankai requestHttp PARTNET ID err");
                        sendResult(false, null);
                    } else if ("timeout".equals(strResult)) {

                        Log.e(AdsMogoUtil.ADMOGO,
                                "sankai requestHttp timeout");
                        sendResult(false, null);
                    } else {
                        // No sendResult call here because parseJson reports success or failure
                        // itself.
                        sanKai = parseJson(strResult);
                    }
                } else {
                    sendResult(false, null);
                    Log.e(AdsMogoUtil.ADMOGO,
                            "sankai request StatusCode not 200");
                }
            } catch (Exception e) {

                Log.w(AdsMogoUtil.ADMOGO, "sankai request Fail err:" + e);
                sendResult(false, null);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * 第三个请求
     */
    private void requestGIHttp() {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                TIMEOUT_TIME);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_TIME);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        HttpPost httpPost = new HttpPost(APIURL + "r");
        ArrayList<NameValuePair> params = getRHttpParams();
        if (params == null) {

            Log.e(AdsMogoUtil.ADMOGO,
                    "sankai requestHttp get params is err");
            sendResult(false, null);
        } else {
            try {
                httpPost
                        .setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String strResult = EntityUtils.toString(httpResponse
                            .getEntity());
                    if (TextUtils.isEmpty(strResult)) {

                        Log.e(AdsMogoUtil.ADMOGO,
                                "sankai requestHttp return is null");
                        sendResult(false, null);
                    } else {
                        if ("error".equals(strResult)) {

                            Log.e(AdsMogoUtil.ADMOGO, "sankai requestHttp is fail");
                            sendResult(false, null);
                        } else if ("PARTNET_ERROR".equals(strResult)) {

                            Log.e(AdsMogoUtil.ADMOGO,
                                    "sankai requestHttp PARTNET ID err");
                            sendResult(false, null);
                        } else if ("timeout".equals(strResult)) {

                            Log.e(AdsMogoUtil.ADMOGO, "sankai requestHttp timeout");
                            sendResult(false, null);
                        } else {
                            sanKai = parseJson(strResult);
                        }
                    }
                } else {
                    sendResult(false, null);
                    Log.e(AdsMogoUtil.ADMOGO,
                            "sankai request StatusCode not 200");
                }
            } catch (Exception e) {

                Log.w(AdsMogoUtil.ADMOGO, "sankai request Fail err:" + e);
                sendResult(false, null);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * 获取第一个请求的参数
     */
    private ArrayList<NameValuePair> getRDHttpParams() {
        // The same guard appears in each parameter builder; a null return makes the caller report
        // failure.
        if (adMogoLayout == null) {
            return null;
        }
        Activity activity = adMogoLayout.activityReference.get();
        if (activity == null) {
            return null;
        }
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // Builds the "S" value as fields separated by NUL characters, with "Anroid" as the first
        // field, a NUL after every field, and two adjacent NULs after the screen size that leave
        // one field empty.
        StringBuffer sb = new StringBuffer();
        sb.append("Anroid");
        sb.append("\0");
        sb.append(android.os.Build.VERSION.RELEASE);
        sb.append("\0");
        sb.append(Locale.getDefault().getCountry());
        sb.append("\0");
        sb.append(Build.MANUFACTURER);
        sb.append("\0");
        sb.append(Build.MODEL);
        sb.append("\0");
        sb.append(GetUserInfo.getImei(activity));
        sb.append("\0");
        sb.append(GetUserInfo.getIDByMAC(activity));
        sb.append("\0");
        sb.append(getWidthAndHeight(activity));
        sb.append("\0");
        sb.append("\0");
        sb.append(GetUserInfo.getProvidersName(activity));
        sb.append("\0");
        // Every composite value passes through encodeInfo before being added as a form field.
        params.add(new BasicNameValuePair("S", encodeInfo(sb.toString())));

        String AppId = "";
        String AppKey = "";
        // "1" only when the ration's testmodel flag is set, otherwise "0".
        String isTest = "0";
        if (getRation().testmodel) {
            isTest = "1";
        }
        System.out.println(">>>>>>>>>>>>2");
        // The ration key is expected to be JSON holding "AppID" and "AppKEY"; if parsing fails,
        // both stay empty and the request is still built and sent.
        try {
            JSONObject KeyObj = new JSONObject(getRation().key);
            AppId = KeyObj.getString("AppID");
            AppKey = KeyObj.getString("AppKEY");
        } catch (Exception e) {
            System.out.println(">>>>>>>>>>>>eee");
        }
        System.out.println(">>>>>>>>>>>>3");
        // The "K" value joins the app ID, app key, two fixed values and the test flag with NULs,
        // with no trailing separator.
        sb = new StringBuffer();
        sb.append(AppId);
        sb.append("\0");
        sb.append(AppKey);
        sb.append("\0");
        sb.append("1000");
        sb.append("\0");
        sb.append(294);
        sb.append("\0");
        sb.append(isTest);
        params.add(new BasicNameValuePair("K", encodeInfo(sb.toString())));
        String networkType = GetUserInfo.getNetworkType(activity);
        // The "I" value is three empty NUL-separated fields followed by the network type.
        sb = new StringBuffer();
        sb.append("\0");
        sb.append("\0");
        sb.append("\0");
        sb.append(networkType);
        params.add(new BasicNameValuePair("I", encodeInfo(sb.toString())));
        System.out.println(">>>>>>>>>>>>4");
        // The "F" value has the same layout, ending with the slot size; for example, px320 of 480
        // and px50 of 75 give "480x75".
        sb = new StringBuffer();
        sb.append("\0");
        sb.append("\0");
        sb.append("\0");
        sb.append(px320 + "x" + px50);
        params.add(new BasicNameValuePair("F", encodeInfo(sb.toString())));
        System.out.println(">>>>>>>>>>>>5");
        return params;
    }

    /**
     * 获取第二个请求的参数
     */
    private ArrayList<NameValuePair> getRHttpParams() {
        if (adMogoLayout == null) {
            return null;
        }
        Activity activity = adMogoLayout.activityReference.get();
        if (activity == null) {
            return null;
        }
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The second request sends only the session from the first reply, a fixed "c" value, the
        // current time in milliseconds as a decimal string, and "ct" set to "Json".
        params.add(new BasicNameValuePair("d", sessionID));
        String version = "1000";
        params.add(new BasicNameValuePair("c", version));
        params.add(new BasicNameValuePair("t", System.currentTimeMillis() + ""));
        params.add(new BasicNameValuePair("ct", "Json"));
        return params;
    }

    /**
     * 获取第三个请求的参数
     */
    private ArrayList<NameValuePair> getGIHttpParams(String adID, String imgName) {
        if (adMogoLayout == null) {
            return null;
        }
        Activity activity = adMogoLayout.activityReference.get();
        if (activity == null) {
            return null;
        }
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("d", sessionID));
        String version = "1000";
        params.add(new BasicNameValuePair("c", version));
        params.add(new BasicNameValuePair("t", System.currentTimeMillis() + ""));
        params.add(new BasicNameValuePair("a", adID));
        params.add(new BasicNameValuePair("f", imgName));
        return params;
    }

    /**
     * 获取C请求的参数
     */
    private ArrayList<NameValuePair> getCHttpParams(String adID) {
        if (adMogoLayout == null) {
            return null;
        }
        Activity activity = adMogoLayout.activityReference.get();
        if (activity == null) {
            return null;
        }
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("d", sessionID));
        String version = "1000";
        params.add(new BasicNameValuePair("c", version));
        params.add(new BasicNameValuePair("t", System.currentTimeMillis() + ""));
        params.add(new BasicNameValuePair("a", adID));
        return params;
    }

    /**
     * Returns "WxH" from the first two entries of the screen size array, or falls back to
     * "320x480" when the array is null or has fewer than two entries.
     */
    private String getWidthAndHeight(Activity activity) {
        int metrics[] = AdsMogoScreenCalc.getWidthAndHeight(activity);
        String widthAndHeight = "320x480";
        if (metrics != null && metrics.length > 1) {
            widthAndHeight = metrics[0] + "x" + metrics[1];
        }
        return widthAndHeight;
    }

    @Override
    public Ration click() {
        // A click takes no network action and only hands back this adapter's ration.
        return getRation();
    }

    @Override
    public void finish() {
        // Clearing the listener turns every later sendResult into a no-op, so a chain still in
        // flight after finish reports nothing.
        adsMogoCoreListener = null;
    }

    /**
     * Any missing or mistyped field aborts the remaining setters and reports failure, but the
     * partly filled object is still returned; a full parse shows the ad. setT is given the "C"
     * value, not a separate key.
     */
    private SanKai parseJson(String json) {
        SanKai sankai = new SanKai();
        try {
            JSONObject jo = new JSONObject(json);
            sankai.setC(jo.getInt("C"));
            sankai.setcC(jo.getString("CC"));
            sankai.setI(jo.getString("O"));
            sankai.setrC(jo.getString("RC"));
            sankai.setsJ(jo.getString("SJ"));
            sankai.setsT(jo.getString("ST"));
            sankai.setT(jo.getInt("C"));
            sankai.settX(jo.getString("TX"));
            sankai.setuI(jo.getString("UI"));
            sankai.settI(jo.getInt("TI"));
            // Reached only after every field read succeeds; showAd only posts work to the UI
            // thread, so parseJson returns before the view exists.
            showAd(sankai);
        } catch (Exception e) {

            Log.e(AdsMogoUtil.ADMOGO, "sankai parseJson err");
            sendResult(false, null);
        }
        // Returned in both the success and failure cases, and the caller stores it in the sanKai
        // field.
        return sankai;
    }

    /**
     * 在界面线程上用一个简单的视图显示广告文字，然后报告成功。
     */
    private void showAd(final SanKai sankai) {
        // Reads the activity through the adMogoLayout field; if the activity is gone, no result is
        // reported at all.
        final Activity activity = adMogoLayout.activityReference.get();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Text and background colours come from the current config's Extra: the fg
                // components are used for the text and the bg components for the container.
                Extra extra = adMogoLayout.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
                TextView text = new TextView(activity);
                text.setText(sankai.gettX());
                text.setTextColor(Color.rgb(extra.fgRed, extra.fgGreen, extra.fgBlue));
                RelativeLayout adView = new RelativeLayout(activity);
                adView.setBackgroundColor(Color.rgb(extra.bgRed, extra.bgGreen, extra.bgBlue));
                adView.addView(text);
                // Success is reported from the UI thread, while every failure is reported from the
                // scheduler thread.
                sendResult(true, adView);
            }
        });
    }

    private void sendResult(boolean isSucceed, ViewGroup adView) {
        // Each of three conditions silently drops the result: a collected layout, a missing or
        // finishing activity, or a cleared listener.
        AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
        if (adsMogoLayout == null) {
            return;
        }
        Activity activity = adsMogoLayout.activityReference.get();
        if (activity == null||activity.isFinishing()) {
            return;
        }
        if (adsMogoCoreListener == null) {
            return;
        }

        if (isSucceed) {
            // Reports the view with the pixel width and height computed in handle.
            adsMogoCoreListener.requestAdSuccess(adView, 58, px320, px50);
        } else {
            adsMogoCoreListener.requestAdFail(adView);
        }

    }

    /**
     * URL-encodes with UTF-8, so each NUL separator becomes "%00"; if that charset were
     * unsupported, the raw string would be returned unchanged.
     */
    private String encodeInfo(String info) {
        String returnInfo = info;
        try {
            returnInfo = URLEncoder.encode(info, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return returnInfo;
    }

}
