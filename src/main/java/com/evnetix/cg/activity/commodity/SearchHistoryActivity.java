/*
 * Search input screen that keeps a newest-first keyword history under "search" in the
 * "searchContent" preferences. As the user types, it fetches suggestion tips from
 * /app/api/products/searchTips and shows them in a popup. addListener wires everything: it builds
 * the tip popup, attaches the button, keyboard and text listeners, loads the stored history into
 * historyList and binds HistoryAdapter. Every search path (button, keyboard action, tip tap,
 * history tap) goes through saveDataEnterList, which records a new keyword and starts
 * SearchHistoryDetailsActivity with request code 1111. onActivityResult then either refocuses the
 * input or closes this screen.
 */
package com.evnetix.cg.activity.commodity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.MyRequestCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchHistoryActivity extends BaseActivity {
    @ViewInject(R.id.tv_back_main)
    TextView tv_back_main;

    @ViewInject(R.id.rl_head)
    RelativeLayout rl_head;

    @ViewInject(R.id.lv)
    ListView lv;


    /**
     * Assigned in addListener only after the click listeners are attached. The clear-history
     * dialog reads it when the user confirms.
     */
    SharedPreferences sharedPreferences;

    /**
     * Newest first, and shared by reference with HistoryAdapter, so changes show after
     * notifyDataSetChanged.
     */
    List<String> historyList = new ArrayList<>();

    HistoryAdapter adapter;
    @ViewInject(R.id.et_msg)
    EditText et_msg;
    /**
     * Refilled on each tip response. The popup's item click reads from it by position, so it must
     * match the adapter's data.
     */
    List<String> tipList = new ArrayList<>();
    ListPopupWindow listPopupWindow;
    @ViewInject(R.id.tv_next)
    TextView tv_next;

    @ViewInject(R.id.tv_hint)
    TextView tv_hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_search_history);
        x.view().inject(mActivity);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(0x66000000);
        }
        addListener();
    }

    @Override
    protected void addListener() {


        // 搜索提示弹窗
        listPopupWindow = new ListPopupWindow(this);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field makes this button act as cancel (its label is then 取消, set in
                // afterTextChanged); otherwise it runs the search.
                if (TextUtils.isEmpty(et_msg.getText().toString().trim())) {
                    finish();
                } else {
                    saveDataEnterList(et_msg.getText().toString().trim());
                }

            }
        });


        et_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(et_msg.getText().toString().trim())) {
                        toast("请输入搜索关键字");
                        return true;
                    } else {
                        saveDataEnterList(et_msg.getText().toString().trim());
                    }
                }
                return false;
            }
        });


        et_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The label checks the raw text but the tip request checks the trimmed text. For "
                // ", the label reads 搜索 yet no request is sent and any open popup is dismissed.
                if (TextUtils.isEmpty(et_msg.getText().toString())) {
                    tv_next.setText("取消");
                } else {
                    tv_next.setText("搜索");
                }
                if (!TextUtils.isEmpty(et_msg.getText().toString().trim())) {


                    Map<String, String> map = getMap();
                    map.put("searchName", et_msg.getText().toString().trim());
                    // deliveryId is sent only when the launching intent carries a non-empty value.
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("deliveryId"))) {
                        map.put("deliveryId", getIntent().getStringExtra("deliveryId"));
                    }
                    getNetDataCG("/app/api/products/searchTips", map, new MyRequestCallBack() {
                        @Override
                        public void succeed(String rInfo) {
                            // The response arrives asynchronously, so the field is checked again:
                            // if the user cleared it meanwhile, a stale popup is not shown.
                            if (!TextUtils.isEmpty(et_msg.getText().toString().trim())) {
                                showPPP(rInfo);
                            }
                        }
                    }, false, false);
                } else {
                    if (listPopupWindow != null && listPopupWindow.isShowing()) {
                        listPopupWindow.dismiss();
                    }
                }

            }
        });
        // After a 300 ms delay the field is made focusable, focused and the soft keyboard is
        // requested, so the user can type at once.
        et_msg.postDelayed(new Runnable() {
            @Override
            public void run() {
                et_msg.setFocusable(true);
                et_msg.setFocusableInTouchMode(true);
                et_msg.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) et_msg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_msg, 0);
            }

        }, 300);

        tv_back_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.twoDialog(mActivity, "提示", "您确定要清空搜索记录吗", "确定", "取消", new DialogUtils.ButtomCallBack() {
                    @Override
                    public void left() {
                        //确定
                        historyList.clear();
                        // Only "search" is removed: the customer search keeps its history in
                        // the same "searchContent" file.
                        sharedPreferences.edit().remove("search").commit();
                        // With the history gone, the list header is hidden and the empty hint
                        // shown, the same state onCreate sets for an empty history.
                        rl_head.setVisibility(View.GONE);
                        tv_hint.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void min() {

                    }

                    @Override
                    public void right() {
                    }
                });
            }
        });
        sharedPreferences = getSharedPreferences("searchContent", MODE_PRIVATE);
        // The history is stored as one comma-joined string. An unset key gives "", which splits to
        // [""]. The isEmpty filter drops it, so the list starts empty. "c,b,a" loads as [c, b, a].
        String[] str = sharedPreferences.getString("search", "").split(",");
        for (String s : str) {
            if (!TextUtils.isEmpty(s)) {
                historyList.add(s);
            }
        }

        adapter = new HistoryAdapter(mActivity, historyList);
        lv.setAdapter(adapter);

        if (historyList.size() == 0) {
            rl_head.setVisibility(View.GONE);
            tv_hint.setVisibility(View.VISIBLE);
        } else {
            rl_head.setVisibility(View.VISIBLE);
            tv_hint.setVisibility(View.GONE);

        }

        // Returning true on empty input consumes the search action, so nothing else runs. After a
        // search it returns false and the default handling continues.
        et_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(et_msg.getText().toString().trim())) {
                        toast("请输入要搜索的信息");
                        return true;
                    } else {
                        saveDataEnterList(et_msg.getText().toString().trim());
                    }
                }
                return false;
            }
        });
    }


    /**
     * Parses data.searchTipList from the response into tipList and shows it as a dropdown under
     * rl_head. An empty list or a JSON error dismisses the popup instead.
     */
    private void showPPP(String rInfo) {
        try {
            JSONArray jsonArray = new JSONObject(rInfo).getJSONObject("data").getJSONArray("searchTipList");
            tipList.clear();
            int l = jsonArray.length();
            for (int i = 0; i < l; i++) {
                tipList.add(jsonArray.getString(i));
            }
            if (tipList.size() > 0) {
                listPopupWindow.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.item_search_history_ppp, tipList));
                listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        saveDataEnterList(tipList.get(position));
                    }
                });
                // Fewer than 5 tips wrap their height. With 5 or more the popup is capped at 330dp
                // and scrolls; for example 3 tips wrap and 8 tips give 330dp.
                if (tipList.size() < 5) {
                    listPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    listPopupWindow.setHeight(DensityUtil.dip2px(330));
                }
                listPopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                listPopupWindow.setAnchorView(rl_head);
                listPopupWindow.show();
                // Focus goes back to the input so typing continues while the popup is open.
                et_msg.requestFocus();
            } else {
                if (listPopupWindow != null && listPopupWindow.isShowing()) {
                    listPopupWindow.dismiss();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            listPopupWindow.dismiss();
        }
    }

    /**
     * A keyword already in the history is not moved or stored again; it only opens the details
     * screen. A new one is put first, written out and then opened.
     */
    private void saveDataEnterList(String s) {
        if (historyList.contains(s)) {
            //点击跳转搜索页面
            Intent intent = new Intent(mActivity, SearchHistoryDetailsActivity.class);
            // The delivery, partner and list extras are passed on unchanged from the intent that
            // started this screen.
            intent.putExtra("deliveryName", getIntent().getStringExtra("deliveryName"))
                    .putExtra("deliveryId",getIntent().getStringExtra("deliveryId"));
            intent.putExtra("partnerGrantId", getIntent().getStringExtra("partnerGrantId"));
            intent.putExtra("deliveryArrayList", getIntent().getSerializableExtra("deliveryArrayList"));
            intent.putExtra("searchStr", s);
            intent.putExtra("partnerName", getIntent().getStringExtra("partnerName"));

            // Request code 1111 is the one onActivityResult checks.
            startActivityForResult(intent, 1111);
        } else {
            rl_head.setVisibility(View.VISIBLE);
            tv_hint.setVisibility(View.GONE);
            // Putting new keywords at index 0 keeps the newest first. For [b, a] plus "c", the
            // list is [c, b, a] and is stored as "c,b,a".
            historyList.add(0, s);
            adapter.notifyDataSetChanged();
            StringBuffer stringBuffer = new StringBuffer();
            int l = historyList.size();
            for (int i = 0; i < l; i++) {
                if (i != l - 1) {
                    stringBuffer.append(historyList.get(i) + ",");
                } else {
                    stringBuffer.append(historyList.get(i));
                }
            }
            // commit writes synchronously, so the new history is on disk before the next screen
            // opens.
            sharedPreferences.edit().putString("search", stringBuffer.toString()).commit();
            //点击跳转搜索页面
            Intent intent = new Intent(mActivity, SearchHistoryDetailsActivity.class);
            intent.putExtra("deliveryName", getIntent().getStringExtra("deliveryName"))
                    .putExtra("deliveryId",getIntent().getStringExtra("deliveryId"));
            intent.putExtra("partnerGrantId", getIntent().getStringExtra("partnerGrantId"));
            intent.putExtra("deliveryArrayList", getIntent().getSerializableExtra("deliveryArrayList"));
            intent.putExtra("searchStr", s);
            intent.putExtra("partnerName", getIntent().getStringExtra("partnerName"));

            startActivityForResult(intent, 1111);

        }
    }


    /**
     * Each row shows one history keyword, and tapping it runs the same search path as typing it.
     * Because the keyword is already stored, that path only opens the details screen.
     */
    private class HistoryAdapter extends LVBaseAdapter<String> {

        public HistoryAdapter(Context mContext, List<String> mDataList) {
            super(mContext, mDataList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = View.inflate(mActivity, R.layout.item_c_search_history, null);
            } else {
                view = convertView;
            }
            final TextView textView = (TextView) view.findViewById(R.id.tv);
            // Reads historyList directly, the same list given to the base adapter.
            textView.setText(historyList.get(position));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    saveDataEnterList(textView.getText().toString());
                }
            });
            return textView;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 1111 is handled. With isShowEdit true, the cursor moves to
        // the end of the text and the input regains focus; any other RESULT_OK closes this screen.
        // Other result codes leave it as it is.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra("isShowEdit", false)) {
                et_msg.setSelection(et_msg.getText().toString().length());
                et_msg.setFocusable(true);
                et_msg.setFocusableInTouchMode(true);
                et_msg.requestFocus();
            } else {
                finish();
            }
        }
    }
}
