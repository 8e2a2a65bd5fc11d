// Stand-in for the anti-addiction SDK's real-name dialog: ID number entry with links to the agreement and privacy pages.
package com.xmiles.antiaddictionsdk.api;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class AntiAddictionDialog extends DialogFragment {
    RealNameCheckCallback callback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 24, 48, 0);
        EditText idNumber = new EditText(requireContext());
        idNumber.setHint("请输入身份证号码");
        idNumber.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(idNumber);
        TextView agreement = new TextView(requireContext());
        agreement.setText("《用户协议》");
        agreement.setOnClickListener(v -> callback.onAgreementClicked());
        layout.addView(agreement);
        TextView policy = new TextView(requireContext());
        policy.setText("《隐私政策》");
        policy.setOnClickListener(v -> callback.onPrivacyClicked());
        layout.addView(policy);
        return new AlertDialog.Builder(requireContext()).setTitle("实名认证")
                .setMessage("根据国家防沉迷规定，请先完成实名认证")
                .setView(layout)
                .setPositiveButton("提交", (d, w) -> AntiAddictionSdk.getInstance().verify(idNumber.getText().toString(), callback))
                .setNegativeButton("取消", (d, w) -> callback.onCancelled())
                .create();
    }
}
