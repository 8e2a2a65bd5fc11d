/*
 * Shows a feedback form with a content field and a contact field, and posts both to the feedback
 * endpoint through ApiClient. The commit button runs commitFeedback, which stops with a toast at
 * the first empty field, so a request is sent only when both fields have text. Back navigation
 * pops the navigation stack and finishes the host activity when nothing was popped. A successful
 * submission reuses that same back path to leave the screen.
 */
package com.tornetra.animal_elimination.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.http.ApiClient
import com.tornetra.animal_elimination.http.bean.FeedbackRequest
import com.tornetra.animal_elimination.http.bean.HttpResult
import com.tornetra.animal_elimination.ui.widget.TitleBar
import com.tornetra.animal_elimination.http.HttpCallback

class CustomerServiceFragment : Fragment(), TitleBar.OnBackClickListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_customer_service, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TitleBar>(R.id.tb_title).setOnBackClickListener(this)

        requireView().findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            commitFeedback()
        }
    }

    override fun onBackClick() {
        if (!findNavController().popBackStack()) requireActivity().finish()
    }

    private fun commitFeedback() {
        // The ?. chain gives null when the view or its text is absent, and TextUtils.isEmpty
        // counts null as empty, so either case stops the submit.
        val content = requireView().findViewById<EditText>(R.id.et_content)?.text?.toString()
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(activity, "请先填写您的问题", Toast.LENGTH_SHORT).show()
            return
        }
        val contactInfo = requireView().findViewById<EditText>(R.id.et_contact)?.text?.toString()
        if (TextUtils.isEmpty(contactInfo)) {
            Toast.makeText(activity, "请填写您的联系方式", Toast.LENGTH_SHORT).show()
            return
        }
        ApiClient.request(
            ApiClient.POST,
            "/callshow-account/api/user/feedback",
            FeedbackRequest(content, contactInfo),
            object : HttpCallback<HttpResult<*>> {
                // Only success is handled here: the user sees a confirmation and the screen closes
                // through the same back logic, unless the user has already left it.
                override fun onSuccess(data: HttpResult<*>) {
                    // onBackClick calls requireActivity, which throws when the fragment is no
                    // longer attached, so this check has to come before it.
                    if (!isAdded) return
                    Toast.makeText(activity, "提交成功，谢谢您的反馈", Toast.LENGTH_SHORT).show()
                    onBackClick()
                }
            })
    }
}
