/*
 * Shows one purchase order fetched from the server and lets the user act on it according to its
 * status. onResume requests the order by the "orderId" intent extra, stores the parsed bean in
 * cOrderDetailsBean and calls initUi, which fills the texts and decides which bottom buttons show.
 * Every action that changes the order calls onResume again, so the screen is redrawn from fresh
 * data. Receipt confirmation and adding proof images share one popup: updateImageAndReceive
 * collects picked paths in localImageUris behind a placeholder entry, fetches an upload token,
 * then updateImage uploads the files one by one and postData sends the collected keys. The fields
 * cOrderDetailsBean, localImageUris, locationSelectImages, updatePosition and updateImage carry
 * state between these steps.
 */
package com.evnetix.cg.activity.my.order;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.activity.my.back.MyBackOrderApplyActivity;
import com.evnetix.cg.activity.my.back.MyBackOrderDetailsActivity;
import com.evnetix.cg.activity.pay.CTwoPayActivity;
import com.evnetix.cg.bean.COrderDetailsBean;
import com.evnetix.cg.bean.OrderVo;
import com.evnetix.cg.bean.TwoGoCarts;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.utils.BitmapUtils;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.GlideImageLoader;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.utils.SharedUtil;
import com.evnetix.cg.utils.UserShared;
import com.evnetix.cg.view.HeadView;
import com.evnetix.cg.view.NoScollerListView;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyOrderDetailsActivity extends BaseActivity {
	@ViewInject(R.id.head)
	HeadView head;
	@ViewInject(R.id.tv_store_name)
	TextView tv_store_name;
    @ViewInject(R.id.tv_recedeOrder)
    TextView tv_recedeOrder;
	@ViewInject(R.id.iv_call)
	ImageView iv_call;
	@ViewInject(R.id.nslv)
	NoScollerListView nslv;
	@ViewInject(R.id.nslv_back)
	NoScollerListView nslv_back;
	@ViewInject(R.id.tv_order_code)
	TextView tv_order_code;
	@ViewInject(R.id.tv_pay)
	TextView tv_pay;
	@ViewInject(R.id.tv_sign)
	TextView tv_sign;
	@ViewInject(R.id.tv_order_state)
	TextView tv_order_state;
	@ViewInject(R.id.tv_collect_name)
	TextView tv_collect_name;
	@ViewInject(R.id.tv_collect_phone)
	TextView tv_collect_phone;
	@ViewInject(R.id.tv_collect_address)
	TextView tv_collect_address;
	@ViewInject(R.id.tv_send_person)
	TextView tv_send_person;
	@ViewInject(R.id.tv_pay_money)
	TextView tv_pay_money;
	@ViewInject(R.id.tv_pay_state)
	TextView tv_pay_state;
	@ViewInject(R.id.tv_order_money)
	TextView tv_order_money;
	@ViewInject(R.id.tv_order_money_favorable)
	TextView tv_order_money_favorable;
	@ViewInject(R.id.tv_order_creat_time)
	TextView tv_order_creat_time;
	@ViewInject(R.id.tv_confirm)
	TextView tv_confirm;
	@ViewInject(R.id.tv_get_commodity)
	TextView tv_get_commodity;
	@ViewInject(R.id.tv_update_image)
	TextView tv_update_image;
    @ViewInject(R.id.tv_back)
    TextView tv_back;
    @ViewInject(R.id.tv_luck_wl)
    TextView tv_luck_wl;
    @ViewInject(R.id.tv_again_buy)
    TextView tv_again_buy;
	@ViewInject(R.id.ll_buttom)
	LinearLayout ll_buttom;

    @ViewInject(R.id.tv_ydPrice)
    TextView tv_ydPrice;
    @ViewInject(R.id.rl_yundou)
    RelativeLayout rl_yundou;

    @ViewInject(R.id.rl_no_money)
    RelativeLayout rl_no_money;
    @ViewInject(R.id.tv_msg)
    TextView tv_msg;


	/**
	 * Last order parsed by onResume; it is null until the first request succeeds, and the handlers
	 * for tv_again_buy, iv_call and tv_confirm toast and return while it is still null.
	 */
	COrderDetailsBean cOrderDetailsBean;
	ProgressDialog progressDialog;
	/**
	 * Keys reported by the upload service, in the order the uploads finished; postData sends them
	 * as JSON, and the token step clears them before each upload run.
	 */
	private ArrayList<String> updateImage = new ArrayList<>();
	/**
	 * Index into localImageUris of the next entry to handle; a run starts at 0, the placeholder,
	 * which updateImage skips.
	 */
	private int updatePosition;
	PopupWindow selectPopupWindow;
	GridView gv;
	ImageAddAdapter addAdapter;
	/**
	 * Token from /boss/common/getQiNiuToken, passed to every upload in the current run.
	 */
	String updateToken;

	/**
	 * Grid data for the popup: index 0 holds the "locationAdd" placeholder put there by
	 * updateImageAndReceive, and later entries are picked file paths, so a size of 1 means no
	 * image is picked.
	 */
	private ArrayList<String> localImageUris = new ArrayList<String>();
	/**
	 * Selection returned by the image picker and handed back to it under "IMAGES"; null until a
	 * pick returns, and its entry i pairs with localImageUris entry i + 1.
	 */
	ArrayList<ImageItem> locationSelectImages = null;
	/**
	 * Request code that ties the picker launch in ImageAddAdapter to the check in
	 * onActivityResult.
	 */
	public int REQUEST_IMAGE = 999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_my_order_details);
		// Injection has to run after setContentView and before addListener, because addListener
		// uses head.
		x.view().inject(mActivity);
		addListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The order is reloaded on every resume, so coming back from payment, pick-up or return
		// screens, and the explicit onResume calls after actions, all show current data. The
		// bottom bar stays hidden until initUi runs after a successful load.
		ll_buttom.setVisibility(View.GONE);
		Map<String, String> map = getMap();
		// The order id is sent both in the request path and as the "id" parameter.
		map.put("id", getIntent().getStringExtra("orderId"));
		getNetDataCG("/app/api/order/orders/" + getIntent().getStringExtra("orderId"), map, new MyRequestCallBack() {
			@Override
			public void succeed(String data) {
				cOrderDetailsBean = JsonUtils.parseJson(data, COrderDetailsBean.class);
				initUi();
			}

		}, true, false);
	}

	@Override
	protected void addListener() {
		head.setBack(1, "采购单详情", new HeadView.HeadViewClickCallback() {
			@Override
			public void onClickBack(int mord) {
				finish();
			}
		});


	}


	/**
	 * Redraws the whole screen from cOrderDetailsBean and needs it set. Status, pay type and
	 * finance sign status are compared with equals on the bean's own fields, so a null
	 * orderStatus, payType or financeSignStatus throws here.
	 */
	private void initUi() {
        ll_buttom.setVisibility(View.VISIBLE);
        tv_store_name.setText("商品信息");

        // The return-order link shows only when recedeOrder is non-empty; its click handler checks
        // the same value again.
        if (!TextUtils.isEmpty(cOrderDetailsBean.recedeOrder)){
            tv_recedeOrder.setVisibility(View.VISIBLE);
        }else {
            tv_recedeOrder.setVisibility(View.GONE);
        }

        // The ydPrice row is hidden when ydPrice is null or its amount string is exactly "0.00";
        // otherwise the amount is shown with a minus sign as a deduction.
        if (cOrderDetailsBean.ydPrice!=null && !cOrderDetailsBean.ydPrice.amount.equals("0.00")) {
            rl_yundou.setVisibility(View.VISIBLE);
            tv_ydPrice.setText("-￥" + cOrderDetailsBean.ydPrice.amount);
        } else {
            rl_yundou.setVisibility(View.GONE);
            tv_ydPrice.setText("￥ 0.00");
        }

        if (cOrderDetailsBean.orderStatus.equals("waitpay")) {
            rl_no_money.setVisibility(View.VISIBLE);
            // The contact number is read from the "kefu" shared preference and falls back to the
            // given default string when unset.
            tv_msg.setText("您的采购单还未付款\n请即时打款并联系财务 "+ SharedUtil.readStringMethod(mActivity, UserShared.FILE_NAME,"kefu","000-00000000"));
        } else {
            rl_no_money.setVisibility(View.GONE);
        }

        // The sign button shows for credit orders whose finance signing is not finished; each
        // status branch below recomputes the same condition, except invalid, which hides it.
        if(cOrderDetailsBean.payType.equals("credit") && !cOrderDetailsBean.financeSignStatus.equals("finished")){
            tv_sign.setVisibility(View.VISIBLE);
        }else {
            tv_sign.setVisibility(View.GONE);
        }

		tv_order_code.setText("订单编号：" + cOrderDetailsBean.orderId);
		// The pay button hides once the order is paid or invalid and shows in every other case,
		// whatever the status.
		if (cOrderDetailsBean.payStatus.equals("paid")||cOrderDetailsBean.orderStatus.equals("invalid")) {
			tv_pay.setVisibility(View.GONE);
		} else {
            tv_pay.setVisibility(View.VISIBLE);
		}

		// stateStr stays empty for a status that no branch matches, and the buttons then keep the
		// visibility they had from the layout or an earlier load.
		String stateStr = "";
		if (cOrderDetailsBean.orderStatus.equals("waitpay")) {//待付款
			tv_confirm.setVisibility(View.GONE);
			tv_get_commodity.setVisibility(View.GONE);
            tv_back.setVisibility(View.GONE);
            tv_update_image.setVisibility(View.GONE);
            if (cOrderDetailsBean.payType.equals("credit") && !cOrderDetailsBean.financeSignStatus.equals("finished")) {
                tv_sign.setVisibility(View.VISIBLE);
            } else {
                tv_sign.setVisibility(View.GONE);
            }
            tv_luck_wl.setVisibility(View.GONE);
			stateStr = "待付款";
		} else if (cOrderDetailsBean.orderStatus.equals("unconfirmed")) {//待确认
			// tv_confirm serves several statuses; onClick picks its action from orderStatus, not
			// from the label set here.
			tv_confirm.setVisibility(View.VISIBLE);
			tv_confirm.setText("确认");
			tv_update_image.setVisibility(View.GONE);
			tv_get_commodity.setVisibility(View.GONE);
            tv_back.setVisibility(View.GONE);
            if (cOrderDetailsBean.payType.equals("credit") && !cOrderDetailsBean.financeSignStatus.equals("finished")) {
                tv_sign.setVisibility(View.VISIBLE);
            } else {
                tv_sign.setVisibility(View.GONE);
            }
            tv_luck_wl.setVisibility(View.GONE);
			stateStr = "待确认";
		} else if (cOrderDetailsBean.orderStatus.equals("unshipped")) {//待发货
			tv_confirm.setVisibility(View.GONE);
			tv_get_commodity.setVisibility(View.GONE);
			tv_update_image.setVisibility(View.GONE);
            tv_back.setVisibility(View.GONE);
            if (cOrderDetailsBean.payType.equals("credit") && !cOrderDetailsBean.financeSignStatus.equals("finished")) {
                tv_sign.setVisibility(View.VISIBLE);
            } else {
                tv_sign.setVisibility(View.GONE);
            }
            tv_luck_wl.setVisibility(View.GONE);
			stateStr = "待发货";
		} else if (cOrderDetailsBean.orderStatus.equals("unreceived")) {//待收货
			tv_confirm.setVisibility(View.VISIBLE);
			tv_confirm.setText("确认收货");
			tv_get_commodity.setVisibility(View.GONE);
			tv_update_image.setVisibility(View.GONE);
            tv_back.setVisibility(View.GONE);
            if (cOrderDetailsBean.payType.equals("credit") && !cOrderDetailsBean.financeSignStatus.equals("finished")) {
                tv_sign.setVisibility(View.VISIBLE);
            } else {
                tv_sign.setVisibility(View.GONE);
            }
            // unreceived is the only status that shows the logistics button, and it relabels
            // tv_confirm for receipt.
            tv_luck_wl.setVisibility(View.VISIBLE);
			stateStr = "待收货";
		} else if (cOrderDetailsBean.orderStatus.equals("finished")) {//已完成
			tv_confirm.setVisibility(View.GONE);
			//提货
			tv_get_commodity.setVisibility(View.VISIBLE);
			//上传凭证
			tv_update_image.setVisibility(View.VISIBLE);
			// The label depends on whether proof images exist yet; the tv_update_image handler
			// repeats this test to choose between uploading and viewing.
			if (cOrderDetailsBean.receiveImages == null || cOrderDetailsBean.receiveImages.size() == 0) {
				tv_update_image.setText("补传凭证");
			} else {
				tv_update_image.setText("查看凭证");
			}
				// The return button follows the server's viewRebackBtn flag.
				if(cOrderDetailsBean.viewRebackBtn){
                    tv_back.setVisibility(View.VISIBLE);
                } else {
                    tv_back.setVisibility(View.GONE);
                }
            if (cOrderDetailsBean.payType.equals("credit") && !cOrderDetailsBean.financeSignStatus.equals("finished")) {
                tv_sign.setVisibility(View.VISIBLE);
            } else {
                tv_sign.setVisibility(View.GONE);
            }
			tv_luck_wl.setVisibility(View.GONE);
			stateStr = "已完成";
		}else if (cOrderDetailsBean.orderStatus.equals("invalid")) {//已作废
            // For an invalid order the confirm button shows only when pay type is not offlinePay
            // and the server sets viewConfirmValid.
            if(cOrderDetailsBean.payType.equals("offlinePay")){
                tv_confirm.setVisibility(View.GONE);
            } else if(cOrderDetailsBean.viewConfirmValid){
                tv_confirm.setVisibility(View.VISIBLE);
                tv_confirm.setText("确认作废");
            } else {
                tv_confirm.setVisibility(View.GONE);
            }
			tv_get_commodity.setVisibility(View.GONE);
			tv_update_image.setVisibility(View.GONE);
            tv_back.setVisibility(View.GONE);
            tv_sign.setVisibility(View.GONE);
            tv_luck_wl.setVisibility(View.GONE);
			stateStr = "已作废";
		}
		tv_order_state.setText(stateStr);
		tv_collect_name.setText("收货人:" + cOrderDetailsBean.consigneeName);
		tv_collect_phone.setText(cOrderDetailsBean.consigneeTel);
		tv_collect_address.setText(cOrderDetailsBean.address);
        //如果配送人为空，那么不显示配送信息
        if(!TextUtils.isEmpty(cOrderDetailsBean.deliveryName)){
            String deliveryInfo="<font color='#666666'>配送信息: </font><font color='#333333'>"+cOrderDetailsBean.deliveryName+" "+cOrderDetailsBean.deliveryTel+"</font>";
            tv_send_person.setText(Html.fromHtml(deliveryInfo));
            iv_call.setVisibility(View.VISIBLE);
        } else {
            // tv_send_person is not cleared in this branch, so it keeps its layout text or the
            // text from an earlier load.
            iv_call.setVisibility(View.GONE);
        }
		String priceStr = "<font color='#666666' >应付总额:</font><font color='" + getResources().getColor(R.color.themeRed) + "' ><b>￥"
				+ cOrderDetailsBean.payPrice + "</b></font>";
		tv_pay_money.setText(Html.fromHtml(priceStr));

        // For offlinePay the payment status is underlined and tapping it shows the supplier's bank
        // account; other pay types get plain text and no listener is set here.
        if(cOrderDetailsBean.payType.equals("offlinePay")){
            tv_pay_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StringBuffer stBuffer = new StringBuffer().append("开户行："+cOrderDetailsBean.supplierAccountVo.accountBankName
                            +"\n开户名："+cOrderDetailsBean.supplierAccountVo.accountName
                            +"\n银行卡号："+cOrderDetailsBean.supplierAccountVo.accountBankNo);
                    DialogUtils.singleDialog(mActivity,"打款信息",stBuffer.toString(),"关闭",null);
                }
            });

            tv_pay_state.setText(Html.fromHtml("<u>"+cOrderDetailsBean.payStatusName+"</u>"));
        } else {
            tv_pay_state.setText(cOrderDetailsBean.payStatusName);
        }
		tv_order_money.setText(  "￥" + cOrderDetailsBean.orderPrice);
		tv_order_money_favorable.setText(  "￥" + cOrderDetailsBean.discountPrice);
		tv_order_creat_time.setText("下单时间：" + cOrderDetailsBean.createTime);
		// A new adapter is built on every load, so the item list matches the latest response.
		nslv.setAdapter(new MyOrderDetailsAdapter(mActivity, cOrderDetailsBean.orderItems));
		//判断角色，该角色不显示底部操作栏
		String roles = SharedUtil.readStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_ROLE, "");
		// This check runs last, so for this role it overrides the VISIBLE set at the top of
		// initUi.
		if (roles.equals("b1-boss-seller")){
			ll_buttom.setVisibility(View.GONE);
		}
	}


	@Event(value = {R.id.tv_pay, R.id.tv_get_commodity, R.id.tv_update_image, R
			.id.tv_confirm, R.id.iv_call, R.id.tv_luck_wl, R.id.tv_again_buy, R.id.tv_back,R.id.tv_sign,R.id.tv_recedeOrder,R.id.iv_close})
	private void onClick(View v) {
		switch (v.getId()) {
            case R.id.iv_close:

                // Hides the unpaid notice only until the next initUi, which shows it again while
                // the status is waitpay.
                rl_no_money.setVisibility(View.GONE);
                break;
			case R.id.tv_again_buy://再次添加
				if (cOrderDetailsBean == null) {
					toast("请求数据错误,请重新打开");
					return;
				}
				DialogUtils.twoDialog(mActivity, "提示", "您确定要将该订单的商品添加到购物车吗?添加成功后请到购物车里面刷新查看", "确定", "取消", new DialogUtils
						.ButtomCallBack() {
					@Override
					public void left() {


						// Builds one cart entry per order item, with the item count as purchase
						// quantity and its supplier product id, and sends the wrapper as JSON
						// under "cartsProducts"; two items with counts 3 and 1 give entries with
						// quantities "3" and "1".
						TwoGoCarts carts = new TwoGoCarts();
						carts.shoppingCartProductsOrders = new ArrayList<>();
						for (int i = 0, length = cOrderDetailsBean.orderItems.size(); i < length; i++) {
                            TwoGoCarts cart = new TwoGoCarts();
                            cart.purchaseQuantity = cOrderDetailsBean.orderItems.get(i).count + "";
                            cart.supplierProductId = cOrderDetailsBean.orderItems.get(i).supplierProductId;
                            carts.shoppingCartProductsOrders.add(cart);
						}
						Map<String, String> map = getMap();
						map.put("cartsProducts", JsonUtils.Object2Json(carts));
						getNetDataCG("/app/api/shopping/carts/batch/join", map, new MyRequestCallBack() {
							@Override
							public void succeed(String data) {
								toast("商品添加购物车成功，请到购物车查看并刷新");
							}
						});
					}

					@Override
					public void min() {

					}

					@Override
					public void right() {

					}
				});
				break;
			case R.id.tv_luck_wl:
				// Opens the logistics list for this order id.
				startActivity(new Intent(mActivity, LogisticsListMoreActivity.class).putExtra("orderId",
						cOrderDetailsBean.orderId));
				break;
			case R.id.tv_pay://去支付
				// Hands ydPrice, orderPrice, orderId and the payable amount, with the currency
				// sign already added, to the payment screen; onResume reloads the order when the
				// user comes back.
				startActivity(new Intent(mActivity, CTwoPayActivity.class).putExtra("ydPrice",cOrderDetailsBean.ydPrice)
                        .putExtra("orderPrice",cOrderDetailsBean.orderPrice)
						.putExtra("orderId", cOrderDetailsBean.orderId).putExtra("payMoney", "￥" +
								cOrderDetailsBean.payPrice));
				break;
			case R.id.tv_get_commodity://提货
				startActivity(new Intent(mActivity, MyOrderPickGoodsActivity.class).putExtra("orderId",
						cOrderDetailsBean.orderId));
				break;
			case R.id.iv_call://打电话
                if (cOrderDetailsBean == null) {
                    toast("请求数据错误,请重新打开");
                    return;
                }
                // ACTION_DIAL only opens the dialer with deliveryTel filled in and does not place
                // the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + cOrderDetailsBean.deliveryTel));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				break;
			case R.id.tv_confirm:
				if (cOrderDetailsBean == null) {
					toast("请求数据错误,请重新打开");
					return;
				}
				//待确认
				if (cOrderDetailsBean.orderStatus.equals("unconfirmed")) {
                    // Sums the item counts with BigDecimal for the dialog text; counts 2, 1 and 3
                    // give 6.
                    BigDecimal productNumber=new BigDecimal("0");
                    for(int i=0,length=cOrderDetailsBean.orderItems.size();i<length;i++){
                        productNumber=productNumber.add(new BigDecimal(cOrderDetailsBean.orderItems.get(i).count));
                    }
					DialogUtils.twoDialog(mActivity, "待确认", "请确认该订单共" + productNumber.toString() + "件商品，合计\n金额为￥" + cOrderDetailsBean.payPrice + "？",
							"确定", "关闭", new DialogUtils.ButtomCallBack() {
								@Override
								public void left() {
									// Parameters are built in a new HashMap instead of getMap, so
									// orderId is the only entry passed.
									Map<String, String> map = new HashMap<>();
									map.put("orderId", cOrderDetailsBean.orderId);
									getNetDataCG("/app/api/order/orders/confirm", map, new MyRequestCallBack() {
										@Override
										public void succeed(String data) {
											toast("确认成功");
											onResume();
										}
									}, true, true);
								}

								@Override
								public void min() {

								}

								@Override
								public void right() {

								}
							});
					//待收货
				} else if (cOrderDetailsBean.orderStatus.equals("unreceived")) {
					// Receipt goes through the proof popup, whose submit ends in postData; that
					// reloads the order when the server accepts.
					updateImageAndReceive(cOrderDetailsBean, "确认收货");
				} else if (cOrderDetailsBean.orderStatus.equals("invalid")) {
					// Invalid orders reach here only when initUi showed tv_confirm, that is for
					// viewConfirmValid orders not paid offline.
					DialogUtils.twoDialog(mActivity, "提示", "您确定作废该订单吗?", "确定", "取消", new DialogUtils.ButtomCallBack() {
						@Override
						public void left() {
							Map<String, String> map = getMap();
							map.put("orderId", cOrderDetailsBean.orderId);
							getNetDataCG("/order/orderInvalidConfirm", map, new MyRequestCallBack() {
								@Override
								public void succeed(String data) {
									toast("操作成功");
									onResume();
								}
							});
						}

						@Override
						public void min() {

						}

						@Override
						public void right() {

						}
					});
				}
				break;
			case R.id.tv_back:
                // Opens the return application for this order id.
                startActivity(new Intent(mActivity,MyBackOrderApplyActivity.class).putExtra("orderId",cOrderDetailsBean.orderId));
                break;
			case R.id.tv_update_image:
				// Same test as in initUi: with no receiveImages the upload popup opens, otherwise
				// the list goes to the viewer; the cast needs the list's runtime class to be
				// Serializable.
				if (cOrderDetailsBean.receiveImages == null || cOrderDetailsBean.receiveImages.size() == 0) {
					updateImageAndReceive(cOrderDetailsBean, "补齐凭证");
				} else {
					startActivity(new Intent(mActivity, MyOrderLuckImageActivity.class).putExtra("receiveImages",
							(Serializable) cOrderDetailsBean.receiveImages));
				}
				break;
            case R.id.tv_recedeOrder:
                if(!TextUtils.isEmpty(cOrderDetailsBean.recedeOrder)) {
                    startActivity(new Intent(mActivity, MyBackOrderDetailsActivity.class).putExtra("recedeOrder",cOrderDetailsBean.recedeOrder));
                }
                break;
            case R.id.tv_sign:
                // Asks the server for a signing address and opens the "data" string of the
                // response with ACTION_VIEW; a body that is not valid JSON is only logged.
                Map<String, String> map = getMap();
                map.put("orderId", cOrderDetailsBean.orderId);
                getNetDataCG("/app/api/order/sign/address", map, new MyRequestCallBack() {
                    @Override
                    public void succeed(String data) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(data);
                            String str = json.optString("data");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(str));
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
		}
	}

	/**
	 * Opens a full-screen popup headed with title for picking proof images, resetting the
	 * selection each time. Its next button submits at once when nothing is picked, otherwise it
	 * fetches an upload token and starts updateImage. The parameter shadows the field, and
	 * commodityBean holds it for the listeners.
	 */
	private void updateImageAndReceive(COrderDetailsBean cOrderDetailsBean, String title) {
		localImageUris.clear();
		localImageUris.add("locationAdd");
		locationSelectImages = null;
		final COrderDetailsBean commodityBean = cOrderDetailsBean;
		View inflate = View.inflate(mActivity, R.layout.ppp_c_my_order_list, null);
		TextView tv_title = (TextView) inflate.findViewById(R.id.tv_title);
		tv_title.setText(title);
		selectPopupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
				.MATCH_PARENT);
		gv = (GridView) inflate.findViewById(R.id.gv);
		addAdapter = new ImageAddAdapter(mActivity, localImageUris);
		gv.setAdapter(addAdapter);
		// The popup fills the screen at the bottom of the window; ll_buttom only supplies the
		// window it is shown in.
		selectPopupWindow.showAtLocation(ll_buttom, Gravity.BOTTOM, 0, 0);
		selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				getWindow().setAttributes(lp);
				// Clearing the field lets postData's null check skip a popup that is already
				// closed.
				selectPopupWindow = null;
			}
		});
		// A tap on the root view that no child consumes closes the popup.
		inflate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectPopupWindow.dismiss();
			}
		});

		inflate.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//只有添加按钮，没有图片需要上传，直接提交
				if (localImageUris.size() == 1) {
					postData(commodityBean);
					selectPopupWindow.dismiss();
				} else {
					getNetDataCG("/boss/common/getQiNiuToken", getMap(), new MyRequestCallBack() {
						@Override
						public void succeed(String data) {
							try {
								JSONObject object = new JSONObject(data);
								// getString throws when "uptoken" is missing, which lands in the
								// catch and is only logged; an empty token shows an error toast
								// and uploads nothing.
								updateToken = object.getString("uptoken");
								if (TextUtils.isEmpty(updateToken)) {
									toast("后台异常,图片库异常");
								} else {
									progressDialog = new ProgressDialog(mActivity);
									progressDialog.setTitle("图片上传中,请耐心等待...");
									progressDialog.setCancelable(false);
									// The maximum is the number of picked images without the
									// placeholder; a localImageUris of size 4 gives 3.
									progressDialog.setMax(localImageUris.size() - 1);
									progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									progressDialog.show();
									// Resetting both starts each run at the placeholder with no
									// keys.
									updateImage.clear();
									updatePosition = 0;
									updateImage(commodityBean);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});

				}
			}
		});
	}

	private void updateImage(COrderDetailsBean commodityBean) {
		// Uploads run one at a time. Each completion advances updatePosition and calls this method
		// again, and once the index passes the end of the list the collected keys are posted.
		// Index 0 is the "locationAdd" placeholder, so a list of size 1 means there is nothing to
		// upload.
		if (updatePosition < localImageUris.size() && localImageUris.size() > 1) {
			if (!localImageUris.get(updatePosition).equals("locationAdd")) {
				UploadManager uploadManager = new UploadManager();//创建上传对象
				// Uploads the data BitmapUtils.qualityBitmap returns for this path with a null
				// key, and the key the service reports in its response is the one stored.
				uploadManager.put(BitmapUtils.qualityBitmap(localImageUris.get(updatePosition)), null, updateToken, new
						UpCompletionHandler() {
							@Override
							public void complete(String key, ResponseInfo info, JSONObject response) {
								try {
									if (response != null) {
										MLog.e(response.getString("key") + "上传了一张图片");
										// The index moves on only after a successful response;
										// with three picks (list size 4) it goes 0, 1, 2, 3, 4,
										// and 4 equals the size, so the next call posts.
										progressDialog.setProgress(++updatePosition);
										updateImage.add(response.getString("key"));
										updateImage(commodityBean);
									} else {
										// A null response ends the chain here. updatePosition and
										// updateImage keep their partial state until the next
										// submit resets them at the token step.
										progressDialog.dismiss();
										toast("请重新点击发布");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, null);
			} else {
				// The placeholder holds no file, so it is skipped without an upload.
				updatePosition++;
				updateImage(commodityBean);
			}
		} else {
			postData(commodityBean);
		}
	}

	/**
	 * On success it closes the popup if it is still open and reloads through onResume, which
	 * redraws the buttons for the new status.
	 */
	public void postData(COrderDetailsBean commodityBean) {
		// Closes the upload progress dialog when reached from the upload chain.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Map<String, String> map = getMap();
		map.put("id", commodityBean.orderId);
		// The order of keys in "images" is the order the uploads finished, which follows the grid
		// order.
		map.put("images", JsonUtils.Object2Json(updateImage));
		getNetDataCG("/app/api/order/status/" + commodityBean.orderId, map, new MyRequestCallBack() {
			@Override
			public void succeed(String data) {
				if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
					selectPopupWindow.dismiss();
				}
				toast("操作成功");
				onResume();
			}
		}, true, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only picker results with RESULT_OK are handled; a cancelled pick leaves the grid
		// unchanged.
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
			if (data != null) {
				locationSelectImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
				if (locationSelectImages == null) {
					return;
				} else {
					// The picker returns the whole selection, so the grid keeps only what is still
					// picked and stays one ahead of locationSelectImages, as deleting expects.
					localImageUris.subList(1, localImageUris.size()).clear();
					for (int i = 0, length = locationSelectImages.size(); i < length; i++) {
						String path = locationSelectImages.get(i).path;
						boolean isHaveSame = false;//是否有相同的图片
						// The inner loop starts at 1 to skip the placeholder, so a path that
						// appears twice in the returned selection is added once.
						for (int j = 1, length1 = localImageUris.size(); j < length1; j++) {
							if (localImageUris.get(j).equals(path)) {
								isHaveSame = true;
								break;
							}
						}
						if (!isHaveSame) {
							localImageUris.add(path);
						}
					}
					// addAdapter is normally set by updateImageAndReceive already; the null branch
					// builds it on gv.
					if (addAdapter == null) {
						addAdapter = new ImageAddAdapter(mActivity, localImageUris);
						gv.setAdapter(addAdapter);
					} else {
						addAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Grid cells for localImageUris: the placeholder shows the add icon and opens the picker, and
	 * the other cells show their image with a delete mark.
	 */
	private class ImageAddAdapter extends LVBaseAdapter<String> {
		public ImageAddAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.item_c_my_publish_three_image, null);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
			ImageView iv_xx = (ImageView) convertView.findViewById(R.id.iv_xx);
			if (list.get(position).equals("locationAdd")) {
				iv_xx.setVisibility(View.GONE);
				iv.setImageResource(R.mipmap.icon_add_image);
			} else {
				iv_xx.setVisibility(View.VISIBLE);
				GlideImageLoader.displayImage(mActivity, list.get(position), iv, true);
			}
			// position is the index when the cell was bound; notifyDataSetChanged rebinds every
			// cell, so the indexes match the list again after a removal.
			iv_xx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					localImageUris.remove(position); //删除后记得在添加时要减去这个位置的元素
					// The placeholder takes grid index 0, so position - 1 is the matching picker
					// entry; deleting grid cell 2 removes picker entry 1.
					locationSelectImages.remove(position - 1);
					ImageAddAdapter.this.notifyDataSetChanged();
				}
			});
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (list.get(position).equals("locationAdd")) {
						// The size includes the placeholder, so 10 entries means nine images are
						// already picked.
						if (list.size() >= 10) {
							toast("最多选择9张图片");
						} else {
							Intent intent = new Intent(mActivity, ImageGridActivity.class);
							// The current selection goes to the picker under "IMAGES", and the
							// list it returns replaces the grid's picked entries in
							// onActivityResult.
							intent.putExtra("IMAGES", locationSelectImages);
							startActivityForResult(intent, REQUEST_IMAGE);
						}

					}
				}
			});
			return convertView;
		}
	}


	/**
	 * One row per order item, with image, name, feature, unit price, count and any returned
	 * quantity.
	 */
	private class MyOrderDetailsAdapter extends LVBaseAdapter<OrderVo.OrderItem> {
		public MyOrderDetailsAdapter(Context context, List<OrderVo.OrderItem> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.item_c_my_order_details, null);
			}
			ImageView iv_single_one = (ImageView) convertView.findViewById(R.id.iv_single_one);
			TextView tv_single_title = (TextView) convertView.findViewById(R.id.tv_single_title);
			ImageView iv_youxuan = (ImageView) convertView.findViewById(R.id.iv_youxuan);
			TextView tv_single_guige = (TextView) convertView.findViewById(R.id.tv_single_guige);
			TextView tv_single_money = (TextView) convertView.findViewById(R.id.tv_single_money);
			TextView tv_single_number = (TextView) convertView.findViewById(R.id.tv_single_number);
			TextView tv_recedeNumber = (TextView) convertView.findViewById(R.id.tv_recedeNumber);

			// imageUrl is passed through AppConfig.JoinQiNiu before it is loaded.
			app.getImageLoader().displayImage(AppConfig.JoinQiNiu(list.get(position).imageUrl), iv_single_one);
			// optimizeStatus 0 hides the badge, and any other value shows it.
			if (list.get(position).optimizeStatus == 0) {
				iv_youxuan.setVisibility(View.GONE);
			} else {
				iv_youxuan.setVisibility(View.VISIBLE);
			}
			tv_single_title.setText(list.get(position).productName);
			tv_single_guige.setText(list.get(position).feature);
			tv_single_money.setText("￥" + list.get(position).unitPrice);
			tv_single_number.setText("x" + list.get(position).count);

            // The returned quantity shows only when recedeNumber is present and its quantity
            // string is not exactly "0.00"; "2.00" shows as "退x2.00".
            if (list.get(position).recedeNumber!=null && !list.get(position).recedeNumber.quantity.equals("0.00")) {
                tv_recedeNumber.setVisibility(View.VISIBLE);
                tv_recedeNumber.setText("退x" + list.get(position).recedeNumber.quantity);
            } else {
                tv_recedeNumber.setVisibility(View.GONE);
            }
			return convertView;
		}
	}
}
