/*
 * Confirms a seckill order before payment. On open it fetches the user's default address and sends
 * the "orderVo" extra to the settlement endpoint. The settlement reply supplies the carts list and
 * seckillSettleCode, which a supplier-by-item nested list displays. Tapping drctv opens
 * CSelectPayMethedActivity for request 33. The chosen payType comes back through onActivityResult
 * into postOrder, which submits the order and passes the raw reply on to PayOrderSucceed.
 * isSeckill records whether settlement succeeded and gates the pay step.
 */
package com.evnetix.cg.activity.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.activity.my.MySelectAddressActivity;
import com.evnetix.cg.bean.CAddressBean;
import com.evnetix.cg.bean.OrderVo;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.CartBuyManage;
import com.evnetix.cg.view.HeadView;
import com.evnetix.cg.view.NoScollerListView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SeckillConfirmActivity extends BaseActivity {
	@ViewInject(R.id.head)
	HeadView head;
	@ViewInject(R.id.user_name)
	TextView user_name;
	@ViewInject(R.id.user_phone)
	TextView user_phone;
	@ViewInject(R.id.user_address)
	TextView user_address;
	@ViewInject(R.id.nslv)
	NoScollerListView nslv;
	@ViewInject(R.id.tv_sum_commodity)
	TextView tv_sum_commodity;
	@ViewInject(R.id.tv_sum_money)
	TextView tv_sum_money;
	@ViewInject(R.id.tv_sum_buttom_money)
	TextView tv_sum_buttom_money;
	@ViewInject(R.id.et_remark)
	EditText et_remark;
	/**
	 * Null until settlement succeeds; postOrder sends it as the nested carts and
	 * CSelectPayMethedActivity receives it too.
	 */
	List<OrderVo.Carts> mCarts;
	/**
	 * Taken from the settlement reply and echoed in postOrder, linking the submitted order to that
	 * settlement.
	 */
	String seckillSettleCode;
	/**
	 * 是否存在秒杀订单
	 */
	boolean isSeckill = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_confirm_order);
		x.view().inject(mActivity);
		addListener();
	}

	@Override
	protected void addListener() {
		head.setBack(1, "确定订单", new HeadView.HeadViewClickCallback() {
			@Override
			public void onClickBack(int click) {
				finish();
			}
		});
		// The filled address block is always shown and the empty-address block hidden, even before
		// getAddress answers.
		findViewById(R.id.confirm_address).setVisibility(View.VISIBLE);
		findViewById(R.id.confirm_not_address).setVisibility(View.GONE);
		findViewById(R.id.fl_select_address).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Request code 22 is matched in onActivityResult to copy the picked
						// address into the three text views.
						startActivityForResult(
								new Intent(mActivity,
										MySelectAddressActivity.class)
										.putExtra("isSelect", true), 22);
					}
				});

		// The count is read as a double, so 2 items display as "2.0".
		tv_sum_commodity.setText("共 "
				+ getIntent().getDoubleExtra("commoidtyCount", 0) + " 件商品 合计 : ￥");
		tv_sum_money.setText(getIntent().getStringExtra("commodityMoney"));
		tv_sum_buttom_money.setText("总计: ￥"
				+ getIntent().getStringExtra("commodityMoney"));
		// Both requests go out together, and their callbacks may arrive in either order.
		getAddress();
		getCart();
	}

	private void getCart() {
		Map<String, String> map = getMap();
		map.put("orderVo", getIntent().getStringExtra("orderVo"));
		getNetDataCG("/app/api/order/seckillSettle", map, new MyRequestCallBack() {
			@Override
			public void succeed(String result) {
				// The settlement reply is mapped onto OrderVo.Carts; its carts list has one entry
				// per supplier, each with its orderItems.
				mCarts = JsonUtils.parseJson(result, OrderVo.Carts.class).carts;
				seckillSettleCode = JsonUtils.parseJson(result,
						OrderVo.Carts.class).seckillSettleCode;
				// This is the only place isSeckill becomes true; a failed settlement leaves or
				// resets it to false, and onClick then closes the screen.
				isSeckill = true;
				nslv.setAdapter(new CCartAdapter(mActivity, mCarts));
			}

			@Override
			public void error(String result) {
				super.error(result);
				isSeckill = false;
			}
		});
	}

	private void getAddress() {
		getNetDataCG("/app/api/my/address", getMap(), new MyRequestCallBack() {
			@Override
			public void succeed(String result) {
				CAddressBean addressBean = JsonUtils.parseJson(result, CAddressBean.class);
				// Uses the first entry with defaultStatus set; if none matches, the address views
				// keep their layout text, and errors are ignored.
				for (CAddressBean bean : addressBean.pageInfo.list) {
					if (bean.defaultStatus) {
						user_name.setText(bean.contactName);
						user_phone.setText(bean.tel);
						user_address.setText(bean.province + " " + bean.city + " "
								+ bean.region + " " + bean.detailAddress);
						break;
					}
				}
			}

			@Override
			public void error(String result) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 22 needs RESULT_OK and non-null data; code 33 submits whenever data is non-null,
		// whatever the result code.
		if (requestCode == 22 && resultCode == RESULT_OK) {
			if (data != null) {
				user_name.setText(data.getStringExtra("userName"));
				user_phone.setText(data.getStringExtra("tel"));
				user_address.setText(data.getStringExtra("address"));
			}
		} else if (requestCode == 33 && data != null) {
			postOrder(data.getStringExtra("payType"));
		}
	}

	@Event(R.id.drctv)
	private void onClick(View v) {
		if (v.getId() == R.id.drctv) {
			// Without a successful settlement there is no locked stock, so the user gets a toast
			// and the screen closes instead of going to payment.
			if (isSeckill) {
				startActivityForResult(
						new Intent(mActivity, CSelectPayMethedActivity.class)
								.putExtra("payMoney", "￥"
										+ getIntent().getStringExtra(
												"commodityMoney"))
								.putExtra("cartsVo", JsonUtils.Object2Json(mCarts))
								.putExtra("mCarts", (Serializable) mCarts)
								.putExtra("ious", false), 33);
			} else {
				toast("您没有锁定到库存,界面自动关闭");
				finish();
			}

		}
	}

	/**
	 * The header's consignee fields are read back from the text views, so whichever address was
	 * shown last, default or picked, is what is sent; agentpay and fundproductenum are fixed
	 * values.
	 */
	private void postOrder(String payType) {
		Map<String, String> map = getMap();
		OrderVo order = new OrderVo();
		OrderVo.Carts carts = order.createCarts();
		carts.partnerId = app.siteId;
		carts.address = user_address.getText().toString();
		carts.consigneeName = user_name.getText().toString();
		carts.consigneeTel = user_phone.getText().toString();
		carts.payType = payType;
		carts.agentpay = "0";
		carts.seckillSettleCode = seckillSettleCode;
		carts.activityId = getIntent().getStringExtra("activityId");
		// The remark is set only when it is non-blank after trimming, so whitespace-only input is
		// not sent.
		if (!TextUtils.isEmpty(et_remark.getText().toString().trim()))
			carts.remark = et_remark.getText().toString().trim();
		carts.fundproductenum = "ORDER_LOAN";
		carts.carts = mCarts;
		order.carts =carts ;
		MLog.e(JsonUtils.Object2Json(order.carts));
		// Only order.carts, the header holding the nested supplier carts, is serialised into the
		// "orderVo" parameter.
		map.put("orderVo", JsonUtils.Object2Json(order.carts));
		getNetDataCG("/app/api/order/payment", map, new MyRequestCallBack() {
			@Override
			public void succeed(String result) {
				// The raw payment reply becomes the "paySucceed" extra, which PayOrderSucceed
				// parses for the order id, pay type, date and price.
				startActivity(new Intent(mActivity, PayOrderSucceed.class)
						.putExtra("paySucceed", result));
				// RESULT_OK tells whichever screen started this one that the order went through,
				// and finish() takes the confirm screen off the back stack.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * One row per supplier, each holding an inner list bound to a new CCartCommodityAdapter over
	 * that supplier's orderItems on every bind.
	 */
	private class CCartAdapter extends LVBaseAdapter<OrderVo.Carts> {

		public CCartAdapter(Context context, List<OrderVo.Carts> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows skip inflation, but every child is still looked up and rebound, so no
			// state from an earlier position survives.
			if (convertView == null) {
				convertView = View.inflate(mActivity,
						R.layout.item_c_three_cart, null);
			}
			ImageView iv_select = (ImageView) convertView
					.findViewById(R.id.iv_select);
			TextView tv_shop_name = (TextView) convertView
					.findViewById(R.id.tv_shop_name);
			NoScollerListView nslv = (NoScollerListView) convertView
					.findViewById(R.id.nslv);
			iv_select.setVisibility(View.GONE);
			tv_shop_name.setText(list.get(position).supplierName);
			nslv.setAdapter(new CCartCommodityAdapter(mActivity,
					list.get(position).orderItems));
			return convertView;
		}
	}

	/**
	 * Item rows show a fixed quantity, with the selection icon and quantity editor hidden because
	 * the seckill order cannot be changed here.
	 */
	private class CCartCommodityAdapter extends
			LVBaseAdapter<OrderVo.OrderItem> {

		public CCartCommodityAdapter(Context context,
				List<OrderVo.OrderItem> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mActivity,
						R.layout.item_c_three_cart_commodity, null);
			}
			ImageView iv_select = (ImageView) convertView
					.findViewById(R.id.iv_select);
			ImageView iv_cover = (ImageView) convertView
					.findViewById(R.id.iv_cover);
			TextView tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			TextView tv_guige = (TextView) convertView
					.findViewById(R.id.tv_guige);
			TextView tv_money = (TextView) convertView
					.findViewById(R.id.tv_money);
			RelativeLayout rl_group = (RelativeLayout) convertView
					.findViewById(R.id.rl_group);
			TextView tv_number = (TextView) convertView
					.findViewById(R.id.tv_number);
			CartBuyManage cartBuyManage = (CartBuyManage) convertView
					.findViewById(R.id.cartBuyManage);
			iv_select.setVisibility(View.GONE);
			cartBuyManage.setVisibility(View.GONE);
			tv_number.setVisibility(View.VISIBLE);
			tv_number.setText("x " + list.get(position).count);
			// The stored image path goes through AppConfig.JoinQiNiu before the app's image loader
			// draws it.
			app.getImageLoader().displayImage(
					AppConfig.JoinQiNiu(list.get(position).imageUrl), iv_cover);
			tv_title.setText("【秒杀】" + list.get(position).productName);
			tv_guige.setText(list.get(position).feature);
			tv_money.setText("￥" + list.get(position).price);
			// ARGB 0xfff5f5f5 is an opaque light grey set on every bind.
			rl_group.setBackgroundColor(0xfff5f5f5);
			return convertView;
		}

	}
}
