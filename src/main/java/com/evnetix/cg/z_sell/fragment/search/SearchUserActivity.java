/*
 * Runs a customer search screen: keywords the user enters are kept as a history list and saved to
 * preferences, and each search opens SearchUserDetailsActivity with that keyword. The search
 * button, the keyboard search action, a history row tap and a tip popup tap all end in
 * saveDataEnterList. That method appends a new keyword to historyList, rewrites the stored
 * comma-joined string "search_user" in the "searchContent" preferences, and then starts the
 * details screen. showPPP fills a ListPopupWindow from the searchTipList array in a JSON response.
 * This screen closes when the details screen returns RESULT_OK.
 */
package com.evnetix.cg.z_sell.fragment.search;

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
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchUserActivity extends BaseActivity {
    @ViewInject(R.id.et_msg)
    EditText et_msg;
    @ViewInject(R.id.tv_next)
    TextView tv_next;
    @ViewInject(R.id.lv)
    ListView lv;
    @ViewInject(R.id.tv_hint)
    TextView tv_hint;
    @ViewInject(R.id.rl_head)
    RelativeLayout rl_head;
    HistoryAdapter adapter;
    SharedPreferences sharedPreferences;
    /**
     * Backs both the adapter and the stored preference string; saveDataEnterList writes it out in
     * list order, so that order is the saved order.
     */
    List<String> historyList = new ArrayList<>();
    ListPopupWindow listPopupWindow;
    /**
     * showPPP clears and refills this list, and the popup's click handler reads from it by
     * position, so it has to stay in step with the popup's adapter.
     */
    List<String> tipList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_search_history);
        x.view().inject(mActivity);
        // Window.setStatusBarColor exists only from API 21, so older devices skip the tinting; the
        // value is a semi-transparent black.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(0x66000000);
        }
        addListener();
    }

    @Override
    protected void addListener() {
        // Created first so that showPPP can always call it, including dismiss in its JSON error
        // path.
        listPopupWindow = new ListPopupWindow(this);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or spaces-only input closes the screen instead of searching.
                // afterTextChanged checks the text without trimming, so spaces alone show the
                // search label on this button but still close the screen.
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
        et_msg.setHint("客户名称/联系人/手机号");
        et_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button reads "cancel" only while the field is truly empty, and "search"
                // otherwise.
                if (TextUtils.isEmpty(et_msg.getText().toString())) {
                    tv_next.setText("取消");
                } else {
                    tv_next.setText("搜索");
                }
            }
        });
        findViewById(R.id.tv_back_main).setOnClickListener(new View.OnClickListener() {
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
                        // Only "search_user" is removed: the product search keeps its history in
                        // the same "searchContent" file. commit writes synchronously before the
                        // views switch to the empty-history state.
                        historyList.clear();
                        adapter.notifyDataSetChanged();
                        sharedPreferences.edit().remove("search_user").commit();
                        rl_head.setVisibility(View.GONE);
                        tv_hint.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void right() {

                    }

                    @Override
                    public void min() {

                    }
                });
            }
        });
        // Must be assigned before the clear-history dialog or saveDataEnterList can run; both are
        // reached only through user actions after addListener returns.
        sharedPreferences = getSharedPreferences("searchContent", Context.MODE_PRIVATE);
        String search_user = sharedPreferences.getString("search_user", "");
        // Empty pieces are skipped, so a missing or empty preference gives an empty history list.
        String[] datas = search_user.split(",");
        for (String data : datas) {
            if (!TextUtils.isEmpty(data)) {
                historyList.add(data);
            }
        }
        adapter = new HistoryAdapter(mActivity, historyList);
        lv.setAdapter(adapter);
        // Shows either the history header or the no-history hint, never both.
        if (historyList.size() == 0) {
            rl_head.setVisibility(View.GONE);
            tv_hint.setVisibility(View.VISIBLE);
        } else {
            rl_head.setVisibility(View.VISIBLE);
            tv_hint.setVisibility(View.GONE);
        }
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
     * The tips come from data.searchTipList into tipList; the saved history stays in historyList.
     * Any JSON error dismisses the popup.
     */
    private void showPPP(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray searchTipList = data.getJSONArray("searchTipList");
            tipList.clear();
            // Tips are copied as strings in their JSON order.
            for (int i = 0; i < searchTipList.length(); i++) {
                String s = searchTipList.getString(i);
                tipList.add(s);
            }
            if (tipList.size() > 0) {
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mActivity, R.layout.item_search_history_ppp, tipList);
                listPopupWindow.setAdapter(arrayAdapter);
                listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        saveDataEnterList(tipList.get(position));
                    }
                });
                // Fewer than 5 tips wrap their content; 5 or more get a fixed height of 600
                // pixels, so the popup scrolls instead of growing.
                if (tipList.size() < 5) {
                    listPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    listPopupWindow.setHeight(600);
                }
                listPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                // The popup opens under the history header, at full width.
                listPopupWindow.setAnchorView(rl_head);
                listPopupWindow.show();
                // Gives focus back to the search field so the user can keep typing while the popup
                // is shown.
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

    private void saveDataEnterList(String msg) {
        // A keyword that is already saved is neither added again nor moved. For example, with
        // history [a, b], searching "a" leaves it as [a, b] and only opens the details screen.
        if (historyList.contains(msg)) {
            startActivityForResult(new Intent(mActivity, SearchUserDetailsActivity.class).putExtra("keyWords", msg), 1111);
            return;
        } else {
            rl_head.setVisibility(View.VISIBLE);
            tv_hint.setVisibility(View.GONE);
            // A new keyword goes to the end of the list.
            historyList.add(msg);
            adapter.notifyDataSetChanged();
            StringBuffer stringBuffer = new StringBuffer();
            int size = historyList.size();
            // Joins the entries with commas and no trailing comma: [a, b, c] becomes "a,b,c".
            for (int i = 0; i < size; i++) {
                if (i != size - 1) {
                    stringBuffer.append(historyList.get(i) + ",");
                } else {
                    stringBuffer.append(historyList.get(i));
                }
            }
            // commit writes synchronously, so the stored history already matches historyList when
            // the details screen starts.
            sharedPreferences.edit().putString("search_user", stringBuffer.toString()).commit();
        }
        // Request code 1111 is the one onActivityResult checks.
        startActivityForResult(new Intent(mActivity, SearchUserDetailsActivity.class).putExtra("keyWords", msg), 1111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the details screen closes this screen as well; any other result keeps
        // it open for another search.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            finish();
        }
    }

    private class HistoryAdapter extends LVBaseAdapter<String> {

        public HistoryAdapter(Context mActivity, List<String> list) {
            super(mActivity, list);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_c_search_history, null);
            }
            final TextView textView = (TextView) convertView.findViewById(R.id.tv);
            // Reads historyList directly; it is the same object that was passed to the
            // constructor.
            textView.setText(historyList.get(i));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tapped row runs the search again with its text, and because that text is
                    // already in the history, this only opens the details screen.
                    saveDataEnterList(textView.getText().toString());
                }
            });
            return textView;
        }
    }
}
