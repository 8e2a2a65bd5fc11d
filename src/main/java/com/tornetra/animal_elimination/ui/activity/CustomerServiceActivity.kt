package com.tornetra.animal_elimination.ui.activity

import android.os.Bundle
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.base.BaseActivity

/** The feedback screen: its layout's NavHostFragment starts at CustomerServiceFragment. */
class CustomerServiceActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_customer_service

    override fun init(savedInstanceState: Bundle?) {}
}
