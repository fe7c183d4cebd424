// Stand-in for the finance backend's 云帆月结 calls: the quota summary, loans made by credit orders, monthly bills.
package com.evnetix.server;

import java.math.*;
import java.text.SimpleDateFormat;
import java.util.*;

import static com.evnetix.server.Req.map;
import static com.evnetix.server.Store.money;

public class CreditApi {
    static final BigDecimal ZERO = BigDecimal.ZERO;
    static final Map<String, String> LOAN_STATUS = Map.of("LOAN_WAIT", "待签约", "LOAN_SUCCESS", "待还款");

    static Map<String, Object> amount(BigDecimal v) {
        return map("amount", money(v));
    }

    /** The first instant of the month of ms. */
    static Calendar month(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    static void name(Store.Bill b, long loanTime) {
        Calendar c = month(loanTime);
        b.billName = new SimpleDateFormat("yyyy年MM月账单").format(c.getTime());
        String from = new SimpleDateFormat("yyyy.MM.dd").format(c.getTime());
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        b.billCycle = from + "-" + new SimpleDateFormat("yyyy.MM.dd").format(c.getTime());
    }

    static Store.Loan loan(Store st, String loanId) {
        return Store.find(st.loans, l -> l.loanId.equals(loanId));
    }

    /** Signed loans of months that are over fall into their customer's bill of that month; bills follow their loans. */
    static void bill(Store st, long now) {
        for (Store.Bill b : st.bills) if (b.billName == null) name(b, loan(st, b.loanIds.get(0)).createTime);
        long thisMonth = month(now).getTimeInMillis();
        for (Store.Loan l : st.loans) {
            if (l.billId != null || !l.status.equals("LOAN_SUCCESS") || l.createTime >= thisMonth) continue;
            Store.Bill b = new Store.Bill();
            name(b, l.createTime);
            Store.Bill same = Store.find(st.bills, x -> x.grantId.equals(l.grantId) && x.billName.equals(b.billName));
            if (same == null) {
                b.billId = st.id("BL");
                b.grantId = l.grantId;
                st.bills.add(same = b);
            }
            same.loanIds.add(l.loanId);
            l.billId = same.billId;
        }
        for (Store.Bill b : st.bills) {
            b.amount = b.unpaid = ZERO;
            for (String id : b.loanIds) {
                b.amount = b.amount.add(loan(st, id).amount);
                b.unpaid = b.unpaid.add(loan(st, id).unpaid);
            }
            b.status = b.unpaid.signum() == 0 ? "已结清" : "未结清";
        }
    }

    /** The logged-in customer with credit open, after billing. */
    static Store.User open(Store st, Req r) {
        if (!"OPEND".equals(r.user.credit)) throw Req.fail("未开通云帆月结");
        bill(st, System.currentTimeMillis());
        return r.user;
    }

    static List<Store.Bill> bills(Store st, Store.User u) {
        List<Store.Bill> out = new ArrayList<>();
        for (Store.Bill b : st.bills) if (b.grantId.equals(u.grantId)) out.add(b);
        out.sort(Comparator.comparing((Store.Bill b) -> b.billName).reversed());
        return out;
    }

    static void register(StandInServer s) {
        Store st = s.store;
        s.jr("/app/period/ious/period_index", r -> {
            Store.User u = open(st, r);
            BigDecimal used = ZERO, unbilled = ZERO, ious = ZERO, billsDue = ZERO;
            int nIous = 0, nBills = 0;
            for (Store.Loan l : st.loans) {
                if (!l.grantId.equals(u.grantId)) continue;
                used = used.add(l.unpaid);
                if (l.billId == null) unbilled = unbilled.add(l.unpaid);
                if (l.status.equals("LOAN_SUCCESS") && l.unpaid.signum() > 0) {
                    nIous++;
                    ious = ious.add(l.unpaid);
                }
            }
            for (Store.Bill b : bills(st, u))
                if (b.unpaid.signum() > 0) {
                    nBills++;
                    billsDue = billsDue.add(b.unpaid);
                }
            BigDecimal tempLocked = used.subtract(u.quota).max(ZERO).min(u.tempQuota);
            return map("availableQuotaAmount", amount(st.quotaAvailable(u)), "curMonthAmount", amount(unbilled), "lockedAmount", amount(used),
                    "platformQuotaAmount", amount(u.quota), "tempQuotaAmount", amount(u.tempQuota), "tempLockedAmount", amount(tempLocked),
                    "tempAvailableQuotaAmount", amount(u.tempQuota.subtract(tempLocked)),
                    "loanBillTxt", nBills == 0 ? "暂无未结清账单" : nBills + "期未结清 ￥" + money(billsDue),
                    "loanIousTxt", nIous == 0 ? "暂无待还借据" : nIous + "笔待还 ￥" + money(ious));
        });
        s.jr("/app/period/ious/wait_repay_list", r -> {
            Store.User u = open(st, r);
            String status = r.s("loanStatus");
            List<Store.Loan> loans = new ArrayList<>();
            for (Store.Loan l : st.loans)
                if (l.grantId.equals(u.grantId) && l.unpaid.signum() > 0 && (status == null || status.equals(l.status))) loans.add(l);
            loans.sort(Comparator.comparingLong((Store.Loan l) -> l.createTime).reversed());
            List<Object> rows = new ArrayList<>();
            for (Store.Loan l : loans)
                rows.add(map("loanId", l.loanId, "applyTime", Store.time(l.createTime), "loanStatus", LOAN_STATUS.get(l.status),
                        "loanAmount", money(l.amount), "orderNo", String.join(",", l.orderIds), "orderType", l.orderType));
            return r.page(rows);
        });
        s.jr("/app/period/ious/ious_bill_list", r -> {
            List<Object> rows = new ArrayList<>();
            for (Store.Bill b : bills(st, open(st, r)))
                rows.add(map("billId", b.billId, "billName", b.billName, "billCycle", b.billCycle, "billStatus", b.status,
                        "shouldRepayAmount", amount(b.amount), "unpaidAmount", amount(b.unpaid)));
            return r.page(rows);
        });
        s.jr("/app/period/ious/ious_bill_detail", r -> {
            Store.User u = open(st, r);
            Store.Bill b = Store.find(st.bills, x -> x.billId.equals(r.s("billId")) && x.grantId.equals(u.grantId));
            if (b == null) throw Req.fail("账单不存在");
            List<Object> ious = new ArrayList<>();
            for (String id : b.loanIds)
                for (String orderId : loan(st, id).orderIds) ious.add(map("orderNo", orderId, "applyTime", Store.time(loan(st, id).createTime)));
            return map("billId", b.billId, "billName", b.billName, "billCycle", b.billCycle, "dueAmount", money(b.amount),
                    "surplusAmount", money(b.unpaid), "periodLoanBill", b.status, "iousList", ious);
        });
    }
}
