/*
 * Lists the bank names found in WithdrawApi.bankCodeMap in a popup and hands the one the user taps
 * to a BankSelectListener before closing. onCreate inflates the layout, wires the cancel button
 * and builds the list, so the list exists only after the first show. setListener can be called any
 * time before a tap.
 */
package com.zm.jinshimall.auxiliary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseAdapter2;
import com.zm.jinshimall.auxiliary.base.ViewHolder;
import com.zm.jinshimall.module.pay.payment.WithdrawApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BankCradDialog extends Dialog {

    private ListView bankList;
    private Context context;
    private BaseAdapter2<String> adapter;
    /**
     * A copy of the map's keys in key-set iteration order, so a row position maps straight back to
     * its name in onItemClick.
     */
    private List<String> bankNames;
    private BankSelectListener listener;

    public BankCradDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bankcrad_list);
        bankList = (ListView) findViewById(R.id.lv_bankCrad);
        findViewById(R.id.withdraw_deposit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BankCradDialog.this.dismiss();
            }
        });
        initList();
    }

    /**
     * Each call builds a fresh list and adapter from the map's current keys. It needs bankList,
     * which onCreate assigns just before calling it.
     */
    public void initList() {
        bankNames = new ArrayList<>();
        Set<String> strings = WithdrawApi.bankCodeMap.keySet();
        for (String bankName : strings) {
            bankNames.add(bankName);
        }
        adapter = new BaseAdapter2<String>(context, bankNames, R.layout.dialog_bankcrad_list_item) {
            @Override
            public void convert(ViewHolder holder, String s, int position) {
                TextView tv = (TextView) holder.getView(R.id.tv_bank_list_item);
                tv.setText(s);
            }
        };
        bankList.setAdapter(adapter);
        bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // With no listener, the tap still closes the dialog but reports no bank.
                if (bankNames != null && listener != null) {
                    listener.onBankSelected(bankNames.get(i));
                }
                BankCradDialog.this.dismiss();
            }
        });
    }

    /**
     * Returns this for chaining after the constructor.
     */
    public BankCradDialog setListener(BankSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public interface BankSelectListener {
        void onBankSelected(String bankName);
    }
}
