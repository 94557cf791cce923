/*
 * Sends account requests to the server: register, quick register, bind, login, logout, password
 * reset and phone check. Each method reads app settings from GGodSdkImp, signs the request where
 * needed, and passes WebAPI a callback that parses the JSON reply. Each signed request joins the
 * app private key with field names and values, with the names in alphabetical order, and hashes
 * the result with MD5. A reply with an "error" key goes to onFailed with that text. Login chains
 * three calls: credentials for a code, the code for an access token, and the token for the user
 * profile.
 */
package cn.zenvomex.littlesdk.imp.middle.manager;

import android.os.AsyncTask;
import android.util.Log;

import cn.zenvomex.littlesdk.IFlashCallback;
import cn.zenvomex.littlesdk.LittleSDK;
import cn.zenvomex.littlesdk.SDKError;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.common.JuHeWebResult;
import cn.zenvomex.littlesdk.imp.middle.common.SJNewWebResult;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LittleApiImp {
	
	static final String LOG_TAG = "kxd";

	/**
	 * The password is hashed before it goes into the sign and the request, so the server never
	 * receives it raw. An empty or null reply is reported as "json_error", the same as a reply
	 * that cannot be parsed.
	 */
	public static void register(final String username, final String password, final InnerCallback cb){
		
		String client_id = GGodSdkImp.instance().getAppKey();
		String imei = GGodSdkImp.instance().getImei();
		String appPrivateKey = GGodSdkImp.instance().getAppPrivateKey();
		String channel = GGodSdkImp.instance().getAppChannel();
		String passwordMD5 = CommonUtils.instance().md5(password);
		
		// For example, with channel c, client_id k, imei i, password digest p and username u, the
		// hashed string is privateKey + "channelcclient_idkimeiipasswordpusernameu".
		String sign = CommonUtils.instance().md5(appPrivateKey+"channel"+channel+"client_id"+client_id+"imei"+imei+"password"+passwordMD5+"username"+username);
		
		WebAPI.getInstance().sanjiuRegister(username, passwordMD5, imei, channel, client_id, "V3.7.4", sign, new SJNewWebResult() {
			
			@Override
			public void result(String res) {
				if(res != null && !"".equals(res)){
					
					try {
						JSONObject json = new JSONObject(res);
						if(json.has("error")){
							cb.onFailed(json.getString("error"));
						}else{
							
							// Re-serialising the parsed object passes the reply on in JSON form.
							cb.onSuccess(json.toString());
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						cb.onFailed("json_error");
					}
					
				}else{
					cb.onFailed("json_error");
				}
				
			}
		});
	}
	
	/**
	 * The sign covers the hashed bind password and both usernames, but not imei or channel.
	 */
	public static void bindAccount(final String username, final String bind_username, final String bind_password, final InnerCallback cb){
		
		String client_id = GGodSdkImp.instance().getAppKey();
		String bind_passwordMD5 = CommonUtils.instance().md5(bind_password);
		String appPrivateKey = GGodSdkImp.instance().getAppPrivateKey();
		
		String sign = appPrivateKey+"bind_password"+bind_passwordMD5+"bind_username"+bind_username+"client_id"+client_id+"username"+username;
		sign = CommonUtils.instance().md5(sign);
		
		WebAPI.getInstance().sanjiuBindAccount(username,  bind_username,  bind_passwordMD5,  client_id,  sign, new SJNewWebResult() {
			
			@Override
			public void result(String res) {
				
				try {
					JSONObject json = new JSONObject(res);
					if(json.has("error")){
						cb.onFailed(json.getString("error"));
					}else{
						
						// On success the caller gets an empty string, not the server reply.
						cb.onSuccess("");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}
				
			}
		});
	}
	
	/**
	 * Needs no user input, because the device imei, channel and app key are the only signed
	 * fields.
	 */
	public static void fastRegister(final InnerCallback cb){
		
		String client_id = GGodSdkImp.instance().getAppKey();
		String imei = GGodSdkImp.instance().getImei();
		String appPrivateKey = GGodSdkImp.instance().getAppPrivateKey();
		String channel = GGodSdkImp.instance().getAppChannel();
		
		String sign = appPrivateKey+"channel"+channel+"client_id"+client_id+"imei"+imei;
		sign = CommonUtils.instance().md5(sign);
		
		WebAPI.getInstance().sanjiuFastRegister(imei, channel, client_id, "V3.7.4", sign, new SJNewWebResult() {
			
			@Override
			public void result(String res) {
				try {
					JSONObject json = new JSONObject(res);
					if(json.has("error")){
						cb.onFailed(json.getString("error"));
					}else{
						// The raw reply string is passed on unchanged.
						cb.onSuccess(res);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}
				
			}
		});
	}
	
	public static void login( final String username, final String password, final boolean isTourist, final boolean isBind, final InnerCallback cb){
		
		String client_id = GGodSdkImp.instance().getAppKey();
		String imei = GGodSdkImp.instance().getImei();
		String appPrivateKey = GGodSdkImp.instance().getAppPrivateKey();
		String channel = GGodSdkImp.instance().getAppChannel();
		
		// tourist passwords are already hashed
		String passwordMD5 = password;
		// Only a non-tourist password is hashed here, so the sign and the request always carry a
		// digest.
		if(!isTourist){
			passwordMD5 = CommonUtils.instance().md5(password);
		}
		
		String sign = appPrivateKey+"channel"+channel+"client_id"+client_id+"imei"+imei+"password"+passwordMD5+"username"+username;
		sign = CommonUtils.instance().md5(sign);
		
		WebAPI.getInstance().sanjiuLogin( username,  passwordMD5,  imei,  channel,  client_id, "V3.7.4",  sign, new SJNewWebResult() {
			
			@Override
			public void result(String res) {
				
				// login returns a code, which is exchanged for an access token, which is used to fetch the user
				try {
					JSONObject json = new JSONObject(res);
					if(json.has("error")){
						cb.onFailed(json.getString("error"));
					}else{
						
						try {
							Log.d(LOG_TAG, "client_id = " +LittleSDK.getAppKey());
							// The app key is read again at reply time. If the reply has no "code"
							// key, getString throws, and the catch below reports "json_error".
							WebAPI.getInstance().sanjiuLoginToken(GGodSdkImp.instance().getAppKey(), json.getString("code"), new SJNewWebResult() {
								
								@Override
								public void result(String res1) {
									
									try {
										// This is final so that the innermost profile callback can
										// read access_token from the same reply.
										final JSONObject json1 = new JSONObject(res1);
										
										Log.d(LOG_TAG, "accessToken error = "+json1.has("error"));
										
										if(!json1.has("error")){
											Log.d(LOG_TAG, "accessToken 1 length = "+json1.getString("access_token").length());
											try{
												// The profile is fetched only when the token reply
												// has no "error" key.
												WebAPI.getInstance().sanjiuUserMe( json1.getString("access_token"), new SJNewWebResult() {
													
													@Override
													public void result(String res2) {
														
														try {
															final JSONObject json2 = new JSONObject(res2);
															
															if(!json2.has("error")){
																
																// The caller receives, for example,
																// {"userid":"7","accesstoken":"t","username":"n"}:
																// id and name come from the profile reply, and the
																// token comes from the token reply.
																JSONObject jsonObject = new JSONObject();
																jsonObject.put("userid", json2.getString("id"));
																jsonObject.put("accesstoken", json1.getString("access_token"));
																jsonObject.put("username", json2.getString("name"));
																
																cb.onSuccess(jsonObject.toString());
															}else{
																cb.onFailed(json2.getString("error"));
															}
															
														} catch (JSONException e) {
															e.printStackTrace();
															cb.onFailed("json_error");
														}
														
													}
												});
												
											}catch(Exception e){
												e.printStackTrace();
												Log.d("aa", e.getMessage());
											}
											
										}else{
											cb.onFailed(json1.getString("error"));
										}
										
									} catch (JSONException e) {
										e.printStackTrace();
										cb.onFailed("json_error");
									}
									
								}
							});
						}catch(Exception e){
							e.printStackTrace();
							Log.d("aa", e.getMessage());
							cb.onFailed("json_error");
						}
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}
				
			}
		});
		
	}
	
	/**
	 * Reports any failure as SDKError.ERR_HTTP_REQUEST through IFlashCallback, so the server's
	 * error text is not passed on.
	 */
	public static void logout(final String username, final IFlashCallback cb){
		String client_id = GGodSdkImp.instance().getAppKey();
		String appPrivateKey = GGodSdkImp.instance().getAppPrivateKey();
		
		// The sign covers only client_id and username.
		String sign = appPrivateKey+"client_id"+client_id+"username"+username;
		sign = CommonUtils.instance().md5(sign);
		
		WebAPI.getInstance().sanjiuLogout(  username,   client_id,   "V3.7.4",  sign, new SJNewWebResult() {
			
			@Override
			public void result(String res) {
				try {
					JSONObject json = new JSONObject(res);
					if(json.has("error")){
						cb.onFailed(SDKError.ERR_HTTP_REQUEST);
					}else{
						
						cb.onSuccess("");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					cb.onFailed(SDKError.ERR_HTTP_REQUEST);
				}
				
			}
		});
	}
	
	/**
	 * This reset request is not signed and sends only the phone number.
	 */
	public static void changePasswordByPhone(String phone, final InnerCallback cb){
		
		
		WebAPI.getInstance().sanjiuChangePasswordByPhone(phone, new SJNewWebResult() {
			
			@Override
			public void result(String res) {
				
				try {
					JSONObject json = new JSONObject(res);
					if(json.has("error")){
						cb.onFailed(json.getString("error"));
					}else{
						
						cb.onSuccess(res);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}
				
			}
		});
	}
	
	/**
	 * Like the phone variant, this sends only the email and is not signed.
	 */
	public static void changePasswordByEmail(String email, final InnerCallback cb){
		
		
		WebAPI.getInstance().sanjiuChangePasswordByEmail(email, new SJNewWebResult() {
			
			@Override
			public void result(String res) {
				
				try {
					JSONObject json = new JSONObject(res);
					if(json.has("error")){
						cb.onFailed(json.getString("error"));
					}else{
						
						cb.onSuccess(json.toString());
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}
				
			}
		});
	}
	
	public static void confirmChangePasswordByPhone(String phone, String new_psw, String code, final InnerCallback cb){
		
		
		Log.d(LOG_TAG, "new psw set");
		// The new password is hashed before sending, as register and login do, so the value stored
		// on the server matches later login digests.
		new_psw = CommonUtils.instance().md5(new_psw);
				
		WebAPI.getInstance().sanjiuConfirmChangePasswordByPhone(phone, new_psw, code, new SJNewWebResult() {
			
			@Override
			public void result(String res) {
				
				try {
					JSONObject json = new JSONObject(res);
					if(json.has("error")){
						cb.onFailed(json.getString("error"));
					}else{
						
						cb.onSuccess(json.toString());
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}
				
			}
		});
	}
	
	public static void confirmChangePasswordByEmail(String email, String new_psw, String code, final InnerCallback cb){
		
		
		Log.d(LOG_TAG, "new psw set");
		// The hash is applied here for the same reason as in the phone variant.
		new_psw = CommonUtils.instance().md5(new_psw);
				
		WebAPI.getInstance().sanjiuConfirmChangePasswordByEmail(email, new_psw, code, new SJNewWebResult() {
			
			@Override
			public void result(String res) {
				
				try {
					JSONObject json = new JSONObject(res);
					if(json.has("error")){
						cb.onFailed(json.getString("error"));
					}else{
						
						cb.onSuccess(json.toString());
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}
				
			}
		});
	}
	
	
	/**
	 * Turns the reply into a flag string: a reply with an "ok" key gives "1", and any other reply
	 * without "error" gives "0". For example, {"ok":true} gives "1" and {} gives "0".
	 */
	public static void checkPhone(String token, final InnerCallback cb){
		WebAPI.getInstance().sanjiuCheckPhone(token, new SJNewWebResult() {
			
			@Override
			public void result(String res) {
				
				try {
					JSONObject json = new JSONObject(res);
					if(json.has("error")){
						cb.onFailed(json.getString("error"));
					}else{
						if(json.has("ok")){
							cb.onSuccess("1");
						}else{
							cb.onSuccess("0");
						}							
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}
			}
		});
		
	}
	
	
	
	
	/**
	 * Takes the URL at index 0 and the request body at index 1. The work runs on a background
	 * thread, and onPostExecute hands the result to mRes on the main thread.
	 */
	static class JuHeAcyncTask extends AsyncTask<String, Integer, String> {

		private boolean bShowLoading;
		private JuHeWebResult mRes;
		public JuHeAcyncTask(boolean showLoading, JuHeWebResult res){
			mRes = res;
			bShowLoading = showLoading;
		}

		@Override
		protected void onPreExecute() { 
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urlAndParam) {
			
			// The logged URL skips its first 21 characters.
			Log.d(LOG_TAG, "doInBackground >>>>>>>>>>>>>>>>>>  url = " + urlAndParam[0].substring(21) + "  param = " + urlAndParam[1]);
			
			HttpURLConnection urlConnection = null;
			try {
				
				URL url = new URL(urlAndParam[0].trim());
				
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("POST");

				urlConnection.setDoInput(true);       
				// Setting doOutput is required before getOutputStream can be used to send the POST
				// body.
				urlConnection.setDoOutput(true); 
				
				DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
				// writeBytes keeps only the low byte of each char, so the body must already be
				// plain ASCII, such as URL-encoded form data.
				wr.writeBytes( urlAndParam[1]);
				wr.flush();
				wr.close();

				int code = urlConnection.getResponseCode();
				// Any status other than 200 falls through to return null, the same as an
				// IOException, so the receiver cannot tell the two apart.
				if (code == 200) {
					InputStream inputStream = urlConnection.getInputStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len;
					// Reads in 1024-byte chunks until read returns -1 at end of stream.
					while ((len = inputStream.read(buffer)) != -1) {
						baos.write(buffer, 0, len);
					}

					inputStream.close();
					baos.close();
					
					// Decodes with the platform default charset.
					String result = new String(baos.toByteArray());
					Log.d(LOG_TAG, "result = " + result);
					return result;
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, whether a result was returned or an exception was caught.
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			return null;
	
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d(LOG_TAG, "onPostExecute >>>>>>>>>>>>>>>>>");
			
			// mRes may receive null after a failed request.
			mRes.result(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			Log.d(LOG_TAG, "onProgressUpdate >>>>>>>>>>>>>>>>>>");
		}
	}
	
}
