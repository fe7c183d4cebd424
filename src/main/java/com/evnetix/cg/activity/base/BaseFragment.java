/*
 * Base fragment that sets up shared state, inflates and injects a subclass view, and sends signed
 * HTTP requests through xUtils to two back ends. getNetDataCG and getNetDataJR both fill the
 * caller's map with device, user, partner, site and token values plus a seconds timestamp, sign
 * it, and pass the JSON reply to a MyRequestCallBack. CG failures show a dialog and, for token
 * states, offer logout through unLogin; JR failures only show a dialog. The single loading dialog
 * is shown and hidden around each request.
 */
package com.evnetix.cg.activity.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evnetix.cg.AppCg;
import com.evnetix.cg.activity.CMainActivity;
import com.evnetix.cg.activity.LoginNewActivity;
import com.evnetix.cg.bean.BaseBean;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.fragment.One;
import com.evnetix.cg.fragment.Three;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.utils.SharedUtil;
import com.evnetix.cg.utils.SignUtil;
import com.evnetix.cg.utils.UserShared;
import com.evnetix.cg.view.LoadingDialog;
import com.evnetix.cg.view.xList.XListView;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BaseFragment extends Fragment {
	/**
	 * Created in onCreate and shared by every request of this fragment; it is shown on start and
	 * dismissed on finish when isShowDialog is set.
	 */
	protected LoadingDialog loading;

	/**
	 * Subclasses return their inflated root here; returning null makes onCreateView fall back to
	 * the default Fragment view and skips view injection.
	 */
	protected View initView(LayoutInflater inflater) {
		return null;
	}

	/**
	 * Runs from onViewCreated, after injection, so injected view fields are already set when
	 * subclasses attach listeners.
	 */
	protected void addListener() {

	}

	protected AppCg app;
	protected FragmentActivity mActivity;
	public ArrayList<String> threadArray;

	/**
	 * mActivity and app are set here, so the toasts and request helpers need onCreate to have run
	 * first; the cast requires the application class to be AppCg.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		app = (AppCg) mActivity.getApplication();
		threadArray = new ArrayList<String>();
		setHasOptionsMenu(false);
		loading = new LoadingDialog(mActivity, true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = initView(inflater);
		if (view != null) {
			// xUtils injection binds the annotated fields of this fragment to views inside the
			// returned root.
			x.view().inject(this, view);
			return view;
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		addListener();
	}

	/**
	 * Returns a new mutable map on each call; the request methods add keys to the map they are
	 * given, so a map keeps those keys after a request.
	 */
	public Map<String, String> getMap() {
		return new HashMap<String, String>();
	}

	protected void toast(String info) {
		Toast.makeText(mActivity, info, Toast.LENGTH_SHORT).show();
	}

	protected void toast(int resId) {
		Toast.makeText(mActivity, getResources().getString(resId),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Defaults to showing the loading dialog and sending a POST.
	 */
	protected void getNetDataCG(final String path,
			final Map<String, String> paramsMap,
			final MyRequestCallBack callBack) {
		getNetDataCG(path, paramsMap, callBack, true, true);

	}

	protected void getNetDataCG(final String path,
			final Map<String, String> paramsMap,
			final MyRequestCallBack callBack, final boolean isShowDialog,
			final boolean isPost) {
		// Only a toast is shown here; the request is still built and sent.
		if (!app.checkNetworkInfo()) {
			toast("没有可用的网络,请先检查网络");
		}
		// Caller values for userId, partnerId, siteId and grantId are kept, while devices, uId,
		// token and rdateline are always overwritten.
		paramsMap.put("devices", "android");
		if (!TextUtils.isEmpty(app.userId)) {
			paramsMap.put("uId", app.userId);
			if (TextUtils.isEmpty(paramsMap.get("userId"))) {
				paramsMap.put("userId", app.userId);
			}
		}
		if (!TextUtils.isEmpty(app.partnerId)&&TextUtils.isEmpty(paramsMap.get("partnerId"))) {
			paramsMap.put("partnerId", app.partnerId);
		}
		if (!TextUtils.isEmpty(app.siteId)&&TextUtils.isEmpty(paramsMap.get("siteId"))) {
			paramsMap.put("siteId", app.siteId);
		}
		if(!TextUtils.isEmpty(app.grantId)
				&&TextUtils.isEmpty(paramsMap.get("grantId"))){
			paramsMap.put("grantId", app.grantId);
		}
		
		if (!TextUtils.isEmpty(app.token)) {
			paramsMap.put("token", app.token);
		}
		// Whole seconds as text, e.g. 12345678 ms becomes "12345".
		paramsMap.put("rdateline", System.currentTimeMillis() / 1000 + "");
		final RequestParams requestParams = new RequestParams(
				AppConfig.PATH_CAI_GOU + path);
		requestParams.addHeader("app", "PURCHASE");
		SSLContext context = AppCg.getSSLContext();
		if (context != null) {
			requestParams.setSslSocketFactory(context.getSocketFactory());
		}
		// Every map entry becomes a body parameter before isign is added, so the signature covers
		// the map but not itself.
		for (String key : paramsMap.keySet()) {
			requestParams.addBodyParameter(key, paramsMap.get(key));
		}
		String signature = SignUtil.getSignature(paramsMap,
				"YOUR_CG_SIGN_KEY");
		requestParams.addBodyParameter("isign", signature);
		// xUtils calls onStarted, then onSuccess or onError, then onFinished.
		x.http().request(isPost ? HttpMethod.POST : HttpMethod.GET,
				requestParams, new Callback.ProgressCallback<String>() {

					@Override
					public void onWaiting() {
					}

					@Override
					public void onStarted() {
						if (isShowDialog)
							loading.show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isDownloading) {
					}

					@Override
					public void onSuccess(final String info_data) {
						// Rebuilds the sent parameters as a query string for the log, e.g.
						// ?devices=android&token=***, in the order they were added, with the token
						// value masked.
						List<KeyValue> list = requestParams.getBodyParams();
						StringBuffer buffer = new StringBuffer();
						int size = list.size();
						for (int i = 0; i < size; i++) {
							// the token is kept out of the log
							String value = "token".equals(list.get(i).key) ? "***"
									: list.get(i).getValueStr();
							if (i == 0) {
								buffer.append("?" + list.get(i).key + "="
										+ value);
							} else {
								buffer.append("&" + list.get(i).key + "="
										+ value);
							}
						}

						MLog.e(AppConfig.PATH_CAI_GOU + path + buffer.toString()
								+ "\n结果：" + info_data);
						// Only the shared success, state and message fields are read; the raw
						// reply goes to the callback for the caller to parse.
						BaseBean baseBean = JsonUtils.parseJson(info_data,
								BaseBean.class);
						if (baseBean.success) {
							callBack.succeed(info_data);
						} else {
							// buttomType picks the dialog: 2 for the token-error and token-expired
							// states, 1 for the sign state and any other state.
							if (BaseBean.RESULT_SERVER_SIGN
									.equals(baseBean.state)) {
								baseBean.buttomType = 1;
							} else if (BaseBean.RESULT_TOKEN_ERROR
									.equals(baseBean.state)) {
								baseBean.buttomType = 2;
							} else if (BaseBean.RESULT_TOKEN_PAST_DUE
									.equals(baseBean.state)) {
								baseBean.buttomType = 2;
							} else {
								baseBean.buttomType = 1;
							}
							// Type 1 shows a one-button dialog and reports the raw reply to
							// callBack.error only once that dialog is dismissed.
							if (baseBean.buttomType == 1) {
								DialogUtils.singleDialog(mActivity, "提示",
										baseBean.message, "确定", null)
										.setOnDismissListener(
												new DialogInterface.OnDismissListener() {

													@Override
													public void onDismiss(
															DialogInterface dialog) {
														callBack.error(info_data);
													}
												});
							} else {
								if (BaseBean.RESULT_SERVER_SIGN
										.equals(baseBean.state)) {
									baseBean.buttomType = 1;
								} else if (BaseBean.RESULT_TOKEN_ERROR
										.equals(baseBean.state)) {
									baseBean.buttomType = 2;
								} else if (BaseBean.RESULT_TOKEN_PAST_DUE
										.equals(baseBean.state)) {
									baseBean.buttomType = 2;
								} else {
									baseBean.buttomType = 1;
								}
								if (baseBean.buttomType == 1) {
									DialogUtils.singleDialog(mActivity, "提示",
											baseBean.message, "确定", null)
											.setOnDismissListener(
													new DialogInterface.OnDismissListener() {

														@Override
														public void onDismiss(
																DialogInterface dialog) {
															callBack.error(info_data);
														}
													});
								} else {
									// On this path callBack.error is never called: the right
									// button clears the session through unLogin, and the left one
									// broadcasts cg_app_finish.
									DialogUtils.twoDialog(mActivity, "提示",
											baseBean.message, "退出", "重新登录",
											new DialogUtils.ButtomCallBack() {

												@Override
												public void right() {
													unLogin();
												}

												@Override
												public void min() {
												}

												@Override
												public void left() {
													mActivity.sendBroadcast(new Intent(
															"cg_app_finish"));
												}
											});
								}
							}
						}
					}

					@Override
					public void onFinished() {
						// isShowing is checked because the shared dialog may already have been
						// closed by another request that finished first.
						if (isShowDialog)
							if (loading.isShowing())
								loading.dismiss();
					}

					@Override
					public void onError(Throwable e, boolean arg1) {
						e.printStackTrace();
						// ConnectException must be tested before SocketException because it is a
						// subclass of it and would otherwise get the generic socket message.
						if (e instanceof ConnectException) {
							toast("网络请求超时");
						} else if (e instanceof SocketTimeoutException) {
							toast("数据读取超时");
						} else if (e instanceof SocketException) {
							toast("数据连接中断");
						} else {
							toast("数据请求失败,请联系服务人员");
						}
						// The error text carries the request URI and the whole parameter map,
						// token included.
						callBack.error("error: 请求接口:"
								+ requestParams.getUri() + ":::请求参数:"
								+ paramsMap);
					}

					@Override
					public void onCancelled(Callback.CancelledException arg0) {
					}
				});
	}

	/**
	 * Clears the in-memory session, then wipes the user preferences file and writes back only the
	 * saved account, so that value survives the wipe.
	 */
	public void unLogin() {
		app.token = null;
		app.userId = null;
		app.partnerId = null;
		app.siteId = null;
		String phone = SharedUtil.readStringMethod(mActivity,
				UserShared.FILE_NAME, UserShared.USER_ACCOUNT, "");
		SharedUtil.removeSharedMethod(mActivity, UserShared.FILE_NAME);
		SharedUtil.writeStringMethod(mActivity, UserShared.FILE_NAME,
				UserShared.USER_ACCOUNT, phone);
		// The login screen is started before the finish broadcast and before this activity
		// finishes itself.
		startActivity(new Intent(mActivity, LoginNewActivity.class));
		mActivity.sendBroadcast(new Intent("cg_app_finish"));
		mActivity.finish();
	}

	/**
	 * Ends both pull-to-refresh and load-more states and sets the refresh-time label, for use
	 * after a list request returns.
	 */
	protected void lvLoadSucceed(XListView lv) {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime("刚刚");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Sends a product id and quantity to the carts endpoint; on success inside CMainActivity it
	 * reloads the fragment at index 2 and flags the one at index 0 for refresh. Failures use
	 * getNetDataCG's default handling.
	 */
	protected void postCommodityNumber(String supplierProductId,String quantity) {
		Map<String, String> paramsMap = getMap();
		paramsMap.put("supplierProductId", supplierProductId);
		paramsMap.put("purchaseQuantity", quantity);
		getNetDataCG("/app/api/shopping/carts", paramsMap, new MyRequestCallBack() {

			@Override
			public void succeed(String info) {
				if (mActivity instanceof CMainActivity) {
					CMainActivity main = (CMainActivity) mActivity;
					((Three) main.mFragments[2]).getNetData(true);
					((One) main.mFragments[0]).refresh = true;
				}
			}
		});
	}

	/**
	 * Defaults to showing the loading dialog but sends a GET, unlike the getNetDataCG default.
	 */
	protected void getNetDataJR(String path, final Map<String, String> paramsMap,
			final MyRequestCallBack callBack) {
		getNetDataJR(path, paramsMap, callBack, true, false);

	}

	/**
	 * Same parameter filling and signing as getNetDataCG, but against PATH_JIN_RONG with its own
	 * sign key, and with no app header and no grantId.
	 */
	protected void getNetDataJR(String path,final Map<String, String> paramsMap,
			final MyRequestCallBack callBack, final boolean isShowDialog,
			final boolean isPost) {
		if (!app.checkNetworkInfo()) {
			toast("没有可用的网络,请先检查网络");
		}
		paramsMap.put("devices", "android");
		if (!TextUtils.isEmpty(app.userId)) {
			paramsMap.put("uId", app.userId);
			if (TextUtils.isEmpty(paramsMap.get("userId"))) {
				paramsMap.put("userId", app.userId);
			}
		}
		if (!TextUtils.isEmpty(app.partnerId)&&TextUtils.isEmpty(paramsMap.get("partnerId"))) {
			paramsMap.put("partnerId", app.partnerId);
		}
		if (!TextUtils.isEmpty(app.siteId)&&TextUtils.isEmpty(paramsMap.get("siteId"))) {
			paramsMap.put("siteId", app.siteId);
		}
		if (!TextUtils.isEmpty(app.token)) {
			paramsMap.put("token", app.token);
		}
		paramsMap.put("rdateline", System.currentTimeMillis() / 1000
				+ "");
		final RequestParams requestParams = new RequestParams(AppConfig.PATH_JIN_RONG + path);
		SSLContext context = AppCg.getSSLContext();
		if (context != null) {
			requestParams.setSslSocketFactory(context.getSocketFactory());
		}
		for (String key : paramsMap.keySet()) {
			requestParams.addBodyParameter(key, paramsMap.get(key));
		}
		String signature = SignUtil.getSignature(paramsMap,
				"YOUR_JR_SIGN_KEY");
		requestParams.addBodyParameter("isign", signature);
		x.http().request(isPost ? HttpMethod.POST : HttpMethod.GET,
				requestParams, new Callback.ProgressCallback<String>() {

					@Override
					public void onWaiting() {
					}

					@Override
					public void onStarted() {
						if (isShowDialog)
							loading.show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isDownloading) {
					}

					@Override
					public void onSuccess(String info_data) {
						List<KeyValue> list = requestParams.getBodyParams();
						StringBuffer buffer = new StringBuffer();
						int size = list.size();
						for (int i = 0; i < size; i++) {
							// the token is kept out of the log
							String value = "token".equals(list.get(i).key) ? "***"
									: list.get(i).getValueStr();
							if (i == 0) {
								buffer.append("?" + list.get(i).key + "="
										+ value);
							} else {
								buffer.append("&" + list.get(i).key + "="
										+ value);
							}
						}
						// The log line starts from the URI of the request instead of joining the
						// base path and path.
						MLog.e(requestParams.getUri() + buffer.toString()
								+ "\n结果：" + info_data);
						BaseBean baseBean = JsonUtils.parseJson(info_data,
								BaseBean.class);
						// A failed result only shows a one-button dialog; callBack.error is not
						// called in that case.
						if (baseBean.success) {
							callBack.succeed(info_data);
						} else {
							DialogUtils.singleDialog(
									mActivity,
									"提示",
									baseBean.message,
									"关闭",
									null
							);
						}
					}

					@Override
					public void onFinished() {
						if (isShowDialog)
							if (loading.isShowing())
								loading.dismiss();
					}

					@Override
					public void onError(Throwable e, boolean arg1) {
						e.printStackTrace();
						if (e instanceof ConnectException) {
							toast("网络请求超时");
						} else if (e instanceof SocketTimeoutException) {
							toast("数据读取超时");
						} else if (e instanceof SocketException) {
							toast("数据连接中断");
						} else {
							toast("数据请求失败,请联系服务人员");
						}
						callBack.error("error: 请求接口:"
								+ requestParams.getUri() + ":::请求参数:"
								+ paramsMap);
					}

					@Override
					public void onCancelled(Callback.CancelledException arg0) {
					}
				});
	}

}
