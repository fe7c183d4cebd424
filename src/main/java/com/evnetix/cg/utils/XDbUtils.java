/*
 * Shows a bottom popup for adding a commodity to the cart and sends a commodity sync broadcast.
 * init must run first, because toasts and the broadcast go through the static app field.
 * showCommodityCartDialog fills the popup from a CommodityBean and dims the activity window until
 * the popup is dismissed. It also wires the quantity controls, which are capped by the commodity's
 * storage quantity. On confirm, the trimmed quantity text goes to the static onNextClick listener
 * registered with setOnClick, and the popup closes.
 */
package com.evnetix.cg.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.evnetix.cg.AppCg;
import com.evnetix.cg.R;
import com.evnetix.cg.bean.CommodityBean;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.view.MyMoneyView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;

/**
 * 数据的操作
 */
public class XDbUtils {
	/**
	 * Intent action used by sendBroadcastSucceed; receivers must register for this exact string.
	 */
	public static String BROAD_CAST_MSG = "com.evnetix.broadcast_msg";
	private XDbUtils() {}
	/**
	 * Set only by init. It stays null until init runs, so every toast and broadcast here depends
	 * on init being called first.
	 */
	static AppCg app;
	/**
	 * Holds the currently shown popup. The close and join-cart handlers dismiss through this
	 * field, and onDismiss resets it to null.
	 */
	static PopupWindow popupWindow;
	
	public static void init(AppCg app){
		XDbUtils.app=app;
	}
	
	/** 弹窗加入购物车 */
	public static boolean showCommodityCartDialog(Activity context, final CommodityBean commodity, View anchor) {
		// anchor is the view showAtLocation places the popup against. Without it the popup cannot be shown.
		if(anchor==null){
			// Shown through app, so this early exit also needs init to have run.
			app.toast("创建异常,联系工作人员");
			return false;
		}
		View view = View.inflate(context, R.layout.ppp_commodity_cart, null);
		ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
		ImageView iv_xx = (ImageView) view.findViewById(R.id.iv_xx);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_subject = (TextView) view.findViewById(R.id.tv_subject);
		TextView tv_specif = (TextView) view.findViewById(R.id.tv_specif);
		MyMoneyView tv_money = (MyMoneyView) view.findViewById(R.id.tv_money);
		ImageView iv_left = (ImageView) view.findViewById(R.id.iv_left);
		final EditText et_number = (EditText) view.findViewById(R.id.et_number);
		ImageView iv_right = (ImageView) view.findViewById(R.id.iv_right);
		TextView tv_join_cart = (TextView) view.findViewById(R.id.tv_join_cart);
		/**
		 * 关闭弹窗
		 */
		iv_xx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		/**
		 * 设置购物车数量
		 */
		if (commodity.num!=null&&!commodity.num.equals("0.00")) {
			String string=CommodityUtils.storageQtyStr(commodity.num);
			et_number.setText(string);
			et_number.setSelection(string.length());
		} else {
			et_number.setText("1");
			et_number.setSelection(1);
		}
		/**
		 * 属性，名称，副标题
		 */
		tv_specif.setText(commodity.valueName);
		tv_title.setText(commodity.getName());
		tv_subject.setText(commodity.getSubtitle());
		/**
		 * 加载图片
		 */
		if (commodity.getPrimeImageUrl().contains("http://") || commodity.getPrimeImageUrl().contains("https://")) {
			ImageLoader.getInstance().displayImage(commodity.getPrimeImageUrl(), iv_image);
		} else {
			ImageLoader.getInstance().displayImage(AppConfig.JoinQiNiu(commodity.getPrimeImageUrl()), iv_image);
		}
		/**
		 * 金钱
		 */
		if (commodity.productLevelPriceList!=null&&commodity.productLevelPriceList.size()!=0) {
			if (commodity.productLevelPriceList.size()==1) {
				tv_money.setPrice(commodity.productLevelPriceList.get(0).levelPrice.amount);
			}else {
				tv_money.setPrice(commodity.productLevelPriceList.get(commodity.productLevelPriceList.size()-1).levelPrice.amount,commodity.productLevelPriceList.get(0).levelPrice.amount);
			}
		}else {
			tv_money.setPrice(commodity.sellingPrice);
		}
		
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// The popup must be focusable so that the quantity EditText can take keyboard input.
		popupWindow.setFocusable(true);
		
		// A transparent background is set because PopupWindow uses its background to handle
		// outside touches on older platform versions.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x0));				
		
		// The whole activity window is dimmed to half opacity; onDismiss restores alpha to 1.
		final WindowManager.LayoutParams params = context.getWindow().getAttributes();
		params.alpha=0.5f;
		context.getWindow().setAttributes(params);
		
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style_down_to_up);
		
		popupWindow.setOutsideTouchable(true);
		
		// The popup can show the soft keyboard, and the resize mode lets the popup move up above
		// it.
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED); 	
		
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
		// Each dismissal, whether by outside touch, the close icon or join cart, restores the
		// window alpha and clears the static field.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params=context.getWindow().getAttributes();
				params.alpha=1f;
				context.getWindow().setAttributes(params);
				popupWindow=null;
			}
		});
		
		et_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	}
			@Override
			public void afterTextChanged(Editable s) {
				/**
				 * 判断输入值
				 */
				if (TextUtils.isEmpty(s)) {
					// Empty text is allowed while the user is typing, so the field can be cleared
					// before a new number is entered.
					return;
				}
				// 超过库存时重置为库存数量
				if (BigDecimalUtils.compareTo(new BigDecimal(et_number.getText().toString().trim()), new BigDecimal(commodity.getStorageQty()))) {
					// Calling setText inside afterTextChanged runs this watcher again, this time
					// with the storage quantity text.
					et_number.setText(CommodityUtils.storageQtyStr(commodity.getStorageQty()+""));
					Toast.makeText(context, "最多加入："+CommodityUtils.storageQtyStr(commodity.getStorageQty()+""), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		/**
		 * 左边
		 */
		iv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Subtracts one and keeps the result only if BigDecimalUtils.compareTo accepts
					// it against 0; otherwise the text stays as it was. Text that cannot be parsed
					// resets the field to 1.
					BigDecimal sub = new BigDecimal(et_number.getText().toString().trim()).subtract(new BigDecimal("1"));
					if (!BigDecimalUtils.compareTo(sub, new BigDecimal(0))) {
						return;
					}
					et_number.setText(sub.toString());
					et_number.setSelection(sub.toString().length());
				} catch (Exception e) {
					e.printStackTrace();
					et_number.setText("1");
				}
			}
		});
		/**
		 * 右边
		 */
		iv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Adds one, for example 2 becomes 3. The result is kept if
					// BigDecimalUtils.compareTo accepts the storage quantity against it; otherwise
					// the field is set to the storage quantity and a toast reports low stock.
					BigDecimal add = new BigDecimal(et_number.getText().toString().trim()).add(new BigDecimal("1"));
					if (BigDecimalUtils.compareTo(new BigDecimal(commodity.getStorageQty()), add)) {
						et_number.setText(add.toString());
						et_number.setSelection(add.toString().length());		//光标设置在末尾
					}else{
						et_number.setText(commodity.getStorageQty() + "");
						et_number.setSelection((commodity.getStorageQty() + "").toString().length());
						app.toast("库存不足");
					}
				} catch (NumberFormatException e) {
					// Unparseable text is left as it is, unlike the minus button, which resets it
					// to 1.
					e.printStackTrace();
				}
			}
		});
		/**
		 * 加入购物车
		 */
		tv_join_cart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)  {
				try {
					// Example: with storage 10 and input 12, a toast shows the stock and the popup
					// stays open. Input 0, or a negative number, asks for a quantity. Any other
					// valid number is passed on as trimmed text.
					double num = Double.parseDouble(et_number.getText().toString());
					if (num > commodity.getStorageQty()) {
						app.toast("购买数量不能大于库存,当前库存:"+commodity.getStorageQty());
						return;
					}else if (!(num > 0)) {
						if(!(num > 0)){
							app.toast("请输入购买的数量");
							return;
						}
					}
					// With no listener registered, confirming only dismisses the popup.
					if(onNextClick!=null)
						onNextClick.onClick(et_number.getText().toString().trim());
					popupWindow.dismiss();
				} catch (NumberFormatException e) {
					app.toast("请输入数量哟");
					e.printStackTrace();
				}
			}
		});
		
		// Returns false on every path, including after the popup has been shown.
		return false;
	}

	/************************
	 * 广播同步商品
	 *******************************/
	public static void sendBroadcastSucceed() {
		// The intent carries no extras, only the BROAD_CAST_MSG action, and is sent through the
		// application context.
		Intent st = new Intent();
		st.setAction(BROAD_CAST_MSG);
		app.sendBroadcast(st);
	}

	/**
	 * A single shared listener. setOnClick replaces any previous one, and it stays registered for
	 * later popups.
	 */
	public static OnNextClick onNextClick;

	public static void setOnClick(OnNextClick onNextClick) {
		XDbUtils.onNextClick = onNextClick;
	}

	/**
	 * Receives the trimmed quantity text after the stock and greater-than-zero checks pass.
	 */
	public interface OnNextClick {
		public void onClick(String value);
	}
}
