/*
 * Builds and shows AlertDialogs and reports taps through the callback interfaces at the end.
 * Button dialogs call ButtomCallBack; the text dialogs share editText for the field and hand the
 * trimmed entry to EditMsgCallBack, and the cart dialog checks the entry first. A tapped button or
 * list item closes its dialog after the listener runs, so a refused entry shows a toast and is
 * then dropped.
 */
package com.evnetix.cg.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import java.math.BigDecimal;

public class DialogUtils {

    /** First button calls left(), second right(); either closes the dialog. */
    public static AlertDialog twoDialog(Context context, String title, String msg, String leftText, String rightText,
                                        final ButtomCallBack callBack) {
        // Returns the dialog already shown; leftText labels the positive button and rightText the
        // negative one.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(leftText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No null check here, unlike singleDialog, so a callback is required.
                        callBack.left();
                    }
                })
                .setNegativeButton(rightText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.right();
                    }
                }).show();
    }

    /** One button; it calls left() when a callback is given. */
    public static AlertDialog singleDialog(Context context, String title, String msg, String buttonText,
                                           final ButtomCallBack callBack) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack != null) {
                            callBack.left();
                        }
                    }
                }).show();
    }

    /** A list of items; the tapped item's index goes to the callback. */
    public static void SingleSelectDialog(Context context, String title, String[] items, final SingleDialogCallBack callBack) {
        // Returns nothing; with no buttons, tapping an item both reports it and closes the dialog.
        new AlertDialog.Builder(context).setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.selectCallBack(which);
                    }
                }).show();
    }

    /**
     * Edits a cart quantity (at most two decimals). A number above stock is replaced by stock.
     * The quantity goes back without needless zeros; an empty or unreadable entry is refused.
     */
    public static void cartNumberEditMsg(final Context context, String title, final String stock, String current, final String hint,
                                         final EditMsgCallBack callBack) {
        // The decimal number keyboard narrows typing, but the entry is still parsed on confirm.
        final EditText et = editText(context, hint, current, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        new AlertDialog.Builder(context).setTitle(title).setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String s = et.getText().toString().trim();
                        BigDecimal number;
                        try {
                            // Parsing first refuses an empty or non-numeric entry, using the hint
                            // as the message.
                            number = new BigDecimal(s);
                        } catch (Exception e) {
                            Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Counts digits in the text, not the value, so "1.500" is refused.
                        if (CommonTools.check2Number(s)) {
                            Toast.makeText(context, "最多输入两位小数", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Strictly greater only, so an entry equal to stock passes. Example with
                        // stock "10.00": 12.5 passes the decimal check and exceeds stock, so the
                        // toast names 10 and the callback gets "10".
                        if (BigDecimalUtils.compareTo(number, new BigDecimal(stock))) {
                            Toast.makeText(context, "已到最大购买数量：" + CommodityUtils.storageQtyStr(stock), Toast.LENGTH_SHORT).show();
                            s = stock;
                        }
                        // Zeros are trimmed on the way out: "3.50" becomes "3.5", "0.00" becomes
                        // "0".
                        callBack.editMsgCallBack(CommodityUtils.storageQtyStr(s));
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /**
     * Plain text with no check; the result can be empty.
     */
    public static void inputString(Context context, String title, String hint, String current, EditMsgCallBack callBack) {
        input(context, title, hint, current, InputType.TYPE_CLASS_TEXT, callBack);
    }

    /**
     * Digits only, with no decimal point or sign, and no check, so the result can be empty.
     */
    public static void inputNumber(Context context, String title, String hint, String current, EditMsgCallBack callBack) {
        input(context, title, hint, current, InputType.TYPE_CLASS_NUMBER, callBack);
    }

    /**
     * Cancel has no listener and only closes the dialog.
     */
    private static void input(Context context, String title, String hint, String current, int type, final EditMsgCallBack callBack) {
        final EditText et = editText(context, hint, current, type);
        new AlertDialog.Builder(context).setTitle(title).setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.editMsgCallBack(et.getText().toString().trim());
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /**
     * Prefills current and puts the cursor after it; null or empty current leaves only the hint.
     */
    private static EditText editText(Context context, String hint, String current, int type) {
        EditText et = new EditText(context);
        et.setInputType(type);
        et.setHint(hint);
        if (!TextUtils.isEmpty(current)) {
            et.setText(current);
            et.setSelection(current.length());
        }
        return et;
    }

    /**
     * left answers the positive button and right the negative one.
     */
    public interface ButtomCallBack {
        void left();

        void right();

        void min();
    }

    /**
     * Receives the entered text, trimmed.
     */
    public interface EditMsgCallBack {
        void editMsgCallBack(String msg);
    }

    /**
     * Gets the index of the tapped item in the items array.
     */
    public interface SingleDialogCallBack {
        void selectCallBack(int item);
    }
}
