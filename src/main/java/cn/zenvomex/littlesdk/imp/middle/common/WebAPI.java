/*
 * Sends the SDK's account, payment, identity, role and device reports to the server as HTTP POST
 * form bodies and hands each raw reply to a caller-supplied SJNewWebResult. Each public method
 * builds a "key=value&key=value" string from its arguments, from a JSONObject, or from values read
 * from GGodSdkImp, then starts a fresh SJNewAcyncTask with the full URL and that body. Most URLs
 * are Constants.SERVER_URL_USE followed by a path, given by the caller or fixed in the method. The
 * task posts on a background thread and calls the callback once it ends, with the body on HTTP 200
 * or an empty string otherwise. Most values go in as given; only a few user-entered fields pass
 * through URLEncoder.
 */
package cn.zenvomex.littlesdk.imp.middle.common;

import android.os.AsyncTask;
import android.util.Log;

import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class WebAPI
{
    private static final String LOG_TAG = "WebAPI";

    /**
     * Created on the first getInstance call and returned by every later one; being public, other
     * code can also read or replace it directly.
     */
    public static WebAPI mWebAPI = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private WebAPI()
    {

    }

    public static WebAPI getInstance()
    {
        if (mWebAPI == null)
        {
            mWebAPI = new WebAPI();
        }

        return mWebAPI;
    }

    /**
     * Reads eight keys from orgParams with getString; if any key is missing, JSONException is
     * thrown before the task starts, the catch below logs it, and res is never called.
     */
    public void sanjiuInstall(String url, JSONObject orgParams, SJNewWebResult res) {
        try {
            // A new task is built for every request, because an AsyncTask instance can be executed
            // only once.
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            String param = "app_id=" + orgParams.getString("app_id") + "&imei=" + orgParams.getString("imei") + "&channel=" + orgParams.getString("channel") + "&model=" + orgParams.getString("model")
                    + "&os=" + orgParams.getString("os")  + "&idfa=" + orgParams.getString("idfa") + "&platform=" + orgParams.getString("platform") + "&gamename=" + orgParams.getString("gamename");
            // Passes {full URL, body} as the task's varargs. The call returns at once, and the
            // reply reaches res later from onPostExecute.
            sjNewAcyncTask.execute(Constants.SERVER_URL_USE + url, param);
        } catch (Exception e) {
            // Reached only when building the body or starting the task fails. In that case no
            // request is sent and the callback does not fire, so a caller waiting on res hears
            // nothing.
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Same pattern with only app_id, imei and channel, e.g. "app_id=1&imei=x&channel=y".
     */
    public void sanjiuLoading(String url, JSONObject orgParams, SJNewWebResult res) {
        try {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            String param = "app_id=" + orgParams.getString("app_id") + "&imei=" + orgParams.getString("imei") + "&channel=" + orgParams.getString("channel");
            sjNewAcyncTask.execute(Constants.SERVER_URL_USE + url, param);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * The keys and their order are the same as in sanjiuRoleLogin; the two calls differ only in
     * the url the caller gives.
     */
    public void sanjiuCreateRole(String url, JSONObject orgParams, SJNewWebResult res) {
        try {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            String param = "app_id=" + orgParams.getString("app_id") + "&imei=" + orgParams.getString("imei") + "&channel=" + orgParams.getString("channel") + "&user_id=" + orgParams.getString("user_id")
                    + "&gateway=" + orgParams.getString("gateway")  + "&timestamp=" + orgParams.getString("timestamp");
            sjNewAcyncTask.execute(Constants.SERVER_URL_USE + url, param);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Sends the same six fields as sanjiuCreateRole to whatever path the caller passes.
     */
    public void sanjiuRoleLogin(String url, JSONObject orgParams, SJNewWebResult res) {
        try {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            String param = "app_id=" + orgParams.getString("app_id") + "&imei=" + orgParams.getString("imei") + "&channel=" + orgParams.getString("channel") + "&user_id=" + orgParams.getString("user_id")
                    + "&gateway=" + orgParams.getString("gateway")  + "&timestamp=" + orgParams.getString("timestamp");
            sjNewAcyncTask.execute(Constants.SERVER_URL_USE + url, param);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Extends the role body with level, role_id, role_name, server_name and gamename. Role and
     * server names go in unencoded, just as getString returns them.
     */
    public void sanjiuRoleLevelUp(String url, JSONObject orgParams, SJNewWebResult res) {
        try {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            String param = "app_id=" + orgParams.getString("app_id") + "&imei=" + orgParams.getString("imei") + "&channel=" + orgParams.getString("channel") + "&user_id=" + orgParams.getString("user_id")
                    + "&gateway=" + orgParams.getString("gateway")  + "&timestamp=" + orgParams.getString("timestamp") + "&level=" + orgParams.getString("level") + "&role_id=" + orgParams.getString("role_id") + "&role_name=" + orgParams.getString("role_name") + "&server_name=" + orgParams.getString("server_name")
                    + "&gamename=" + orgParams.getString("gamename");
            sjNewAcyncTask.execute(Constants.SERVER_URL_USE + url, param);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Uses a separate key set (client_id, bundleId, version, device, sourceCode) with no app_id or
     * imei, so orgParams must hold exactly those five keys.
     */
    public void sanjiuCheckUpDate(String url, JSONObject orgParams, SJNewWebResult res) {
        try {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            String param = "client_id=" + orgParams.getString("client_id") + "&bundleId=" + orgParams.getString("bundleId") + "&version=" + orgParams.getString("version") + "&device=" + orgParams.getString("device")
                    + "&sourceCode=" + orgParams.getString("sourceCode");
            sjNewAcyncTask.execute(Constants.SERVER_URL_USE + url, param);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * The log text is appended as given after app_id, imei and channel.
     */
    public void sanjiuError(String url, JSONObject orgParams, SJNewWebResult res) {
        try {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            String param = "app_id=" + orgParams.getString("app_id") + "&imei=" + orgParams.getString("imei") + "&channel=" + orgParams.getString("channel") + "&log=" + orgParams.getString("log");
            sjNewAcyncTask.execute(Constants.SERVER_URL_USE + url, param);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Posts to url exactly as given, with no SERVER_URL_USE prefix and no form fields;
     * doInBackground turns the null body into "0".
     */
    public void jhAntiFlag(String url, JSONObject orgParams, SJNewWebResult res)
    {
        try
        {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            // With execute(url, null) the varargs array is {url, null}, so urlAndParam[1] is null
            // inside the task.
            sjNewAcyncTask.execute(url, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Same request shape as jhAntiFlag: the caller's url as is, with body "0".
     */
    public void jhFloatViewPosition(String url, JSONObject orgParams, SJNewWebResult res)
    {
        try
        {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            sjNewAcyncTask.execute(url, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Starts a new thread that posts a heartbeat, then sleeps five minutes, and repeats. userid
     * and gamename are fixed when the thread starts. Each call starts one more thread with its own
     * loop.
     */
    public void sanjiuSendHeartData(final String url, final String userid, final String gamename, final SJNewWebResult res)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                // Nothing breaks out of this loop, so the thread lives as long as the process.
                while (true)
                {
                    try
                    {
                        SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);

                        // The app id is read again each round, so a change in GGodSdkImp shows up
                        // in the next heartbeat.
                        String param = "app_id=" + GGodSdkImp.instance().getAppId() + "&gamename=" + gamename + "&user_id=" + userid;

                        // execute returns at once, so the next sleep begins without waiting for
                        // the reply, and rounds start about every 300 s whatever the network
                        // takes.
                        sjNewAcyncTask.execute(Constants.SERVER_URL_USE + url, param);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Log.d(LOG_TAG, e.getMessage());
                    }
                    try
                    {
                        // 300000 ms = 300 s = 5 minutes between rounds.
                        Thread.sleep(300000L);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt is only printed; the loop goes on, so interrupting this
                        // thread does not stop the heartbeats.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Uses the fixed path interface/getTerms rather than a caller URL, and sends only app_id.
     */
    public void sanjiuUserAgent(String appid, SJNewWebResult res) {
        try {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            String param = "app_id=" + appid;
            sjNewAcyncTask.execute(Constants.SERVER_URL_USE + "interface/getTerms", param);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * The caller supplies sign already computed; this method only copies it into the body. Of all
     * the fields, only the account name is URL-encoded under UTF-8.
     */
    public void sanjiuRegister(String account, String passwordMd5, String imei, String channel, String clientId, String version, String sign, SJNewWebResult res)
    {
        try
        {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            // The user-entered name is URL-encoded, so '&' or '=' in it stays inside its field.
            String param = "username=" + URLEncoder.encode(account, "UTF-8") + "&password=" + passwordMd5 + "&imei=" + imei + "&channel=" + channel + "&client_id=" + clientId
                    + "&version=" + version + "&sign=" + sign;
            sjNewAcyncTask.execute(Constants.SERVER_URL_USE + "oauth2/register", param);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Both usernames and the password go in as given. The imei comes from GGodSdkImp, not from an
     * argument.
     */
    public void sanjiuBindAccount(String username, String bind_username, String passwordMd5, String clientId, String sign, SJNewWebResult res)
    {
        try
        {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            String param = "username=" + username + "&bind_username=" + bind_username + "&bind_password=" + passwordMd5 + "&client_id=" + clientId + "&imei=" + GGodSdkImp.instance().getImei() + "&sign=" + sign;
            sjNewAcyncTask.execute(Constants.SERVER_URL_USE + "oauth2/bind_username", param);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Carries no username or password, only device, channel, client and version fields plus the
     * caller's sign, to oauth2/fast_register_v04.
     */
    public void sanjiuFastRegister(String imei, String channel, String clientId, String version, String sign, SJNewWebResult res)
    {
        try
        {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            String param = "imei=" + imei + "&channel=" + channel + "&client_id=" + clientId + "&version=" + version + "&sign=" + sign;
            sjNewAcyncTask.execute(Constants.SERVER_URL_USE + "oauth2/fast_register_v04", param);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Same fields as sanjiuRegister, but channel comes first and the path is oauth2/login. The
     * account is again URL-encoded, e.g. "a&b" becomes "a%26b".
     */
    public void sanjiuLogin(String account, String passwordMd5, String imei, String channel, String clientId, String version, String sign, SJNewWebResult res)
    {
        try
        {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            String param = "channel=" + channel + "&password=" + passwordMd5 + "&username=" + URLEncoder.encode(account, "UTF-8") + "&imei=" + imei + "&client_id=" + clientId + "&version=" + version + "&sign=" + sign;
            sjNewAcyncTask.execute(Constants.SERVER_URL_USE + "oauth2/login", param);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * The username goes in unencoded, and the imei is read from GGodSdkImp at call time.
     */
    public void sanjiuLogout(String account, String clientId, String version, String sign, SJNewWebResult res)
    {
        try
        {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            String param = "username=" + account + "&client_id=" + clientId + "&version=" + version + "&imei=" + GGodSdkImp.instance().getImei() + "&sign=" + sign;
            sjNewAcyncTask.execute(Constants.SERVER_URL_USE + "oauth2/logout", param);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Sixteen parameters, ending in the callback. The amount parameter is named account; for 600
     * the body gets "&account=600".
     */
    public void sanjiuCreateOrder(String accessToken, String userId, String productName, String productId, int account, String appOrderId, String appName, String clientId, int gateway, String channel, String orderType, String extra, String extend, String sign,
                                  String gameName, SJNewWebResult res)
    {
        try
        {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            // The amount and gateway are ints and print as decimal digits. The product name, extra
            // and extend are URL-encoded, as the server decodes the form; a missing product name
            // goes as "null", as in the sign. The imei, server id and role fields come from
            // GGodSdkImp at the moment the order is created, not from the arguments.
            String param = "access_token=" + accessToken + "&user_id=" + userId + "&product_name=" + URLEncoder.encode(String.valueOf(productName), "UTF-8") + "&product_id=" + productId + "&account=" + account + "&app_order_id=" + appOrderId + "&app_name=" + appName +
                    "&client_id=" + clientId + "&gateway=" + gateway + "&channel=" + channel + "&order_type=" + orderType + "&extra=" + URLEncoder.encode(extra, "UTF-8") + "&extend=" + URLEncoder.encode(extend, "UTF-8") + "&sign=" + sign + "&gamename=" + gameName +
                    "&imei=" + GGodSdkImp.instance().getImei() + "&server_id=" + GGodSdkImp.instance().getServerId() + "&role_id=" + GGodSdkImp.instance().getRoleId() + "&role_name=" + GGodSdkImp.instance().getRoleName();
            sjNewAcyncTask.execute(Constants.SERVER_URL_USE + "pay/create_order_new", param);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Sends the access token and current imei to user/check_phone.
     */
    public void sanjiuCheckPhone(String accessToken, SJNewWebResult res)
    {
        try
        {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            String param = "access_token=" + accessToken + "&imei=" + GGodSdkImp.instance().getImei();
            sjNewAcyncTask.execute(Constants.SERVER_URL_USE + "user/check_phone", param);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Like sanjiuCheckPhone, but it also adds GGodSdkImp's app id and posts to
     * user/identity_check.
     */
    public void sanjiuIdentifyCheck(String accessToken, SJNewWebResult res)
    {
        try
        {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            String param = "access_token=" + accessToken + "&imei=" + GGodSdkImp.instance().getImei() + "&app_id=" + GGodSdkImp.instance().getAppId();
            sjNewAcyncTask.execute(Constants.SERVER_URL_USE + "user/identity_check", param);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * The name and identity values are appended as given, together with the imei and app id from
     * GGodSdkImp.
     */
    public void sanjiuIdentify(String accessToken, String name, String identify, SJNewWebResult res)
    {
        try
        {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            String param = "access_token=" + accessToken + "&name=" + name + "&identity=" + identify + "&imei=" + GGodSdkImp.instance().getImei() + "&app_id=" + GGodSdkImp.instance().getAppId();
            sjNewAcyncTask.execute(Constants.SERVER_URL_USE + "user/identity", param);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Sends only the username and imei. It differs from sanjiuChangePasswordByEmail only in the
     * path, user/cp_phone.
     */
    public void sanjiuChangePasswordByPhone(String username, SJNewWebResult res)
    {
        try
        {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            String param = "username=" + username + "&imei=" + GGodSdkImp.instance().getImei();
            sjNewAcyncTask.execute(Constants.SERVER_URL_USE + "user/cp_phone", param);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Same body as the phone variant, posted to user/cp_email.
     */
    public void sanjiuChangePasswordByEmail(String username, SJNewWebResult res)
    {
        try
        {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            String param = "username=" + username + "&imei=" + GGodSdkImp.instance().getImei();
            sjNewAcyncTask.execute(Constants.SERVER_URL_USE + "user/cp_email", param);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Adds the new passwordMd5 and the verify code to the username and imei, for user/ccp_phone.
     */
    public void sanjiuConfirmChangePasswordByPhone(String username, String passwordMd5, String verify, SJNewWebResult res)
    {
        try
        {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            String param = "username=" + username + "&imei=" + GGodSdkImp.instance().getImei() + "&password=" + passwordMd5 + "&verify=" + verify;
            sjNewAcyncTask.execute(Constants.SERVER_URL_USE + "user/ccp_phone", param);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Same body as the phone confirm, posted to user/ccp_email.
     */
    public void sanjiuConfirmChangePasswordByEmail(String username, String passwordMd5, String verify, SJNewWebResult res)
    {
        try
        {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            String param = "username=" + username + "&imei=" + GGodSdkImp.instance().getImei() + "&password=" + passwordMd5 + "&verify=" + verify;
            sjNewAcyncTask.execute(Constants.SERVER_URL_USE + "user/ccp_email", param);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * The client secret is read from GGodSdkImp at call time. grant_type, redirect_uri and version
     * are fixed literals, so only client_id and code vary per call.
     */
    public void sanjiuLoginToken(String clientID, String code, SJNewWebResult res)
    {
        try
        {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            String param = "grant_type=authorization_code&client_id=" + clientID + "&client_secret=" + GGodSdkImp.instance().getAppSecret() + "&redirect_uri=obb&code=" + code + "&version=V3.7.4";
            sjNewAcyncTask.execute(Constants.SERVER_URL_USE + "oauth2/token", param);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * The body always requests fields=id along with the token.
     */
    public void sanjiuUserMe(String access_token, SJNewWebResult res)
    {
        try
        {
            SJNewAcyncTask sjNewAcyncTask = new SJNewAcyncTask(false, res);
            String param = "access_token=" + access_token + "&fields=id";
            sjNewAcyncTask.execute(Constants.SERVER_URL_USE + "user/me", param);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * An inner class, so each task keeps a reference to its WebAPI. Parameters are {url, body},
     * progress is unused, and the result is the reply text or null.
     */
    class SJNewAcyncTask extends AsyncTask<String, Integer, String>
    {
        /**
         * Called once when the task finishes, from onPostExecute, with either the reply or "".
         */
        private SJNewWebResult mRes;
        /**
         * The showLoading flag is stored but never read. Every caller passes false.
         */
        private boolean bShowLoading = false;

        /**
         * Captures the callback that will receive this request's outcome.
         */
        public SJNewAcyncTask(boolean showLoading, SJNewWebResult res)
        {
            mRes = res;
            bShowLoading = showLoading;
        }

        /**
         * Runs on the main thread before doInBackground and only logs.
         */
        @Override
        protected void onPreExecute()
        {
            Log.d("SJNew", "onPreExecute >>>>>>>>>>>>>>>>>>");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urlAndParam)
        {
            // the parameters may carry passwords, tokens or the client secret, so only the url is logged
            Log.d("SJNew", "doInBackground >>>>>>>>>>>>>>>>>>  url = " + urlAndParam[0].substring(10));

            // The jh* methods pass a null body. Swapping in "0" keeps the getBytes call below from
            // failing and sends a one-character body.
            if (urlAndParam[1] == null)
                urlAndParam[1] = "0";

            // Declared outside the try so the finally block can disconnect it whichever way the
            // try ends.
            HttpURLConnection urlConnection = null;
            try
            {
                URL url = new URL(urlAndParam[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Accept", "application/json;charset=UTF-8");//设置请求头，告诉服务器返回字符集
                // The method must be set before the output stream is opened; setDoOutput(true) is
                // what lets getOutputStream below be called.
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                // Opening the output stream connects to the server; a host or network failure here
                // raises IOException and ends in a null result.
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                // getBytes uses the platform default charset, which on Android is UTF-8.
                wr.write(urlAndParam[1].getBytes());
                wr.flush();
                // The body is fully written and closed before getResponseCode, which sends the
                // request and waits for the status line.
                wr.close();
                // Only HTTP 200 yields a body. Any other status, or any IOException, falls through
                // to the null return at the end, which onPostExecute hands on as an empty reply.
                if (urlConnection.getResponseCode() == 200)
                {
                    // Read only on status 200; for error statuses the server's body is never read.
                    InputStream inputStream = urlConnection.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Copies in 1024-byte chunks until read returns -1; a 2500-byte reply is read
                    // as 1024, 1024 and then 452 bytes.
                    while ((len = inputStream.read(buffer)) != -1)
                    {
                        baos.write(buffer, 0, len);
                    }
                    inputStream.close();
                    baos.close();
                    // Decodes with the default charset. The finally block still disconnects after
                    // this return.
                    return new String(baos.toByteArray());
                }
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Runs on every path, including the early return with the body and after either
                // catch.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }

            // Reached on a non-200 status or after an exception was caught.
            return null;
        }

        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // Null, meaning a network failure or non-200 status, and the empty string both reach
            // the callback as an empty reply, which is not JSON, so callers take it as a failed
            // request.
            if (result != null && result.length() > 0)
            {
                // the response may carry access tokens, so only its length is logged
                Log.e("SJNew", "onPostExecute >>>>>>>>>>>>>>>>>" + "result length = " + result.length());
                // The callback gets the raw reply text. Parsing it, for example as JSON, is left
                // to the caller.
                mRes.result(result);
            }
            else
            {
                Log.e("SJNew", "onPostExecute >>>>>>>>>>>>>>>>>"+"not receive data from server");
                mRes.result("");
            }
        }

        /**
         * Would run on the main thread after a publishProgress call; it only passes the values to
         * the base class and logs.
         */
        @Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);
            Log.d("SJNew", "onProgressUpdate >>>>>>>>>>>>>>>>>>");
        }
    }
}
