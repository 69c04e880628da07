/*
 * Shows a three-column grid of SKUs loaded from the user repository and lets the user pick up to
 * four before submitting. Selection is tracked in two places: each Sku's isSelected flag and
 * selectedPositions, which records adapter positions in the order they were picked. Item clicks
 * keep the two in step and refresh the button label and background. Submit maps the stored
 * positions back to SKU ids; on success it sets the skuFlag store flag and moves to the gender and
 * age screen. Skip moves there without submitting or finishing.
 */
package com.zenvetia.jixiang.login

import adapter.SkuAdapter
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravanix.zbsh.R
import com.zenvetia.jixiang.base.BaseActivity
import com.zenvetia.jixiang.login.request.SkuRequestBody
import com.zenvetia.jixiang.login.response.Sku
import com.therouter.TheRouter
import common.ApiConfig
import common.KeyValueStore
import ui.binding.SelectSkuBinding
import network.ServiceFactory
import repository.UserRepository
import toast.ToastUtil

class SelectSkuActivity : BaseActivity() {
    private val tag = SelectSkuActivity::class.simpleName
    /**
     * Upper bound on selectedPositions.size; the add branch refuses a new pick once this many are
     * held.
     */
    private val maxCount = 4
    private lateinit var binding: SelectSkuBinding

    /**
     * Holds adapter positions, not SKU ids; the ids are read from the adapter only at submit time.
     */
    private val selectedPositions: MutableList<Int> = mutableListOf()
    private val skuRepository =
        ServiceFactory.create(UserRepository::class.java, ApiConfig.baseUrl)

    private lateinit var skuAdapter: SkuAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SelectSkuBinding.inflate(layoutInflater)
        setContentView(binding.root)
        skuAdapter = SkuAdapter()
        binding.recyclerView.layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        binding.recyclerView.adapter = skuAdapter
        skuAdapter.setOnItemClickListener { _, _, position ->
            val selectItem: Sku = skuAdapter.data[position]
            if (!selectItem.isSelected) { // 点击前是未选中
                if (selectedPositions.size < maxCount) { // 最多选择maxCount个
                    selectItem.isSelected = true
                    selectedPositions.add(position)
                    skuAdapter.notifyItemChanged(position)
                    // The label shows the picked count over the limit, so two picks show 2/4.
                    binding.nextStepButton
                        .text = "下一步（" + selectedPositions.size + "/" + maxCount + "个）"
                    binding.nextStepButton.background = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.login_sku_submit_selected_bg)
                } else {
                    ToastUtil.show("最多选择" + maxCount + "个")

                }

            } else {// 点击前是被选中
                selectItem.isSelected = false
                // On a MutableList<Int> this removes the element equal to position, not the entry
                // at that index, so the right value is dropped wherever it sits in the list.
                selectedPositions.remove(position)
                if (selectedPositions.size > 0) {
                    binding.nextStepButton
                        .text = "下一步（" + selectedPositions.size + "/" + maxCount + "个）"
                    binding.nextStepButton.background = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.login_sku_submit_selected_bg)


                } else {
                    // With nothing left selected, the label drops the count and the background
                    // returns to the default look.
                    binding.nextStepButton
                        .text = "下一步（最多" + maxCount + "个）"
                    binding.nextStepButton.background = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.login_sku_submit_default_bg)
                }

                skuAdapter.notifyItemChanged(position)
            }
        }
        binding.skipText.setOnClickListener {
            TheRouter.build("http://zenvetia.com/jixiang/loginSelectGenderAge").navigation(this@SelectSkuActivity)
        }
        binding.nextStepButton.setOnClickListener {
            // An empty selection makes the button do nothing, which matches its default
            // background.
            if (selectedPositions.size > 0) {
                val skuIdList = mutableListOf<Long>()
                for (position in selectedPositions) {
                    val sku: Sku = skuAdapter.data[position]
                    skuIdList.add(sku.id)

                }
                val data = skuRepository.submitSku(SkuRequestBody(skuIdList))
                data.observe(this@SelectSkuActivity) {
                    if (it.isSuccess) {
                        KeyValueStore.store().encode("skuFlag", true)
                        TheRouter.build("http://zenvetia.com/jixiang/loginSelectGenderAge").navigation(this@SelectSkuActivity)
                        // On failure nothing happens and the screen stays open, so the user can
                        // retry.
                        finish()
                    }
                }
            }

        }
        // The list request is made only after all listeners are set; a failed response or a null
        // skuList leaves the adapter unchanged.
        val data = skuRepository.getSkuList()
        data.observe(this@SelectSkuActivity) {
            if (it.isSuccess && it.data?.skuList != null) {
                skuAdapter.setList(it.data.skuList)
            }
        }
    }
}
